/*
 * Generic list for choosing one named item from the ini file, with hooks that subclasses override.
 * loadList fills the list from the item count and the numbered names; show first calls
 * loadSettings and then displays the list. Details shows an alert with getDetails for the selected
 * item, and Select calls updateSettings, saves the settings and then notifies the target, which
 * reads the new values. Return leaves the alert for the list, or the list for the screen given as
 * returnTo.
 */
package skb;

import cucumber.IniFile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/*
 * This is a generic class that provides means of displaying
 * custom "cobjects" like level collections or skins.
 * Subclasses override getDetails(), loadSettings() and updateSettings().
 */

public class SkbSelector extends List implements CommandListener {

    private Display display;
    private Displayable returnTo;
    private Alert alert;
    protected IniFile ini;
    private Command cmdSelect = new Command("Select", Command.OK, 1);
    private Command cmdDetails = new Command("Details", Command.ITEM, 2);
    private Command cmdReturn =
            new Command("Return", Command.BACK, 3);
    protected SkbSettings sets;
    protected SkbSelTarget sst;

    public SkbSelector(IniFile ini, Display display,
            Displayable returnTo, SkbSettings s, SkbSelTarget sst) {
        super("Skb", Choice.IMPLICIT);
        this.display = display;
        this.ini = ini;
        this.returnTo = returnTo;
        this.sets = s;
        this.sst = sst;
        // The alert stays up until dismissed, and its Return command is routed back here.
        alert = new Alert("Details", "none", null, null);
        alert.setTimeout(Alert.FOREVER);
        alert.addCommand(cmdReturn);
        alert.setCommandListener(this);

        addCommand(cmdSelect);
        addCommand(cmdDetails);
        addCommand(cmdReturn);
        setSelectCommand(cmdSelect);
        setCommandListener(this);
    }

    public void loadList(String objectset, String title) {
        setTitle(title);
        // The count is read again on each pass, and names are numbered from 1 up to that count.
        for (int i = 1; i <= ini.rdInt(objectset + ".Count", 0); i++)
            append(ini.rdStringN(objectset + ".Name", i, ""), null);
    }

    public String getDetails(int index) {
        return "No details";
    }

    public void loadSettings() {
    }

    public void updateSettings() {
    }

    public void commandAction(Command c, Displayable d) {
        if (c == cmdDetails) {
            // getSelectedIndex counts from 0, so one is added to match the 1-based numbering used
            // by loadList.
            alert.setString(getDetails(getSelectedIndex() + 1));
            display.setCurrent(alert);
        } else if (c == cmdSelect) {
            // updateSettings comes before save, and both before itemSelected, so the target reads
            // settings that hold the new choice.
            updateSettings();
            sets.save();
            sst.itemSelected(this);
        } else if (c == cmdReturn)
            if (d == alert)
                display.setCurrent(this);
            else
                display.setCurrent(returnTo);
    }

    public void show() {
        loadSettings();
        display.setCurrent(this);
    }
}
