/*
 * Keeps the move history of one Level as Entry objects with a cursor: entries before position are
 * applied moves, those from position on are undone moves that redo can replay. put inserts at the
 * cursor, drops everything after it and, with a set capacity, trims the oldest entry. undo
 * reverses a move by editing the Level's cells, position and counters directly. redo replays
 * through Level.mv, so it neither records a new entry nor runs the completion check in Level.move.
 * save and load pack each entry into three bits after a header of position, capacity and entry
 * count.
 */
package skb;

import cucumber.BitInputStream;
import cucumber.BitOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class Replayer {

    public static final int UNLIMITED = -1;
    private Vector entries = new Vector();
    /**
     * Number of applied entries, from 0 to entries.size().
     */
    private int position = 0;
    /**
     * Either UNLIMITED (-1) or the largest number of entries kept.
     */
    private int capacity;
    private Level level;

    public Replayer(Level l) {
        level = l;
        capacity = UNLIMITED;
    }

    public Replayer(Level l, int capacity) {
        this(l);
        this.capacity = capacity;
    }

    /**
     * Turns the entry's direction into a step and walks it back. For an eastward push with the
     * player at (2,4), the box at (2,5) returns to (2,4), the player moves to (2,3), and moves and
     * pushes each drop by one.
     */
    void undo() {
        int di = 0, dj = 0;
        Entry e = undoMove();
        if (e == null)
            return;
        switch (e.direction) {
            case Level.EAST:
                di = 0;
                dj = 1;
                break;
            case Level.WEST:
                di = 0;
                dj = -1;
                break;
            case Level.SOUTH:
                di = 1;
                dj = 0;
                break;
            case Level.NORTH:
                di = -1;
                dj = 0;
                break;
        }
        level.lv[level.posi-di][level.posj-dj] |= Level.PLAYER;
        level.lv[level.posi][level.posj] &= ~Level.PLAYER;
        if (e.push) {
            level.lv[level.posi+di][level.posj+dj] &= ~Level.BOX;
            level.gn.cellUpdated(level.posi+di, level.posj+dj);
            // The box goes onto the cell the player is leaving, after that cell's PLAYER bit was
            // cleared.
            level.lv[level.posi][level.posj] |= Level.BOX;
        }
        level.gn.cellUpdated(level.posi-di, level.posj-dj);
        level.gn.cellUpdated(level.posi, level.posj);
        level.posi -= di;
        level.posj -= dj;
        level.moves--;
        level.pushes -= e.push ? 1 : 0;
        level.gn.statusUpdated();
    }

    /**
     * Goes through Level.mv rather than Level.move, so the entry is not stored a second time.
     */
    void redo() {
        Entry e = redoMove();
        if (e == null)
            return;
        switch (e.direction) {
            case Level.EAST:
                level.mv(0, 1);
                break;
            case Level.WEST:
                level.mv(0, -1);
                break;
            case Level.SOUTH:
                level.mv(1, 0);
                break;
            case Level.NORTH:
                level.mv(-1, 0);
                break;
        }
    }

    public Entry undoMove() {
        if (position <= 0)
            return null;
        // Pre-decrement: returns the last applied entry and leaves position on it, so redo finds
        // it again.
        return get(--position);
    }

    public Entry redoMove() {
        if (position >= entries.size())
            return null;
        return get(position++);
    }

    /**
     * Entries [a,b,c] at position 1 with put(d) become [a,d,b,c], then setSize(2) leaves [a,d] at
     * position 2. With capacity 2, [a,b] at position 2 with put(c) becomes [b,c], still at
     * position 2.
     */
    public void put(Entry e) {
        entries.insertElementAt(e, position);
        entries.setSize(++position);
        if (capacity != UNLIMITED && entries.size() > capacity) {
            entries.removeElementAt(0);
            position--;
        }
    }

    public Entry get(int i) {
        return (Entry) entries.elementAt(i);
    }

    public boolean save(OutputStream os) {
        try {
            DataOutputStream dos = new DataOutputStream(os);
            dos.writeInt(position);
            dos.writeInt(capacity);
            dos.writeInt(entries.size());
            BitOutputStream cos = new BitOutputStream(dos);

            Enumeration e = entries.elements();
            while (e.hasMoreElements()) {
                Entry entry = (Entry) e.nextElement();
                // Each entry takes three bits: the push flag, then two direction bits, SOUTH 00,
                // NORTH 01, EAST 10, WEST 11.
                cos.writeBoolean(entry.push);
                switch (entry.direction) {
                    case Level.EAST:
                        cos.writeBit(1);
                        cos.writeBit(0);
                        break;
                    case Level.WEST:
                        cos.writeBit(1);
                        cos.writeBit(1);
                        break;
                    case Level.SOUTH:
                        cos.writeBit(0);
                        cos.writeBit(0);
                        break;
                    case Level.NORTH:
                        cos.writeBit(0);
                        cos.writeBit(1);
                        break;
                }
            }
            cos.flushToByte();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public boolean load(InputStream is) {
        try {
            DataInputStream dis = new DataInputStream(is);
            position = dis.readInt();
            capacity = dis.readInt();
            int size = dis.readInt();

            Entry e;
            BitInputStream cis = new BitInputStream(dis);
            for (int i = 1; i <= size; i++) {
                e = new Entry();
                e.push = cis.readBoolean();
                // Java evaluates operands left to right, so the first bit read is the high one:
                // bits 1 then 0 give 2, EAST, matching save.
                switch (cis.readBit() * 2 + cis.readBit()) {
                    case 0:
                        e.direction = Level.SOUTH;
                        break;
                    case 1:
                        e.direction = Level.NORTH;
                        break;
                    case 2:
                        e.direction = Level.EAST;
                        break;
                    case 3:
                        e.direction = Level.WEST;
                        break;
                }
                // Entries are added after any the list already holds.
                entries.addElement(e);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
