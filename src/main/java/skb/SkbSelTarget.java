package skb;

/*
 * Responsible for performing selection processing.
 */

interface SkbSelTarget {

    /**
     * Called after the selector has written the choice into the shared settings and saved them.
     */
    void itemSelected(SkbSelector src);
}
