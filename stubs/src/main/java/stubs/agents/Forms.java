package stubs.agents;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Vector;

/**
 * Stand-in helper (not part of the toolkit): reads the primary keys the stock information stand-in
 * is asked for and writes the KQML strings it answers with. Keyword fields are read with the
 * toolkit's own KQMLmessage, and quotes dropped with RString.removeDoubleQuotes.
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

  /** A KQML string holding text. */
  static String quote(String text) {
    return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }
}
