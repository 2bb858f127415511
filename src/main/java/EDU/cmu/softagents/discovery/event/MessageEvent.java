package EDU.cmu.softagents.discovery.event;

import EDU.cmu.softagents.discovery.ssdp1_0.HTTPMessage;
import EDU.cmu.softagents.discovery.ssdp1_0.SSDP;
import EDU.cmu.softagents.discovery.ssdp1_0.httpParser.ParseException;
import EDU.cmu.softagents.discovery.ssdp1_0.httpParser.Parser;

import java.io.StringReader;
import java.net.DatagramPacket;
import java.util.StringTokenizer;

/**
 * This is a container class for the contents of an HTTP over UDP
 * Datagram packet, from either the unicastor or a multicastor.
 * The object contains both the original packet, the text
 * of the packet as a String, and an HTTPMessage object which
 * is the result of parsing the String.
 *
 * <p>This is an internal class, users of the discovery package should
 * never need to deal with it directly, hence all public members rather
 * than accessor methods.
 *
 * @see EDU.cmu.softagents.discovery.ssdp1_0.httpParser.Parser
 * @see EDU.cmu.softagents.discovery.ssdp1_0.HTTPMessage
 */
public class MessageEvent {
  /**
   * Shared counter for message ids. It wraps after 999999 back to 0, so ids run from 0 to 999999.
   */
  private static int ID = 0;

  public Object         target;
  public int            id;
  public DatagramPacket packet;
  /**
   * This becomes true only at the end of the constructor. Any early return leaves it false with
   * the header fields still null.
   */
  public boolean        isValid  = false;
  private int           DEBUGLEVEL = SSDP.DEBUGLEVEL;
  private Parser        parser_;

  public  String pMessage;
  public  HTTPMessage   message;

  public  String AL;    // Address List
  public  String NTS;   // Notification Subtype
  public  String USN;   // Unique Service Name
  public  String ST;    // Service Type
  public  String S;     // Service Name
  public  String NT;
  public  int    MX;
  public  long   EXPIRES = -1;
  public  String Host;
  public  String header;
  private String CacheHdr;


  /**
   * Constructor requires an object for the event target
   * to be stored in the "target" field, and the DatagramPacket
   * so that it can be parsed.
   */
  public MessageEvent(Object target, DatagramPacket packet) {
    this.target = target;
    this.packet = packet;

    synchronized(MessageEvent.class) {
      ID %= 1000000;
      id = ID++;
    }

    if(DEBUGLEVEL>= 2)
      System.out.println("\n\nStarting MessageEvent.constructor for msg "+id);

    if(packet == null) {
      if(DEBUGLEVEL>=2)
    	  System.out.println("datagram packet was null");
      return;
    }

    pMessage = new String(packet.getData(), packet.getOffset(), packet.getLength());

    if(DEBUGLEVEL >= 2)
      System.out.println("MessageEvent.constructor got: " + pMessage);

    if(pMessage == null) {
      if(DEBUGLEVEL>=2)
    	  System.out.println("message in packet was null");
      return;
    }

    try {
      // Parser is used through static methods, so ReInit must come before Input to point it at
      // this text.
      Parser.ReInit(new StringReader(pMessage));
      message = Parser.Input();
      if(message == null) {
	     if(DEBUGLEVEL>=2)
	       System.out.println("parsed message was null string");
	     return;
      }
    }
    catch(ParseException pe) {
    	if(DEBUGLEVEL>=1)
    		System.out.println("MessageEvent.constructor could not parse message for the following reason: \t"+pe.getMessage());
    	if(DEBUGLEVEL>=2)
    		System.out.println("MessageEvent couldn't parse message" + pMessage);
	    return;
    }
    catch(Exception e) {
    	if(DEBUGLEVEL>=1)
    		System.out.println("MessageEvent.constructor could not parse message for the following reason: \t"+e.getMessage()+"\n"+e);
    	return;
    }

    header  = message.getRequestOrStatusLine();
    // Each missing header becomes "" instead of null, so callers can use equals without a null
    // check.
    header = (header == null)?"":header.trim();

    USN  = message.getHeaderValue("USN");
    USN = (USN == null)?"":USN.trim();

    S    = message.getHeaderValue("S");
    S = (S == null)?"":S.trim();

    ST   = message.getHeaderValue("ST");
    ST = (ST == null)?"":ST.trim();

    NT   = message.getHeaderValue("NT");
    NT = (NT == null)?"":NT.trim();

    NTS  = message.getHeaderValue("NTS");
    NTS = (NTS == null)?"":NTS.trim();

    AL   = message.getHeaderValue("AL");
    AL = (AL == null)?"":AL.trim();

    Host = message.getHeaderValue("Host");
    Host = (Host == null)?"":Host.trim();

    CacheHdr = message.getHeaderValue("Cache-Control");
    CacheHdr = (CacheHdr == null)?"":CacheHdr.trim();

    try {
      // A missing or non-numeric MX throws here and falls back to 2. Values outside 0..5 also
      // become 2.
      MX = Integer.parseInt(message.getHeaderValue("MX"));
      if(MX > 5 || MX < 0)
	MX = 2;
    } catch (NumberFormatException nfe1) {
      MX = 2;
    }

    try {
      // Expires is read as an absolute time in milliseconds and turned into time remaining. For
      // example, a value 60000 ms ahead of now gives 60000. If it is missing or not a number, the
      // result is -1.
      EXPIRES = Long.parseLong(message.getHeaderValue("Expires"));
      EXPIRES = EXPIRES - System.currentTimeMillis();
    } catch (NumberFormatException nfe2) {
      EXPIRES = -1;
    }
    // A usable max-age overrides the Expires value and converts seconds to milliseconds. For
    // example, "max-age = 120" gives 120000.
    if(!CacheHdr.equals("")) { // got a Cache-Control header
      // first look for the max-age keyword
      int pos = CacheHdr.indexOf("max-age");
      // The length test ensures something follows the 7-character keyword before it is cut off.
      if(pos>=0 && CacheHdr.length()>pos+7) {
	CacheHdr = CacheHdr.substring(pos+7).trim(); // cut off the keyword
	if(CacheHdr != null && !CacheHdr.equals("")) {
	  // If the line was: "max-age = 120" it is now: "= 120"
	  StringTokenizer st = new StringTokenizer(CacheHdr, " =");
	  if(st.hasMoreTokens()) {
	    try {
	      // If this number fails to parse, the value derived from Expires is kept.
	      EXPIRES = (Long.parseLong(st.nextToken()))*1000; //time given in seconds
	    } catch (NumberFormatException nfe3) { }
	  } // If got a number, use it
	} // is there more stuff?
      } // if found relevant keyword
    } // if there was a Cache-Control line
    
    isValid = true;
  }
}
