/*
 * Runs a one-shot client search: creates an SSDP client and asks once for services of type
 * "retsina:AgentNameServer". It then waits ten seconds while responses fill the cache. After that
 * it prints the total count and each service, the list of types found, and each type's services
 * with host and port.
 */
package EDU.cmu.softagents.discovery.test;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.ssdp1_0.SSDP;
import EDU.cmu.softagents.discovery.util.Functions;
import EDU.cmu.softagents.discovery.util.ServiceInfo;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class simple
{
  public static void main(String[] args) {
    boolean useCache = true;
    Discovery ssdpClient;
    // Level 0 is passed to SSDP, unlike the level 2 used by dlistener.
    int DEBUGLEVEL = 0;
    // Describes this client itself, not the services it searches for.
    String typeOfAgent = "ANSfinder";

    try {
    	ssdpClient = new SSDP(Functions.createUSN("testClient"),
													typeOfAgent, useCache, DEBUGLEVEL);
    	// Unlike dlistener's empty search string, this asks only for the agent name server type.
    	ssdpClient.findServices("retsina:AgentNameServer");   // works like Active Discovery
		} catch ( UnknownHostException uhe ) {
			// Any setup failure is reported and ends the program here.
			System.err.println("simple could not resolve the host name: "+uhe);
			return;
		} catch ( SocketException se ) {
			System.err.println("simple could not open the discovery socket: "+se);
			return;
		} catch ( IOException ioe ) {
			System.err.println("simple could not start discovery: "+ioe);
			return;
		}

	  try {
		  Thread.sleep(10000); // wait for responses to be posted to cache
	  } catch (InterruptedException ie) {
	  }
		System.out.println("\n\n Examining ALL cached Discovered Services:\n");
		System.out.println(" Found "+ssdpClient.getNumberOfServicesFound()+
											 " Services in total\n");
		// Counts and listings reflect only what arrived within the ten-second wait.
		Enumeration sis = ssdpClient.getServicesFound();
		while ( sis.hasMoreElements() )
		{
			ServiceInfo si = (ServiceInfo)sis.nextElement();
			System.out.println(si.getUSN()+" of Type "+si.getType());
		}
		Enumeration types = ssdpClient.getTypesFound();
		System.out.println("\n\n Found Types: ");
		while ( types.hasMoreElements() )
			System.out.println(types.nextElement().toString());
		System.out.println();
		// The first types enumeration was used up by printing, so a fresh one is fetched for the
		// per-type pass.
		types = ssdpClient.getTypesFound();
		while ( types.hasMoreElements() ) {
			String serviceType = types.nextElement().toString();
			System.out.println("\nExamining the "+
												 ssdpClient.getNumberOfServicesFound(serviceType)+
												 " "+serviceType+" "+"Server(s) discovered:");
			Enumeration services = ssdpClient.getServicesFound(serviceType);
			while ( services.hasMoreElements() )
			{
				System.out.print(" ");
				ServiceInfo si = (ServiceInfo)services.nextElement();
				System.out.print(si.getUSN());
				String hostName = si.getHost().getHostName();
				// Falls back to the numeric address when no host name comes back.
				if ( hostName == null )
					hostName = si.getHost().getHostAddress();
				System.out.print(" at host: "+hostName);
				System.out.println(" at port: "+si.getPort());
			}
		}
		System.out.println("\n\n");
  }
}
