package cucumber;

import java.io.IOException;
import java.io.InputStream;

/**
 * a bit input stream wraps an underlying inputstream. the byte
 * level functions (read, available, mark, markSupported, reset...)
 * are directly passed to the underlying stream. added to that there
 * are functions which read data from the stream in bits <i>and</i> on byte basis.
 * <p>
 * to use 'bit mode', use readBit() or readBoolean() just
 * as you would with the std. read() functions.
 * the system will switch to bit mode automatically.
 * the byte level read functions drop the rest of a partially read byte
 * and continue with the next byte of the underlying stream.
 * use skipToByte() (or skipToByte(boolean)) to drop the rest of the
 * current byte explicitly.
  */

public class BitInputStream extends InputStream {

  /** the inputstream from which to read from.
   * this is the original inputstream.
   * all direct byte-level functions such as read() or skip() are
   * directly applied to this variable.
   */
  protected InputStream in;
  /** current byte in whose bits we're playing around */
  protected int bits;
  /** current position inside of the byte we're playing with */
  protected int pos;


  /** constructs a bit input stream on the base of the original inputStream.
   * @param _in stream to read from
   */
  public BitInputStream (InputStream _in) {
    in = _in;
    // pos 8 means the current byte is used up, so the first readBit() fetches a fresh byte before
    // testing any bit.
    pos = 8;
  }


  /** reads a bit from the current position in the stream.
   * if the current bit is the first bit of a byte the underlying functions read()
   * is invoked to get the next byte.
   * @return the read bit and -1 if the eof was reached
   * @throws IOException as std. / from the underlying stream
   */
  public int readBit () throws IOException {
    // The underlying stream is read only here. On eof pos stays 8, so a later call tries the
    // underlying stream again.
    if (pos == 8) {
      final int read = in.read();
      if (read == -1)
        return -1;
      bits = read;
      pos = 0;
    }

    // Bits come out most significant first: pos 0 tests mask 128 and pos 7 tests mask 1. For
    // example, byte 0xA0 yields 1,0,1,0,0,0,0,0.
    if ((bits & (128>>pos)) != 0) {
      pos ++;
      return 1;
    } else {
      pos ++;
      return 0;
    }
  }


  /** reads the next bit from the current position as a boolean.
   * @return read bool. if eof is reached an IOException is thrown.
   * @throws IOException if eof is reached, std. from the underlying stream
   */
  public boolean readBoolean () throws IOException {
    // readBit() gives only 0, 1 or -1, so anything other than -1 is a real bit.
    int ret = readBit();
    if (ret != -1)
      return (ret == 1);
    else
      throw new IOException();
  }


  /** skips from the current bit position to the boundary of the next byte.
   * if skipAll is set and the stream already is at a byte boundary,
   * the next byte is skipped as well.
   * @param skipAll if true skip a whole byte when already at a byte boundary
   * @throws IOException as std. / from the underlying stream
   */
  public void skipToByte (boolean skipAll) throws IOException {
    // Only at a byte boundary does skipAll consume a whole byte. In the middle of a byte, just the
    // remaining bits are dropped. The skipped byte's value, or -1 on eof, is ignored.
    if (skipAll && pos == 8)
      in.read();
    pos = 8;
  }


  /** skips from the current bit position to the boundary of the next byte.
   * this function is a shortcut for skipToByte(false).
   * @throws IOException as std. / from the underlying stream
   */
  public void skipToByte () throws IOException {
    // No underlying read happens here; the rest of the current byte is only marked as used.
    pos = 8;
  }


  /** skips n bit in the stream.
   * @param n number of bits to skip.
   * @throws IOException as std. / from the underlying stream
   * @return number of bits skipped
   */
  public int skipBits (int n) throws IOException {
    // This stops at the first eof, so the result can be smaller than n. An n of 0 or less skips
    // nothing and returns 0.
    int i = 1, ret = 0;
    while (i <= n) {
      if (readBit() != -1)
        ret ++;
      else
        break;
      i ++;
    }

    return ret;
  }


  /** returns the number of bits left in the current byte plus
   * the number of bytes available from the underlying stream.
   * @throws IOException as std. / from the underlying stream
   */
  public int availableBits () throws IOException {
    // For example, pos 3 with 10 bytes available gives 8 - 3 + 10 = 15.
    return (8 - pos + available());
  }


  /** closes this inputstream and the underlying stream.
   * @throws IOException as std. / from the underlying stream
   */
  public void close () throws IOException {
    in.close();
  }


  /** reads a byte from this stream, regardless of bit level mode.
   * the rest of a partially read byte is dropped before reading.
   * @throws IOException as std. / from the underlying stream
   */
  public int read () throws IOException {
    // Any partially read byte is dropped, so byte reads always start at a byte boundary of the
    // underlying stream.
    skipToByte();
    return in.read();
  }


  /** gets the number of bytes available from the underlying stream.
   * this command doesn't have any effect on the state of this stream in bit-level mode.
   * @throws IOException as std. / from the underlying stream
   * @return number of bytes available. see also InputStream
   */
  public int available() throws IOException {
        return in.available();
    }


  /** marks the current position in the underlying stream for later return (using reset).
   * @param readLimit how many bytes the inputstream should be able to preserve from being overwritten by internal buffer mechs
   */
  public void mark(int readLimit) {
      // Only the underlying stream is marked. bits and pos are not saved, and reset() does not
      // restore them.
      in.mark(readLimit);
    }


  /** returns true if the underlying stream supports marking and resetting.
   * @return true if marking / resetting is supported.
   */
  public boolean markSupported() {
      return in.markSupported();
  }


  /** reads as much data as possible from the current position into the
   * given buffer. see also read()
   * @param b target buffer
   * @throws IOException as std. / from the underlying stream
   * @return number of bytes read (as from the underlying stream)
   */
  public int read(byte[] b) throws IOException {
    skipToByte();
    return in.read(b);
  }


  /** reads as much data as possible from the current position into the
   * given buffer. see also read()
   * @param b target buffer
   * @param off offset in target buffer where the read bytes shall be placed
   * @param len number of bytes to read (if available)
   * @throws IOException as std. / from the underlying stream
   * @return number of bytes read (as from the underlying stream)
   */
  public int read(byte[] b,int off,int len) throws IOException {
    skipToByte();
      return in.read(b,off,len);
    }


  /** the byte level read position position is set back to the marked position. see mark() for details.
   * @throws IOException as std. / from the underlying stream
   */
  public void reset() throws IOException {
      in.reset();
    }


  /** skips the given number of bytes in the underlying stream.
   * the bit position inside the current byte is not changed.
   * @param n number of bytes to skip
   * @throws IOException as std. / from the underlying stream
   * @return number of skipped bytes (as from the underlying stream)
   */
  public long skip(long n) throws IOException {
      // The bit position is kept. The skipped bytes are the ones after the byte currently being
      // read bit by bit.
      return in.skip(n);
    }

}
