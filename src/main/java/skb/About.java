/*
 * Builds an information form with a logo, credit text, a paragraph on the rules and the key
 * bindings. A single Ok command returns the display to the screen given at construction. show()
 * makes the form current, and any command on it goes back.
 */
package skb;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

public class About extends Form implements CommandListener {
    private Display display;
    private Displayable returnTo;
	/**
	 * BACK type, so the device may put it on its usual back key; commandAction ignores which
	 * command fired.
	 */
	private Command cmdOk = new Command("Ok", Command.BACK, 1);

    public About (Display d, Displayable r) {
        super("Info");
        display = d;
        returnTo = r;
        
        // If the image resource is missing or unreadable, the exception is swallowed so the form
        // still opens with only the text.
        try {
            append(new ImageItem("", Image.createImage("/Logo.png"), ImageItem.LAYOUT_NEWLINE_AFTER, "?"));
        } catch (Exception e) {
        }        
        append(new StringItem("Skb version 2.0.4\nBy Dan Mercer\n2006.08.12\nmailto:dan.mercer@mail.example\n\n" +
        		"Original Sokoban game created by Hiroyuki Imabayashi in 1982.\n", null));
        
        append("\nThe purpose of the game is to place all of the boxes on the target areas. " +
        		"The player can only push boxes, and only in orthogonal directions, " + 
        		"so one is to be careful not to render oneself or the boxes motionless in objectionable positions.\n");
        
        append("\nKeys:\n");
        append("2,4,6,8 (or joystick) to move.\n");
        append("1,3 for undo and redo.\n");
        append("7,9 for previous/next level.\n");
        append("# for level table.\n");
        append("* to restart.\n");
        // Describes the toggle that Board.gmKeyPressed keeps in pushHarder, which is cleared again
        // after one move.
        append("5 (or joystick center) to [de]activate the 'push harder' feature. " +
        		"when activated, upon making its next move, the player token will move " +
        		"automatically until impacting on a box. if currently next to a box, " +
        		"it will push the box until it hits a wall or another box.\n");
        append("0 shows/hides the status line.\n");
        // These pairs work because 1 and 3 mean load and save only while push harder is on;
        // otherwise they are undo and redo.
        append("5-3 (5 followed by 3) saves game.\n");
        append("5-1 loads game.\n");
        append("(5- combinations work when 'push harder' is not activated)");
        addCommand(cmdOk);
        setCommandListener(this);
    }
    /**
     * Both arguments are ignored, so every command, not only Ok, leaves the form.
     */
    public void commandAction(Command c, Displayable d) {
        display.setCurrent(returnTo);
    }
    public void show() {
        display.setCurrent(this);
    }
}
