/*
 * Callbacks through which a level reports cell, status and completion changes.
 */
package skb;

interface GameNotifier {
    public void statusUpdated();
    public void cellUpdated(int i, int j);
    public void levelComplete();
}
