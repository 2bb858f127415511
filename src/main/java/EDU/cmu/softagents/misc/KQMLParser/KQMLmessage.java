package EDU.cmu.softagents.misc.KQMLParser;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A KQML message "(performative :key value ...)" held as a table of field names and values.
 * The performative is stored under the name "performative". A value is the raw text of the
 * field, nested lists and quoted strings included. The parser makes one pass over its input.
 */
public class KQMLmessage implements Cloneable, Serializable {

  /** Stands in the table for a field that is present with a null value. */
  private enum Nil { VALUE; public String toString() { return "null"; } }

  /** The fields of this message: name to value text (Nil.VALUE for a null value). */
  protected Hashtable field_value_pairs = new Hashtable();

  public KQMLmessage() {
  }

  /** Parses msg; null or blank text gives an empty message. */
  public KQMLmessage(String msg) {
    parseString(msg);
  }

  /**
   * Replaces the fields of this message with those parsed from msg. A missing parenthesis is
   * reported through handleError and the text read as far as it goes; text after the closing
   * parenthesis (such as the end-of-transmission mark) is ignored.
   */
  public void parseString(String msg) {
    field_value_pairs.clear();
    if (msg == null)
      return;
    int n = msg.length();
    int i = skipSpace(msg, 0, n);
    if (i == n)
      return;
    boolean reported = false;
    if (msg.charAt(i) == '(') {
      i++;
    } else {
      handleError("KQMLmessage: missing opening parenthesis in: " + msg);
      reported = true;
    }

    // The performative: the first word, unless the text starts with a :key.
    i = skipSpace(msg, i, n);
    if (i < n && msg.charAt(i) != ':' && msg.charAt(i) != ')') {
      int end = scan(msg, i, n, true);
      field_value_pairs.put("performative", msg.substring(i, end));
      i = end;
    }

    while (true) {
      i = skipSpace(msg, i, n);
      if (i >= n) {
        if (!reported)
          handleError("KQMLmessage: missing closing parenthesis in: " + msg);
        return;
      }
      char c = msg.charAt(i);
      if (c == ')')
        return;
      if (c == ':') {
        int keyEnd = i + 1;
        while (keyEnd < n && !isDelimiter(msg.charAt(keyEnd)))
          keyEnd++;
        int end = scan(msg, keyEnd, n, false);
        field_value_pairs.put(msg.substring(i + 1, keyEnd), msg.substring(keyEnd, end).trim());
        i = end;
      } else {
        int end = scan(msg, i, n, false);
        if (!reported)
          handleError("KQMLmessage: text \"" + msg.substring(i, end).trim()
                      + "\" outside any field in: " + msg);
        reported = true;
        i = end;
      }
    }
  }

  /**
   * Returns the index where the text starting at i ends: at a closing parenthesis or a ":key" on
   * the top level, or at the end of msg; a word also ends at top-level white space. Parentheses
   * and double-quoted strings (with backslash escapes) nest.
   */
  private int scan(String msg, int i, int n, boolean word) {
    int depth = 0;
    boolean quoted = false;
    for (; i < n; i++) {
      char c = msg.charAt(i);
      if (quoted) {
        if (c == '\\')
          i++;
        else if (c == '"')
          quoted = false;
      } else if (c == '"') {
        quoted = true;
      } else if (c == '(') {
        depth++;
      } else if (c == ')') {
        if (depth == 0)
          return i;
        depth--;
      } else if (depth == 0 && (word ? c <= ' ' : c == ':' && msg.charAt(i - 1) <= ' ')) {
        return i;
      }
    }
    if (depth > 0 || quoted)
      handleError("KQMLmessage: unbalanced parenthesis or quote in: " + msg);
    return n;
  }

  private static int skipSpace(String msg, int i, int n) {
    while (i < n && msg.charAt(i) <= ' ')
      i++;
    return i;
  }

  private static boolean isDelimiter(char c) {
    return c <= ' ' || c == '(' || c == ')' || c == '"';
  }

  /** Reports malformed input; subclasses may throw instead. */
  public void handleError(String errorMsg) {
    System.err.println(errorMsg);
  }

  public void clearMsg() {
    field_value_pairs.clear();
  }

  /** The raw value text of the field, or null when it is absent or null. */
  public String getValue(String field) {
    Object v = field_value_pairs.get(field);
    return (v instanceof String) ? (String) v : null;
  }

  /** Adds the field or replaces its value; value may be null. */
  public void addFieldValuePair(String field, String value) {
    field_value_pairs.put(field, value == null ? Nil.VALUE : (Object) value);
  }

  public boolean existsField(String field) {
    return field_value_pairs.containsKey(field);
  }

  public boolean existsNonNullField(String field) {
    return getValue(field) != null;
  }

  /** True when the field holds more than white space. */
  public boolean existsNonEmptyField(String field) {
    String v = getValue(field);
    return v != null && v.trim().length() > 0;
  }

  /** Removes the field and returns its value. */
  public String removeField(String field) {
    Object v = field_value_pairs.remove(field);
    return (v instanceof String) ? (String) v : null;
  }

  /** Every field name, "performative" included. */
  public Enumeration getFieldNames() {
    return field_value_pairs.keys();
  }

  /** The text to send: "(performative :key value ...)", or "()" for an empty message. */
  public String getSendString() {
    return toString();
  }

  public String toString() {
    StringBuilder s = new StringBuilder("(");
    String perf = getValue("performative");
    if (perf != null)
      s.append(perf);
    Enumeration e = field_value_pairs.keys();
    while (e.hasMoreElements()) {
      String key = (String) e.nextElement();
      String val = getValue(key);
      if (val != null && !key.equals("performative"))
        s.append(" :").append(key).append(' ').append(val);
    }
    return s.append(')').toString();
  }

  /** A copy with its own field table, so that editing one leaves the other alone. */
  public Object clone() {
    try {
      KQMLmessage copy = (KQMLmessage) super.clone();
      copy.field_value_pairs = (Hashtable) field_value_pairs.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e.toString());
    }
  }
}
