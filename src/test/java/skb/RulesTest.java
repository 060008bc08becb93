/*
 * Checks game rules without the emulator. Levels are parsed from XSB text held in strings, copied
 * and played through move, undo, redo, save and load, with the test itself acting as the
 * GameNotifier that counts levelComplete calls. Other tests read ini text, round-trip the settings
 * through a byte stream and exercise the line-reading and colour helpers.
 */
package skb;

import static org.junit.Assert.*;

import cucumber.IniFile;
import cucumber.Q;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import org.junit.Test;

/**
 * The rules beneath the jobs that need no phone: moves, history, parsing, ini reading, settings
 * and the helpers.
 */
public class RulesTest implements GameNotifier {
    /**
     * JUnit makes a new instance for each test method, so the count starts at zero in every test.
     */
    int completed;

    public void statusUpdated() {
    }

    public void cellUpdated(int i, int j) {
    }

    public void levelComplete() {
        completed++;
    }

    static InputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes());
    }

    Xsb parse(String s) {
        Xsb x = new Xsb();
        x.load(text(s));
        return x;
    }

    /**
     * Plays a copy of level n, with this test as notifier and a replayer whose capacity is
     * undoLevels.
     */
    Level play(Xsb x, int n, int undoLevels) {
        Level l = x.getLevel(n).copyOf();
        l.setNotifier(this);
        l.addReplayer(undoLevels);
        return l;
    }

    @Test
    public void moveStepsPushesAndIsBlocked() {
        // Level 0 is "@ $.#": the player at column 0, the box at 2 and the goal at 3. mv steps
        // into column 1, then move pushes the box onto the goal, completing the level.
        Xsb x = parse("@ $.#\n\n*@ \n\n$$@ $\n");
        Level l = play(x, 0, -1);
        assertEquals(1, l.mv(0, 1));
        assertEquals(1, l.move(0, 1)); // a push
        assertEquals(1, l.pushes);
        assertEquals(Level.BOX | Level.TARGET, l.lv[0][3]);
        assertEquals(1, completed);
        assertEquals(0, l.move(0, 1)); // box against the wall
        assertEquals(2, l.moves);

        // Level 1 starts with its only box on a goal; stepping right into column 2 is what counts
        // as completing.
        l = play(x, 1, -1);
        assertFalse(l.complete()); // every box on a goal, but no move yet
        assertEquals(1, l.move(0, 1));
        assertEquals(2, completed);
        assertEquals(0, l.move(0, 1)); // the edge
        assertEquals(0, l.move(-1, 0));

        // In "$$@ $", left meets two boxes in a row. Right steps into column 3, and the next push
        // would send the box at column 4 past the edge.
        l = play(x, 2, -1);
        assertEquals(0, l.move(0, -1)); // a second box
        assertEquals(1, l.move(0, 1));
        assertEquals(0, l.move(0, 1)); // box at the edge
        assertEquals(1, l.moves);
        assertEquals(0, l.pushes);
    }

    @Test
    public void replayerUndoRedoCapacityAndSaveLoad() throws Exception {
        Xsb x = parse("@$   \n     \n");
        Level l = play(x, 0, -1);
        // Right, right pushes the box to column 3; the down move then ends at row 1. Two undos
        // take back the down move and the second push.
        l.move(0, 1);
        l.move(0, 1);
        l.move(1, 0);
        l.undo();
        l.undo();
        assertEquals(1, l.posj);
        assertEquals(Level.BOX, l.lv[0][2]);
        assertEquals(1, l.pushes);
        l.redo();
        assertEquals(Level.BOX, l.lv[0][3]);
        assertEquals(2, l.posj);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // save writes the collection (-1 here), then the level number counted from 1, then the
        // position and history. The two static readers take the first two values before load reads
        // the rest.
        assertTrue(l.save(os));
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(os.toByteArray()));
        assertEquals(-1, Level.loadGetCollection(is));
        assertEquals(1, Level.loadGetNum(is));
        Level m = play(x, 0, 0);
        assertTrue(m.load(is));
        assertEquals(2, m.moves);
        assertEquals(Level.BOX, m.lv[0][3]);
        // The loaded history keeps the redo: redo replays the down move, and two undos return to
        // the first push.
        m.redo();
        assertEquals(1, m.posi);
        m.undo();
        m.undo();
        assertEquals(Level.BOX, m.lv[0][2]);
        assertEquals(1, m.posj);

        // With capacity 2, moves down, right, right keep only the two rights, so the third undo
        // does nothing and one move remains.
        l = play(x, 0, 2);
        l.move(1, 0);
        l.move(0, 1);
        l.move(0, 1);
        l.undo();
        l.undo();
        l.undo(); // the oldest move was dropped
        assertEquals(1, l.moves);
        assertEquals(1, l.posi);
        assertEquals(0, l.posj);
    }

    @Test
    public void xsbTitlesRowsWallsAndCount() {
        Xsb x = parse("Header\r\n; 'One'\r\n\r\n#####\r\n#@$.#\r\n###\r\n\r\nplain title\r\n #+*#\r\n");
        // The title comes from the "; 'One'" line with the semicolon and quotes removed, not from
        // Header; a plain text line is used as it is.
        assertEquals(2, x.count());
        Level a = x.getLevel(0), b = x.getLevel(1);
        assertEquals("One", a.title);
        assertEquals("plain title", b.title);
        assertEquals(3, a.height);
        assertEquals(5, a.width);
        assertArrayEquals(new byte[] {5, 5, 3}, a.rw);
        // Wall cells hold 8 plus a bit for each neighbouring wall: 16 below, 32 above, 64 right,
        // 128 left. A sum over 127 is compared as a byte.
        assertEquals(8 + 16 + 64, a.lv[0][0]); // wall below and right
        assertEquals((byte) (8 + 64 + 128), a.lv[0][1]); // wall left and right
        assertEquals(8 + 32 + 64, a.lv[2][0]); // wall above and right
        assertEquals(1, a.posi);
        assertEquals(1, a.posj);
        // + is stored as 5 and * as 6; their shared bit 4 is the goal.
        assertEquals(5, b.lv[0][2]);
        assertEquals(6, b.lv[0][3]);
        assertEquals(2, b.posj);
        assertEquals(2, b.num);
        assertEquals("", parse(" ;;\n#@.$#\n").getLevel(0).title); // nothing left to strip
    }

    @Test
    public void iniSectionsCaseCommentsAndValues() {
        // Keys are section.key and match regardless of case; keys before any section use an empty
        // section, as in .top. Only the first = splits a line. N readers append the number, so Num
        // and 2 read Num2. " 5" does not parse, so the default is used. rdRGBN packs three parts
        // of 0–255, so 10 20 30 gives 0x0A141E; two parts, a non-number or 300 give the default.
        IniFile ini = new IniFile(text("top=1\n; x=9\n[Sec]\nKey=a=b\nNum2=42\nBad= 5\n"
                + "Col3=10 20 30\nCol4=10 20\nCol5=10 x 30\nCol6=300 0 0\n[Other]\nkey=other\n"));
        assertEquals("1", ini.rdString(".top", null));
        assertNull(ini.getKeyVal(".; x"));
        assertEquals("a=b", ini.rdString("SEC.key", null));
        assertEquals("other", ini.rdString("other.KEY", null));
        assertEquals(42, ini.rdIntN("Sec.Num", 2, 0));
        assertEquals(7, ini.rdInt("Sec.Bad", 7));
        assertEquals("def", ini.rdStringN("Sec.Num", 3, "def"));
        assertEquals(0x0A141E, ini.rdRGBN("Sec.Col", 3, -1));
        assertEquals(-1, ini.rdRGBN("Sec.Col", 4, -1));
        assertEquals(-1, ini.rdRGBN("Sec.Col", 5, -1));
        assertEquals(-1, ini.rdRGBN("Sec.Col", 6, -1));
    }

    @Test
    public void settingsRoundTrip() {
        // Every field gets a value, and save then load must carry each one.
        SkbSettings s = new SkbSettings();
        s.showStatus = false;
        s.undoLevels = 12;
        s.levelAdvance = SkbSettings.NEXTUNSOLVED;
        s.collection = 2;
        s.skin = 2;
        s.fullScreen = false;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        s.save(os);
        SkbSettings t = new SkbSettings();
        t.load(new ByteArrayInputStream(os.toByteArray()));
        assertFalse(t.showStatus);
        assertEquals(12, t.undoLevels);
        assertEquals(SkbSettings.NEXTUNSOLVED, t.levelAdvance);
        assertEquals(2, t.collection);
        assertEquals(2, t.skin);
        assertFalse(t.fullScreen);
    }

    @Test
    public void readLnLineEndsAndAddRgbClamps() {
        // readLn accepts \r\n and \n, returns "" for a blank line, returns a last line that has no
        // ending, and returns null at end of input.
        InputStream is = text("a\r\nb\n\nc");
        assertEquals("a", Q.readLn(is));
        assertEquals("b", Q.readLn(is));
        assertEquals("", Q.readLn(is));
        assertEquals("c", Q.readLn(is));
        assertNull(Q.readLn(is));
        // addRGB clamps each channel: 0xF0+32 stops at 0xFF and 0x10-32 at 0, while 0x30-32 gives
        // 0x10.
        assertEquals(0x30FFFF, Q.addRGB(0x10F0F0, 32));
        assertEquals(0x000010, Q.addRGB(0x102030, -32));
    }
}
