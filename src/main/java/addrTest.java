/*
 * Prints how java.net.InetAddress resolves the local host name, "localhost", a named remote host
 * and several literal IPv4 addresses. For each name it calls getAllByName and, for every returned
 * address, prints its toString form, its textual address, its host name and whether it is
 * multicast. All lookups share one try block, so the first UnknownHostException skips every lookup
 * after it.
 */
import java.net.InetAddress;
import java.net.UnknownHostException;

/*************************************************************************
 *File:         addrTest.java
 *Description:  This test program prints how InetAddress resolves
 *              several host names and addresses
 *
 **************************************************************************/

public class addrTest
{
    public static void main(String argv[])
    {
        try {
	    // getHostName on the local host returns the name the address was created with, so no
	    // reverse lookup is needed here.
	    System.out.println("InetAddress.getLocalHost().getHostName() = "+ InetAddress.getLocalHost().getHostName());
	
	    // A literal address is parsed without a lookup, but getHostName then tries a reverse
	    // lookup and falls back to the textual address if that fails.
	    System.out.println("InetAddress.getByName(\"127.0.0.1\").getHostName() = " +
			 InetAddress.getByName("127.0.0.1").getHostName()  );
			  


	    InetAddress[] addresses;

	    System.out.println("InetAddress.getAllByName(\"localhost\")\n");
	    // getAllByName can return more than one address for a name, for example an IPv4 and an
	    // IPv6 loopback, so each one gets its own printed block.
	    addresses = InetAddress.getAllByName("localhost");
	    for (int i = 0; i < addresses.length; i++) {
		System.out.println("toString           = " + addresses[i].toString());
		System.out.println("getHostAddress     = "+ addresses[i].getHostAddress());
		System.out.println("getHostName        = "+ addresses[i].getHostName());
		System.out.println("isMulticastAddress = "+  addresses[i].isMulticastAddress());
		System.out.println();
	    }

	    // The local name is resolved forward again to show which addresses it maps to, which may
	    // differ from the loopback set printed above.
	    String name = InetAddress.getLocalHost().getHostName();
	    System.out.println("InetAddress.getAllByName( "+name+" )\n");
	    addresses = InetAddress.getAllByName(name);
	    for (int i = 0; i < addresses.length; i++) {
		System.out.println("toString           = " + addresses[i].toString());
		System.out.println("getHostAddress     = "+ addresses[i].getHostAddress());
		System.out.println("getHostName        = "+ addresses[i].getHostName());
		System.out.println("isMulticastAddress = "+  addresses[i].isMulticastAddress());
		System.out.println();
	    }

	    name = "host-b.example";
	    System.out.println("InetAddress.getAllByName( "+name+" )\n");
	    // If this name cannot be resolved, UnknownHostException is thrown here and none of the
	    // literal addresses below are printed.
	    addresses = InetAddress.getAllByName(name);
	    for (int i = 0; i < addresses.length; i++) {
		System.out.println("toString           = " + addresses[i].toString());
		System.out.println("getHostAddress     = "+ addresses[i].getHostAddress());
		System.out.println("getHostName        = "+ addresses[i].getHostName());
		System.out.println("isMulticastAddress = "+  addresses[i].isMulticastAddress());
		System.out.println();
	    }


	    name = "127.0.0.1";
	    System.out.println("InetAddress.getAllByName( "+name+" )\n");
	    // For a literal IP string, getAllByName returns a one-element array built from the parsed
	    // bytes.
	    addresses = InetAddress.getAllByName(name);
	    for (int i = 0; i < addresses.length; i++) {
		System.out.println("toString           = " + addresses[i].toString());
		System.out.println("getHostAddress     = "+ addresses[i].getHostAddress());
		System.out.println("getHostName        = "+ addresses[i].getHostName());
		System.out.println("isMulticastAddress = "+  addresses[i].isMulticastAddress());
		System.out.println();
	    }


	    name = "230.0.0.1";
	    System.out.println("InetAddress.getAllByName( "+name+" )\n");
	    addresses = InetAddress.getAllByName(name);
	    for (int i = 0; i < addresses.length; i++) {
		System.out.println("toString           = " + addresses[i].toString());
		System.out.println("getHostAddress     = "+ addresses[i].getHostAddress());
		System.out.println("getHostName        = "+ addresses[i].getHostName());
		System.out.println("isMulticastAddress = "+  addresses[i].isMulticastAddress());
		System.out.println();
	    }


	    name = "0.0.0.0";
	    System.out.println("InetAddress.getAllByName( "+name+" )\n");
	    addresses = InetAddress.getAllByName(name);
	    for (int i = 0; i < addresses.length; i++) {
		System.out.println("toString           = " + addresses[i].toString());
		System.out.println("getHostAddress     = "+ addresses[i].getHostAddress());
		System.out.println("getHostName        = "+ addresses[i].getHostName());
		System.out.println("isMulticastAddress = "+  addresses[i].isMulticastAddress());
		System.out.println();
	    }


	    name = "255.255.255.255";
	    System.out.println("InetAddress.getAllByName( "+name+" )\n");
	    addresses = InetAddress.getAllByName(name);
	    for (int i = 0; i < addresses.length; i++) {
		System.out.println("toString           = " + addresses[i].toString());
		System.out.println("getHostAddress     = "+ addresses[i].getHostAddress());
		System.out.println("getHostName        = "+ addresses[i].getHostName());
		System.out.println("isMulticastAddress = "+  addresses[i].isMulticastAddress());
		System.out.println();
	    }     
	}
	catch(UnknownHostException uhe) {
	    // Only the exception's text is printed, and main then returns normally.
	    System.out.println(uhe);
	}
    }
}
