/*
 * STAND-IN for the CoABS grid's directory: looks services up in every lookup service discovered.
 */
package com.globalinfotek.coabsgrid;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryManagement;

public class Directory {
  private final DiscoveryManagement discovery;

  Directory(DiscoveryManagement discovery) { this.discovery = discovery; }

  public ServiceItem[] lookup(Entry[] attributes) throws RemoteException {
    return lookup(new ServiceTemplate(null, null, attributes));
  }

  /** The matches of all lookup services, each service once. */
  public ServiceItem[] lookup(ServiceTemplate template) throws RemoteException {
    List<ServiceItem> found = new ArrayList<>();
    Set<Object> ids = new HashSet<>();
    for (ServiceRegistrar r : discovery.getRegistrars()) {
      for (ServiceItem item : r.lookup(template, Integer.MAX_VALUE).items) {
        if (ids.add(item.serviceID)) found.add(item);
      }
    }
    return found.toArray(new ServiceItem[0]);
  }
}
