/*
 * Discovery event carrying only the USN of a service announcing its departure.
 */
package EDU.cmu.softagents.discovery.event;

public class ServiceByebyeEvent extends DiscoveryEvent {
  public String USN_ = null;

  public ServiceByebyeEvent(Object target, String USN) {
    super(target);
    USN_ = USN;
  }
    
}
