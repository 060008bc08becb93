package cucumber;

import java.io.IOException;
import java.io.OutputStream;

/** this class is the dual class to the BitInputStream. see the description of the BitInputStream
 * for the details of the implementation
  */

public class BitOutputStream extends OutputStream {

  protected OutputStream out;
  protected byte bits;
  /**
   * pos counts the bits already placed in bits (0 to 7). A full byte is written out at once, so
   * pos is never 8 between calls.
   */
  protected byte pos;


  /** constructor of the basic BitOutputStream. wraps the OutputStream _out. */
  public BitOutputStream (OutputStream _out) {
    out = _out;
    pos = 0;
    bits = 0;
  }


  /** writes the specified bit to the stream.
   * a value of 1 sets the bit, any other value clears it.
   * @param bit bit to write
   * @throws IOException as std. / from the underlying stream
   */
  public void writeBit (int bit) throws IOException {
    // Bits are placed most significant first, in the same order BitInputStream.readBit() reads
    // them.
    if (bit == 1)
      bits |= (128>>pos);
    else
      bits &= ~(128>>pos);

    pos ++;

    // The byte is written as soon as 8 bits are collected. bits is cleared for the next byte.
    if (pos == 8) {
      pos = 0;
      out.write(bits);
      bits = 0;
    }
  }


  /** writes a boolean to the stream.
   * @param bit bit to write
   * @throws IOException as std. / from the underlying stream
   */
  public void writeBoolean (boolean bit) throws IOException {
    if (bit)
      bits |= (128>>pos);
    else
      bits &= ~(128>>pos);

    pos ++;

    if (pos == 8) {
      pos = 0;
      out.write(bits);
      bits = 0;
    }
  }


  /** flushes the currently written (but non-yet-written) bits to the underlying stream.
   * @throws IOException as std. / from the underlying stream
   */
  public void flushToByte () throws IOException {
    // A partial byte is padded with zero low bits. For example, after writing 1,1,1 the byte 0xE0
    // is written.
    if (pos > 0) {
      pos = 0;
      out.write(bits);
      bits = 0;
    }
  }


  /** writes a normal byte with the current bit position set to 0.
   * see also BitInputStream.read().
   * @see BitInputStream#read()
   */
  public void write(int b) throws IOException {
    // Pending bits go out first, so a raw byte lands on a byte boundary. This matches
    // BitInputStream.read(), which drops a partial byte.
    flushToByte();
    out.write(b);
  }


  /** normal flush. see also OutputStream.
   * @see OutputStream#flush()
   * @throws IOException as std. / from the underlying stream
   */
  public void flush() throws IOException {
    flushToByte();
    out.flush();
  }


  /** normal write. see also OutputStream.
   * @see OutputStream#write(byte[], int, int)
   * @throws IOException as std. / from the underlying stream
   */
  public void  write(byte[] b,int off,int len) throws IOException {
    flushToByte();
    out.write(b,off,len);
  }


  /** normal write. see also OutputStream.
   * @see OutputStream#write(byte[])
   * @throws IOException as std. / from the underlying stream
   */
  public void  write(byte[] b) throws IOException {
    flushToByte();
    out.write(b);
  }


  /** normal close. see also OutputStream.
   * @see OutputStream#close()
   * @throws IOException as std. / from the underlying stream
   */
  public void close () throws IOException {
    // flush() writes any pending partial byte before the underlying stream is closed.
    flush();
    out.close();
  }

}
