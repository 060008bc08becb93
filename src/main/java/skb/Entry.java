package skb;

/**
 * dx 1 gives 16, dx -1 gives 32, dy 1 gives 64, and anything else gives -128.
 */
class Entry {
    public byte cd;
    public boolean cb;
    public Entry(int dx, int dy, boolean cb ) {
        if (dx == 1) cd = 16; else
        if (dx == -1) cd = 32; else
        if (dy == 1) cd = 64; else cd = -128;
        this.cb = cb;
    }
    public Entry(int cd, boolean cr) {
        this.cd = (byte)cd;
        this.cb = cr;
    }
    public Entry() {}
}
