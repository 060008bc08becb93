package skb;

import cucumber.IniFile;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class SkinSelector extends SkbSelector
{
    // simply use parents constructor and init collection selector
    public SkinSelector(IniFile config, Display disp, Displayable disb, SkbSettings sets, SkbSelTarget target)
    {
        super(config, disp, disb, sets, target);
        loadList("Skins", "Skins");
        loadSettings();
    }
    
    // return details about skin i in support details command
    public String getDetails(int i)
    {
        // Values are shown as the raw ini strings. The Type default "1" matches the type loadSkin
        // assumes when the key is missing.
        return
          (
              "Author: " + ini.rdStringN("Skins.Author", i, "Unknown") + '\n' +
              "Min size: " + ini.rdStringN("Skins.Min", i, "?") + '\n' +
              "Max size: " + ini.rdStringN("Skins.Max", i, "?") + '\n' +
              "Type: " + ini.rdStringN("Skins.Type", i, "1") + '\n' +
              ini.rdStringN("Skins.Comment", i, "")
          );
    }

    // update displayed skin from settings object
    public void loadSettings()
    {
        // Settings hold the skin 1-based and the list is 0-based, so skin 1 selects the first
        // entry.
        setSelectedIndex(sets.skin-1, true);
    }
    
    // update skin inside settings from selection
    public void updateSettings()
    {
        // List index 0 is stored as skin 1.
        sets.skin = getSelectedIndex() + 1;
    }
}
