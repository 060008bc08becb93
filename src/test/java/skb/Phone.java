package skb;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Skb in MicroEmulator without a window, once per JVM, and reads the private state of its
 * screens for the tests.
 */
class Phone {
    static Skb skb;
    static Display display;

    static Skb start() throws Exception {
        if (skb == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "skb.Skb"});
            skb = (Skb) MIDletBridge.getCurrentMIDlet();
            display = Display.getDisplay(skb);
            shown(Board.class);
        }
        return skb;
    }

    /**
     * Display.setCurrent takes effect later, so this waits up to two seconds for a screen of class c.
     */
    static Displayable shown(Class c) throws InterruptedException {
        for (int i = 0; i < 100 && !c.isInstance(display.getCurrent()); i++)
            Thread.sleep(20);
        return display.getCurrent();
    }

    /**
     * Runs r on the phone's event thread, where the phone delivers keys and commands, and waits for
     * it; repaint calls from another thread race with the emulator's paint events.
     */
    static void serially(final Runnable r) throws Exception {
        final Object[] done = new Object[1];
        display.callSerially(new Runnable() {
            public void run() {
                Object result = Boolean.TRUE;
                try {
                    r.run();
                } catch (Throwable t) {
                    result = t;
                }
                synchronized (done) {
                    done[0] = result;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            if (done[0] == null) done.wait(10000);
        }
        if (done[0] instanceof Error) throw (Error) done[0];
        if (done[0] instanceof Exception) throw (Exception) done[0];
        if (done[0] == null) throw new IllegalStateException("event thread did not answer");
    }

    static Object get(Object o, String name) throws Exception {
        Class c = o.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) throw e;
            }
        }
    }

    static int getInt(Object o, String name) throws Exception {
        return ((Integer) get(o, name)).intValue();
    }
}
