package EDU.cmu.softagents.discovery.ssdp1_0;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Represents a parsed HTTP message.  You can get the Status Line,
 * or the value of an arbitrary header, and indeed an enumeration
 * of all headers.
 *
 * <p> This is a public class, but is only really of use to the
 * SSDP code, through the more friendly MessageEvent
 */
public class HTTPMessage {

  /* The status or request line */
  private String requestOrStatusLine;

  /* hashtable of key(string/header): value(string/value) */
  private Hashtable headerValueTable = new Hashtable();

  /* No constructor so it defaults to one with no arguments */

  /* Setter method for the status or request line */
  public void setRequestOrStatusLine(String line) {
    requestOrStatusLine = line;
  }
  
  /* Collects the non-status headers, including name and value */
  public void addMessageHeader(String header, String value) {
    // Keys are case-sensitive, and a repeated header keeps only its last value. Hashtable rejects
    // a null name or value.
    headerValueTable.put(header, value); 
  }

  /* Getter for the Request or Status Line */
  public String getRequestOrStatusLine() {
    return requestOrStatusLine;
  }

  /* Getter for the list of non-status header names, not including
   * their values.
   */
  public Enumeration getHeaders() {
    // Names come back in Hashtable order, not in the order they appeared in the message.
    return headerValueTable.keys();
  }

  /* Getter for the value of any particular header. */
  public String getHeaderValue(String header) {
    // Returns null when the header is absent. The lookup is case-sensitive, so "host" does not
    // find "Host".
    return (String)headerValueTable.get(header);
  }

  /**
   * Returns the message as text: the request or status line
   * followed by one "name: value" line per header.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();

    // An unset status line prints as "null". Header lines follow getHeaders order.
    buf.append("" + requestOrStatusLine + "\n");

    for(Enumeration e = getHeaders(); e.hasMoreElements(); ) {
      String header = (String)e.nextElement();
      buf.append(""+header + ": " + getHeaderValue(header) + "\n");
    }

    return buf.toString();
  }

}
