/*
 * Models one puzzle level as a grid of byte cells, each a bit set of player, box, target and wall
 * flags. mv steps the player one cell and pushes at most one box, updating lv, posi/posj and the
 * counters and reporting each changed cell and the status to gn, so gn must be set first. move
 * wraps mv to record the step in the optional Replayer and to check for completion. save writes
 * collection, num, counters, position, cells and then replay data; reading back takes
 * loadGetCollection, then loadGetNum, then load, in that order.
 */
package skb;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

public class Level {
    /**
     * Cell flags are single bits that combine, so a box on a target is BOX|TARGET = 6 and a player
     * on a target is 5.
     */
    public static final byte SPACE = 0;
    public static final byte PLAYER = 1;
    public static final byte BOX = 1 << 1;
    public static final byte TARGET = 1 << 2;
    public static final byte WALL = 1 << 3;
    /**
     * SOUTH to WEST are direction codes for Replayer; in a wall cell Xsb sets them for the walls
     * next to it. WEST needs the cast because 1 << 7 does not fit a byte and becomes -128.
     */
    public static final byte SOUTH = 1 << 4;
    public static final byte NORTH = 1 << 5;
    public static final byte EAST = (byte)(1 << 6);
    public static final byte WEST = (byte)(1 << 7);

    public GameNotifier gn;
    public Replayer replay;

    /**
     * Indexed lv[row][column]: the first index runs to height and follows posi, the second runs to
     * width and follows posj.
     */
    public byte[][] lv;
    public byte width;
    public byte height;
    public byte[] rw;
    public int num;
    public int numSolved;
    public int bestMoves;
    public int bestPushes;
    public int moves;
    public int pushes;
    /**
     * Player row and column; mv and Replayer.undo keep the PLAYER bit in lv on this cell.
     */
    public int posi, posj;
    public int collection;
    public String title;
    public String author = "";

    public void setNotifier(GameNotifier n) {
        gn = n;
    }

    /**
     * Strips leading spaces and semicolons, then one pair of enclosing single quotes, so "
     * ;'Title'" becomes "Title"; a title of only spaces and semicolons becomes "".
     */
    public void setTitle(String s) {
        if (s.length() == 0) {
            title = "";
            return;
        }

        StringBuffer sb = new StringBuffer(s);
        while (sb.length() > 0 && (sb.charAt(0) == ' '  || sb.charAt(0) == ';'))
            sb.deleteCharAt(0);
        // Needs at least two characters, so a lone "'" is kept as the title.
        if (sb.length() > 1 && sb.charAt(0) == '\'' && sb.charAt(sb.length() - 1) == '\'') {
            sb.deleteCharAt(0);
            sb.deleteCharAt(sb.length() - 1);
        }
        title = sb.toString();
    }

    public void addReplayer(int capacity) {
        replay = new Replayer(this, capacity);
    }

    public void delReplayer() {
        replay = null;
    }

    public Level() {
        title = "";
        bestMoves = 0;
        bestPushes = 0;
        width = 0;
        height = 0;
        moves = 0;
        pushes = 0;
        numSolved = 0;
        collection = -1;
        gn = null;
        replay = null;
    }

    public boolean complete() {
        // A level with no moves is never complete, so one that starts with every box on a target
        // is not reported solved until the player moves.
        if (moves == 0)
            return false;
        for (int i=0; i<height; i++) {
            for (int j=0; j<width; j++) {
                // Only boxes are checked: the level is complete once no box is off a target, even
                // if some targets stay empty.
                if ( (lv[i][j]&BOX) != 0 && (lv[i][j]&TARGET) == 0 )
                    return false;
            }
        }
        return true;
    }

    /**
     * Looks one step ahead without changing state: -1 off the grid, WALL (8), BOX (2) or SPACE
     * (0); a wall wins over a box in the same cell.
     */
    public int nxt(int di, int dj) {
        int ii = posi+di, jj = posj+dj;
        if (ii < 0 || jj < 0 || ii >= height || jj >= width)
            return -1;
        if ((lv[ii][jj]&WALL) != 0)
            return WALL;
        if ((lv[ii][jj]&BOX) != 0)
            return BOX;
        return SPACE;
    }

