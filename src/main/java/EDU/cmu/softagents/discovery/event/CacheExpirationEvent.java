/*
 * Discovery event carrying the ServiceInfo of a cache entry, reporting its expiration to
 * listeners.
 */
package EDU.cmu.softagents.discovery.event;

import EDU.cmu.softagents.discovery.util.ServiceInfo;

public class CacheExpirationEvent extends DiscoveryEvent {

  public ServiceInfo service_ = null;

  public CacheExpirationEvent(Object target, ServiceInfo service) {
    super(target);
    service_ = service;
  }
}
