/*
 * STAND-IN: a small Jini lookup service for the grid logger and its agents. The real lookup
 * service (reggie) needs java.rmi.activation, which Java 17 no longer has. This one answers Jini
 * unicast discovery on a port and sends multicast announcements (both with jini-ext's own
 * protocol-1 encoders), and hands out a serializable ServiceRegistrar proxy over plain java.rmi
 * that stores service items, matches templates and grants renewable leases.
 *
 *   java -cp ... jinilookup.LookupService [port] [announceSeconds]     (port defaults to 4160)
 *
 * It multicasts: run it only inside a network namespace whose one interface is lo.
 */
package jinilookup;

import com.sun.jini.discovery.Discovery;
import com.sun.jini.discovery.EncodeIterator;
import com.sun.jini.discovery.MulticastAnnouncement;
import com.sun.jini.discovery.UnicastResponse;

import java.io.DataInputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.Constants;

public class LookupService implements Store {

  /** Longest lease granted, in ms. */
  static final long MAX_LEASE = 30 * 1000L;
  static final String[] GROUPS = { "" };

  private static class Stored {
    ServiceItem item;
    long leaseId;
    long expiration;
  }

  private final Map<ServiceID, Stored> items = new HashMap<>();
  private final Random random = new Random();
  private long nextLeaseId = 1;

  private static long grant(long duration) {
    if (duration == Lease.ANY || duration > MAX_LEASE || duration < 0) duration = MAX_LEASE;
    return System.currentTimeMillis() + duration;
  }

  private void purge() {
    long now = System.currentTimeMillis();
    items.values().removeIf(s -> s.expiration < now);
  }

  private Stored byLease(long leaseId) throws UnknownLeaseException {
    purge();
    for (Stored s : items.values()) if (s.leaseId == leaseId) return s;
    throw new UnknownLeaseException("no lease " + leaseId);
  }

  /** A version 4 (random) UUID, the form the lookup service assigns. */
  private ServiceID newServiceID() {
    long hi = (random.nextLong() & ~0xF000L) | 0x4000L;
    long lo = (random.nextLong() & ~(3L << 62)) | (1L << 63);
    return new ServiceID(hi, lo);
  }

  public synchronized Object[] register(ServiceItem item, long duration) {
    purge();
    ServiceID id = item.serviceID;
    if (id == null) id = newServiceID();
    Stored s = new Stored();
    s.item = new ServiceItem(id, item.service, item.attributeSets);
    s.leaseId = nextLeaseId++;
    s.expiration = grant(duration);
    items.put(id, s);   // the same ID again replaces the earlier registration
    System.out.println("LookupService: registered " + id + " " + item.service);
    return new Object[] { id, s.leaseId, s.expiration };
  }

  public synchronized ServiceMatches lookup(ServiceTemplate tmpl, int max) {
    purge();
    List<ServiceItem> found = new ArrayList<>();
    for (Stored s : items.values()) if (matches(tmpl, s.item)) found.add(s.item);
    int n = Math.min(Math.max(max, 0), found.size());
    return new ServiceMatches(found.subList(0, n).toArray(new ServiceItem[n]), found.size());
  }

  public synchronized long renew(long leaseId, long duration) throws UnknownLeaseException {
    Stored s = byLease(leaseId);
    s.expiration = grant(duration);
    return s.expiration;
  }

  public synchronized void cancel(long leaseId) throws UnknownLeaseException {
    Stored s = byLease(leaseId);
    items.remove(s.item.serviceID);
  }

  /** Service ID, types and entries all match; null in the template matches anything. */
  static boolean matches(ServiceTemplate t, ServiceItem item) {
    if (t.serviceID != null && !t.serviceID.equals(item.serviceID)) return false;
    if (t.serviceTypes != null) {
      for (Class<?> c : t.serviceTypes) {
        if (c != null && !c.isInstance(item.service)) return false;
      }
    }
    if (t.attributeSetTemplates != null) {
      for (Entry e : t.attributeSetTemplates) {
        if (e == null) continue;
        boolean found = false;
        for (int i = 0; item.attributeSets != null && i < item.attributeSets.length; i++) {
          if (entryMatches(e, item.attributeSets[i])) { found = true; break; }
        }
        if (!found) return false;
      }
    }
    return true;
  }

  /** The entry is of the template's class or a subclass, and agrees on every non-null field. */
  static boolean entryMatches(Entry tmpl, Entry e) {
    if (e == null || !tmpl.getClass().isInstance(e)) return false;
    try {
      for (Field f : tmpl.getClass().getFields()) {
        int m = f.getModifiers();
        if (Modifier.isStatic(m) || Modifier.isTransient(m) || Modifier.isFinal(m)) continue;
        Object v = f.get(tmpl);
        // Field values are compared with equals in this stub; Jini entry matching compares the
        // serialized forms of the field values.
        if (v != null && !Objects.deepEquals(v, f.get(e))) return false;
      }
    } catch (IllegalAccessException ex) {
      return false;
    }
    return true;
  }

  /** The proxy that discovery hands out. */
  public static class Registrar implements ServiceRegistrar, Serializable {
    private static final long serialVersionUID = 1L;
    private final Store store;
    private final ServiceID id;
    private final String host;
    private final int port;

    Registrar(Store store, ServiceID id, String host, int port) {
      this.store = store; this.id = id; this.host = host; this.port = port;
    }

