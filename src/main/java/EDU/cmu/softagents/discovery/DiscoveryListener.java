/*
 * Callback that DiscoveryProcessor invokes for each queued DiscoveryEvent.
 */
package EDU.cmu.softagents.discovery;

import EDU.cmu.softagents.discovery.event.DiscoveryEvent;

public interface DiscoveryListener {
    public void discoveryUpdate(DiscoveryEvent le);
}
