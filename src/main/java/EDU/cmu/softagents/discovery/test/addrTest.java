/*
 * Prints how java.net.InetAddress resolves and reports a fixed series of host names and address
 * literals. Two single lookups come first. Then each of eight names goes through getAllByName, and
 * every returned address is printed through toString, getHostAddress, getHostName and
 * isMulticastAddress. The names are the loopback name, the loopback literal, the local host name,
 * the local address as text, the name reverse-resolved from that address, one multicast literal,
 * the wildcard literal and the broadcast literal. One try block covers every step, so the first
 * UnknownHostException ends the run and the remaining names are skipped.
 */
package EDU.cmu.softagents.discovery.test;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class addrTest
{
  /**
   * Takes no arguments; every name queried is fixed in the code or derived from the local host.
   */
  public static void main(String[] argv) {
    try {
    	String name;
    	InetAddress[] addresses;
      System.out.println("InetAddress.getLocalHost().getHostName() = "+
                         InetAddress.getLocalHost().getHostName());
      // A numeric literal is parsed without a lookup, so the name printed here comes from the
      // reverse lookup that getHostName performs on demand.
      System.out.println("InetAddress.getByName(\"127.0.0.1\").getHostName() = "+
                         InetAddress.getByName("127.0.0.1").getHostName());
      System.out.println("InetAddress.getAllByName(\"localhost\")\n");
      // The loopback name can map to more than one address (for example an IPv4 and an IPv6
      // entry), which is why getAllByName and a loop are used rather than getByName.
      addresses = InetAddress.getAllByName("localhost");
      // The same four-line report is repeated for every name that follows, so output blocks can be
      // compared line by line.
      for(int i=0; i<addresses.length; i++) {
        System.out.println("toString           = "+
                           addresses[i].toString());
        System.out.println("getHostAddress     = "+
                           addresses[i].getHostAddress());
        System.out.println("getHostName        = "+
                           addresses[i].getHostName());
        System.out.println("isMulticastAddress = "+
                           addresses[i].isMulticastAddress());
        System.out.println();
      }
    	// For a literal, getAllByName returns a single entry built from the text itself; only
    	// getHostName below touches the resolver.
    	name = "127.0.0.1";
      System.out.println("InetAddress.getAllByName( "+name+" )\n");
      addresses = InetAddress.getAllByName(name);
      for(int i=0; i<addresses.length; i++) {
        System.out.println("toString           = "+
                           addresses[i].toString());
        System.out.println("getHostAddress     = "+
                           addresses[i].getHostAddress());
        System.out.println("getHostName        = "+
                           addresses[i].getHostName());
        System.out.println("isMulticastAddress = "+
                           addresses[i].isMulticastAddress());
        System.out.println();
      }
    	// Forward lookup of the machine's own name, which can return addresses other than the one
    	// getLocalHost reports.
    	name = InetAddress.getLocalHost().getHostName();
      System.out.println("InetAddress.getAllByName( "+name+" )\n");
      addresses = InetAddress.getAllByName(name);
      for(int i=0; i<addresses.length; i++) {
        System.out.println("toString           = "+
                           addresses[i].toString());
        System.out.println("getHostAddress     = "+
                           addresses[i].getHostAddress());
        System.out.println("getHostName        = "+
                           addresses[i].getHostName());
        System.out.println("isMulticastAddress = "+
                           addresses[i].isMulticastAddress());
        System.out.println();
      }
    	// Feeds the local address back in as text, so this block shows what the literal form of
    	// the same address reports.
    	name = InetAddress.getLocalHost().getHostAddress();
      System.out.println("InetAddress.getAllByName( "+name+" )\n");
      addresses = InetAddress.getAllByName(name);
      for(int i=0; i<addresses.length; i++) {
        System.out.println("toString           = "+
                           addresses[i].toString());
        System.out.println("getHostAddress     = "+
                           addresses[i].getHostAddress());
        System.out.println("getHostName        = "+
                           addresses[i].getHostName());
        System.out.println("isMulticastAddress = "+
                           addresses[i].isMulticastAddress());
        System.out.println();
      }
      // Round trip: the local address is reverse-resolved to a name and that name is resolved
      // forward again, showing whether both directions agree.
      name = InetAddress.getByName(InetAddress.getLocalHost().getHostAddress()).getHostName();
      System.out.println("InetAddress.getAllByName( "+name+" )\n");
      addresses = InetAddress.getAllByName(name);
      for(int i=0; i<addresses.length; i++) {
        System.out.println("toString           = "+
                           addresses[i].toString());
        System.out.println("getHostAddress     = "+
                           addresses[i].getHostAddress());
        System.out.println("getHostName        = "+
                           addresses[i].getHostName());
        System.out.println("isMulticastAddress = "+
                           addresses[i].isMulticastAddress());
        System.out.println();
      }
    	name = "239.255.255.250";
      System.out.println("InetAddress.getAllByName( "+name+" )\n");
      addresses = InetAddress.getAllByName(name);
      for(int i=0; i<addresses.length; i++) {
        System.out.println("toString           = "+
                           addresses[i].toString());
        System.out.println("getHostAddress     = "+
                           addresses[i].getHostAddress());
        System.out.println("getHostName        = "+
                           addresses[i].getHostName());
        System.out.println("isMulticastAddress = "+
                           addresses[i].isMulticastAddress());
        System.out.println();
      }
    	// The all-zeros wildcard literal, checking how it is reported when no host stands behind
    	// it.
    	name = "0.0.0.0";
      System.out.println("InetAddress.getAllByName( "+name+" )\n");
      addresses = InetAddress.getAllByName(name);
      for(int i=0; i<addresses.length; i++) {
        System.out.println("toString           = "+
                           addresses[i].toString());
        System.out.println("getHostAddress     = "+
                           addresses[i].getHostAddress());
        System.out.println("getHostName        = "+
                           addresses[i].getHostName());
        System.out.println("isMulticastAddress = "+
                           addresses[i].isMulticastAddress());
        System.out.println();
      }
    	// The limited broadcast literal; it is outside the multicast range, so isMulticastAddress
    	// prints false.
    	name = "255.255.255.255";
      System.out.println("InetAddress.getAllByName( "+name+" )\n");
      addresses = InetAddress.getAllByName(name);
      for(int i=0; i<addresses.length; i++) {
        System.out.println("toString           = "+
                           addresses[i].toString());
        System.out.println("getHostAddress     = "+
                           addresses[i].getHostAddress());
        System.out.println("getHostName        = "+
                           addresses[i].getHostName());
        System.out.println("isMulticastAddress = "+
                           addresses[i].isMulticastAddress());
        System.out.println();
      }
    } catch (UnknownHostException uhe) {
      // Only the exception's text is printed; nothing queried after the failing name is reported.
      System.out.println(uhe);
    }
  }
}
