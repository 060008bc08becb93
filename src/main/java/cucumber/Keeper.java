package cucumber;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** keeper is a class to make the access of rms easier. records are
 * stored by name: each record starts with a length byte followed by
 * the name, followed by the data.
 */

public class Keeper {

  protected RecordStore rs;
  protected NameFilter f;


  /** returns the recordstore the keeper is working with currently. */
  public RecordStore getRS () {
    return (rs);
  }


  /** constructs a keeper around a given recordstore rs.
   * @param _rs the recordstore to be used by the keeper.
   */
  public Keeper (RecordStore _rs) {

    rs = _rs;
    f = new NameFilter();
  }


  /** constructs a keeper for the given recordstore name
   * @param name name of the recordstore to use as 'base store'
   * @throws RecordStoreException if recordstore cannot be opened
   */
  public Keeper (String name) throws RecordStoreException {

    // The true flag creates the record store if it does not exist yet.
    this(RecordStore.openRecordStore(name, true));
  }


  /** constructs a keeper for the default data store 'default'
   * @throws RecordStoreException if recordstore cannot be opened
   */
  public Keeper () throws RecordStoreException {
    this("default");
  }


  /** returns a keeper for the given recordstore name or null if it cannot be opened. */
  public static Keeper getKeeper (String name) {
    Keeper k = null;
    // Any failure to open is swallowed; the caller only sees null.
    try {
      k = new Keeper(name);
    } catch (Exception e) {}

    return k;
  }


  /** gets the rms record id by name.
   * @param name the name of the field to read
   * @return id of the desired record, -1 if none exists
   */
  public int getId (String name) throws RecordStoreException {
    f.set(name);
    int ret;
    // The shared filter was set just above, so the enumeration matches that name. Only the first
    // matching record id is used.
    RecordEnumeration re = rs.enumerateRecords(f, null, false);

    if (re.numRecords() == 0)
      ret = -1;
    else
      ret = re.nextRecordId();

    // The enumeration is released on every path before the id is returned.
    re.destroy();

    return (ret);
  }


  /** gets the rms record id by name.
   * @param name the name of the field to read, preceded by a byte length count
   * @return id of the desired record, -1 if none exists
   */
  public int getId (byte [] name) throws RecordStoreException {
    // The name here carries its length byte, just as the data built by getStream does. This lets
    // save() look up a record by its own data.
    f.set(name);
    int ret;
    RecordEnumeration re = rs.enumerateRecords(f, null, false);

    if (re.numRecords() == 0)
      ret = -1;
    else
      ret = re.nextRecordId();

    re.destroy();

    return (ret);
  }


  /** deletes a saved value by name.
   * @param name the name of the field to be deleted
   * @throws RecordStoreException as std / from recordstore
   */
  public void delete(String name) throws RecordStoreException {
    final int id = getId(name);
    if (id == -1)
      return;
    rs.deleteRecord(id);
  }


  /** closes the base recordstore of the keeper.
   * @throws RecordStoreException as std / from recordstore
   */
  public void close() throws RecordStoreException {
    rs.closeRecordStore();
  }


  /** reads a value from a recordstore by name.
   * @return stream positioned behind the stored name, or null if the record is missing or cannot be read
   */
  public InputStream get(String name) {
    InputStream is = null;

    try {
      final int id = getId(name);
      if (id == -1)
        return (null);

      is = new ByteArrayInputStream(rs.getRecord(id));
      // The first byte is the name length. Skipping that many bytes leaves the stream at the
      // stored data.
      is.skip(is.read());
    } catch (Exception e) {
      is = null;
    }

    return (is);
  }


    /** gets an output stream for automated data saving.
     * the stream starts with the length of the name followed by the
     * bytes of the name.
     * @param v name of the record to save
     * @return stream to write the data into; pass it to save() afterwards
     */
  public static ByteArrayOutputStream getStream(String v) {
    // The length byte counts the bytes of the name, so the name must fit into one byte's count.
    byte[] helper = v.getBytes();
    ByteArrayOutputStream os = new ByteArrayOutputStream();

    os.write(helper.length);
    os.write(helper, 0, helper.length);

    return (os);
  }


  /** saves the contents of a stream obtained by getStream(), replacing a record of the same name. */
  public void save(ByteArrayOutputStream os) throws RecordStoreException {
    // The bytes are taken before the stream is closed.
    final byte[] data = os.toByteArray();
    try {
      os.close();
    } catch (Exception e) {}

    // The lookup uses the name prefix at the start of data, so an existing record with the same
    // name is overwritten rather than duplicated.
    final int id = getId(data);

    if (id == -1) {
      rs.addRecord(data, 0, data.length);
    } else {
      rs.setRecord(id, data, 0, data.length);
    }
  }

}
