/*
 * Holds a host name, a port and an optional protocol that say where a server or agent can be
 * reached. The three-argument constructor stores the host under its reverse-resolved name and
 * keeps the given name when resolution fails; getHostName repeats that lookup on each call.
 * isValid and isValidAgentAddress test different sets of fields, and toString joins host, port and
 * protocol into one string.
 */
package EDU.cmu.softagents.misc.ANS.ANSClient;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Location
{ 
  private String   hostName;
  private int      port;
  private String   protocol;
  
  public Location( String hostName, int port, String protocol )
  {
    try                                                // Resolve hostName to its canonical name via its address.
    {
      // Without this check InetAddress.getByName(null) would resolve to the loopback address, so a
      // null host would turn into a local name instead of staying null.
      if( hostName == null ) throw new UnknownHostException( "no host name" );
      String addr = InetAddress.getByName( hostName ).getHostAddress();
      // Forward lookup, then reverse lookup: an address with no reverse entry comes back as its
      // textual IP.
      this.hostName =  InetAddress.getByName( addr ).getHostName();
    }
    catch( UnknownHostException uhe )
    {
      this.hostName = hostName;
    }
    
    this.port = port;
    this.protocol = protocol;
  }
  
  public Location( String hostName, int port )
  {
    this( hostName, port, null );
  }
  
  public Location( )
  {
    this( null, 0, null );
  }
  
  public boolean isValid()
  {
    if( hostName != null && port > 0 && port <= 65535 )   // 65535 is the max value for an unsigned 16 bits integer
    {
      return true;
    }
    return false;
  }
  
  public boolean isValidAgentAddress()
  {
    // Unlike isValid, this needs a protocol and puts no upper bound on the port.
    if( hostName != null && protocol != null && port > 0 )
    {
      return true;
    }
    return false;
  }

  public String getHostName()
  {
    try
    {
      if( hostName == null ) throw new UnknownHostException( "no host name" );
      String addr = InetAddress.getByName( hostName ).getHostAddress();
      return  InetAddress.getByName( addr ).getHostName();
    }
    catch( UnknownHostException uhe )
    {
      return hostName;
    }
  }
  
  public int getPort()
  {
    return port;
  }
   
  public String getProtocol()
  {
    return protocol;
  }
  
  public String toString()
  {
    String value = hostName;
    if( value == null )
    {
      return value;
    }
    else
    {
      if( port > 0 && port <= 65535 )
      {
        value = value + ":" + port;
      }
      if( protocol != null ) // Agent address
      {
        value = protocol + "://" + value;
      }
    }
    return value;
  }
}