    public ServiceRegistration register(ServiceItem item, long leaseDuration) throws RemoteException {
      Object[] r = store.register(item, leaseDuration);
      final ServiceID sid = (ServiceID) r[0];
      final Lease lease = new StoreLease(store, (Long) r[1], (Long) r[2]);
      return new ServiceRegistration() {
        public ServiceID getServiceID() { return sid; }
        public Lease getLease() { return lease; }
        // Changing attributes after registration throws in this stub; a Jini ServiceRegistration
        // updates the entries stored with the item instead.
        public void addAttributes(Entry[] a) { throw new UnsupportedOperationException(); }
        public void modifyAttributes(Entry[] t, Entry[] a) { throw new UnsupportedOperationException(); }
        public void setAttributes(Entry[] a) { throw new UnsupportedOperationException(); }
      };
    }

    public Object lookup(ServiceTemplate tmpl) throws RemoteException {
      ServiceMatches m = store.lookup(tmpl, 1);
      return m.items.length > 0 ? m.items[0].service : null;
    }

    public ServiceMatches lookup(ServiceTemplate tmpl, int maxMatches) throws RemoteException {
      return store.lookup(tmpl, maxMatches);
    }

    public ServiceID getServiceID() { return id; }
    public LookupLocator getLocator() { return new LookupLocator(host, port); }
    public String[] getGroups() { return GROUPS.clone(); }

    public EventRegistration notify(ServiceTemplate t, int transitions, RemoteEventListener l,
                                    MarshalledObject handback, long leaseDuration) {
      // Event registration is not offered in this stub, unlike a Jini lookup service, which grants
      // a lease and sends remote events for the chosen transitions.
      throw new UnsupportedOperationException("notify");
    }
    /**
     * These browsing calls throw in this stub, while a Jini registrar returns the entry classes,
     * field values and service types of the matching items.
     */
    public Class[] getEntryClasses(ServiceTemplate t) { throw new UnsupportedOperationException(); }
    public Object[] getFieldValues(ServiceTemplate t, int i, String f) { throw new UnsupportedOperationException(); }
    public Class[] getServiceTypes(ServiceTemplate t, String p) { throw new UnsupportedOperationException(); }

    public boolean equals(Object o) { return o instanceof Registrar && ((Registrar) o).id.equals(id); }
    public int hashCode() { return id.hashCode(); }
  }

  /** A registration's lease; renew and cancel go to the lookup service. */
  static class StoreLease implements Lease, Serializable {
    private static final long serialVersionUID = 1L;
    private final Store store;
    private final long leaseId;
    private long expiration;
    private int serialFormat = DURATION;

    StoreLease(Store store, long leaseId, long expiration) {
      this.store = store; this.leaseId = leaseId; this.expiration = expiration;
    }
    public long getExpiration() { return expiration; }
    public void renew(long duration) throws UnknownLeaseException, RemoteException {
      expiration = store.renew(leaseId, duration);
    }
    public void cancel() throws UnknownLeaseException, RemoteException { store.cancel(leaseId); }
    public void setSerialFormat(int format) { serialFormat = format; }
    public int getSerialFormat() { return serialFormat; }
    public LeaseMap createLeaseMap(long duration) { throw new UnsupportedOperationException(); }
    /**
     * Leases here never batch and createLeaseMap throws, whereas the leases of a Jini lookup
     * service can be batched with others from the same registrar.
     */
    public boolean canBatch(Lease lease) { return false; }
    public boolean equals(Object o) { return o instanceof StoreLease && ((StoreLease) o).leaseId == leaseId; }
    public int hashCode() { return (int) leaseId; }
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : Constants.discoveryPort;
    long announceMs = (args.length > 1 ? Long.parseLong(args[1]) : 2) * 1000L;
    String host = "localhost";
    LookupService service = new LookupService();
    Store stub = (Store) UnicastRemoteObject.exportObject(service, 0);
    ServiceID id = service.newServiceID();
    Registrar registrar = new Registrar(stub, id, host, port);
    Discovery protocol1 = Discovery.getProtocol1();

    ServerSocket server = new ServerSocket(port);
    System.out.println("LookupService " + id + " listening on port " + port);

    // Only announcements are sent; multicast discovery requests, which a Jini lookup service also
    // answers, get no response from this stub.
    Thread announcer = new Thread(() -> {
      try (MulticastSocket ms = new MulticastSocket()) {
        ms.setTimeToLive(0);   // announcements stay on this host
        for (long seq = 0; ; seq++) {
          MulticastAnnouncement ann = new MulticastAnnouncement(seq, host, port, GROUPS, id);
          for (EncodeIterator it = protocol1.encodeMulticastAnnouncement(ann, 512, null); it.hasNext(); ) {
            for (DatagramPacket p : it.next()) {
              p.setAddress(Constants.getAnnouncementAddress());
              p.setPort(Constants.discoveryPort);
              ms.send(p);
            }
          }
          Thread.sleep(announceMs);
        }
      } catch (Exception e) {
        System.err.println("LookupService: announcements stopped: " + e);
      }
    }, "announcer");
    announcer.setDaemon(true);
    announcer.start();

    UnicastResponse response = new UnicastResponse(host, port, GROUPS, registrar);
    while (true) {
      Socket s = server.accept();
      new Thread(() -> {
        try (Socket sock = s) {
          int version = new DataInputStream(sock.getInputStream()).readInt();
          // Only protocol version 1 is served here; a Jini lookup service also answers version 2
          // unicast discovery.
          if (version == Discovery.PROTOCOL_VERSION_1) {
            protocol1.handleUnicastDiscovery(response, sock, null, null, Collections.emptyList());
          } else {
            System.err.println("LookupService: unicast discovery version " + version + " not served");
          }
        } catch (Exception e) {
          System.err.println("LookupService: unicast discovery failed: " + e); e.printStackTrace();
        }
      }).start();
    }
  }
}
