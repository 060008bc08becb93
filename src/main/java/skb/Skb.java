/*
 * Entry point of the game. The first startApp shows a splash, then builds settings, skin, level
 * collection, menus, dialogs and the board once, in an order where each step uses what came
 * before; later calls only show the board again. As command listener it routes the options dialog,
 * main menu and board menu command, and as selection target it reloads the skin or collection
 * after a selector has saved the new choice.
 */
package skb;

import cucumber.IniFile;
import cucumber.Q;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Skb extends MIDlet implements CommandListener, SkbSelTarget {
  private Display display;
  private Board board;
  private SkinLoader skn;
  private Xsb xsb;
  private IniFile ini;
  private XsbSelector xsbsel;
  private SkinSelector skinsel;
  private OptionsDlg optbox;
  private SkbSettings skbset;
  private MainMenu mm;
  private About about;
  private Splash splash;
  /**
   * Guards the one-time setup, since startApp can run again after the app was paused.
   */
  private boolean first = true;

  public void startApp() {
    if (first) {
      // show logo at the beginning
      display = Display.getDisplay(this);
      splash = new Splash();
      display.setCurrent(splash);
      Q.wt(1000);

      // initialization sequence
      ini = new IniFile("/config.ini");
      skbset = new SkbSettings();
      skn = new SkinLoader(ini);
      // Settings must exist first, because the skin and collection to load come from them.
      skn.loadSkin(skbset.skin);
      about = null;

      // load collection and set initial level
      xsb = new Xsb(ini);
      xsb.load(skbset.collection);

      // create dialogs, building, etc
      mm = new MainMenu(this);
            xsbsel = new XsbSelector(ini, display, mm, skbset, this);
      skinsel = new SkinSelector(ini, display, mm, skbset, this);
      optbox = new OptionsDlg(skbset, this);
      board  = new Board(skbset, skn, xsb, mm, display, this);

      first = false;
    }
    display.setCurrent(board);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  public void processMenuEntry(String s) {
    // Matched by string equality against the menu's own labels.
    if (s.equals(MainMenu.RETURN_TO_GAME))
      display.setCurrent(board);
    else if (s.equals(MainMenu.COLLECTIONS)) {
      xsbsel.show();
    } else if (s.equals(MainMenu.SKINS)) {
      skinsel.show();
    } else if (s.equals(MainMenu.EXIT))
      exitGame();
    else if (s.equals(MainMenu.OPTIONS)) {
      optbox.reset();
      display.setCurrent(optbox);
    } else if (s.equals(MainMenu.ABOUT)) {
      // The info screen is built on first use and then reused.
      if (about == null)
        about = new About(display, mm);
      display.setCurrent(about);
    }
  }

  public void exitGame() {
    display.setCurrent(null);
    destroyApp(false);
    notifyDestroyed();
  }

  public void commandAction(Command c, Displayable d) {
    if (c == OptionsDlg.cmdOk) {
        // After Ok the screen image and screen are rebuilt so a change in full-screen mode takes
        // effect.
        board.setFullScreenMode(skbset.fullScreen);
        board.createScreenImage();
        board.createScreen();
      display.setCurrent(mm);
    } else if (c == OptionsDlg.cmdCancel)
      display.setCurrent(mm);
    else if (c == MainMenu.cmdExit)
      // when we exit main menu, we always want to go to the board
      display.setCurrent(board);
    else if (c == MainMenu.cmdOk)
      processMenuEntry(mm.getString(mm.getSelectedIndex()));
    else if (c == Board.cmdMenu)
      display.setCurrent(mm);
  }

    /**
     * By the time this runs, SkbSelector has already updated and saved skbset, so skin and
     * collection hold the new choice.
     */
    public void itemSelected(SkbSelector src) {
        if (src instanceof SkinSelector) {
            skn.loadSkin(skbset.skin);
            board.createScreen();
            display.setCurrent(board);
        } else if (src instanceof XsbSelector) {
            xsb.load(skbset.collection);
            // A newly chosen collection starts at its first unsolved level.
            board.loadLevel(xsb.getFirstUnsolved());
            display.setCurrent(board);
        }
    }
}
