package EDU.cmu.softagents.discovery.event;

import EDU.cmu.softagents.discovery.util.Multicastor;

import java.net.DatagramPacket;

/**
 * This class wraps a MessageEvent with a Multicastor target instead of a generic Object.
 * 
 * <p> This is a public class, but can be considered internal.
 *
 * @see EDU.cmu.softagents.discovery.ssdp1_0.httpParser.Parser
 * @see EDU.cmu.softagents.discovery.ssdp1_0.HTTPMessage
 * @see EDU.cmu.softagents.discovery.util.Multicastor
 */
public class MulticastorEvent extends MessageEvent {

  /**
   * Constructor requires an object for the event target
   * to be stored in the "target" field, and the DatagramPacket
   * so that it can be parsed.
   */
  public MulticastorEvent(Multicastor target, DatagramPacket packet) {
    // Parsing is exactly that of MessageEvent. Only this parameter type narrows the target to a
    // Multicastor; the inherited field stays an Object.
    super(target, packet);
  }
}
