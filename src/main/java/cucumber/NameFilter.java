package cucumber;

import javax.microedition.rms.RecordFilter;

/** matches records whose leading length-prefixed name equals the set name. */
class NameFilter implements RecordFilter {

  protected byte[] name;
  protected int length;



  public NameFilter (String _name) {
    set (_name);
  }

  public NameFilter () {
    length = 0;
  }


  public void set (String _name) {
    name = _name.getBytes();
    length = name.length;
  }


  /** the bytes given here are already sized with length
   * in the first byte followed by length bytes of the name.
   */
  public void set (byte[] _name) {
    // _name[0] holds the length, unsigned, and the array must hold at least that many bytes
    // after it.
    length = _name[0] & 0xFF;
    name = new byte[length];

    for (int i=0; i<length; i++)
      name[i] = _name[i+1];
  }


  public boolean matches(byte[] candidate) {
    // Every record in the store is expected to start with its name length byte, unsigned. The
    // length is compared first, then each name byte.
    final int len = candidate[0] & 0xFF;
    if (len != length)
      return false;

    for (int i=0; i<len; i++)
      if (name[i] != candidate[i+1])
        return false;

    return true;
  }

}
