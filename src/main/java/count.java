import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/*************************************************************************
 *File:         count.java
 *Description:  This test program repeatedly asks the AgentNameServer
 *              for its count and prints it
 *
 *              The ANS Server must be running before this test can be run.
 *
 **************************************************************************/

public class count
{
    static String agentName = "ANStestClient";   // agent name 
    static String agentHost = "localhost";       // agent's host executable location
    static int agentPort = 1234; // agent's port
    static String serverName = "ANStestServer";  // AA Server name that agent will register under
  
                                                 // Agent NameServer Communication Parameters 
    static String ANSHost = "host-b.example";
    static int ANSPort = 1234;

                                      // ANS server comminucator
    protected static ANSClientInterface ansComm; 

    public static String DEFAULT_ANS_LIST_FILE = "ANSlistFile";

    static final int SLEEPTIME=5;  //Seconds time to sleep between counts
    static final int REPEATCOUNT = 5000;  

    /**
     * Arguments are [repeat[.seconds]] [ANS host] [ANS port]. For example, "20.3" asks for 20
     * counts taken 3 seconds apart.
     */
    public static void main(String argv[])
    {
	
	    int repeat = REPEATCOUNT; // number of counts to get 
	    Random r = new Random();
	    int sleeptime = SLEEPTIME; // time to sleep between counts

	    if (argv.length > 0) {
		int i = 0;
		try {
		    //first parameter is repeat count, optionally followed by .sleeptime
		    int location = argv[i].indexOf(".");
		    if (location < 0) {
			repeat = new Integer(argv[i]).intValue();
		    }
		    else {
			repeat = new Integer(argv[i].substring(0, location)).intValue();
			sleeptime = new Integer(argv[i].substring(location+1)).intValue();
		    }

		    i++;
		}
		catch(NumberFormatException nfe1) {
		    // not a valid number, use defaults
		    sleeptime = SLEEPTIME;
		    // If the first argument is not a number, i stays 0, so that same argument is then
		    // taken as the ANS host. repeat and sleeptime both fall back to their defaults.
		    repeat = REPEATCOUNT;
		}


		//second parameter is ANS Host
		if (i < argv.length)
		    ANSHost = argv[i++];

		//third is ANS Port
		if (i < argv.length) 
		    try { 
			ANSPort = (new Integer(argv[i])).intValue();
			i++;
		    }
		catch(NumberFormatException nfe2) 
		    { // port not specified use default
			// A non-numeric port leaves i unchanged and falls back to 1234.
			ANSPort = 1234;
		    }
	    }

	System.out.println("*** In Client, calling ANSClient Routines ***\n\n");

	// GET ANS COMMUNICATOR
	try {
	    // An UnknownHostException here skips the constructor, so ansComm stays null and the run
	    // exits with status 1 below.
	    agentHost = InetAddress.getLocalHost().getHostName();
	    ansComm = new DirectCommunicationWithANS(ANSHost, ANSPort);
	    System.out.println("=== Connected to ANS: "+ 
			       ansComm.getANSlocation().getHostName()+ " on port: "+
			       ansComm.getANSlocation().getPort()+" ===");
	}
	catch(NoANSfoundException e) {
	    System.out.println("**Caught NoANSfoundException**\n"+e);
	}
	catch (UnknownHostException uhe)
	    {
		System.out.println("Cannot resove machine's host name\n"+uhe);
	    }


	if (ansComm == null) {
	    System.out.println("no ANS Server found\n");
	    System.exit(1);
	}

	// An interrupt during any sleep ends the loop silently, and the run still exits with status 0.
	try {
	    int attempt = 0;
	    String return_val = "";

	    // get the first count via standard command
	    return_val = ansComm.count();
 

	    // repeatedly loop and get counts using thread.sleep
	    for (attempt=0; attempt < repeat ; attempt++) {

		// sleep
		Thread.sleep(sleeptime*1000);

		// Each count follows a sleep of sleeptime*1000 ms, so the default of 5 gives 5000 ms
		// between printed counts.
		return_val = ansComm.count();
		System.out.println(return_val);

	    }
	    
	}
	catch (NoANSfoundException e) {
	    System.out.println("*** caught NoANSfoundException trying to register and unregister agent with ANS\n" + e);
	}
	catch(InterruptedException ie)  { }

	System.exit(0);
    }
}
