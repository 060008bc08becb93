package skb;

import cucumber.IniFile;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SkinLoader
{
    private IniFile ini;
    private int crtsz, minsz, maxsz, type, numi;
    private Image skin = null;
    private Image[] images;
    
    // constructor - images will be loaded when loadSkin() is called
    public SkinLoader(IniFile ini)
    {
        this.ini = ini;
        crtsz = -1;
    }

    // try to load a skin with ini index `index' from ini file
    public void loadSkin(int index)
    {
        // the previous skin stays until the new one loads; images are cut at the first size called
        crtsz = -1;
        
        try 
       	{
            // load the skin file
            skin = Image.createImage(ini.rdStringN("Skins.File", index, ""));
        } 
        catch (Exception e) 
        {
            // exception happened (file not found probably), exit now
            System.out.println("?");
            // If the image cannot be created, the previous skin, size limits, type and images stay.
            return;
        }
        
        // get skin info
        minsz = ini.rdIntN("Skins.Min", index, 0);
        maxsz = ini.rdIntN("Skins.Max", index, 0);
        type  = ini.rdIntN("Skins.Type", index, 1);

        // see how many distinct images this skin has
        switch (type)
        {
            case 1: numi = 7; images = new Image[7]; break;
            case 2: numi = 22; images = new Image[22]; break;
            // Any other type leaves numi and images as they were for the previous skin.
            default: break;
        }
        
        // check if a size is wanted to be loaded right now
        if (crtsz > 0)
            loadImages(crtsz);
    }
    
    // loads cell images from skin - will not load if size requested is the same as previous;
    //   size will be clipped to skins min / max
    public void loadImages(int sz)
    {
        if (sz == crtsz)
            return;
        
        // The unclipped request is stored, so getSize() returns it, and asking for the same size
        // again skips the reload.
        crtsz = sz;
        if (sz < minsz) 
            sz = minsz;
        if (sz > maxsz) 
            sz = maxsz;

        // calculate xpos in skin for current cell size
        //   xpos = 1+(cursize+1)*imagenumber
        // ypos will be fixed up this formula:
        //   ypos = cursize+(cursize-1)+(cursize-2)+...+(minsize+1)
        //   ypos = -minsize*(minsize+1)/2 + cursize*(cursize+1)/2
        //   (Gauss is chasing me in my sleep)

        int ypos = -minsz*(minsz+1) / 2 + sz*(sz+1) / 2;

        int i;
        // Each size row is sz pixels tall plus one separator pixel, and each cell is sz wide plus
        // one. With minsz 8 and sz 10, ypos is -36+55 = 19, so cell 2 is cut at x 23, y 20.
        for (i = 0; i < numi; i++)        
            images[i] = Image.createImage(skin, (sz+1)*i + 1, ypos + 1, sz, sz, Sprite.TRANS_NONE);
    }
    
    // getMinSize(), getMaxSize() and getSize() methods , get current parameters
    public int getMinSize() { return minsz; }
    public int getMaxSize() { return maxsz; }
    public int getSize() { return crtsz; }

    // load images for a cell - does not load if image is same size as previous
    public void setSize(int sz) { loadImages(sz); }
    
    // get image i from skin
    public Image getImage(int i)
    {
        // Out-of-range indices are clamped to the first or last image.
        if (i < 0) i = 0; 
        if (i >= numi) i = numi-1;
        return images[i];
    }

    // get cell image for cell with code c
    public Image getCellImage(int c)
    {
        // little fixup
        if (c < 0) c += 256;

        // test for empty cell first
        switch (c)
        {
            // Codes are Xsb cell values: 0 empty, 1 player, 2 box, 4 goal, 5 player on goal, 6 box
            // on goal.
            case Level.SPACE: return getImage(5);
            case Level.PLAYER: return getImage(1);
            case Level.BOX: return getImage(3);
            case Level.TARGET: return getImage(0);
            case Level.PLAYER | Level.TARGET: return getImage(2);
            case Level.BOX | Level.TARGET: return getImage(4);
        }
        // Wall codes carry neighbour bits 16..128, and shifting by 4 gives 0..15, so type 2 picks
        // images 6..21. For example, code 8+16+64 = 88 gives image 6+5 = 11.
        if ((c & Level.WALL) != 0)
            if (type == 1) 
                return getImage(6);
            else 
                return getImage(((c & ~Level.WALL) >> 4) + 6);            
        // Codes matching neither case, such as 3 or 7, give null.
        return null;
    }
}
