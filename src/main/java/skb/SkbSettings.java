/*
 * Holds the game's preferences. The constructor sets defaults, then load overwrites them from the
 * record "settings" in the store "skbgame". The save and load streams write and read the same six
 * fields in the same order, and every failure is ignored, so a failed read leaves the defaults or
 * any fields read before the error.
 */
package skb;

import cucumber.Keeper;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SkbSettings {

    /**
     * Values for levelAdvance, in the same order as the options dialog's choices.
     */
    public static final int NEXTLEVEL = 0;
    public static final int FIRSTUNSOLVED = 1;
    public static final int NEXTUNSOLVED = 2;
    public boolean showStatus;
    public int levelAdvance;
    public int undoLevels;

    public static final int SHOWN = 0;
    public static final int HIDDEN = 1;

    public int collection;
    public int skin;
    public boolean fullScreen;
    private String rsname;
    
    public SkbSettings() {
        showStatus = true;
        levelAdvance = FIRSTUNSOLVED;
        undoLevels = Replayer.UNLIMITED;

        collection = 1;
        skin = 1;
        fullScreen = true;
        // Runs after the defaults, so stored values replace them and the defaults stay when
        // nothing is stored.
        load();
    }

    public void load() {
        try {
            Keeper keeper = Keeper.getKeeper("skbgame");
            InputStream is = keeper.get("settings");
            // When nothing has been saved yet, the defaults stay.
            if (is != null)
                load(is);
            keeper.close();
        } catch (Exception exc) {
        }
    }

    public void save() {
        try {
            ByteArrayOutputStream bos = Keeper.getStream("settings");
            save(bos);
            Keeper keeper = Keeper.getKeeper("skbgame");
            keeper.save(bos);
            keeper.close();
        } catch (Exception exc) {
        }
    }

    public void save(OutputStream os) {
        try {
            DataOutputStream dos = new DataOutputStream(os);

            // Field order here must match the reads in load(InputStream).
            dos.writeBoolean(showStatus);
            dos.writeInt(undoLevels);
            dos.writeInt(levelAdvance);
            dos.writeInt(collection);
            dos.writeInt(skin);
            dos.writeBoolean(fullScreen);
            dos.close();
        } catch (Exception exc) {
        }
    }

    public void load(InputStream is) {
        try {
            DataInputStream dis = new DataInputStream(is);

            showStatus = dis.readBoolean();
            undoLevels = dis.readInt();
            levelAdvance = dis.readInt();
            collection = dis.readInt();
            skin = dis.readInt();
            fullScreen = dis.readBoolean();
            dis.close();
        } catch (Exception exc) {
        }
    }
}
