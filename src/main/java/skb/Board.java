/*
 * Runs the game screen: all drawing goes into an off-screen image, and paint copies the clipped
 * part of it to the display. dispMode picks one of three views: GM plays a working copy l of the
 * collection level L; LC shows a grid of level squares to choose from; NF shows a results box
 * after a level is solved, where any key moves on. Key presses are dispatched by mode. The level
 * calls back through GameNotifier to redraw single cells and the status line and to report
 * completion, which records stats on L. createScreen relies on gr from createScreenImage and
 * redoes the layout of the current view. Saved games are read and written through Keeper under the
 * names skbgame and savegame.
 */
package skb;

import cucumber.Keeper;
import cucumber.Q;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Board extends Canvas implements GameNotifier {
    /**
     * Static, so one instance is shared by every Board; key handling that matches no binding also
     * goes to the menu, in gmKeyPressed.
     */
    public static Command cmdMenu = new Command("Menu", Command.OK, 1);
    
    /**
     * Bit flags that levelComplete ORs into records; drawInfoScreen reads only COMPLETESET.
     */
    public static final int NONE = 0;
    public static final int PUSHES = 1;
    public static final int MOVES = 2;
    public static final int COMPLETESET = 4;
    
    /**
     * Values of dispMode; keyPressed and createScreen switch on them, and other values make both
     * do nothing beyond clearing.
     */
    public static final int GM = 1;
    public static final int LC = 2;
    public static final int NF = 3;
    /**
     * Anchor of the top info strip drawn by lcDrawInfo.
     */
    public static final int TOPC = Graphics.TOP | Graphics.HCENTER;
    
    /**
     * Set to GM by loadLevel, to LC by the pound key, and to NF by drawInfoScreen.
     */
    private int dispMode;
    
    /**
     * When false, gmStatus and statusMessage draw nothing and gmConfigure gives the board the full
     * height.
     */
    private boolean showStatus;
    /**
     * Toggled by 5 or FIRE. It is reset by loadLevel and after each movePlayer call, and while it
     * is set, 1 and 3 load and save instead of undoing and redoing.
     */
    private boolean pushHarder;

    private SkinLoader skn;
    private Xsb xsb;
    /**
     * l is the copy being played and changed by moves; L is the entry held by xsb, on which
     * levelComplete records the solve count and the best scores.
     */
    private Level l;
    private Level L;
    
    private SkbSettings sets;
    
    private int crtLev; // this is the one used for tracking 'the current level' - 'current' could mean the last one which was loaded, or played, or which was last selected from the level collection view
    
    /**
     * Cell size in pixels, chosen by gmConfigure and used for the repaint area in cellUpdated.
     */
    private int sz;
    private int xOrigin, yOrigin;
    /**
     * Flags from the last levelComplete call, e.g. MOVES | PUSHES = 3 on a first solve that does
     * not finish the set.
     */
    private int records;
    
    private Display  display;
    private Displayable menu;
    private Font fontInfo;
    private int fontHeight;
    
    /**
     * The off-screen buffer; gr draws into it, and it must be remade when the canvas size changes.
     */
    private Image screen;
    private Graphics gr;
    
    private int lcSz; // level collection square size
    private int lcSel; // level collection selected square
    /**
     * The square that was selected before the last move; lcMoveSel redraws it so it loses its
     * highlight.
     */
    private int lcOsel;
    private int lcNi, lcNj; // level collection squares count
    private int lcX0, lcY0; // level collection origin point x & y

    {   
        crtLev = 0;
    }

    /**
     * Only the column j matters; e.g. lcX0 = 8, lcSz = 16, j = 3 gives 56.
     */
    public int lcGetX(int i, int j) {
        return lcX0 + j * lcSz;
    }
    public int lcGetY(int i, int j) {
        return lcY0 + i * lcSz;
    }
    /**
     * Draws the grid square of level n = i * lcNj + j. Fill colours: cyan for the solved current
     * level, green for solved, red for the unsolved current level, grey otherwise.
     */
    public void lcDrawSq(int i, int j, boolean repaint) {
        int xs = lcSz - 1, ys = lcSz - 1;
        int x = lcX0 + j * lcSz, y = lcY0 + i * lcSz;
        int n = i * lcNj + j;
        boolean selected = (n == lcSel);
        boolean completed = (xsb.getLevel(n).numSolved != 0);
        boolean crt = (n == crtLev);
        int clr, borderClr;
        
        // A dark patch offset by two pixels acts as a shadow under the coloured square drawn next.
        gr.setColor(32, 32, 32);
        gr.fillRect(x + 3, y + 3, xs - 2, ys - 2);
        if (completed) {
            if (crt) {
                clr = Q.RGB(0, 200, 200);             
            } else {
                clr = Q.RGB(0, 200, 0);
            }
        } else {
            if (crt) {
                clr = Q.RGB(200, 0, 0);   
            } else {
                clr = Q.RGB(128, 128, 128);
            }
        }
        // The selected square's colour goes through Q.addRGB with 55, and it gets a white border
        // instead of the shifted-colour border the others get.
        if (selected) {
            clr = Q.addRGB(clr, 55);
        } 
        gr.setColor(clr);
        gr.fillRect(x + 1, y + 1, xs - 2, ys - 2);
        if (!selected) { 
            borderClr = Q.addRGB(clr, 55);
        } else {
            borderClr = Q.RGB(255, 255, 255);
        }
        gr.setColor(borderClr);
        gr.drawRect(x + 1, y + 1, xs - 3, ys - 3);
        // lcPaint passes false because createScreen repaints the whole screen afterwards.
        if (repaint) repaint(lcGetX(i, j), lcGetY(i, j), lcSz, lcSz);
    }
    /**
     * Lays out at most 10 columns and rounds the row count up; e.g. 23 levels give lcNj = 10 and
     * lcNi = 2 + 1 = 3.
     */
    public void lcConfigure() {
        lcNj = Q.min(10, xsb.count());
        lcNi = xsb.count() / lcNj;
        if (xsb.count() % lcNj != 0) {
            ++lcNi;
        }
        // Square size is the smaller of the height left after two text lines divided by rows and
        // the width divided by columns, so the grid fits both ways; the next two lines centre it.
        lcSz = Q.min((getHeight() - fontHeight * 2) / lcNi, getWidth() / lcNj);
        lcX0 = getWidth() / 2  - (lcSz * lcNj) / 2;
        lcY0 = getHeight() / 2 - (lcSz * lcNi) / 2;
    }
    /**
     * Repaints the top and bottom text strips for the selected level: the index on the bottom
     * left, the title on the bottom right, and the scores at the top.
     */
    public void lcDrawInfo() {
        gr.setColor(0, 0, 0);
        gr.fillRect(0, 0, getWidth(), fontHeight);
        gr.fillRect(0, getHeight() - fontHeight, getWidth(), getHeight());
        gr.setColor(255, 255, 255);
        gr.setFont(fontInfo);
        Level lv = xsb.getLevel(lcSel);
        // Shown 1-based, so lcSel 0 reads "1 of n".
        gr.drawString("" + (lcSel + 1) + " of " + xsb.count(), 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
        if (lv.title != "") {
            if (lv.numSolved != 0) {
                gr.setColor(0, 255, 0);
            } else {
                gr.setColor(255, 255, 0);
            }
            gr.drawString(lv.title, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            gr.setColor(255, 255, 255);
        }
        // Scores appear only for a solved level; otherwise the top strip stays black.
        if (lv.numSolved != 0) {
            // 5x, 4m, 101p
            gr.drawString("" + lv.numSolved + "x, " + lv.bestMoves + "m, " + lv.bestPushes + "p", getWidth() / 2, 0, TOPC);
        }
    }
    /**
     * The last row can be partial; e.g. with 23 levels the squares at indexes 23 to 29 are
     * skipped.
     */
    public void lcPaint() {
        for (int i = 0; i < lcNi; ++i) {
            for (int j = 0; j < lcNj; ++j) {
                if (i * lcNj + j < xsb.count()) { 
                    lcDrawSq(i, j, false);
                }
            }
        }
        lcDrawInfo();
    }
    /**
     * Horizontal steps change the linear index by one, so they wrap to the next or previous row;
     * vertical steps change it by lcNj. E.g. with lcNj = 10 and 23 levels, down from 15 gives 25,
     * which is clamped to 22.
     */
    protected void lcMoveSel(int di, int dj) {
        if (dj != 0) lcSel += dj;
        else lcSel += di * lcNj;
        // Clamping keeps the selection inside 0 .. count - 1 before it is used to index levels.
        if (lcSel < 0) lcSel = 0;
        if (lcSel >= xsb.count()) lcSel = xsb.count() - 1;
        // The old square is drawn before the new one; if both are the same square it ends up
        // highlighted.
        lcDrawSq(lcOsel / lcNj, lcOsel % lcNj, false);
        lcDrawSq(lcSel / lcNj, lcSel % lcNj, false);
        lcDrawInfo();
        repaint();
        lcOsel = lcSel;
    }
    /**
     * Called from the constructor and from sizeChanged, so the buffer matches the current canvas
     * size.
     */
    public void createScreenImage() {
        screen = Image.createImage(getWidth(), getHeight());
        gr = screen.getGraphics();
    }
    /**
     * Clears the buffer to black and rebuilds the whole view for dispMode. In NF mode only the
     * black clear remains.
     */
    public void createScreen() {
        gr.setColor(0x000000);
        gr.fillRect(0, 0, getWidth(), getHeight());
        
        switch (dispMode) {
            case GM:
                gmConfigure();
                gmPaint(gr);
                gmStatus();
                break;
            case LC:
                lcConfigure();
                lcPaint();
                break;
            default:
                break;
        }
        // serviceRepaints makes the new screen visible before this returns.
        repaint();
        serviceRepaints();
    }
    public void setSkin(SkinLoader n) {
        skn = n;
        createScreen();
    }
    /**
     * sz starts at the skin minimum and grows while the whole level still fits, so the loop ends
     * one size too big; e.g. a level 10 wide in 176 pixels stops at 18 (180 > 176) and is stepped
     * back to 17. If even the minimum does not fit, ok stays false and the minimum is kept. The
     * result is capped at the skin maximum, and the board is centred in the area above the status
     * line.
     */
    public void gmConfigure() { // recalculates sz, xOrig, yOrig; loads images of size sz
        boolean ok = false;
        int h = (getHeight() - (showStatus ? fontHeight : 0));
        sz = skn.getMinSize();
        while (l.width * sz <= getWidth() && l.height * sz <= h) {
            ++sz;
            ok = true;
        }
        if (ok) --sz;
        if (sz > skn.getMaxSize()) { 
            sz = skn.getMaxSize();
        }
        skn.loadImages(sz);
        xOrigin = getWidth()  / 2 - (l.width * sz) / 2;
        yOrigin = h / 2 - (l.height * sz) / 2;
    }
    /**
     * Loads level n fresh from the collection into the play view, wrapping out-of-range numbers.
     */
    public void loadLevel(int n, boolean newScreen) {
        // With no collection or an empty one, nothing changes.
        if (xsb == null || xsb.count() == 0) return;
        // Wraps around: -1 becomes the last level and count becomes 0, so 7 and 9 cycle through
        // the set.
        if (n < 0) n = xsb.count() - 1;
        if (n >= xsb.count()) n = 0;
        
        dispMode = GM;
        pushHarder = false;
        showStatus = sets.showStatus;
        lcSel = lcOsel = crtLev = n;
        
        L = xsb.getLevel(crtLev);
        // Play changes only the copy, so restarting reloads the level's starting state from L.
        l = L.copyOf();
        
        // Makes this Board receive the level's cell, status and completion callbacks, then passes
        // sets.undoLevels to addReplayer.
        l.setNotifier(this);
        l.addReplayer(sets.undoLevels);
        
        // loadGame passes false so it can redraw once after the saved state is applied.
        if (newScreen) createScreen();
    }
    public void loadLevel(int n) {
        loadLevel(n, true);
    }
    /**
     * An exception puts the screen and the status line back; a level whose saved state cannot be
     * read starts afresh. The keeper is closed on every path.
     */
    public void loadGame() {
        // Shown only while the status line is visible, and flushed at once by statusMessage.
        statusMessage("PLEASE WAIT");
        Keeper k = null;
        try {
            if (xsb == null || xsb.count() == 0) return;
            k = Keeper.getKeeper("skbgame");
            InputStream s = k.get("savegame");
            // No saved game: the status line is restored and the finally block closes the keeper.
            if (s == null) { gmStatus(); return; }
            DataInputStream is = new DataInputStream(s);
            // Reads in stream order: the collection name, which is stored in sets.collection and
            // loaded into xsb, then the 1-based level number, then the level state.
            xsb.load(sets.collection = Level.loadGetCollection(is));
            loadLevel(Level.loadGetNum(is) - 1, false);
            // If the level state cannot be read, the same level is reloaded fresh.
            if (!l.load(is)) loadLevel(crtLev, false);
            is.close();
            // Needed because both loadLevel calls above skip the redraw.
            createScreen();
            k.close();
            // Nulling k stops the finally block from closing the keeper a second time.
            k = null;
            // Saves the settings so the changed collection name is kept.
            sets.save();
            gmStatus();
        } catch (Exception e) {
            createScreen();
        } finally {
            if (k != null) try { k.close(); } catch (Exception e) {}
        }
    }
    /**
     * Writes the current level state into a stream, stores it under skbgame, and reports the
     * result on the status line. A false result from l.save is turned into an exception, so it
     * also ends in SAVE FAILED.
     */
    public void saveGame() {
        statusMessage("PLEASE WAIT");
        Keeper k = null;
        try {
            ByteArrayOutputStream s = Keeper.getStream("savegame");
            if (!l.save(s)) throw new Exception();
            k = Keeper.getKeeper("skbgame");
            k.save(s);
            k.close();
            k = null;
            statusMessage("GAME SAVED");
            // Keeps the message up for Q.wt(200) before the normal status line replaces it.
            Q.wt(200);
            gmStatus();
        } catch (Exception e) {
            statusMessage("SAVE FAILED");
            Q.wt(200);
            gmStatus();
        } finally {
            if (k != null) try { k.close(); } catch (Exception e) {}
        }
    }
    /**
     * The buffer is remade before redrawing because the old image has the old size.
     */
    protected void sizeChanged(int w, int h) {
        createScreenImage();
        createScreen();
    }
    /**
     * Stores the collaborators, builds the buffer, and opens the first unsolved level. The order
     * matters: full-screen mode is set before the buffer is made so it gets the full-screen size.
     */
    public Board(SkbSettings sets, SkinLoader skn, Xsb xsb, Displayable menu, Display display, CommandListener listener) {
        setFullScreenMode(sets.fullScreen);
        createScreenImage();
        this.display = display;
        this.menu = menu;
        this.fontInfo = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // fontHeight must be set before loadLevel, whose createScreen uses it for layout.
        this.fontHeight = fontInfo.getHeight();
        this.xsb = xsb;
        this.skn = skn;
        this.sets = sets;
        this.lcSel = this.lcOsel = 0;
        this.sz = 0;
        this.addCommand(cmdMenu);
        this.setCommandListener(listener);
        this.dispMode = GM;
        showStatus = this.sets.showStatus;
        loadLevel(this.xsb.getFirstUnsolved());
    }
    
    /**
     * Picks the next level after a solve according to sets.levelAdvance. With an unknown setting
     * nothing loads, and the view stays in NF.
     */
    public void loadNextLevel() {
        switch (sets.levelAdvance) {
            case SkbSettings.NEXTLEVEL: // next in sequence
                loadLevel(crtLev + 1);
                break;
            case SkbSettings.FIRSTUNSOLVED: // first unsolved
                int i = 0;
                // Finds the lowest-numbered unsolved level; if all are solved, it falls back to
                // the next in sequence.
                while (i < xsb.count() && xsb.getLevel(i).numSolved > 0) {
                    ++i;
                }
                if (i < xsb.count()) loadLevel(i);
                else loadLevel(crtLev + 1);
                break;
            case SkbSettings.NEXTUNSOLVED: // next unsolved after the current one
                i = 0;
                // Starts at the current level itself and moves crtLev forward circularly until an
                // unsolved level is found. E.g. with 5 levels, crtLev 3, and levels 3 and 4
                // solved, it stops at 0 after two steps.
                while (i < xsb.count() && xsb.getLevel(crtLev).numSolved > 0) {
                    ++crtLev;
                    crtLev %= xsb.count();
                    ++i;
                }
                // i reaches count only when every level was solved; then it takes the next in
                // sequence.
                if (i < xsb.count()) loadLevel(crtLev);
                else loadLevel(crtLev + 1);
                break;
            default:
                break;
        }
    }
    /**
     * In the results view any key continues.
     */
    protected void nfKeyPressed(int key) {
        loadNextLevel();
    }
    /**
     * Arrow keys move the selection and FIRE loads it. Any other key leaves the grid and redraws
     * the unchanged game in progress.
     */
    protected void lcKeyPressed(int key) {
        if (key == KEY_NUM4 || getGameAction(key) == LEFT) {
            lcMoveSel(0, -1);
            serviceRepaints();
            return;
        }
        if (key == KEY_NUM6 || getGameAction(key) == RIGHT) {
            lcMoveSel(0, +1);
            serviceRepaints();
            return;
        }
        if (key == KEY_NUM2 || getGameAction(key) == UP) {
            lcMoveSel(-1, 0);
            serviceRepaints();
            return;
        }
        if (key == KEY_NUM8 || getGameAction(key) == DOWN) {
            lcMoveSel(+1, 0);
            serviceRepaints();
            return;
        }
        if (key == KEY_NUM5 || getGameAction(key) == FIRE) {
            loadLevel(lcSel);
            return;
        }
        dispMode = GM;
        createScreen();
    }
    /**
     * Moves the player by one row or column step. A solved level ignores moves.
     */
    protected void movePlayer(int di, int dj) {
        if (l.complete()) {
            return;
        } else if (!pushHarder) {
            l.move(di, dj);
        } else if (l.nxt(di, dj) == Level.SPACE) { // just move the player
            // Repeats single steps until the way ahead is not SPACE, the level is complete or a
            // move returns 0. Each step is flushed so the walk is visible.
            while (l.nxt(di, dj) == Level.SPACE && !l.complete() && l.move(di, dj) != 0) {
                serviceRepaints();
                if ((l.nxt(di, dj) & Level.WALL) == 0) {
                    Q.wt(25);
                }
            }
        } else { // push boxes
            // The cell ahead is not SPACE here: moves repeat until move returns 0 or the level
            // completes, so a box keeps being pushed until it stops.
            while (!l.complete() && l.move(di, dj) != 0) {
                serviceRepaints();
                // The pause is skipped when the cell ahead has the WALL bit, so there is no delay
                // before the last step.
                if ((l.nxt(di, dj) & Level.WALL) == 0) {
                    Q.wt(25);
                }
            }
        }
        // Push harder lasts for one key press only.
        pushHarder = false;
        serviceRepaints();
    }
    /**
     * Maps number keys and game actions to play commands; any key with no binding opens the menu.
     */
    protected void gmKeyPressed(int key) {
        if (key == KEY_NUM4 || getGameAction(key) == LEFT) {
            movePlayer(0, -1);
            return;
        }
        if (key == KEY_NUM6 || getGameAction(key) == RIGHT) {
            movePlayer(0, +1);
            serviceRepaints();
            return;
        }
        if (key == KEY_NUM2 || getGameAction(key) == UP) {
            movePlayer(-1, 0);
            serviceRepaints();
            return;
        }
        if (key == KEY_NUM8 || getGameAction(key) == DOWN) {
            movePlayer(+1, 0);
            serviceRepaints();
            return;
        }
        // Only toggles the mode; nothing moves until the next direction key.
        if (key == KEY_NUM5 || getGameAction(key) == FIRE) {
            pushHarder = !pushHarder;
            return;
        }
        // 1 undoes a move, or loads the saved game when push harder is on.
        if (key == KEY_NUM1) {
            if (!pushHarder) {
                l.undo();
                serviceRepaints();
            } else {
                pushHarder = false;
                loadGame();
            }
            return;
        }
        // 3 redoes a move, or saves the game when push harder is on.
        if (key == KEY_NUM3) {
            if (!pushHarder) {
                l.redo();
                serviceRepaints();
            } else {
                pushHarder = false;
                saveGame();
            }
            return;
        }
        // crtLev may go to -1 or to count here; loadLevel wraps it.
        if (key == KEY_NUM7) {
            loadLevel(--crtLev);
            return;
        }
        if (key == KEY_NUM9) {
            loadLevel(++crtLev);
            return;
        }
        // A full relayout is needed because the board area depends on whether the status line
        // takes a line of height.
        if (key == KEY_NUM0) {
            showStatus = !showStatus;
            createScreen();
            return;
        }
        // Restarts by reloading a fresh copy of the current level.
        if (key == KEY_STAR) {
            loadLevel(crtLev);
            return;
        }
        if (key == KEY_POUND) {
            dispMode = LC;
            createScreen();
            return;
        }
        // Unbound keys show the menu screen.
        display.setCurrent(menu);
    }
    protected void keyPressed(int key) {
        switch (dispMode) {
            case GM : gmKeyPressed(key); break;
            case LC : lcKeyPressed(key); break;
            case NF : nfKeyPressed(key); break;
            default : break;
        }
    }
    /**
     * A held key repeats its action, e.g. walking step by step.
     */
    protected void keyRepeated(int key) {
        keyPressed(key);
    }
    /**
     * Column j times the skin's current size plus the horizontal offset.
     */
    public int getCellLeft(int i, int j) {
        return skn.getSize() * j + xOrigin;
    }

    public int getCellTop(int i, int j) {
        return skn.getSize() * i + yOrigin;
    }

    /**
     * Draws the bottom strip. Before any move or push it shows the title, green if solved and
     * yellow if not; after that it shows the counts, e.g. "12m, 3p".
     */
    public void gmPaintStatus(Graphics gr) {
        gr.setColor(0, 0, 0);
        gr.fillRect(0, getHeight() - fontHeight, getWidth(), getHeight());
        gr.setFont(fontInfo);
        // Only the sum is tested, so the title returns when both counts are zero again, e.g. after
        // undoing everything.
        if (l.moves + l.pushes != 0) {
            // xxxm, yyyp 
            gr.setColor(0xA0, 0xA0, 0xA0);
            gr.drawString("" + l.moves + "m, " + l.pushes + "p", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            if (l.numSolved != 0) {
                gr.setColor(0, 255, 0);
            } else {
                gr.setColor(255, 255, 0);
            }
            gr.drawString(l.title, getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
            gr.setColor(255, 255, 255);
        }
        gr.drawString("" + l.num + " of " + xsb.count(), 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }
    // called whenever the status line needs redrawing
    public void gmStatus() {
        // A hidden status line is not drawn at all.
        if (!showStatus) return;
        gmPaintStatus(gr);
        repaint(0, getHeight() - fontHeight, getWidth(), fontHeight);
    }
    /**
     * Replaces the status line with a centred message.
     */
    public void statusMessage(String s) {
        if (!showStatus) return;
        gr.setColor(0, 0, 0);
        gr.fillRect(0, getHeight() - fontHeight, getWidth(), getHeight());
        gr.setFont(fontInfo);
        gr.setColor(0xFFFFFF);
        gr.drawString(s, getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
        repaint(0, getHeight() - fontHeight, getWidth(), fontHeight);
        // Flushed at once so the message appears before the blocking save or load work that
        // follows.
        serviceRepaints();
    }
    // called whenever a cell with coord i, j needs redrawing
    public void gmPaintCell(int i, int j, Graphics gr) {
        // The skin image is chosen by the cell's code in l.lv.
        gr.drawImage(skn.getCellImage(l.lv[i][j]), getCellLeft(i, j), getCellTop(i, j), Graphics.TOP | Graphics.LEFT);
    }
    public void gmPaint(Graphics gr) {
        for (int i = 0; i < l.height; ++i) {
            // Each row is drawn only up to its own length rw[i], so rows can differ in length.
            for (int j = 0; j < l.rw[i]; ++j) {
                gmPaintCell(i, j, gr);
            }
        }
    }
    protected void paint(Graphics cgr) { // copies the 'screen' image on the app's graphics context
        // Copies only the clip region from the buffer, so the partial repaints elsewhere copy just
        // the changed area.
        cgr.drawRegion(
            screen,
            cgr.getClipX(), cgr.getClipY(), 
            cgr.getClipWidth(), cgr.getClipHeight(), 
            Sprite.TRANS_NONE, 
            cgr.getClipX(), cgr.getClipY(), 
            Graphics.TOP | Graphics.LEFT
        );
    }
    // creates a simple frame with gradient color and fills it with fillClr 
    public void drawFrame(Graphics gr, int x, int y, int w, int h, int borderSize, int borderFrom, int fillClr) {
        // Each pass draws a rectangle one pixel further in and two pixels smaller, then shifts the
        // colour by -borderSize; it stops once the colour is no longer positive.
        int frameClr = borderFrom;
        while (frameClr > 0) {
            gr.setColor(frameClr);
            w -= 2; h -= 2;
            gr.drawRect(x++, y++, w, h);
            frameClr = Q.addRGB(frameClr, -borderSize);
        }
        gr.setColor(fillClr);
        // The fill covers the space left inside the innermost rectangle.
        gr.fillRect(x, y, w - 1, h - 1);
    }
    public void drawInfoScreen() {
        // The box is nine text lines high, centred vertically; its width is the wider of the two
        // measured strings.
        int h = fontHeight * 9;
        int y = getHeight() / 2 - h / 2;
        // Switching to NF makes the next key call loadNextLevel.
        dispMode = NF;
        // using the lenghtiest string to determine the width of the frame
        int q1 = fontInfo.stringWidth("<<< COLLECTION COMPLETE >>>");
        int q2 = fontInfo.stringWidth("  "+l.title+"  ");
        int w = Q.max(q1, q2);
        gr.setFont(fontInfo);
        gr.setColor(32, 32, 32);
        // White border fading in steps of 60 around a black fill.
        drawFrame(gr, (getWidth() - w) / 2, y, w, h, 60, Q.RGB(255, 255, 255), 0);

        // 01 header
        if ((records & Board.COMPLETESET) != 0) {
            gr.setColor(255, 0, 255);
            gr.drawString("COLLECTION COMPLETE", getWidth() / 2, y + fontHeight, Graphics.TOP | Graphics.HCENTER);
        } else {
            gr.setColor(0, 255, 0);
            gr.drawString("LEVEL COMPLETE", getWidth() / 2, y + fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
        // 02 x/y
        y += fontHeight;
        gr.setColor(255, 255, 255);
        // Each line is drawn one font height below the previous one, as y grows.
        gr.drawString("" + l.num + "/" + xsb.count(), getWidth() / 2, y + fontHeight, Graphics.TOP | Graphics.HCENTER);

        // 03 title
        y += fontHeight;
        gr.setColor(255, 255, 0);
        gr.drawString(l.title, getWidth() / 2, y + fontHeight, Graphics.TOP | Graphics.HCENTER);

        // 04 <blank>
        y += fontHeight;

        // 05 moves: n (best n)
        // 06 pushes: n (best n)
        // 07 solved: n
        
        if (l.moves == l.bestMoves) {
            // Colours compare this run with l's best: white if equal, red if worse and a best
            // exists, green otherwise.
            gr.setColor(255, 255, 255); // unchanged
        } else if (l.moves > l.bestMoves && l.bestMoves != 0) {
            gr.setColor(255, 0, 0);   // worse
        } else {
            gr.setColor(0, 255, 0);   // new record!
        }
        // The best is shown in brackets only when it is nonzero, since zero means none is
        // recorded.
        if (l.bestMoves != 0) {
            gr.drawString("Moves: " + l.moves + " (" + l.bestMoves + ")", getWidth() / 2, y + fontHeight * 2, Graphics.TOP | Graphics.HCENTER);
        } else {
            gr.drawString("Moves: " + l.moves , getWidth() / 2, y + fontHeight * 2, Graphics.TOP | Graphics.HCENTER);
        }
        if (l.pushes == l.bestPushes) {
            gr.setColor(255, 255, 255); // unchanged
        } else if (l.pushes > l.bestPushes && l.bestPushes != 0) {
            gr.setColor(255, 0, 0);   // worse
        } else {
            gr.setColor(0, 255, 0);   // new record!
        }
        if (l.bestPushes != 0) {
            gr.drawString("Pushes: " + l.pushes + " (" + l.bestPushes + ")", getWidth() / 2, y + fontHeight * 3, Graphics.TOP | Graphics.HCENTER);
        } else {
            gr.drawString("Pushes: " + l.pushes, getWidth() / 2, y + fontHeight * 3, Graphics.TOP | Graphics.HCENTER);
        }
        gr.setColor(0, 255, 0);
        // Read from L, which levelComplete has just incremented.
        gr.drawString("Solved: x" + L.numSolved, getWidth() / 2, y + fontHeight * 4, Graphics.TOP | Graphics.HCENTER);
    }
    // level completion
    public void levelComplete() {
        // Checked before the count changes, so COMPLETESET marks only the solve that completes the
        // set.
        boolean wasComplete = xsb.complete();
        ++L.numSolved;
        // Flags are rebuilt from zero for each solve.
        records = 0;
        if (xsb.complete() && !wasComplete) {
            records |= COMPLETESET;
        }
        // A best of 0 means none is recorded, so the first solve always sets it; e.g. best 40 and
        // 35 moves now gives 35 and the MOVES flag.
        if (L.bestMoves == 0 || l.moves < L.bestMoves) {
            L.bestMoves = l.moves;
            records |= MOVES;
        }
        if (L.bestPushes == 0 || l.pushes < L.bestPushes) {
            L.bestPushes = l.pushes;
            records |= PUSHES;
        }
        // Asks xsb to update its statistics after the level's values change.
        xsb.updateStats();
        
        // The final cell update is flushed and held for Q.wt(200) before the results box covers
        // the board.
        serviceRepaints();
        Q.wt(200);
        // Drawn over the board in the buffer; the repaints that follow show it.
        drawInfoScreen();
        repaint();
        serviceRepaints();
    }
    // notifications
    public void cellUpdated(int i, int j) {
        // Redraws the cell into the buffer and then repaints only its sz-square on screen.
        gmPaintCell(i, j, gr);
        repaint(getCellLeft(i, j), getCellTop(i, j), sz, sz);
    }
    public void statusUpdated() {
        // Redraws the status line if it is shown.
        gmStatus();
    }
}
