package EDU.cmu.softagents.discovery.ssdp1_0.httpParser;

/**
 * Token literal values.
 */

public interface ParserConstants {

  /** End of File. */
  public int EOF = 0;
  /** RegularExpression Id. */
  public int STAR = 1;
  /** RegularExpression Id. */
  public int COLON = 2;
  /** RegularExpression Id. */
  public int TWOHUNDRED = 3;
  /** RegularExpression Id. */
  public int OK = 4;
  /** RegularExpression Id. */
  public int MSEARCH = 5;
  /** RegularExpression Id. */
  public int NOTIFY = 6;
  /** RegularExpression Id. */
  public int FAKEHTTP10 = 7;
  /** RegularExpression Id. */
  public int CR = 8;
  /** RegularExpression Id. */
  public int LF = 9;
  /** RegularExpression Id. */
  public int HT = 10;
  /** RegularExpression Id. */
  public int DOUBLEQUOTE = 11;
  /** RegularExpression Id. */
  public int DIGIT = 12;
  /** RegularExpression Id. */
  public int CTL = 13;
  /** RegularExpression Id. */
  public int CRLF = 14;
  /** RegularExpression Id. */
  public int LWS = 15;
  /** RegularExpression Id. */
  public int HEX = 16;
  /** RegularExpression Id. */
  public int TOKENN = 17;
  /** RegularExpression Id. */
  public int SEPARATORS = 18;
  /** RegularExpression Id. */
  public int CTEXT = 19;
  /** RegularExpression Id. */
  public int QUOTEDSTRING = 20;
  /** RegularExpression Id. */
  public int QDTEXT = 21;
  /** RegularExpression Id. */
  public int QUOTEDPAIR = 22;

  /** Lexical state. */
  public int DEFAULT = 0;

  /** Literal token values. */
  public String[] tokenImage = {
    "<EOF>",
    "\"*\"",
    "\":\"",
    "\"200\"",
    "\"OK\"",
    "\"M-SEARCH\"",
    "\"NOTIFY\"",
    "\"HTTP/1.1\"",
    "\"\\r\"",
    "\"\\n\"",
    "\"\\t\"",
    "\"\\\"\"",
    "<DIGIT>",
    "<CTL>",
    "<CRLF>",
    "<LWS>",
    "<HEX>",
    "<TOKENN>",
    "<SEPARATORS>",
    "<CTEXT>",
    "<QUOTEDSTRING>",
    "<QDTEXT>",
    "<QUOTEDPAIR>",
  };

}
