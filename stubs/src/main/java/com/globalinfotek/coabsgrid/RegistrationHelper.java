/*
 * STAND-IN for the CoABS grid's registration helper: keeps a service's ServiceID (in a file, too),
 * finds the Jini lookup services by multicast discovery and registers the service with each of
 * them through jini-ext's JoinManager, which also keeps the leases renewed.
 */
package com.globalinfotek.coabsgrid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.LookupDiscovery;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;

public class RegistrationHelper {
  /** How long registerAgent waits for the first lookup service. */
  static final long REGISTER_WAIT_MS = 10000;

  protected final String name;
  protected Object service;
  protected Entry[] attributes;
  private ServiceID serviceID;
  private final List<ServiceIDListener> idListeners = new Vector<>();
  private Directory directory;
  private JoinManager join;

  public RegistrationHelper(String name) { this.name = name; }

  public ServiceID getServiceID() { return serviceID; }

  public void readServiceIDFromFile(String fileName) throws IOException {
    try (DataInputStream in = new DataInputStream(new FileInputStream(fileName))) {
      serviceID = new ServiceID(in);
    }
  }

  public void writeServiceIDToFile(String fileName) throws IOException {
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileName))) {
      serviceID.writeBytes(out);
    }
  }

  /** Told once the first lookup service has assigned the ServiceID. */
  public void addServiceIDListener(ServiceIDListener l) { idListeners.add(l); }

  public void removeServiceIDListener(ServiceIDListener l) { idListeners.remove(l); }

  /**
   * Registers under the ServiceID read from its file, or lets the first lookup service assign one.
   * Waits a while for the first lookup service; registration with later ones goes on behind.
   */
  public void registerAgent() throws IOException {
    LookupDiscovery discovery = new LookupDiscovery(LookupDiscovery.ALL_GROUPS);
    directory = new Directory(discovery);
    if (serviceID != null) {
      join = new JoinManager(service, attributes, serviceID, discovery, null);
    } else {
      join = new JoinManager(service, attributes, id -> {
        serviceID = id;
        for (Object l : idListeners.toArray()) ((ServiceIDListener) l).serviceIDNotify(id);
      }, discovery, null);
    }
    long end = System.currentTimeMillis() + REGISTER_WAIT_MS;
    try {
      while (join.getJoinSet().length == 0 && System.currentTimeMillis() < end) Thread.sleep(100);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Null until registerAgent. */
  public Directory getDirectory() { return directory; }
}
