/*
 * Builds the main menu as an implicit list: choosing an entry sends cmdOk to the given listener,
 * which reads the chosen label, and cmdExit is the back command.
 */
package skb;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.List;

class MainMenu extends List {

    public static Command cmdOk =
            new Command("Ok", Command.OK, 1);
    public static Command cmdExit =
            new Command("Return", Command.BACK, 2);
    public static final String RETURN_TO_GAME = "Return to game";
    public static final String COLLECTIONS = "Collections";
    public static final String LEVELS = "Levels";
    public static final String OPTIONS = "Options";
    public static final String SKINS = "Skins";
    public static final String ABOUT = "Info";
    public static final String EXIT = "Exit";

    public MainMenu(CommandListener cl) {
        super("Skb", Choice.IMPLICIT );
        
        addCommand(cmdOk);
        addCommand(cmdExit);
        setCommandListener(cl);
        // Selecting an item fires cmdOk instead of the list's default select command.
        setSelectCommand(cmdOk);
        
        // Skb.processMenuEntry compares these labels against the constants, so label and constant
        // must stay the same string.
        append(COLLECTIONS, null);
        append(OPTIONS, null);
        append(SKINS, null);
        append(ABOUT, null);
        append(EXIT, null);
    }
}
