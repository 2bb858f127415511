package stubs.agents;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

/**
 * Stand-in helper (not part of the toolkit): reads the KQML values that the matchmaker and stock
 * information stand-ins receive. Keyword fields are read with the toolkit's own KQMLmessage.
 */
final class Forms {

  private Forms() {
  }

  /**
   * The keys given in parameters such as (listof (pval "primary-keys" "(IBM MSFT)")): the words of
   * the value after "primary-keys", a string or a list; empty when there is none.
   */
  static Vector primaryKeys(String parameters) {
    Vector keys = new Vector();
    try {
      StreamTokenizer t = tokens(parameters);
      while (t.nextToken() != StreamTokenizer.TT_EOF) {
        if (t.ttype != '"' || !"primary-keys".equals(t.sval))
          continue;
        if (t.nextToken() == '"')
          t = tokens(t.sval);
        else
          t.pushBack();
        // the words up to the closing parenthesis of the value
        while (t.nextToken() == StreamTokenizer.TT_WORD || t.ttype == '(')
          if (t.ttype == StreamTokenizer.TT_WORD)
            keys.addElement(t.sval);
        break;
      }
    } catch (IOException e) {
      // a StringReader does not fail
    }
    return keys;
  }

  /** Words, "strings" and parentheses. */
  private static StreamTokenizer tokens(String text) {
    StreamTokenizer t = new StreamTokenizer(new StringReader(text == null ? "" : text));
    t.resetSyntax();
    t.wordChars('!', '~');
    t.whitespaceChars(0, ' ');
    t.ordinaryChar('(');
    t.ordinaryChar(')');
    t.quoteChar('"');
    return t;
  }

  /** Drops the double quotes around a KQML string; other text comes back trimmed. */
  static String unquote(String value) {
    if (value == null)
      return null;
    String v = value.trim();
    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
      v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
    return v;
  }

  /** A KQML string holding text. */
  static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
