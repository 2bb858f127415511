package EDU.cmu.softagents.discovery.ssdp1_0.httpParser;

import EDU.cmu.softagents.discovery.ssdp1_0.HTTPMessage;

import java.io.IOException;
import java.io.Reader;

/**
 * Parses the HTTP-over-UDP messages of SSDP: a start line "M-SEARCH * HTTP/1.1",
 * "NOTIFY * HTTP/1.1" or "HTTP/1.1 200 OK", then "Name: value" header lines, then a blank line.
 * Lines end with CRLF (a bare LF is taken too). Only the NUL padding of the datagram may follow.
 *
 * Used through static methods: ReInit(reader), then Input(). Each thread has its own input, since
 * the unicast and multicast receivers parse at the same time.
 */
public class Parser implements ParserConstants {

  private static final String SEPARATORS_CHARS = "()<>@,;:\\\"/[]?={} \t";
  private static final int[][] START_LINES = {
    { MSEARCH, STAR, FAKEHTTP10 },
    { NOTIFY, STAR, FAKEHTTP10 },
    { FAKEHTTP10, TWOHUNDRED, OK } };

  private static ThreadLocal input = new ThreadLocal();

  private String text;
  private int pos = 0;
  private int line = 0;

  private Parser(String text) {
    this.text = text;
  }

  public static void ReInit(Reader stream) {
    input.set(stream);
  }

  public static HTTPMessage Input() throws ParseException {
    Reader stream = (Reader)input.get();
    if (stream == null)
      throw new ParseException("Parser.Input called before ReInit");
    StringBuffer buf = new StringBuffer();
    try {
      int c;
      while ((c = stream.read()) != -1)
        buf.append((char)c);
    } catch (IOException ioe) {
      throw new ParseException(ioe.toString());
    }
    int end = buf.length();
    while (end > 0 && buf.charAt(end - 1) == '\0')
      end--;
    return new Parser(buf.substring(0, end)).message();
  }

  private HTTPMessage message() throws ParseException {
    HTTPMessage message = new HTTPMessage();
    message.setRequestOrStatusLine(startLine(nextLine()));
    String header;
    while ((header = nextLine()).length() > 0)
      header(header, message);
    if (pos < text.length()) {
      line++;
      throw error("\"" + text.charAt(pos) + "\"", tokenImage[EOF]);
    }
    return message;
  }

  /* One line without its end; the text must hold its CRLF. */
  private String nextLine() throws ParseException {
    line++;
    int lf = text.indexOf('\n', pos);
    if (lf < 0)
      throw error(pos < text.length() ? "\"" + text.substring(pos) + "\"" : tokenImage[EOF],
                  tokenImage[CRLF]);
    String result = text.substring(pos, (lf > pos && text.charAt(lf - 1) == '\r') ? lf - 1 : lf);
    pos = lf + 1;
    for (int i = 0; i < result.length(); i++) {
      char c = result.charAt(i);
      if ((c < 32 && c != '\t') || c == 127)
        throw error("control character " + (int)c, tokenImage[CRLF]);
    }
    return result;
  }

  private String startLine(String startLine) throws ParseException {
    String[] words = startLine.trim().split("[ \t]+");
    for (int i = 0; i < START_LINES.length; i++) {
      int[] kinds = START_LINES[i];
      boolean same = words.length == kinds.length;
      for (int w = 0; same && w < words.length; w++)
        same = words[w].equals(image(kinds[w]));
      if (same)
        return String.join(" ", words);
    }
    throw error("\"" + startLine + "\"", tokenImage[MSEARCH] + " " + tokenImage[NOTIFY] + " "
                + tokenImage[FAKEHTTP10]);
  }

  private void header(String header, HTTPMessage message) throws ParseException {
    int colon = header.indexOf(':');
    String name = (colon < 0) ? header : header.substring(0, colon).trim();
    boolean token = name.length() > 0;
    for (int i = 0; token && i < name.length(); i++)
      token = SEPARATORS_CHARS.indexOf(name.charAt(i)) < 0;
    if (!token)
      throw error("\"" + header + "\"", tokenImage[TOKENN]);
    if (colon < 0)
      throw error("\"" + header + "\"", tokenImage[COLON]);
    message.addMessageHeader(name, header.substring(colon + 1).trim());
  }

  private static String image(int kind) {
    String image = tokenImage[kind];
    return image.substring(1, image.length() - 1);
  }

  private ParseException error(String found, String expected) {
    return new ParseException("Encountered " + found + " at line " + line
                              + ". Was expecting: " + expected);
  }
}
