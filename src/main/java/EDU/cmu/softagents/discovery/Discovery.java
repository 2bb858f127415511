/*
 * Declares what a discovery component offers: sending a search for a service type, reporting the
 * services, types and names found (overall or for one ST), keeping a cache of ServiceInfo entries,
 * registering listeners, sending an alive notification and stopping. Only the contract is given;
 * the per-type overloads take the same ST string that findServices sends.
 */
package EDU.cmu.softagents.discovery;

import EDU.cmu.softagents.discovery.util.ServiceInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;

public interface Discovery {
    public void addDiscoveryListener(DiscoveryListener l);
    public void addDiscoveryProcessor(DiscoveryListener l);
    public void findServices(String ST) throws IOException;
    public int getNumberOfServicesFound();
    public Enumeration getServicesFound();
    public int getNumberOfServicesFound(String ST);
    public Enumeration getServicesFound(String ST);
    public Enumeration getTypesFound();
    public Enumeration getNamesFound();
    public Enumeration getNamesFound(String ST);
    public void addServiceToCache(ServiceInfo service);
    public void addServiceToCache(String USN, String ST, InetAddress ia, int alport, long expires);
    public ServiceInfo findServiceInCache(String ST);
    public void removeServiceFromCache(String URN);
    public void clearCache();
    public void clearCache(String ST);
    public void pleaseStop();
    public void sendAliveNotification() throws IOException;
}
