import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.misc.ANS.ANSClient.Status;

/*************************************************************************
 *File:         ANStest6a.java
 *Description:  This test program repeateadlsy invokes the AgentNameServer
 *              to register and unregister an AgentName
 *
 *              The ANS Server must be running before this test can be run.
 *
 **************************************************************************/

public class ANStest6a
{
    static String agent = "ANStest6a";   // agent name common prefix
    static String agentName = null;        // agent name
    static String agentHost = "host-a.example"; // agent's host executable location
    static int agentPort = 2048; // agent's port
    static String serverName = "ANStestServer"; //AA Server name that agent will register under
  
                                             //     Agent NameServer Communication Parameters 
    static String ANSHost = "host-a.example";
    static int ANSPort = 6677;
                                      // ANS server comminucator
    protected static ANSClientInterface ansComm; 

    public static String DEFAULT_ANS_LIST_FILE = "ANSlistFile";

    static final int SLEEPTIME=250;  //ms time to sleep after each registration and lookup
    static final long REPEATCOUNT = 100;  

    /**
     * Each of the 100 rounds registers one name, looks it up, waits 250 ms, checks exists, lists
     * all agents, unregisters the name and waits 500 ms. One run therefore sleeps at least 100 ×
     * 750 ms = 75 s.
     */
    public static void main(String argv[])
    {
	System.out.println("*** In Client, calling ANSClient Routines ***\n\n");

	try {
	    
	    System.out.println("\n\ncalling using default ANS list file");

	    // This constructor is given no list file, host or port.
	    ansComm = new DirectCommunicationWithANS();
	}
	catch(NoANSfoundException e) {
	    System.out.println("**Caught NoANSfoundException in ANStester"+
			       "**\n"+e);
	}

	// If the constructor threw, ansComm is still null, so the run stops here with exit status 1.
	if (ansComm == null) {
	    System.out.println("ANS instatiation failed\n");
	    System.exit(1);
	}

	// Any command-line argument at all, whatever its text, makes this call with true. With no
	// arguments setProcessOnAll is not called.
	if (argv.length > 0 )
		ansComm.setProcessOnAll(true);

	try {
	         int    attempt    = 0;                       // number of attempts to register 
		 int    reg        = 0;                       // sucessful registrations
		 int    unreg      = 0;                       // sucessful unregistrations
                 String beforeCount = ansComm.count();
                 System.out.println("ANS count before: "+beforeCount);


                 Status return_val = null;
		
		
		for (attempt=0; attempt < REPEATCOUNT ; attempt++) {

		    agentName = agent + attempt;
		   
                    // register the agent 		 
		    System.out.println("register "+agentName);
		    return_val = ansComm.register(agentName, agentHost, agentPort);
		    System.out.println(" Return Value = "+ return_val.get());
		    if  (return_val.get().equalsIgnoreCase("success")) reg++;
		    
		    // lookup the registered agent
		    System.out.println("Lookup of "+agentName+" = ");
		    // The lookup runs straight after register and before the 250 ms pause, so it shows the
		    // state before that wait.
		    System.out.println(ansComm.lookUp(agentName));


		    // pause for the registration to finish
		    try {
		    	System.out.println("sleeping...");
		    	Thread.sleep(SLEEPTIME);
		    } 
		    catch(InterruptedException ie)  {
			System.out.println("caught an Exception\n" + ie+"\n\n");
		    }

		    System.out.println("Checking if "+agentName+" exists: ");
		    // This check comes after the pause, so it can differ from the lookup printed above.
		    System.out.println(ansComm.exists(agentName ));

		    System.out.println("List of registerd Agents = ");
		    System.out.println(ansComm.listAll());

		    // unregister the agent 		 
		    System.out.println("unRegister "+agentName);
		    return_val = ansComm.unRegister(agentName);
		    System.out.println(" Return Value = "+ return_val.get());
		    if (return_val.get().equalsIgnoreCase("success"))
			unreg++;

		    // pause for the unregistration to finish
		    try {
		    	// This pause is a fixed 500 ms, not SLEEPTIME. Changing SLEEPTIME alters only the
		    	// wait after registration.
		    	Thread.sleep(500);
		    } 
		    catch(InterruptedException ie)  {
			System.out.println("caught an Exception\n" + ie+"\n\n");
		    }

		    System.out.println();

		}


                String endCount = ansComm.count();
                System.out.println("ANS count after: "+endCount);
		System.out.println("Attempts = "+ attempt);
		System.out.println("Valid Registrations = "+ reg);
		System.out.println("Valid UnRegisters   = "+ unreg);
	
             

	}
	catch (NoANSfoundException e) {
	    System.out.println("*** caught NoANSfoundException trying to exercise  ANS methods ***\n" + e);
	}
	
	System.out.println("\n\nleaving "+ agent+ "\n");
	System.exit(0);
    }
}
