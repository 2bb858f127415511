package EDU.cmu.softagents.misc.ANS.ANSdiscovery;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.DiscoveryListener;
import EDU.cmu.softagents.discovery.event.DiscoveryEvent;
import EDU.cmu.softagents.discovery.event.SearchResponseEvent;
import EDU.cmu.softagents.discovery.event.ServiceAliveEvent;
import EDU.cmu.softagents.discovery.event.ServiceByebyeEvent;
import EDU.cmu.softagents.discovery.ssdp1_0.SSDP;
import EDU.cmu.softagents.discovery.util.Functions;
import EDU.cmu.softagents.discovery.util.ServiceInfo;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.Location;
import EDU.cmu.softagents.misc.ANS.ANSserversHash;
import EDU.cmu.softagents.util.URL;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * Finds Agent Name Servers by their SSDP announcements of type "retsina:AgentNameServer". A server
 * also announces itself, and reuses that same SSDP instance to search.
 */
public class ANSdiscovery implements DiscoveryListener
{
  private Discovery               ssdpService;           // Listen to the presence and absence of services on the network
  private Discovery               ssdpClient;            // Search on the network for services
  
  private ANSserversHash          ANSserversHashtable;   // Hashtable with the Hashtables of Name Servers
  private Vector                  ANSserversVector;      // Vector with all Name Servers
  
  private static final int        DEBUGLEVEL = 0;        // Sort of a verbose level
  private static final boolean    NOCACHE = false;       // Should I maintain a cache of ANS servers
  
  private boolean                 isAserver;             // True if this is a server; false otherwise
  private boolean                 isAlive = false;       // Is this module still alive
  private boolean                 autoRegister = false;  // Will it automatically register at the ANS found
  private DirectCommunicationWithANS ansClient = null;   // To interact with the ANS
  
  // Constructor used for the ANS server
  public ANSdiscovery()
  {
    // Nothing is started, so isAlive stays false and stopANSdiscovery does nothing.
    isAlive = false;
  }


  // Constructor used for the AGENTS
  public ANSdiscovery(String agentName, Vector targetVector)
  {
    startANSdiscoveryClient( agentName, targetVector );
  }


  // Constructor used for the ANS SERVERS
  public ANSdiscovery(String ANSName, String ANSHost, int ANSPort,
                      ANSserversHash targetHash )
  {
    // Must run before the client start. The client reuses ssdpService only if it already exists
    // and isAlive is set.
    startANSdiscoveryServer( ANSName, ANSHost, ANSPort );
    startANSdiscoveryClient( ANSName, targetHash );
  }


  // Start as a server
  private void startANSdiscoveryServer(String name, String host, int port)
  {
    // -----------------------------------
    // Start discovery as a server
    
    try {
      // Start listening that someone is out there
      ssdpService = new SSDP(addUUID(name), "retsina:AgentNameServer", "<" + host + ":" + port + ">", false, 0);
      // Set only once the announcing SSDP instance has been built.
      isAlive = true;
      
    } catch (UnknownHostException uhe) { // Problem: Could not determine the local host name
      alert( "Server", uhe );
    } catch (SocketException se) {       // Problem: Could not create socket for requested port
      alert( "Server", se );
    } catch (IOException ioe) {          // Problem: Syntax problem with the specified argument
      alert( "Server", ioe );
    }
    return;
  }
  
  
  // Ask to stop the two threads for ANSdiscovery one listening and one
  // searching
  public void stopANSdiscovery()
  {
    // Break one of the threads
    if( isAlive )
    {
      // In server mode, ssdpClient and ssdpService can be the same object, so pleaseStop may reach
      // it twice.
      if( ssdpClient != null )
      {
        ssdpClient.pleaseStop();
      }
      if( ssdpService != null )
      {
        ssdpService.pleaseStop();
      }
    }
  }


