/*
 * Draws a splash screen: an optional logo, a title and a subtitle stacked and centred as one
 * block, with setText swapping the text and redrawing straight away.
 */
package skb;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash extends Canvas
{
    private Image logo = null;
    private String title = "Skb ver2.0", subTitle = "by Alex Sample";
    
    public Splash()
    {
        try 
       	{
            // If loading fails, logo stays null and paint gives the logo zero height.
            logo = Image.createImage("/Logo.png");
        } 
        catch (Exception e) 
        {
            // exception happened (file not found probably), go on without logo
        }
    }
    
    public void setText(String title, String subTitle)
    {
        this.title = title;
        this.subTitle = subTitle;
        repaint();
        // Forces the pending paint to finish before setText returns.
        serviceRepaints();
    }
    
    protected void paint(Graphics g)
    {
        Font boldMed = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font plainSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        int bmsz = boldMed.getHeight(), pssz = plainSmall.getHeight(), lmsz = (logo == null) ? 0 : logo.getHeight();
        // For example, heights 20, 16 and 40 give ysz 80, so on a 200-pixel canvas the block
        // starts at 100 - 40 = 60.
        int ysz = bmsz + pssz + lmsz + 4;
        
        // The fill runs before the colour is set to white, so it uses the colour the graphics
        // already has.
        g.fillRect(0, 0, getWidth(), getHeight());        
        g.setFont(boldMed);
        g.setColor(255, 255, 255);
        if (logo != null)
            g.drawImage(logo, getWidth()/2, getHeight()/2 - ysz/2, Graphics.TOP|Graphics.HCENTER);
        g.drawString(title, getWidth()/2, getHeight()/2 - ysz/2 + lmsz, Graphics.TOP|Graphics.HCENTER);
        g.setFont(plainSmall);
        g.drawString(subTitle, getWidth()/2, getHeight()/2 - ysz/2 + lmsz + bmsz, Graphics.TOP|Graphics.HCENTER);
        
    }
}
