package stubs.agents;

import java.util.Vector;

/**
 * Stand-in helper (not part of the toolkit): reads the positional parts of the KQML contents that
 * the matchmaker and stock information stand-ins receive, such as (pval "primary-keys" "(IBM)").
 * Keyword fields are read with the toolkit's own KQMLmessage.
 */
final class Forms {

  private Forms() {
  }

  /** The top-level items of "(a "b c" (d e))": a, "b c" and (d e); a bare word gives itself. */
  static Vector items(String form) {
    Vector items = new Vector();
    String s = form == null ? "" : form.trim();
    if (s.startsWith("(") && s.endsWith(")"))
      s = s.substring(1, s.length() - 1);
    int n = s.length();
    int i = 0;
    while (i < n) {
      while (i < n && s.charAt(i) <= ' ')
        i++;
      if (i == n)
        break;
      int start = i;
      int depth = 0;
      boolean quoted = false;
      for (; i < n; i++) {
        char c = s.charAt(i);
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
          depth--;
        } else if (depth == 0 && c <= ' ') {
          break;
        }
      }
      items.addElement(s.substring(start, Math.min(i, n)));
    }
    return items;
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