  // Start as a client
  // This gets the target object depending on whether it is an ANS server or not
  // if it is ANS server, then it receives a reference to the hashtable of ANS servers
  // if it is not a server, then it receives a reference to a Vector that it will fill
  // with ANS servers
  private void startANSdiscoveryClient(String name, Object target)
  {
    // Any target that is not an ANSserversHash is cast to Vector. Other types throw
    // ClassCastException.
    if( target instanceof ANSserversHash )
    {
      isAserver = true;
      ANSserversHashtable = (ANSserversHash) target;
      ANSserversVector = null;
    }
    else
    {
      isAserver = false;
      // Agents keep a private hash so a byebye, which carries only the name, can be mapped back to
      // host and port.
      ANSserversHashtable = new ANSserversHash();
      ANSserversVector = (Vector) target;

    }
    // Now start the thread that looks for ANS servers
    try
    {
      if( isAlive && ssdpService != null )
      {
        ssdpClient = ssdpService;
      }
      else
      {
        ssdpClient = new SSDP(Functions.createUSN(name), "retsina:AgentNameServer", false, 0);
      }
      if( ssdpClient != null )
      {
        ssdpClient.addDiscoveryListener(this);
        ssdpClient.findServices( "retsina:AgentNameServer");
        // isAlive becomes true only after the search has been sent.
        isAlive = true;
      }
    } catch (UnknownHostException uhe) { // Problem: Could not determine the local host name
      alert( "Client", uhe );
    } catch (SocketException se) {       // Problem: Could not create socket for requested port
      alert( "Client", se );
    } catch (IOException ioe) {          // Problem: Syntax problem with the specified argument
      alert( "Client", ioe );
    }
    
    // Gives the discovery thread a chance to run before the constructor returns.
    Thread.yield();
    return;
  }

  
  private void alert( String type, Exception e )
  {
    System.err.println( "ANSdiscovery could not create a " + type + " " +
                        "Discovery Service; exception: " + e.getMessage() );
  }
  
  
  // Initiate another search for ANS servers
  public void rediscover()
  {
    // Does nothing before a successful start. Send failures are ignored.
    if( isAlive && ssdpClient != null )
    {
      try
      {        
        ssdpClient.findServices( "retsina:AgentNameServer");
      }
      catch( IOException ioe )
      {
      }
    }
  }
  
  
  // --------------------------------------------------------------
  // Refer to DiscoveryListener interface for a description of the
  // abstract methods involved.
  
  public void discoveryUpdate( DiscoveryEvent de )
  {
    Object target = de.target;
    
        
    // Responses to our own search are already of the ANS type. Alive events come from any service,
    // so the type is checked there.
    if( de instanceof SearchResponseEvent )    // Listening for ANS servers event
    {
      String hostName;
      
      ServiceInfo si = ((SearchResponseEvent)de).service_;
      
      hostName =  si.getHost().getHostName();
      // Falls back to the numeric address when no host name is available.
      if( hostName == null )
      {
        hostName = si.getHost().getHostAddress();
      }
      addANSentry(removeUUID(si.getUSN()), hostName, si.getPort());
      // ansClient is set only by enableAutoRegister, which also sets autoRegister.
      if(autoRegister && !isAserver )
      {
        ansClient.autoRegisterAtANS( hostName, si.getPort() );
      }
    }
    else if( de instanceof ServiceAliveEvent ) // Looking for ANS servers event
    {
      String hostName;
      
      ServiceInfo si = ((ServiceAliveEvent)de).service_;
      
      if( si.getType().equals("retsina:AgentNameServer") )
      {
        hostName = si.getHost().getHostName();
        if( hostName == null )
        {
          hostName = si.getHost().getHostAddress();
        }
        addANSentry(removeUUID(si.getUSN()), hostName, si.getPort());
        if(autoRegister && !isAserver)
        {
          ansClient.autoRegisterAtANS( hostName, si.getPort() );
        }
      }
    }
    else if (de instanceof ServiceByebyeEvent) // Looking for ANS servers event
    {
      // Byebye events carry no type. Only names already in the hash cause a removal.
      String USN = ((ServiceByebyeEvent)de).USN_;
      removeANSentry(removeUUID(USN));
    }
  }
  
  
  
  // ToDo: Examine this private method for synchronization problems
  private void addANSentry(String ANSname, String ANShost, int ANSport)
  {
    // First of all add it to the hash
    addToANShash(ANSname, ANShost, ANSport);
    
    // The hash is updated in both modes. Only agents mirror entries into the Vector.
    if (!isAserver) {
      // Next, add it to the Vector
      Location ANSlocation = new Location(ANShost, ANSport);
      // Entries with a null host or an out-of-range port are kept out of the Vector.
      if (ANSlocation.isValid()) {
        int position = vectorContainsAt(ANSserversVector, ANShost, ANSport);
        // Skips duplicates with the same host and port, so repeated alive events add nothing.
        if (position < 0) { //the element is not contained in the Vector
          ANSserversVector.addElement(ANSlocation);
        }
      }
    }
  }


