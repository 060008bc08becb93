/*
 * Tests drive the game through the running emulator. Each helper wraps a key press, level load,
 * command or list selection in Phone.serially, so it runs on the phone's event thread and is
 * finished before the next assertion reads state. Private fields of the board, level, selectors
 * and options dialog are read by reflection through Phone.get, and pixels come from the board's
 * off-screen image. Phone.start creates the MIDlet once per JVM, and record stores live in memory,
 * so solved levels and stored settings carry from one test to the next. Tests therefore load their
 * level explicitly and put back what they change.
 */
package skb;

import static org.junit.Assert.*;

import cucumber.IniFile;
import cucumber.Keeper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * One test for each job of the game, through the Skb that MicroEmulator started, in the order the
 * jobs are numbered; then the rules beneath them that need the phone's record stores.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    /**
     * Handles to the single Skb and its screens, fetched again before each test; they are the same
     * objects every time because Phone.start returns the cached MIDlet.
     */
    Skb skb;
    Board board;
    SkbSettings sets;
    Xsb xsb;
    SkinLoader skn;
    MainMenu mm;

    /**
     * Only the first call starts the emulator. Later calls reuse it, so levels loaded, records
     * solved and settings stored by earlier tests are still there.
     */
    @Before
    public void phone() throws Exception {
        skb = Phone.start();
        board = (Board) Phone.get(skb, "board");
        sets = (SkbSettings) Phone.get(skb, "skbset");
        xsb = (Xsb) Phone.get(skb, "xsb");
        skn = (SkinLoader) Phone.get(skb, "skn");
        mm = (MainMenu) Phone.get(skb, "mm");
    }

    /**
     * Each key gets its own event-thread call, so one move and its redraw finish before the next
     * key.
     */
    void keys(int[] k) throws Exception {
        for (int i = 0; i < k.length; i++)
            key(k[i]);
    }

    /**
     * Calls keyPressed directly on the event thread rather than through the emulator's key queue,
     * so the move is done when this returns.
     */
    void key(final int k) throws Exception {
        Phone.serially(new Runnable() {
            public void run() {
                board.keyPressed(k);
            }
        });
    }

    /**
     * n counts from zero in the current collection: in collection 1, level(0) is First Push,
     * level(1) Two Boxes and level(2) Ragged, as the titles asserted below show.
     */
    void level(final int n) throws Exception {
        Phone.serially(new Runnable() {
            public void run() {
                board.loadLevel(n);
            }
        });
    }

    void command(final CommandListener to, final Command c, final Displayable d) throws Exception {
        Phone.serially(new Runnable() {
            public void run() {
                to.commandAction(c, d);
            }
        });
    }

    /**
     * Read afresh from the board; tests call this again after each level() rather than keep an
     * earlier reference.
     */
    Level l() throws Exception {
        return (Level) Phone.get(board, "l");
    }

    /**
     * Reads the board's own image, not the emulator display, and masks off alpha so it compares
     * with plain 0xRRGGBB constants.
     */
    int screenRGB(int x, int y) throws Exception {
        int[] p = new int[1];
        ((Image) Phone.get(board, "screen")).getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }

    /**
     * The command is looked up by field name (cmdSelect or cmdDetails). Selecting the row and
     * firing the command share one event-thread call, so nothing runs between them.
     */
    void choose(final SkbSelector sel, final int index, String command) throws Exception {
        final Command c = (Command) Phone.get(sel, command);
        Phone.serially(new Runnable() {
            public void run() {
                sel.setSelectedIndex(index, true);
                sel.commandAction(c, sel);
            }
        });
    }

    /**
     * Opens Options from the menu, edits its fields (a choice of -1 stays as it is) and gives c.
     */
    void options(final String undo, int status, int full, int next, final Command c) throws Exception {
        final OptionsDlg opt = (OptionsDlg) Phone.get(skb, "optbox");
        final TextField undoField = (TextField) Phone.get(opt, "setUndoLevels");
        final ChoiceGroup[] choices = {(ChoiceGroup) Phone.get(opt, "setShowStatus"),
            (ChoiceGroup) Phone.get(opt, "setFullScreen"), (ChoiceGroup) Phone.get(opt, "setNextLevel")};
        // picks lines up with choices by index: status line, full screen, level advance.
        final int[] picks = {status, full, next};
        Phone.serially(new Runnable() {
            public void run() {
                // Opening comes first in the same call, so the edits below land on the dialog as
                // shown and are what the command then reads.
                skb.processMenuEntry(MainMenu.OPTIONS);
                undoField.setString(undo);
                for (int i = 0; i < picks.length; i++)
                    if (picks[i] >= 0) choices[i].setSelectedIndex(picks[i], true);
                opt.commandAction(c, opt);
            }
        });
    }

    /**
     * Keys that solve Two Boxes from its start position.
     */
    static final int[] SOLVE_TWO_BOXES = {Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM8,
        Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM6, Canvas.KEY_NUM6};
    /**
     * Keys that solve Corner, level 1 of the second collection, from its start position.
     */
    static final int[] SOLVE_CORNER = {Canvas.KEY_NUM6, Canvas.KEY_NUM8, Canvas.KEY_NUM6,
        Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM2, Canvas.KEY_NUM2};

    /**
     * Runs first in name order, so nothing is solved yet and the board opens on level 0 of
     * collection 1.
     */
    @Test
    public void job01StartShowsFirstUnsolvedLevel() throws Exception {
        assertTrue(Phone.display.getCurrent() instanceof Board);
        assertEquals(1, sets.collection);
        assertEquals(3, xsb.count());
        assertEquals("First Push", l().title);
        assertEquals(8, skn.getMinSize());
        assertEquals(24, skn.getSize());
    }

    @Test
    public void job02PlayMovesPushesAndIsBlocked() throws Exception {
        // In Two Boxes the player starts at row 1, column 1 with a box at [1][2]. Keys 8, 8 walk
        // down to row 3 and 6 steps right to column 2: three moves, no push.
        level(1);
        keys(new int[] {Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM6});
        Level l = l();
        assertEquals(3, l.posi);
        assertEquals(2, l.posj);
        key(Canvas.KEY_NUM2); // the box above has a second box above it
        key(Canvas.KEY_NUM8); // wall
        assertEquals(3, l.moves);
        assertEquals(0, l.pushes);
        assertEquals(Level.BOX, l.lv[2][2]);

        // After reloading, one step right pushes the box from [1][2] to [1][3], so it counts as
        // both a move and a push.
        level(1);
        key(Canvas.KEY_NUM6);
        l = l();
        assertEquals(1, l.moves);
        assertEquals(1, l.pushes);
        assertEquals(Level.BOX, l.lv[1][3]);
    }

    @Test
    public void job03UndoRedoLimitedByUndoLevels() throws Exception {
        level(1);
        key(Canvas.KEY_NUM6);
        // Key 1 undoes the push, restoring the box, the player cell and both counters; key 3 below
        // redoes it.
        key(Canvas.KEY_NUM1);
        Level l = l();
        assertEquals(0, l.moves);
        assertEquals(0, l.pushes);
        assertEquals(Level.BOX, l.lv[1][2]);
        assertEquals(Level.PLAYER, l.lv[1][1]);
        key(Canvas.KEY_NUM3);
        assertEquals(1, l.pushes);
        assertEquals(Level.BOX, l.lv[1][3]);

        // With one undo level, only the second of the two moves can be taken back, so one move
        // remains. The old value -1 is put back because the settings object is shared with later
        // tests.
        sets.undoLevels = 1;
        level(1);
        keys(new int[] {Canvas.KEY_NUM8, Canvas.KEY_NUM8, Canvas.KEY_NUM1, Canvas.KEY_NUM1});
        sets.undoLevels = -1;
        assertEquals(1, l().moves);
    }

    @Test
    public void job04PushHarderWalksOrPushesUntilBlocked() throws Exception {
        // Key 5 and then a direction keeps going: down from row 1 the player walks two cells to
        // row 3 and stops.
        level(1);
        keys(new int[] {Canvas.KEY_NUM5, Canvas.KEY_NUM8});
        assertEquals(3, l().posi);
        assertEquals(2, l().moves);

        // To the right the box goes from [1][2] onto the goal at [1][4], two cells, so both moves
        // are pushes.
        level(1);
        keys(new int[] {Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM6});
        assertEquals(2, l().pushes);
        assertEquals(2, l().moves);
        assertEquals(Level.BOX | Level.TARGET, l().lv[1][4]);
    }

    @Test
    public void job05RestartAndLevelsWrap() throws Exception {
        level(1);
        // Key * restarts the same level with the counters at zero.
        keys(new int[] {Canvas.KEY_NUM8, Canvas.KEY_STAR});
        assertEquals(0, l().moves);
        assertEquals("Two Boxes", l().title);
        // Key 9 goes forward and wraps from Ragged, the last of three, to First Push; key 7 goes
        // back and wraps from First Push to Ragged.
        key(Canvas.KEY_NUM9);
        key(Canvas.KEY_NUM9);
        assertEquals("First Push", l().title);
        key(Canvas.KEY_NUM7);
        assertEquals("Ragged", l().title);
    }

    @Test
    public void job06StatusLineToggleRelaysBoard() throws Exception {
        level(1);
        // Key 0 hides the status line and the board is laid out again with a lower top edge; a
        // second 0 restores the exact origin.
        int y = Phone.getInt(board, "yOrigin");
        key(Canvas.KEY_NUM0);
        assertEquals(Boolean.FALSE, Phone.get(board, "showStatus"));
        assertTrue(Phone.getInt(board, "yOrigin") > y);
        key(Canvas.KEY_NUM0);
        assertEquals(y, Phone.getInt(board, "yOrigin"));
    }

    @Test
    public void job07LevelCompleteStoresRecordsAndAdvances() throws Exception {
        // First Push is solved by one push right, which switches the board to the NF display mode
        // and sets the level's solved count and best moves to 1.
        level(0);
        key(Canvas.KEY_NUM6);
        assertEquals(Board.NF, Phone.getInt(board, "dispMode"));
        assertEquals(1, xsb.getLevel(0).numSolved);
        assertEquals(1, xsb.getLevel(0).bestMoves);
        // Reading the collection's record store shows the result was written at once, not only
        // kept in memory.
        RecordStore rs = RecordStore.openRecordStore("starterxsb", false);
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt());
        rs.closeRecordStore();
        // Pressing 6 again leaves NF for game mode on the next level.
        key(Canvas.KEY_NUM6);
        assertEquals(Board.GM, Phone.getInt(board, "dispMode"));
        assertEquals("Two Boxes", l().title);
    }

    @Test
    public void job08LevelTableColoursAndPlaysSelection() throws Exception {
        level(1);
        // Key # opens the level table: one cell per level, lcSz pixels square, starting at lcX0,
        // lcY0. x, y is the centre of the first cell.
        key(Canvas.KEY_POUND);
        assertEquals(Board.LC, Phone.getInt(board, "dispMode"));
        int sz = Phone.getInt(board, "lcSz"), x = Phone.getInt(board, "lcX0") + sz / 2, y = Phone.getInt(board, "lcY0") + sz / 2;
        // Level 0's colour depends on whether an earlier test in this JVM solved it: green if
        // solved, grey if not.
        assertEquals(xsb.getLevel(0).numSolved != 0 ? 0x00C800 : 0x808080, screenRGB(x, y));
        assertEquals(0xFF3737, screenRGB(x + sz, y)); // current and selected
        assertEquals(0x808080, screenRGB(x + 2 * sz, y));
        // Moving the selection right to Ragged turns the current level a darker red and Ragged a
        // lighter grey.
        key(Canvas.KEY_NUM6);
        assertEquals(0xC80000, screenRGB(x + sz, y));
        assertEquals(0xB7B7B7, screenRGB(x + 2 * sz, y));
        // Key 5 plays the selected level.
        key(Canvas.KEY_NUM5);
        assertEquals(Board.GM, Phone.getInt(board, "dispMode"));
        assertEquals("Ragged", l().title);

        // Opening the table, moving left and pressing * leaves without changing the level.
        key(Canvas.KEY_POUND);
        key(Canvas.KEY_NUM4);
        key(Canvas.KEY_STAR);
        assertEquals(Board.GM, Phone.getInt(board, "dispMode"));
        assertEquals("Ragged", l().title);
    }

    @Test
    public void job09LoadWithNothingSavedKeepsLevelAndStatusLine() throws Exception {
        // Deletes any save left by another test, so the load below finds nothing.
        Keeper k = Keeper.getKeeper("skbgame");
        k.delete("savegame");
        k.close();
        sets.showStatus = true;
        level(1);
        key(Canvas.KEY_NUM8);
        // Only the bottom fontHeight rows are compared, pixel for pixel, to show the failed load
        // drew nothing on the status line.
        int w = board.getWidth(), h = Phone.getInt(board, "fontHeight");
        int[] before = new int[w * h], after = new int[w * h];
        Image screen = (Image) Phone.get(board, "screen");
        screen.getRGB(before, 0, w, 0, board.getHeight() - h, w, h);
        keys(new int[] {Canvas.KEY_NUM5, Canvas.KEY_NUM1});
        screen.getRGB(after, 0, w, 0, board.getHeight() - h, w, h);
        assertArrayEquals(before, after);
        assertEquals("Two Boxes", l().title);
        assertEquals(1, l().moves);
    }

    @Test
    public void job09SaveAndLoadAcrossCollections() throws Exception {
        level(1);
        // One push right, 5 3 to save, then * to restart before switching to the Goals collection.
        keys(new int[] {Canvas.KEY_NUM6, Canvas.KEY_NUM5, Canvas.KEY_NUM3, Canvas.KEY_STAR});
        choose((SkbSelector) Phone.get(skb, "xsbsel"), 1, "cmdSelect");
        assertEquals("Already There", l().title);
        // Loading switches back to collection 1 and restores the pushed position with its history,
        // so undo (key 1) still puts the box back.
        keys(new int[] {Canvas.KEY_NUM5, Canvas.KEY_NUM1});
        assertEquals(1, sets.collection);
        // A new SkbSettings reads the stored settings, showing the collection change was saved,
        // not only set in memory.
        assertEquals(1, new SkbSettings().collection);
        assertEquals("Two Boxes", l().title);
        assertEquals(1, l().pushes);
        assertEquals(Level.BOX, l().lv[1][3]);
        key(Canvas.KEY_NUM1);
        assertEquals(Level.BOX, l().lv[1][2]);
    }

    @Test
    public void job10MainMenuAndReturn() throws Exception {
        // On the board, the main menu's Exit command returns to the board; key code -6 and the
        // board's Menu command both open the menu.
        command(skb, MainMenu.cmdExit, mm);
        assertTrue(Phone.shown(Board.class) instanceof Board);
        key(-6);
        assertSame(mm, Phone.shown(MainMenu.class));
        command(skb, MainMenu.cmdExit, mm);
        assertTrue(Phone.shown(Board.class) instanceof Board);
        command(skb, Board.cmdMenu, board);
        assertSame(mm, Phone.shown(MainMenu.class));
    }

    @Test
    public void job11CollectionsDetailsAndSelect() throws Exception {
        SkbSelector sel = (SkbSelector) Phone.get(skb, "xsbsel");
        // The list holds two collections. Details on row 1 shows an alert built from author, level
        // count and description. Select plays that collection and stores it counted from 1, so row
        // 1 stores 2.
        skb.processMenuEntry(MainMenu.COLLECTIONS);
        assertSame(sel, Phone.shown(XsbSelector.class));
        assertEquals(2, sel.size());
        assertEquals("Goals", sel.getString(1));
        choose(sel, 1, "cmdDetails");
        Alert a = (Alert) Phone.shown(Alert.class);
        assertEquals("Author: Skb\nLevels: 3\nLevels that start on a goal.", a.getString());
        choose(sel, 1, "cmdSelect");
        assertTrue(Phone.shown(Board.class) instanceof Board);
        assertEquals("Already There", l().title);
        assertEquals(2, new SkbSettings().collection);
        // Selecting row 0 stores collection 1 again, which later tests depend on.
        choose(sel, 0, "cmdSelect");
        assertEquals(1, new SkbSettings().collection);
    }

    @Test
    public void job12SkinsDetailsAndSelectRedraws() throws Exception {
        SkbSelector sel = (SkbSelector) Phone.get(skb, "skinsel");
        skb.processMenuEntry(MainMenu.SKINS);
        assertSame(sel, Phone.shown(SkinSelector.class));
        assertEquals(2, sel.size());
        // getDetails takes the skin number, 2, while the list row chosen below is 1.
        assertEquals("Author: Skb\nMin size: 8\nMax size: 24\nType: 2\n"
                + "Flat placeholder colours, a wall image for each set of neighbours.", sel.getDetails(2));
        level(1);
        // One pixel inside the top-left cell, which is a corner wall.
        int x = Phone.getInt(board, "xOrigin") + 1, y = Phone.getInt(board, "yOrigin") + 1;
        choose(sel, 1, "cmdSelect");
        assertEquals(2, new SkbSettings().skin);
        assertEquals(0x824628, screenRGB(x, y));
        // the corner wall has walls below (1) and right (4)
        assertSame(skn.getImage(6 + 5), skn.getCellImage(l().lv[0][0]));
        // Back on skin 1 the same pixel is redrawn in its colour, and walls use image 6 with no
        // neighbour offset.
        choose(sel, 0, "cmdSelect");
        assertEquals(1, new SkbSettings().skin);
        assertEquals(0x969696, screenRGB(x, y));
        assertSame(skn.getImage(6), skn.getCellImage(l().lv[0][0]));
    }

    @Test
    public void job13OptionsOkCancelAndBadUndo() throws Exception {
        // OK with undo 5, status choice 1 (off), full screen choice 0 (off) and advance choice 2
        // stores all four and returns to the menu. Without full screen the board is shorter than
        // 220 and the off-screen image follows its height.
        options("5", 1, 0, 2, OptionsDlg.cmdOk);
        assertSame(mm, Phone.shown(MainMenu.class));
        SkbSettings stored = new SkbSettings();
        assertEquals(5, stored.undoLevels);
        assertFalse(stored.showStatus);
        assertFalse(stored.fullScreen);
        assertEquals(SkbSettings.NEXTUNSOLVED, stored.levelAdvance);
        assertEquals(board.getHeight(), ((Image) Phone.get(board, "screen")).getHeight());
        assertTrue(board.getHeight() < 220);

        // Cancel discards the edits: undo stays 5 and the stored status line stays off.
        options("7", 0, -1, -1, OptionsDlg.cmdCancel);
        assertEquals(5, sets.undoLevels);
        assertFalse(new SkbSettings().showStatus);

        // An empty undo field is refused and the old 5 is kept. Status choice 0 turns the line
        // back on, and full screen gives the board all 220 pixels.
        options("", 0, 1, 1, OptionsDlg.cmdOk);
        assertEquals(5, sets.undoLevels);
        assertEquals(220, board.getHeight());
        sets.undoLevels = -1;
    }

    @Test
    public void job14InfoShowsLogoAndReturns() throws Exception {
        // The About screen starts with an image item; a null command sent to it returns to the
        // menu.
        skb.processMenuEntry(MainMenu.ABOUT);
        About about = (About) Phone.shown(About.class);
        assertNotNull(((ImageItem) about.get(0)).getImage());
        command(about, null, about);
        assertSame(mm, Phone.shown(MainMenu.class));
    }

    @Test
    public void job16RecordsAndSettingsOutliveRestart() throws Exception {
        level(0);
        key(Canvas.KEY_NUM6);
        key(Canvas.KEY_NUM6);
        // A fresh Xsb, loaded from config.ini with the stored collection number, reads the records
        // back from the record store as the next launch would.
        Xsb restarted = new Xsb(new IniFile("/config.ini"));
        restarted.load(new SkbSettings().collection);
        assertEquals(xsb.getLevel(0).numSolved, restarted.getLevel(0).numSolved);
        assertTrue(restarted.getLevel(0).numSolved > 0);
        assertEquals(1, restarted.getLevel(0).bestPushes);
    }

    @Test
    public void keeperReplacesNamedRecordsAndMissingIsNull() throws Exception {
        // Saving under a name that is already present replaces that record, so three saves leave
        // two. get returns exactly that record's bytes, and names match whole: "ab" is null even
        // though "a" and "b" exist.
        Keeper k = Keeper.getKeeper("keepertest");
        ByteArrayOutputStream os = Keeper.getStream("a");
        os.write(1);
        k.save(os);
        os = Keeper.getStream("b");
        os.write(3);
        k.save(os);
        os = Keeper.getStream("a");
        os.write(2);
        k.save(os);
        assertEquals(2, k.getRS().getNumRecords());
        InputStream is = k.get("a");
        assertEquals(2, is.read());
        assertEquals(-1, is.read());
        assertEquals(3, k.get("b").read());
        assertNull(k.get("ab"));
        k.delete("a");
        assertNull(k.get("a"));
        k.close();
    }

    @Test
    public void levelAdvanceByEachSettingAndCollectionComplete() throws Exception {
        SkbSelector xsbsel = (SkbSelector) Phone.get(skb, "xsbsel");
        // In the Goals collection, level 0 is Already There, 1 is Corner and 2 is Side by Side.
        choose(xsbsel, 1, "cmdSelect");
        sets.levelAdvance = SkbSettings.NEXTUNSOLVED;
        level(1);
        keys(SOLVE_CORNER);
        // After a solve, a further key advances by the current rule: NEXTUNSOLVED goes on past
        // Corner to Side by Side.
        key(Canvas.KEY_NUM6);
        assertEquals("Side by Side", l().title);
        sets.levelAdvance = SkbSettings.FIRSTUNSOLVED;
        level(1);
        keys(SOLVE_CORNER);
        // FIRSTUNSOLVED goes back to the first unsolved level, Already There.
        key(Canvas.KEY_NUM6);
        assertEquals("Already There", l().title);
        sets.levelAdvance = SkbSettings.NEXTLEVEL;
        // After Already There is solved, NEXTLEVEL takes the next level in order, Corner, even
        // though it is solved.
        keys(new int[] {Canvas.KEY_NUM8, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6});
        assertEquals("Corner", l().title);

        sets.levelAdvance = SkbSettings.FIRSTUNSOLVED;
        // Back in collection 1, Ragged is solved and left; with First Push solved by earlier
        // tests, FIRSTUNSOLVED leads to Two Boxes.
        choose(xsbsel, 0, "cmdSelect");
        level(2);
        keys(new int[] {Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6});
        assertEquals("Two Boxes", l().title);
        keys(SOLVE_TWO_BOXES);
        // Solving Two Boxes, the last unsolved level, sets the COMPLETESET bit in the board's
        // records flags.
        assertEquals(Board.COMPLETESET, Phone.getInt(board, "records") & Board.COMPLETESET);
        key(Canvas.KEY_NUM6);
        assertEquals("Ragged", l().title); // every level solved: the next one in order
        // Playing Ragged again leaves the bit clear, so it marks only the solve that completed the
        // set.
        keys(new int[] {Canvas.KEY_NUM6, Canvas.KEY_NUM6});
        assertEquals(0, Phone.getInt(board, "records") & Board.COMPLETESET);
    }
}
