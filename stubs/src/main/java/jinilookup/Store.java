/*
 * STAND-IN (part of the Jini lookup service stand-in, see LookupService): the remote side of the
 * registrar proxy, over plain java.rmi.
 */
package jinilookup;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceTemplate;

public interface Store extends Remote {
  /** Returns { ServiceID, lease id, expiration }. */
  Object[] register(ServiceItem item, long duration) throws RemoteException;
  ServiceMatches lookup(ServiceTemplate tmpl, int max) throws RemoteException;
  long renew(long leaseId, long duration) throws RemoteException, UnknownLeaseException;
  void cancel(long leaseId) throws RemoteException, UnknownLeaseException;
}
