package cucumber;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** some useful code is collected in this class.
 * all methods are for usage from within the library.
  */

public class Q {

  /** just calls Thread.sleep(<i>millis</i>), ignoring interruptions.
   */
  public static void wt (int millis) {
    // Any exception, including an interruption, is swallowed, so the wait may end early.
    try {
      Thread.sleep(millis);
    } catch (Exception e) {}
  }


  /** replaces all opaque pixels of exactly color from with toColor.
   * @param image old image in which to replace the colors.
   * @param from old color
   * @param to new color
   * @return copied target image with the new colors (not the original one...)
   */
  public static Image replaceColor (Image image, int from, int to) {
    final int height = image.getHeight(),
        width = image.getWidth();
    final int[] iRGB = new int[height * width];

    // The whole image is copied into iRGB row by row, with stride equal to width.
    image.getRGB(iRGB, 0, width,
                    0,     0,
                    width, height);

    for (int iY=0; iY<height; iY++)
      for (int iX=0; iX<width; iX++)
        if (iRGB[iY*width+iX]+0x1000000 == from)
          //an opaque pixel has alpha 0xFF; adding 0x1000000 drops it,
          //so the pixel compares against a plain rgb value
          iRGB[iY*width+iX] = to;

    // With processAlpha false the new image is fully opaque, so alpha values in the source are not
    // kept.
    return (Image.createRGBImage(iRGB, width, height, false));
  }


  /** returns the value of the red value
   * @param color rgb colorcode eg 0x112233
   * @return red part of the colorcode
   */
  public static int getR (int color) {
    // The method expects a plain non-negative 0xRRGGBB value. For example, 0x112233 / 0x10000 =
    // 0x11.
    return (color/0x10000);
  }

  /** returns the value of the green value
   * @see Q#getR
  */
  public static int getG (int color) {
    // For example, 0x112233 / 0x100 = 0x1122, and % 0x100 gives 0x22.
    return ((color/0x100) % 0x100);
  }

  /** returns the value of the blue value
   * @see Q#getR
  */
  public static int getB (int color) {
    return (color % 0x100);
  }


  /** generates the code of the color made up of the given rgb values.
   * @param r rgb
   * @param g rgb
   * @param b rgb
   */
  public static int RGB (int r, int g, int b) {
    // Each part must be 0 to 255, or it carries into the next one. For example, RGB(0, 256, 0)
    // equals RGB(1, 0, 0).
    return (b+g*0x100+r*0x10000);
  }


  /** adjusts the colors of an rgb pixel.
   * for negative delta, the colors will be darkened down to black at 0,
   * while for positive delta the colors will be saturated at 255.
   * @param rgb color to adjust
   * @param delta how lighter (positive) / darker (negative) the result shall be
   */
  public static int addRGB (int rgb, int delta) {
    //-255 <= delta <= +255

    int r = getR(rgb), b = getB(rgb), g = getG(rgb);

    // Each channel is shifted and clamped on its own. For example, 0x10F0F0 with delta 32 becomes
    // 0x30FFFF.
    r += delta;
    g += delta;
    b += delta;

    //bound color to min, max color
    if (r < 0) r = 0;
    if (g < 0) g = 0;
    if (b < 0) b = 0;
    if (r > 255) r = 255;
    if (g > 255) g = 255;
    if (b > 255) b = 255;

    return (RGB(r, g, b));
  }


  /** mixes two rgb numbers to a third one. the relation of the colors
   * mixed is determined by a relation component, thought as percent value
   * 0-1 where 1 means the first color is exactly the result, while
   * 0 means the result equals the second color.
   * @param rgb1 first color of rgb mixture
   * @param rgb2 second color of rgb mixture
   * @param rel(ation) percentage value with 1 = 100% = 100%rgb1 and 0 = 0% = 0% rgb1 = 100%rgb2.
   */
  public static int mixColors (int rgb1, int rgb2, double rel) {
    // Each channel is truncated toward zero. For example, rel 0.5 between 0xFF0000 and 0 gives 127
    // red, so 0x7F0000.
    return (
      Q.RGB((int) (rel*Q.getR(rgb1) + (1.0-rel)*Q.getR(rgb2)),
            (int) (rel*Q.getG(rgb1) + (1.0-rel)*Q.getG(rgb2)),
            (int) (rel*Q.getB(rgb1) + (1.0-rel)*Q.getB(rgb2))
             )
              );

  }


  /** returns the smaller value of a,b.
   */
  public static int min (int a, int b) {
    return ((a<b) ? a : b);
  }

  /** returns the bigger value of a,b.
     * returns b in case a equals b.
     */
  public static int max (int a, int b) {
    return ((a>b) ? a : b);
  }


  /** see if sprite is inside of region
   * returns true if sprite and region rectangle touch.
   * @param x1 x position of sprite
   * @param y1 y position of sprite
   * @param x2 width of sprite
   * @param y2 height of sprite
   * @param rx x position of region
   * @param ry y position of region
   * @param rw width of region
   * @param rh height of region
   */
  public static boolean inside(int x1, int y1, int x2, int y2,
      int rx, int ry, int rw, int rh) {

    // The comparisons use <= and >=, so rectangles that only share an edge count as inside.
    if ((x1 <= rx+rw && (x1 >= rx || x1+x2 >= rx)) &&
        (y1 <= ry+rh && (y1 >= ry || y1+y2 >= ry)))
      return (true);
    else
      return (false);
  }


  /** reads a line byte by byte, without any character encoding.
   * a line ends with '\n' or with '\r'; the byte following a '\r' is
   * skipped (expected to be the '\n' of a CR+LF).
   * @return the line read, or null if the stream is null or nothing was left to read
   */
  public static String readLn (InputStream in) {
		if (in == null)
			return(null);

		StringBuffer sline = new StringBuffer();
		int c;

		try {
			while ((c = in.read()) != -1) {
				// The byte after '\r' is consumed without being checked. So "a\r\nb" yields "a"
				// and then "b".
				if (c == '\r') {
				   in.read();
				   return(sline.toString());
				}

				if (c == '\n')
					return (sline.toString());

				// Each byte becomes one char with the same value from 0 to 255; no decoding is
				// done.
				sline.append((char) c);
			}
		} catch (IOException e) {}  //this is caught intended as line end...

		// null means nothing was left to read. A blank line returns "" earlier, so callers can
		// tell it apart from the end.
		if (sline.length() == 0)
			return (null);

		return sline.toString();
	}


}
