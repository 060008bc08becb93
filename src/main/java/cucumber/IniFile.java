package cucumber;

import java.io.InputStream;
import java.util.Hashtable;

/** an ini file is an easy to implement (and get around with) way
 * to access or load static settings or configuration parameters.
 *
 * an ini file contains lines like:
<pre>
  [settings]

  something=anything

  [GUI-config]

  ; that's rather bright

  background-color=200 200 200
</pre>
 */

public class IniFile {
  /**
   * Keys are stored upper-cased as "SECTION.KEY". Lookups upper-case too, so keys match regardless
   * of case.
   */
  Hashtable values = new Hashtable();


  /** gets the value of the first matching key. the key must be the complete
   * path to the ini value, i.e. <i>sectionname.settingname</i> or <i>.setting</i> for
   * settings outside of any section.<br>
   * currently only one setting per key is possible.
   * @param _key searched key to get the value for.
   * @return value of the stored ini value or null if the key is not available. see also rdInt and rdString
   */
  public String getKeyVal(String _key) {

    // Upper-casing here must match the upper-casing in readFromStream, or no key would ever be
    // found.
    Object ret = values.get(_key.toUpperCase());

    if (ret == null)
      return null;
    else
      return ret.toString();
  }


  /** reads the key out of the inifile. the key must be a string,
   * @param key the key to read
   * @param def default value to be returned if the inikey is not available
   */
  public String rdString (String key, String def) {
    final String temp = getKeyVal(key);
    if (temp == null)
      return (def);
    else
      return temp;
  }


  /** reads the key out of the inifile. the key must be an int.
   * @param key the key to read
   * @param def default value to be returned if the inikey is not available or not a number
   */
  public int rdInt (String key, int def) {
    final String temp = getKeyVal(key);

    if (temp == null)
      return (def);

    try {
      // Values are not trimmed, so "x= 5" stores " 5". parseInt rejects it and def is returned.
      return Integer.parseInt(temp);
    } catch (NumberFormatException e) {
      return (def);
    }
  }


  /** reads the key out of the inifile. the key must be an complete rgb-value string (written in ini: 'r g b').
   * @param key the key to read
   * @param def default value to be returned if the inikey is not available or malformed
   */
  public int rdRGB (String key, int def) {
    final String temp = getKeyVal(key);
    int r, g, b;

    if (temp == null)
      return (def);

    // The value is split at its first two spaces. For "200 200 200", index1 is 3 and index2 is 7.
    // A double space leaves an empty part, and parsing then returns def.
    final int index1 = temp.indexOf(' '),
        index2 = temp.indexOf(' ', index1+1);

    if (index1 == -1 || index2 == -1)
      return (def);

    try {
      r = Integer.parseInt(temp.substring(0, index1));
    } catch (NumberFormatException e) {
      return (def);
    }

    try {
      g = Integer.parseInt(temp.substring(index1+1, index2));
    } catch (NumberFormatException e) {
      return (def);
    }

    try {
      // Everything after the second space must parse, so "1 2 3 4" returns def.
      b = Integer.parseInt(temp.substring(index2+1));
    } catch (NumberFormatException e) {
      return (def);
    }

    // Each part must stay within 0 to 255, or it would spill into the neighbouring part when
    // packed by Q.RGB.
    if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255)
      return (def);

