package skb;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {
    @Test
    public void exitFromMenuEndsMidlet() throws Exception {
        Skb skb = Phone.start();
        MainMenu mm = (MainMenu) Phone.get(skb, "mm");
        mm.setSelectedIndex(4, true);
        assertEquals(MainMenu.EXIT, mm.getString(4));
        skb.commandAction(MainMenu.cmdOk, mm);
        assertNotSame(skb, MIDletBridge.getCurrentMIDlet());
    }
}
