package skb;

/**
 * A row step di of 1 gives SOUTH, -1 gives NORTH; otherwise a column step dj of 1 gives EAST, and
 * anything else gives WEST.
 */
class Entry {
    public byte direction;
    public boolean push;
    public Entry(int di, int dj, boolean push ) {
        if (di == 1) direction = Level.SOUTH; else
        if (di == -1) direction = Level.NORTH; else
        if (dj == 1) direction = Level.EAST; else direction = Level.WEST;
        this.push = push;
    }
    public Entry(int direction, boolean push) {
        this.direction = (byte)direction;
        this.push = push;
    }
    public Entry() {}
}
