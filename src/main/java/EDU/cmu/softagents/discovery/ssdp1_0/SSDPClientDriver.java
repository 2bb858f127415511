package EDU.cmu.softagents.discovery.ssdp1_0;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.DiscoveryListener;
import EDU.cmu.softagents.discovery.event.DiscoveryEvent;
import EDU.cmu.softagents.discovery.event.SearchResponseEvent;
import EDU.cmu.softagents.discovery.event.ServiceAliveEvent;
import EDU.cmu.softagents.discovery.event.ServiceByebyeEvent;
import EDU.cmu.softagents.discovery.util.Functions;
import EDU.cmu.softagents.discovery.util.ServiceInfo;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * A simple client driver to demonstrate the SSDP
 * implementation of the Discovery protocol.  The client searches for
 * services of any type.  Once the first service is discovered,
 * the client stops waiting for further services.
 */
public class SSDPClientDriver implements DiscoveryListener, Runnable {
    private boolean foundService_ = false;
    private Thread me_ = new Thread(this);   // myself

    /**
     * Start an SSDP instance and search for services.  Once a search
     * response is received, the client stops waiting.
     */
    public SSDPClientDriver() throws UnknownHostException, SocketException, IOException {
        // The thread starts before SSDP exists, so polling is under way before any event can
        // arrive. It inherits non-daemon status from the caller, so the JVM stays alive after main
        // returns until a service is found.
        me_.start();

        Discovery ssdp = new SSDP(Functions.createUSN("harry"),
				  "retsina:clientAgent",
				  true,
				  2);
	ssdp.addDiscoveryListener(this);
	// Passing null leaves the search open to any service type, as the class comment describes.
	ssdp.findServices(null);
    }

    /**
     * a test client: just waits for the discoveryUpdate method to be
     * called
     */
    public void run() {
	// Only the thread created here loops; any other thread calling run() returns at once.
	while (Thread.currentThread() == me_ && !foundService()){
	    try {
		Thread.sleep(1000);
	    }catch(InterruptedException ie){       // in case interrupted while sleeping
		// Interrupts are ignored; the loop rechecks the flag and keeps polling.
		;
	    }
	}
	// give up complete responsibility for talking to service now
	return;
    }
	
    public void discoveryUpdate(DiscoveryEvent de){
	Object target = de.target;
                
	ServiceInfo si;
        
	if (de instanceof SearchResponseEvent){
	    System.out.println("Driver: got SearchResponseEvent from "
			       + target);

	    si = ((SearchResponseEvent)de).service_;
                    
	    foundService(si);
	}else if (de instanceof ServiceAliveEvent){
	    System.out.println("Driver: got ServiceAliveEvent from "
			       + target);
	    si = ((ServiceAliveEvent)de).service_;
                    
	    foundService(si);
	}else if (de instanceof ServiceByebyeEvent){
	    System.out.println("Driver: got ServiceByebyeEvent from "
			       + target);
	    System.out.println(((ServiceByebyeEvent)de).USN_ + " left");
        }
    }
        

    private void foundService(ServiceInfo si){
	// The flag is set before printing. Later finds print again while the flag stays true.
	setFoundService();      // ok, shouldn't care about multiple found services
	    
	System.out.println();
	System.out.println("Driver: found service:");
	System.out.println("    USN: " + si.getUSN());
	System.out.println("   type: " + si.getType());
	System.out.println("   host: " + si.getHost());
	System.out.println("   port: " + si.getPort());
    }

    /**
     * Synchronized so the listener's write is seen by the polling thread.
     */
    private synchronized void setFoundService(){
	foundService_ = true;
    }
	
    private synchronized boolean foundService(){
	return foundService_;
    }



    public static void main(String[] args) 
        throws UnknownHostException, IOException, SocketException {

        new SSDPClientDriver();
    }
}
