package EDU.cmu.softagents.discovery.event;

import EDU.cmu.softagents.discovery.util.Unicastor;

import java.net.DatagramPacket;

/**
 * This class wraps a MessageEvent with a Unicastor target instead of a generic Object.
 * 
 * <p> This is a public class, but can be considered internal.
 *
 * @see EDU.cmu.softagents.discovery.ssdp1_0.httpParser.Parser
 * @see EDU.cmu.softagents.discovery.ssdp1_0.HTTPMessage
 * @see EDU.cmu.softagents.discovery.util.Unicastor
 */
public class UnicastorEvent extends MessageEvent {

  /**
   * Constructor requires an object for the event target
   * to be stored in the "target" field, and the DatagramPacket
   * so that it can be parsed.
   */
  public UnicastorEvent(Unicastor target, DatagramPacket packet) {
    super(target, packet);
  }
}
