package skb;

/**
 * dx 1 gives SOUTH, dx -1 gives NORTH, dy 1 gives EAST, and anything else gives WEST.
 */
class Entry {
    public byte cd;
    public boolean cb;
    public Entry(int dx, int dy, boolean cb ) {
        if (dx == 1) cd = Level.SOUTH; else
        if (dx == -1) cd = Level.NORTH; else
        if (dy == 1) cd = Level.EAST; else cd = Level.WEST;
        this.cb = cb;
    }
    public Entry(int cd, boolean cr) {
        this.cd = (byte)cd;
        this.cb = cr;
    }
    public Entry() {}
}