    /**
     * Returns 0 when blocked, 1 for a plain step and 2 for a push. With the player at (2,3),
     * mv(0,1), a box at (2,4) and (2,5) free, the box goes to (2,5), the player to (2,4), pushes
     * and moves each rise by one, and 2 is returned.
     */
    public int mv(int di, int dj) {
        boolean pushing = false;
        int ii = posi+di, jj = posj+dj;
        if (ii < 0 || jj < 0 || ii >= height || jj >= width)
            return 0;
        if ((lv[ii][jj]&WALL) != 0)
            return 0;

        if ((lv[ii][jj]&BOX) != 0) {
            int iii = ii+di, jjj = jj+dj;
            if (iii < 0 || jjj < 0 || iii >= height || jjj >= width)
                return 0;
            // A box cannot go into a wall or another box, so one push never moves two boxes.
            if ((lv[iii][jjj]&WALL) != 0 || (lv[iii][jjj]&BOX) != 0)
                return 0;
            // Only the BOX bit is cleared or set, so TARGET bits stay on both cells.
            lv[ii][jj] &= ~BOX;
            lv[iii][jjj] |= BOX;
            gn.cellUpdated(iii, jjj);
            pushes++;
            pushing = true;
        }

        lv[posi][posj] &= ~PLAYER;
        lv[ii][jj] |= PLAYER;
        gn.cellUpdated(posi, posj);
        gn.cellUpdated(ii, jj);
        posi = ii;
        posj = jj;
        moves++;
        gn.statusUpdated();
        return 1+(pushing?1:0);
    }

    public int move(int di, int dj) {
        int w = mv(di, dj);
        if (w != 0) {
            // Only successful steps are recorded; w == 2 marks the entry as a push so undo can
            // pull the box back.
            if (replay != null) replay.put(new Entry(di, dj, w == 2));
            if (complete())
                gn.levelComplete();
            return 1;
        } else
            return 0;
    }

    public void undo() {
        if (replay == null)
            return;
        replay.undo();
    }

    public void redo() {
        if (replay == null)
            return;
        replay.redo();
    }

    public boolean save(OutputStream os) {
        try {
            DataOutputStream dos = new DataOutputStream(os);
            dos.writeInt(collection);
            dos.writeInt(num);
            dos.writeInt(moves);
            dos.writeInt(pushes);
            dos.writeInt(posi);
            dos.writeInt(posj);
            for (int i = 0; i < height; i++)
                for (int j = 0; j < width; j++)
                    dos.writeByte(lv[i][j]);
            dos.writeBoolean(replay != null);
            // Replay data goes straight to os after the flag; the stream closes only when
            // everything succeeded.
            if (replay != null && !replay.save(os))
                return false;
            dos.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads the first int save wrote; -1 means the read failed.
     */
    public static int loadGetCollection(DataInputStream dis) {
        try {
            return dis.readInt();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Must follow loadGetCollection, since save writes num after collection.
     */
    public static int loadGetNum(DataInputStream dis) {
        try {
            return dis.readInt();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Expects the stream just past collection and num, with lv already sized. A true replay flag
     * needs replay to be set, otherwise this returns false, as it does when the replay data cannot be
     * read. Closes the stream on success.
     */
    public boolean load(DataInputStream dis) {
        try {
            moves = dis.readInt();
            pushes = dis.readInt();
            posi = dis.readInt();
            posj = dis.readInt();
            for (int i = 0; i < height; i++)
                for (int j = 0; j < width; j++)
                    lv[i][j] = dis.readByte();
            if (dis.readBoolean() && !replay.load(dis))
                return false;
            dis.close();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The copy gets its own grid and row arrays but shares gn, and has no Replayer, so undo and
     * redo do nothing on it until addReplayer is called.
     */
    public Level copyOf () {
        Level lx = new Level();
        lx.rw = new byte[height];
        lx.lv = new byte[height][width];
        lx.width = width;
        lx.height = height;
        lx.bestMoves = bestMoves;
        lx.bestPushes = bestPushes;
        lx.moves = moves;
        lx.pushes = pushes;
        lx.author = new String(author);
        lx.title = new String(title);
        lx.num = num;
        lx.posi = posi;
        lx.posj = posj;
        lx.gn = gn;
        lx.numSolved = numSolved;
        lx.collection = collection;
        for (int i = 0; i < height; i++)
            lx.rw[i] = rw[i];
        for (int i = 0; i < height; i++)
            for (int j = 0; j < width; j++)
                lx.lv[i][j] = lv[i][j];
        return lx;
    }
}
