/*
 * Starts a discovery test agent on the SSDP implementation and prints what it learns. The
 * constructor creates either one SSDP object that advertises a service and also acts as the
 * client, or a client-only SSDP object. It then registers itself for events and sends one search.
 * Events arrive at discoveryUpdate, which prints the details of each event kind. main parses an
 * optional URL-style argument, builds the agent, then every 60 seconds prints the client's cache
 * in full and grouped by type. The static ssdpServer and ssdpClient fields carry the objects from
 * the constructor to main, so main must run the constructor before its loop.
 */
package EDU.cmu.softagents.discovery.test;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.DiscoveryListener;
import EDU.cmu.softagents.discovery.event.CacheExpirationEvent;
import EDU.cmu.softagents.discovery.event.DiscoveryEvent;
import EDU.cmu.softagents.discovery.event.SearchResponseEvent;
import EDU.cmu.softagents.discovery.event.ServiceAliveEvent;
import EDU.cmu.softagents.discovery.event.ServiceByebyeEvent;
import EDU.cmu.softagents.discovery.ssdp1_0.SSDP;
import EDU.cmu.softagents.discovery.util.Functions;
import EDU.cmu.softagents.discovery.util.ServiceInfo;
import EDU.cmu.softagents.util.URL;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class dlistener implements DiscoveryListener
{
	/**
	 * Set only when a service type is given; it stays null in client-only mode, which main checks
	 * before calling pleaseStop.
	 */
	private static Discovery ssdpServer;
	/**
	 * Refers to the same object as ssdpServer in service mode; main reads all cache queries
	 * through this field.
	 */
	private static Discovery ssdpClient;
	private boolean useCache = true;
	/**
	 * Passed unchanged to every SSDP constructor call.
	 */
	private static int DEBUGLEVEL = 2;

	/**
	 * Shared between main, which stores the raw command-line argument here only to print it, and
	 * the constructor, which overwrites it with the advertised or client type.
	 */
	private static String typeOfAgent = null;
	private String myHost;
	private int myServerSocket = 1234;

	/**
	 * A null type selects client-only mode; in service mode, invalid host, port or name values are
	 * replaced with defaults before the SSDP object is built.
	 */
	public dlistener(String type, String hostName, int hostPort, String name)
	{
		// The catch clauses list UnknownHostException and SocketException before IOException
		// because both are its subclasses; the reverse order would not compile.
		try {
			if ( type != null )
			{
				typeOfAgent = type;
				String myHost;
				// Null, empty or "localhost" all fall back to the machine's own name, so the
				// advertised location does not name the loopback alias.
				if ( hostName != null && !hostName.equals("") && !hostName.equals("localhost") )
					myHost = hostName;
				else
					myHost = InetAddress.getLocalHost().getHostName();
				int myServerSocket;
				// Accepts 1 to 65535; for example the 0 that main passes when no argument was
				// given, or 70000, both become 1234.
				if ( hostPort > 0 && hostPort <= 65535 )
					myServerSocket = hostPort;
				else
					myServerSocket = 1234;
				String myName;
				// A name made only of spaces counts as missing and gets a generated USN instead.
				if ( name != null && !name.trim().equals("") )
					myName = name;
				else
					myName = Functions.createUSN("testService");
				// The location string has the form "<host:port>"; for example host
				// "ansserver.example" and port 6677 give "<ansserver.example:6677>".
				ssdpServer = new SSDP(myName, typeOfAgent, "<"+myHost+":"+myServerSocket+">", useCache, DEBUGLEVEL);
				// One object serves both roles, so the events and cache that main reads come from
				// the advertising instance.
				ssdpClient = ssdpServer;
			}
			else // null passed in, so just start a client
			{
				typeOfAgent = "retsina:DiscoveryTestClient";
				ssdpClient = new SSDP(Functions.createUSN("testClient"),
															typeOfAgent, useCache, DEBUGLEVEL);
			}
			// The listener is registered before the search is sent, so responses to that search
			// already reach discoveryUpdate.
			ssdpClient.addDiscoveryProcessor(this);
			// The search is sent only once; main's loop afterwards only reads the cache that later
			// responses and announcements fill.
			ssdpClient.findServices("");   // works like Active Discovery
		} catch ( UnknownHostException uhe ) {
			// After any of these failures the constructor simply returns, leaving the static
			// fields as they were.
			System.err.println("dlistener could not resolve the host name: "+uhe);
			uhe.printStackTrace();
		} catch ( SocketException se ) {
			System.err.println("dlistener could not open the discovery socket: "+se);
			se.printStackTrace();
		} catch ( IOException ioe ) {
			System.err.println("dlistener could not start discovery: "+ioe);
			ioe.printStackTrace();
		}
	}


	/* (non-Javadoc)
	 * @see EDU.cmu.softagents.discovery.DiscoveryListener#discoveryUpdate(EDU.cmu.softagents.discovery.event.DiscoveryEvent)
	 */
	public void discoveryUpdate(DiscoveryEvent de) {
		// Called by the discovery layer with each event; the branch is chosen by the event's
		// runtime subclass.
		Object target = de.target;
		ServiceInfo si;
		String hostName;
		System.out.println("*************************************************");
		System.out.println("***** dlistener processing discovery event ******");
		// Search responses, alive announcements and cache expirations each carry a ServiceInfo and
		// print it in the same layout; byebye events carry only a USN.
		if ( de instanceof SearchResponseEvent )
		{
			si = ( (SearchResponseEvent)de ).service_;
			hostName = si.getHost().getHostName();
			// Falls back to the numeric address when no host name comes back, so the line never
			// prints null.
			if ( hostName == null )
				hostName = si.getHost().getHostAddress();
			System.out.println("*************************************************");
			System.out.println("After receiving a SearchResponseEvent");
			System.out.println("  we know the USN: "+si.getUSN());
			System.out.println("  of Service Type: "+si.getType());
			System.out.println("  at the hostname: "+hostName);
			System.out.println("  and at port num: "+si.getPort());
			System.out.println("*************************************************");
		}
		else if ( de instanceof ServiceAliveEvent )
		{
			// Alive announcements also report the entry's creation and expiry times, which search
			// responses do not print.
			si = ( (ServiceAliveEvent)de ).service_;
			hostName = si.getHost().getHostName();
			if ( hostName == null )
				hostName = si.getHost().getHostAddress();
			System.out.println("*************************************************");
			System.out.println("After receiving a ServiceAliveEvent");
			System.out.println("  we know the USN: "+si.getUSN());
			System.out.println("  of Service Type: "+si.getType());
			System.out.println("  at the hostname: "+hostName);
			System.out.println("  and at port num: "+si.getPort());
			System.out.println("  created at time: "+si.getCreateTime());
			System.out.println("  expires at time: "+si.getExpiresTime());
			System.out.println("*************************************************");
		}
		else if ( de instanceof ServiceByebyeEvent )
		{
			// A byebye carries no ServiceInfo, so only the departing USN can be reported.
			System.out.println("*************************************************");
			System.out.println("After receiving a ServiceByebyeEvent");
			System.out.println("  we know the USN: "+
								( (ServiceByebyeEvent)de).USN_);
			System.out.println("*************************************************");
		}
		else if ( de instanceof CacheExpirationEvent )
		{
			// The times printed are those stored in the entry that has just expired from the
			// cache.
			si = ( (CacheExpirationEvent)de ).service_;
			hostName = si.getHost().getHostName();
			if ( hostName == null )
				hostName = si.getHost().getHostAddress();
			System.out.println("*************************************************");
			System.out.println("After receiving a CacheExpirationEvent");
			System.out.println("  we know the USN: "+si.getUSN());
			System.out.println("  of Service Type: "+si.getType());
			System.out.println("  at the hostname: "+hostName);
			System.out.println("  and at port num: "+si.getPort());
			System.out.println("  created at time: "+si.getCreateTime());
			System.out.println("  expired at time: "+si.getExpiresTime());
			System.out.println("*************************************************");
		}
		else
		{
			// Any other DiscoveryEvent subclass is only acknowledged, without details.
			System.out.println("*************************************************");
			System.out.println("We got some other unknown discovery event");
			System.out.println("*************************************************");
		}
	}


	public static void main(String[] argv) {
		String srvc = null;
		String host = null;
		int port = 0;
		String name = null;
		URL agentSpec;
		if ( argv.length > 0 ) {
			if ( argv[0].equalsIgnoreCase("help") ) {
				System.out.println("* dlistener SSDP Discovery packet/library tester *");
				System.out.println("  Starting without cmd line parms runs as client");
				System.out.println("  You can also start as a discovery-enabled service");
				System.out.println("  by specifying srvc-type://hostname:port/serviceName");
				System.out.println("  on the command line, for example:");
				System.out.println("  java dlistener retsina:AgentNameServer://ansserver.example:6677/ANSmain");
				System.exit(0);
			}
			// Holds the whole argument only so it can be printed below; the constructor replaces
			// it with the parsed type.
			typeOfAgent = argv[0];
			agentSpec = null;
			agentSpec = new URL(typeOfAgent);
			if ( agentSpec == null ) {
				System.out.println("Could not understand URL format on " +
													  	 "command line: "+argv[0]);
				System.exit(1);
			}
			// The URL's protocol part becomes the service type, and its file part becomes the
			// service name.
			srvc = agentSpec.getProtocol();
			host = agentSpec.getHostName();
			port = agentSpec.getPort();
			name = agentSpec.getFile();
		}
		System.out.println(typeOfAgent);
		System.out.println("service Type = "+srvc);
		System.out.println("host name = "+host);
		System.out.println("host port = "+port);
		System.out.println("service name = "+name);
		new dlistener(srvc, host, port, name);
		// Runs 10000 rounds of 60 seconds each, which is 600000 seconds, about 6.9 days, before
		// shutting down.
		for(int num1=0; num1 < 10000; num1++)
		{
		  long ms = 60*1000;  // sleep for 60 seconds
		  try {                                                        
			  // An interrupt only cuts this sleep short; the round's report still runs.
			  Thread.sleep(ms);
		  } catch (InterruptedException ie) {
		  }
			// The first listing covers every cached service regardless of type.
			System.out.println("\n\n Examining ALL cached Discovered Services:\n");
			System.out.println(" Found "+ssdpClient.getNumberOfServicesFound()+
												 " Services in total\n");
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
			// The previous enumeration was used up by the printing loop, so a fresh one is fetched
			// to walk the types again.
			types = ssdpClient.getTypesFound();
			while ( types.hasMoreElements() ) {
				String serviceType = types.nextElement().toString();
				// The per-type count and the per-type enumeration come from separate calls, so
				// they can disagree if the cache changes between them.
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
					// Same numeric-address fallback as in discoveryUpdate.
					if ( hostName == null )
						hostName = si.getHost().getHostAddress();
					System.out.print(" at host: "+hostName);
					System.out.println(" at port: "+si.getPort());
				}
			}
			System.out.println("\n\n");
		}
		// Reached only after the loop's last round has finished.
		System.out.println("\n\n Closing down this service\n\n");
		// in client-only mode no server was created
		if ( ssdpServer != null )
			ssdpServer.pleaseStop();	
	}
}
