/*
 * Base event passed to DiscoveryListener; target records the object that raised it.
 */
package EDU.cmu.softagents.discovery.event;

public class DiscoveryEvent {

  public Object target;

  public DiscoveryEvent(Object target) {
    this.target = target;
    }
}
