import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.Location;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/*************************************************************************
 *File:         lookup.java
 *Description:  This test program repeateadlsy invokes the AgentNameServer
 *              to lookup a random AgentName
 *
 *              The ANS Server must be running before this test can be run.
 *
 **************************************************************************/

public class lookup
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

    static final int SLEEPTIME=0;
    static final int REPEATCOUNT = 100;  

    /**
     * Arguments are [repeat[.range]] [ANS host] [ANS port]. For example, "200.50" asks for 200
     * lookups spread over ANStestClient0 to ANStestClient49.
     */
    public static void main(String argv[])
    {
	
	    int repeat = REPEATCOUNT; // number of attempts to lookup 
	    Random r = new Random();  // random number generator for lookup range 
	    int range = REPEATCOUNT;  // range for agent's below agent count to lookup

	    // This is taken before argument parsing and connecting, so App-ms includes connection time
	    // as well as the lookups.
	    long appStart = System.currentTimeMillis(); // app profiling setup


	    if (argv.length > 0) {
		int i = 0;
		try {
		    //first parameter is agent range and numberrepeat count
		    int location = argv[i].indexOf(".");
		    if (location < 0) {
			repeat = new Integer(argv[i]).intValue();
		    }
		    else {
			repeat = new Integer(argv[i].substring(0, location)).intValue();
			range = new Integer(argv[i].substring(location+1)).intValue();
		    }

		    i++;
		}
		catch(NumberFormatException nfe1) {
		    // agent range not specified use default
		    range = REPEATCOUNT;
		    // A non-numeric first argument leaves i at 0, so that argument is also taken as the
		    // ANS host.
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
			ANSPort = 1234;
		    }
	    }

	System.out.println("*** In Client, calling ANSClient Routines ***\n\n");

	// GET ANS COMMUNICATOR
	try {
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

	try {
	    

	    int    attempt    = 0;                       // number of lookup attempts 
	    int    reg        = 0;                       // sucessful lookups
	    int    unreg      = 0;
	    Location return_val = null;
	    long maxTime = 0;
	    // Starting at 10000 means the first lookup that takes under 10 s replaces it.
	    long minTime = 10000;
	    long diffTotal = 0;
	    long avgTime = 0;

	    // repeatedly loop and get random agent lookups
	    for (attempt=0; attempt < repeat ; attempt++) {


		// pick random agent in range
		String aName = agentName + (int)((range-1)* r.nextFloat()+.5);

		// do the lookup

		long startTime = System.currentTimeMillis();
		// The name index is (int)((range-1)*f+0.5) with f in [0,1), which rounds into 0..range-1.
		// With range 100, f=0.5 gives 50. The end indices 0 and 99 come up half as often as the
		// inner ones. Only this call is inside the timed span.
		return_val = ansComm.lookUp(aName);
		long endTime = System.currentTimeMillis();
		// currentTimeMillis has coarse steps, so fast lookups often measure 0 ms. The average is
		// integer division: 250 ms over 100 lookups reports 2.
		long diffTime = endTime - startTime;
		if (diffTime < minTime) 		minTime = diffTime;
		if (diffTime > maxTime) 		maxTime = diffTime;
		diffTotal += diffTime;
		// A lookup counts as a success whenever it returns a non-null Location.
		if ( return_val != null)  reg++;

		Thread.yield();  // let the ANS server lookup

	    }


	    // calc stats
	    if (repeat != 0) avgTime = diffTotal / repeat;
				      

	    long appEnd = System.currentTimeMillis();
	    System.out.println("Attempts: "+ attempt+"   "
			       +"Successes: "+reg+"  "
			       +"Min-ms: "+minTime+"  "
			       +"Max-ms: "+maxTime+"  "
			       +"Avg-ms: "+avgTime+"  "
			       +"App-ms: "+(appEnd - appStart) );

	}
	catch (NoANSfoundException e) {
	    System.out.println("*** caught NoANSfoundException trying to register and unregister agent with ANS\n" + e);
	}
	
	System.exit(0);
    }
}
