package EDU.cmu.softagents.discovery.ssdp1_0.httpParser;

/**
 * Thrown by Parser when a datagram is not an SSDP message it knows.
 */
public class ParseException extends Exception {

  public ParseException() {
    super();
  }

  public ParseException(String message) {
    super(message);
  }

}
