/*
 * Builds an SSDP participant that advertises the local host on port 4567, then polls standard
 * input once a second until the user types q or input ends, and then stops it.
 */
package EDU.cmu.softagents.discovery.ssdp1_0;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.util.Functions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * class to test the SSDP port
 */
public class SSDPServiceDriver {
    private Discovery ssdp 
	= new SSDP(Functions.createUSN("sally"),
		   "retsina:matchmaker",
		   Functions.createAL(InetAddress.getLocalHost(), 4567),
		   false,
		   2);

    SSDPServiceDriver() throws UnknownHostException, SocketException, 
    IOException {
	getUserInput();
    }

    public static void main(String[] args) 
	throws UnknownHostException, SocketException, IOException{
	new SSDPServiceDriver();
    }

    private void getUserInput(){
	System.out.println("Type q to quit");
	try{
	    for(;;){
		// Checking available() first keeps read() from blocking, so the loop only sleeps when
		// nothing has been typed.
		if (System.in.available() != 0){
		    int c = System.in.read();
		    if (c == -1 || c == 'q')
			break;
		    // Other buffered characters, such as the newline, are consumed at once without
		    // sleeping.
		    continue;
		} 
		try {
		    Thread.sleep(1000);
		} catch (InterruptedException e){}
	    }

	    // An IOException skips this call.
	    ssdp.pleaseStop();
	} catch (IOException e) {
	    System.out.println("got ioexception");
	}
    }

}
