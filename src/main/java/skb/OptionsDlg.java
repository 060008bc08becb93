/*
 * Form for editing SkbSettings: reset copies the current settings into the controls, Ok copies
 * them back and saves, and every command is then passed on to the outer listener. Because the form
 * is its own command listener, it can write the settings before that listener reacts, for example
 * by switching to full screen.
 */
package skb;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

class OptionsDlg extends Form implements CommandListener {

    private TextField setUndoLevels;
    private ChoiceGroup setShowStatus;
    private ChoiceGroup setShowTitles;
    private ChoiceGroup setNextLevel;
    private ChoiceGroup setFullScreen;
    private SkbSettings skbset;
    private CommandListener listener;
    public static Command cmdOk =
            new Command("Ok", Command.OK, 1);
    public static Command cmdCancel =
            new Command("Cancel", Command.BACK, 2);

            
    public OptionsDlg(SkbSettings skbset, CommandListener cl) {
        super("Options");
        this.skbset = skbset;
        listener = cl;
        addCommand(cmdOk);
        addCommand(cmdCancel);
        setCommandListener(this);
        append(setUndoLevels = new TextField("Undo levels (-1 for unlimited):",
                "-1", 5, TextField.NUMERIC));
        append(setShowStatus = new ChoiceGroup("Status line:", Choice.POPUP,
                new String[]{"Show", "Hide"}, new Image[]{null, null}));
        append(setFullScreen = new ChoiceGroup("Display:", Choice.POPUP,
                new String[]{"Normal", "Full screen"}, new Image[]{null, null}));
        setShowTitles = new ChoiceGroup("Level titles:", Choice.EXCLUSIVE,
                new String[]{"Shown", "Hidden"}, new Image[]{null, null});
        append(setNextLevel = new ChoiceGroup("Level advance:", Choice.EXCLUSIVE,
                new String[]{"Next level", "First unsolved", "Next unsolved"},
                new Image[]{null, null, null}));
        reset();
    }

    public void reset() {
        setUndoLevels.setString(String.valueOf(skbset.undoLevels));
        // The two popups map booleans in opposite ways: index 0 means shown status, but index 1
        // means full screen.
        setShowStatus.setSelectedIndex(skbset.showStatus ? 0 : 1, true);
        setFullScreen.setSelectedIndex(skbset.fullScreen ? 1 : 0, true);
        // The choice order matches SkbSettings: 0 NEXTLEVEL, 1 FIRSTUNSOLVED, 2 NEXTUNSOLVED.
        setNextLevel.setSelectedIndex(skbset.levelAdvance, true);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cmdOk) {
            skbset.showStatus = (setShowStatus.getSelectedIndex() == 0);
            skbset.levelAdvance = setNextLevel.getSelectedIndex();
            try {
                skbset.undoLevels = Integer.parseInt(setUndoLevels.getString());
            } catch (NumberFormatException e) {
                // keep the previous value when the field is empty or invalid
            }
            skbset.fullScreen = (setFullScreen.getSelectedIndex() == 1);
            // Settings are saved before the listener is told, so it sees the stored values.
            skbset.save();
        } else if (c == cmdCancel) {
        }
        // Ok and Cancel both reach the outer listener, which returns to the main menu.
        listener.commandAction(c,d);
    }
}
