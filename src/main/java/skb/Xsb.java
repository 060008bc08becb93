package skb;

import cucumber.IniFile;
import cucumber.Q;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class Xsb
{
    private IniFile ini;
    private int n, crtLev, num;
    private Vector levels = null;
    private String rms;
    
    public Xsb()
    {
        n = 0;
        crtLev = 0;
        // num starts at -1, so the first load(int) with a real index is never skipped as already
        // loaded.
        num = -1;
    }
    
    // only constructor needs the collection ini load, other params initialized by load()
    //  also, no level is loaded from the start
    
    public Xsb(IniFile ini)
    {
        this();
        this.ini = ini;
    }
    
    // tell if the collection is complete - all levels must be solved

    public boolean complete()
    {
        // A level counts as solved when numSolved is nonzero, and an empty collection is complete.
        int i;
        for (i = 0; i < n; i++)
            if (getLevel(i).numSolved == 0)
                return false;
        return true;
    }

    // get first unsolved level

    public int getFirstUnsolved()
    {
        // Picks the first level with numSolved 0.
        int i, unslevel = -1;
        for (i = 0; i < n; i++)
            if ((getLevel(i).numSolved == 0) && (unslevel == -1))
                unslevel = i;
    
        // return unslevel if it is not -1, else 0 (all levels are solved)
        if (unslevel == -1)
            return 0;
        else 
            return unslevel;
    }

    // load records

    public void loadStats()
    {
        RecordStore rs = null;
        try 
        {
            rs = RecordStore.openRecordStore(rms, true);
            if (rs.getNumRecords() == 0)
                return;
            // Record 1 holds three ints per level in level order: numSolved, bestMoves,
            // bestPushes, 12 bytes each. If it holds fewer levels than n, readInt throws and the
            // remaining levels keep their current values.
            ByteArrayInputStream bis = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bis);
            
            int i;
            for (i = 0; i < n; i++)
            {
                Level lev = getLevel(i);
                lev.numSolved = dis.readInt();
                lev.bestMoves = dis.readInt();
                lev.bestPushes = dis.readInt();
            }
            
            dis.close();
        } 
        catch (Exception e) 
        {
            // exception happened (rms not found probably), return
        }
        finally
        {
            // the store is closed on every path, the empty store's early return included
            if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) {}
        }
    }

    // update records
    
    public void updateStats()
    {
        RecordStore rs = null;
        try 
        {
            rs = RecordStore.openRecordStore(rms, true);
            // Same layout as loadStats reads. 1024 is only the starting capacity and the buffer
            // grows.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            DataOutputStream dos = new DataOutputStream(bos);
            int i;
            for (i = 0; i < n; i++)
            { 
                Level lev = getLevel(i);
                dos.writeInt(lev.numSolved);
                dos.writeInt(lev.bestMoves);
                dos.writeInt(lev.bestPushes);
            }
            // In a store with no records, the first addRecord gets id 1, the record both loadStats
            // and setRecord use.
            if (rs.getNumRecords() == 0)       
                rs.addRecord(bos.toByteArray(), 0, bos.size());
            else
                rs.setRecord (1, bos.toByteArray(), 0, bos.size());
            
            dos.close();
        }
        catch (Exception e)
        {
            // nothing to do here, exception while trying to save records
        }
        finally
        {
            if (rs != null) try { rs.closeRecordStore(); } catch (Exception e) {}
        }
    }

    // return if a line contains level grid characters
    // contains: $.*@+#   (parts of a level) and space
    
    public static boolean isLevelData(String s)
    {
        // blank line is never a level datum line
        if (s == null || s.length() == 0)
            return false;
        
        // try to find non-levelgrid character, if found return false
        int i;
        // Only the six grid symbols and space pass, so a line of only spaces counts as level data.
        for (i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c == '$') || (c == '.') || (c == '*') || (c == '@') || (c == '+') || (c == '#') || (c == ' '))
            { }
            else
                return false;
        }        
        
        // if no non-levelgrid character found by this point, return true
        return true;
    }
    

    public void load(java.io.InputStream is)
    {
        int i, j;
        String s, ttl = "";
        Level crt = null;
        boolean inLev = false;
        // The temporary buffers cap a level at 50 rows and 50 columns. A larger level throws
        // ArrayIndexOutOfBoundsException while parsing.
        byte[][] lv = new byte[50][50];
        byte[] rw = new byte[50];
        
        levels = new Vector();  // talk to the garbage!
        // The old level list is dropped before parsing so it can be collected first.
        System.gc();
        n = 0;
                
        boolean fin = false;
        do
        {
            // read line from is
            s = Q.readLn(is);
            // At end of stream one empty line is fed once to close the last level. The next null
            // then ends the loop.
            if (s == null && fin == false)
            {
            	s = "";
                fin = true;
            }
                        
            // at the end of the stream an empty line goes through once more to let things be recorded etc.
            if (s != null)
            {
                // is this a level data line? if not, this ends a level currently being read
                // if there's any, full parsing takes place - then, see if this makes a new
                // level - if it does, title is assigned and s - the current string - assigned
                // to the title for the next level
            
                if (isLevelData(s) == true)
                {
                    // if just started looking for a new level, intialize bounds etc
                
                    if (inLev == false)
                    {
                        crt = new Level();
                        inLev = true;
                        // Clearing the grid makes short rows read as empty cells instead of
                        // leftovers from the previous level.
                        for (j = 0; j < 50; j++)
                            for (i = 0; i < 50; i++)
                                lv[j][i] = 0;
                    }
                    
                    // start line parsing... i is next free xcoord, j is position in the line
                    i = 0;
                    for (j = 0; j < s.length(); j++)
                        switch (s.charAt(j))
                        {
                            // Cell bits are 1 player, 2 box, 4 goal, 8 wall, so '*' is box and
                            // goal (6) and '+' is player and goal (5).
                            case ' ' : lv[crt.height][i] = Level.SPACE; i++; break;
                            case '$' : lv[crt.height][i] = Level.BOX; i++; break;
                            case '.' : lv[crt.height][i] = Level.TARGET; i++; break;
                            case '*' : lv[crt.height][i] = Level.BOX | Level.TARGET; i++; break;
                            // The player row and column are recorded. With several players, the
                            // last one wins.
                            case '@' : lv[crt.posi = crt.height][i] = Level.PLAYER; crt.posj = i; i++; break;
                            case '+' : lv[crt.posi = crt.height][i] = Level.PLAYER | Level.TARGET; crt.posj = i; i++; break;
                            case '#' : lv[crt.height][i] = Level.WALL; i++; break;
                            default  : { ; } // ignore invalid chars
                        }
                
                    // update level max width and record the current line's own length, increase height
                    if (i > crt.width) crt.width = (byte)i;
                    // rw keeps each row's own length: rows of 5, 7 and 4 cells record 5, 7, 4.
                    rw[crt.height++] = (byte)i;
                } 
                else
                {
                    // s is not a level data line, if level being read it's ended
                    
                    if (inLev == true)
                    {
                        inLev = false;
                        
                        // initialize crt matrixes and other level data
                        crt.lv = new byte[crt.height][crt.width];
                        crt.rw = new byte[crt.height];
                        // Level numbers start at 1, while getLevel indexes from 0.
                        crt.num = ++n;
                    	crt.collection = num;

                        // copy data from the temporary matrixes to the level matrixes
                        for (j = 0; j < crt.height; j++)
                        {
                             crt.rw[j] = rw[j];
                             for (i = 0; i < crt.width; i++)
                             {
                                crt.lv[j][i] = lv[j][i];
                                
                                // see for the wall code
                                if ((lv[j][i] & Level.WALL) != 0)
                                {
                                    // mark neighbouring walls in the higher bits
                                    if (j > 0 && (lv[j - 1][i] & Level.WALL) != 0) crt.lv[j][i] += Level.NORTH;
                                    // A left neighbour adds WEST, -128 as a signed byte, which
                                    // sets the top bit; getCellImage adds 256 to read it back.
                                    // The other bits are NORTH (32) above, SOUTH (16) below and
                                    // EAST (64) right.
                                    if (i > 0 && (lv[j][i - 1] & Level.WALL) != 0) crt.lv[j][i] += Level.WEST;
                                    if (j < crt.height - 1 && (lv[j + 1][i] & Level.WALL) != 0) crt.lv[j][i] += Level.SOUTH;
                                    if (i < crt.width - 1 && (lv[j][i + 1] & Level.WALL) != 0) crt.lv[j][i] += Level.EAST;
                                }
                             }
                        }
                        
                        // simple title assign, here is where we trade.. errr.. xsb ;)
                        if (ttl.length() == 0)
                            crt.setTitle("");
                        else
                        {
                            // The title is the last non-empty non-grid line before the level's
                            // first row. Clearing ttl stops it being reused for the next level.
                            crt.setTitle(ttl);
                            ttl = "";
                        }
                        
                        levels.addElement(crt);
                    }

                    // anyway, s is not null - copy it to title!
                    if (s.length() > 0)
                        ttl = s;
                }
            }
        }
        while (s != null);
            
        // Stats are read after parsing, since loadStats walks the n levels just built.
        loadStats();
    }
    
    public void load(String path, String collec)
    {
        // rms must be set before parsing, because load(InputStream) ends with loadStats on that
        // store.
        this.rms = collec;
        load(this.getClass().getResourceAsStream(path));
    }
    
    // load the collection number c (c for i in ini, d'uh)
    public void load(int c)
    {
        // Asking for the same collection index again skips reparsing and keeps the current level
        // stats.
        if (num == c) return;
        num = c;
        // The record store name is the Xsb.Rms value, default "default", with "xsb" appended.
        load(ini.rdStringN("Xsb.File", num, ""),
        		ini.rdStringN("Xsb.Rms", num, "default") + "xsb");
    }

    // get number of loaded levels
    public int count()
    {
        return n;
    }

    // get level number inm
    public Level getLevel(int inm)
    {
        // inm is 0-based, and an out-of-range index throws from Vector.elementAt.
        return (Level)levels.elementAt(inm);
    }

    
}