  private void removeANSentry(String ANSname)
  {
    if( existsInANShash(ANSname) ) {
      if (!isAserver) {
        // Host and port must be read from the hash before removeFromANShash drops the entry.
        URL ansFromHash = ANSserversHashtable.get(ANSname);
        String ansHost = ansFromHash.getHostName();
        int ansPort = ansFromHash.getPort();
        // Locks the caller-owned Vector while it is searched and shrunk.
        synchronized (ANSserversVector) {
          int position = vectorContainsAt(ANSserversVector, ansHost, ansPort);
          if (position >= 0) { //there is a registered server with this name
            ANSserversVector.removeElementAt(position);
          }
        }
      }
      removeFromANShash(ANSname);
    }

    // Any byebye that leaves one or no known server triggers a new search.
    if( ANSserversHashtable.size() <= 1 )
    {
      rediscover();
    }
  }
  
  
  private void addToANShash(String ANSname, String ANShost, int ANSport)
  {
    if( ANShost == null )
    {
      return;
    }
    // Stored as "host:port", for example "hostA:5500". A null host is never stored.
    ANSserversHashtable.put(ANSname, ANShost + ":" + ANSport);
  }
  

  private void removeFromANShash(String ANSname)
  {
    ANSserversHashtable.remove(ANSname);
  }


  private boolean existsInANShash(String ANSname)
  {
    return ANSserversHashtable.containsKey(ANSname);
  }
  
  
  // Make sure that the name (USN: Unique service name) has "uuid:" as the first five characters
  private String addUUID(String name)
  {
    // For example, "ANS1" becomes "uuid:ANS1". A name that already has the prefix is unchanged.
    if (name.startsWith("uuid:"))
    {
      return name;
    }
    else
    {
      return "uuid:" + name;
    }
  }
  
  
  // Private method that removes the "uuid:" from the USN (unique service name)
  // to generate the name of the ANS which is what would be sent to the ANSs
  // so that they can unregister eventually
  private String removeUUID(String usn)
  {
    // Strings shorter than 6 characters, including a bare "uuid:", are returned unchanged.
    // "uuid:ANS1" gives "ANS1".
    if (usn.length() < 6)
    {
      return usn;
    }
    else
    {
      if (usn.startsWith("uuid:"))
      {
        return usn.substring(5);
      }
      else
      {
        return usn;
      }
    }
  }
  
  
  // A private method that checks whether a given Vector contains 
  // an object with a given host name and port. If it doesn't
  // then -1 will be returned
  // Otherwise, the position that it was found will be returned
  private int vectorContainsAt(Vector ansVector, String ansHost, int ansPort)
  {
    int place = -1;
    
    if (ansVector == null || ansHost == null)
    {
      return place;
    }
    else
    {
      String hostName;
      
      try          // Resolve ansHost to its canonical name via its address.
      {
        // Lets a host given as an address match an entry stored under its resolved name.
        String addr = InetAddress.getByName( ansHost ).getHostAddress();
        hostName =  InetAddress.getByName( addr ).getHostName();
      }
      catch( UnknownHostException uhe )
      {
        hostName = "";
      }
  
      // Stops at the first match. Every element must be a Location.
      for (int i = 0; i < ansVector.size() && place < 0; i++)
      {
        Location examineLocation = (Location) ansVector.elementAt(i);
        String hostEntry = examineLocation.getHostName();
  
        // A match needs the same port, and the host must equal the entry ignoring case, either as
        // given or resolved.
        if (ansPort == examineLocation.getPort()) {
          if( ansHost.equalsIgnoreCase( hostEntry ) || hostName.equalsIgnoreCase( hostEntry ) )
          {
            place = i;
          }
        }
      }
      
      
      return place;
    }
  }


  /**
   * Must be called before events arrive that should trigger auto-registration.
   */
  public void enableAutoRegister( DirectCommunicationWithANS ansClient )
  {
    this.ansClient = ansClient;
    autoRegister = true;
  }
}