    return Q.RGB(r, g, b);
  }


  /** reads the n-th value out of the inifile.
   * the method is purely syntactic help:
   * it's easier for example to read an array of user data when the
   * user can specify Username1, UserChar2 etc., which
   * are stored as key Username1 and key UserChar2.
   * @param key the key to read, n will be appended (as string) to the key.
   * @param n number to append to the key
   * @param def default value to be returned if the inikey is not available
   */
  public int rdIntN (String key, int n, int def) {
    final StringBuffer sbuf = new StringBuffer(key);
    // No separator is added. For example, key "Username" with n 1 reads "Username1".
    sbuf.append(String.valueOf(n));
    return rdInt(sbuf.toString(), def);
  }


  /** analogon to rdIntN, but for rdString */
  public String rdStringN (String key, int n, String def) {
    final StringBuffer sbuf = new StringBuffer(key);
    sbuf.append(String.valueOf(n));
    return rdString(sbuf.toString(), def);
  }


  /** analogon to rdIntN, but for rdRGB */
  public int rdRGBN(String key, int n, int def) {
    final StringBuffer sbuf = new StringBuffer(key);
    sbuf.append(String.valueOf(n));
    return rdRGB(sbuf.toString(), def);
  }


  /** returns true if line is a [section]-headline.
   * @param line line of text, which may contain a headline
   */
  boolean isSection (String line) {
    // Leading or trailing spaces are not stripped, so " [a]" is not a section.
    return (line != null) && (line.length() > 0) &&
        (line.charAt(0) == '[') &&
        (line.charAt(line.length()-1) == ']');
  }


  /** returns true if line is a key=value line.
   * @param line line of text, which may contain a key, value pair
   */
  boolean isKey (String line) {
    return (line != null) &&
        (line.length() > 0) &&
        (line.indexOf('=') != -1);
  }


  /** gets the section name. this method doesn't check if the line is
   * a section at all. so if it's a key, the result may be useless.
   * @param line line which is a section.
   */
  String getSection (String line) {
    return line.substring(1, line.length()-1);
  }


  /** returns the key. this method takes the characters until the '=' char as
   *  the key name. it does not perform checks.
   * @param line line containing a key,value pair.
   */
  String getKey (String line) {
    // The line is split at the first '='. For "a=b=c" the key is "a" and the value is "b=c".
    // Spaces around the key are kept.
    return line.substring(0, line.indexOf('='));
  }


  /** returns the value. this method takes the characters after the '=' as value.
   * it does not perform checks if the '=' exists.
   * @param line line containing a key,value pair.
   */
  String getValue (String line) {
    // A line ending in '=' gives the empty string, not null.
    if (line.indexOf('=')+1 >= line.length())
      return "";
    else
      return line.substring(line.indexOf('=')+1);
  }


  /** sections and keys are relevant  for searchings,
   * comments and empty lines are not.
   * @param line line which shall be checked to be relevant
   */
  boolean isRelevant (String line) {
    // The ';' check comes first, so "; a=b" is ignored even though it contains '='. A line that is
    // neither a section nor a key is ignored as well.
    return (line != null) && (line.length() > 0) && (line.charAt(0) != ';') && (isSection(line) || isKey(line));
  }


  /** reads from the given inputstream, and parses the file. handles
   * both \r\n and \n line ends.
   * @param is stream to read the inifile from.
   */
  public void readFromStream (InputStream is) {
    String line;
    // Keys before any section are stored as ".name", which is what getKeyVal expects for them.
    String section = "";

    if (is == null) {
      System.err.println("[ERROR] Cannot load INI!");
      return;
    }

    // readLn returns "" for a blank line and null only at the end, so blank lines do not end the
    // loop.
    do {
      line = Q.readLn(is);

      if ((line != null) && (isRelevant(line))) {
        if (isSection(line)) {
          section = getSection(line);
        } else {
          String key = getKey(line);
          String value = getValue(line);

          StringBuffer sbuf = new StringBuffer(section);
          sbuf.append(".");
          sbuf.append(key);

          // A repeated key in the same section replaces the earlier value.
          values.put(sbuf.toString().toUpperCase(), value);
        }
      }
    } while (line != null);
  }


  /** loads the ini file from the given stream
   * @param is stream to load ini from
   */
  public IniFile (InputStream is) {

    readFromStream(is);
  }


  /** loads the given ini file.
   * @param resourcename resource to load ini from
   */
  public IniFile (String resourcename) {

    // A missing resource yields a null stream. readFromStream then reports an error and leaves the
    // table empty, so every read returns its default.
    InputStream is = getClass().getResourceAsStream(resourcename);
    readFromStream(is);
    if (is != null) {
      try {
        is.close();
      } catch (Exception e) {}
    }
  }
}
