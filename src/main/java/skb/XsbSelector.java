package skb;

import cucumber.IniFile;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class XsbSelector extends SkbSelector
{
    // simply use parents constructor and init collection selector
    public XsbSelector(IniFile config, Display disp, Displayable disb, SkbSettings sets, SkbSelTarget target)
    {
        super(config, disp, disb, sets, target);
        loadList("Xsb", "Collections");
        loadSettings();
    }
    
    // return details about collection c in support details command
    public String getDetails(int c)
    {
        return
          (
              "Author: " + ini.rdStringN("Xsb.Author", c, "Unknown") + '\n' +
              "Levels: " + ini.rdStringN("Xsb.Levels", c, "?") + '\n' +
              ini.rdStringN("Xsb.Comment", c, "")
          );
    }

    // update displayed colletion from settings object
    public void loadSettings()
    {
        // Settings hold the collection 1-based and the list is 0-based, so collection 1 selects
        // the first entry.
        setSelectedIndex(sets.collection-1, true);
    }
    
    // update collection inside settings from selection
    public void updateSettings()
    {
        // List index 0 is stored as collection 1.
        sets.collection = getSelectedIndex() + 1;
    }
}
