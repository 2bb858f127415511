import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.misc.ANS.ANSClient.Status;

/*************************************************************************
 *File:         ANStest5once.java
 *Description:  This test program repeateadlsy invokes the AgentNameServer
 *              to register and unregister an AgentName
 *
 *              The ANS Server must be running before this test can be run.
 *
 **************************************************************************/

public class ANStest5once
{
    static String agent = "ANStest5once";   // agent name common prefix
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

    static final int SLEEPTIME=0;  //ms time to sleep after each unregistration
    static final long REPEATCOUNT = 100;  

    /**
     * Registers ANStest5once0 through ANStest5once99, then unregisters the same names in the same
     * order. The counts printed before and after bracket the whole run.
     */
    public static void main(String argv[])
    {
	System.out.println("*** In Client, calling ANSClient Routines ***\n\n");

	try {
	    
	    System.out.println("\n\ncalling using default ANS list file");
	    ansComm = new DirectCommunicationWithANS(DEFAULT_ANS_LIST_FILE);
	    System.out.println("=== Connected to ANS: "+ 
			       ansComm.getANSlocation().getHostName()+ " on port: "+
			       ansComm.getANSlocation().getPort()+" ===");
	    // This run passes false. ANStest5all follows the same steps with true.
	    ansComm.setProcessOnAll(false);
	}
	catch(NoANSfoundException e) {
	    System.out.println("**Caught NoANSfoundException in ANStester"+
			       "**\n"+e);
	}

	// A NoANSfoundException from the constructor leaves ansComm null, so the run stops here with
	// exit status 1 and nothing is registered.
	if (ansComm == null) {
	    System.out.println("no ANS Server found\n");
	    System.exit(1);
	}

	try {
	         int    attempt    = 0;                       // number of attempts to register 
		 int    reg        = 0;                       // sucessful registrations
		 int    unreg      = 0;                       // sucessful unregistrations
                 String beforeCount = ansComm.count();
                 System.out.println("ANS count before: "+beforeCount);


                 Status return_val = null;
		
		
		// The int counter is widened to long to compare with REPEATCOUNT. After each loop it holds
		// 100, which the Attempts line prints.
		for (attempt=0; attempt < REPEATCOUNT ; attempt++) {

		    agentName = agent + attempt;
		   
                    // register the agent 		 
		    System.out.print(agentName);
		    return_val = ansComm.register(agentName, agentHost, agentPort);
		    System.out.println(" Return Value = "+ return_val.get());
		    // Case is ignored, so "SUCCESS" counts as well as "success". Any other status text is
		    // not counted.
		    if (return_val.get().equalsIgnoreCase("success"))
			reg++;
		    Thread.yield();  // let the ANS server do the registration

		    
		}

		for (attempt=0; attempt < REPEATCOUNT ; attempt++) {

		    agentName = agent + attempt;

		    // unregister the agent 		 
		    System.out.print("unRegister "+agentName);
		    return_val = ansComm.unRegister(agentName);
		    System.out.println(" Return Value = "+ return_val.get());
		    if (return_val.get().equalsIgnoreCase("success"))
			unreg++;

		    // pause for the unregistration to finish
		    try {
		    	// With SLEEPTIME at 0 this waits 0 ms. A larger value spaces out the
		    	// unregistrations.
		    	Thread.sleep(SLEEPTIME);
		    } 
		    catch(InterruptedException ie)  {
			System.out.println("caught an Exception\n" + ie+"\n\n");
		    }

		}

                String endCount = ansComm.count();
                System.out.println("ANS count after: "+endCount);
		System.out.println("Attempts = "+ attempt);
		System.out.println("Valid Registrations = "+ reg);
		System.out.println("Valid UnRegisters   = "+ unreg);
	
             

	}
	catch (NoANSfoundException e) {
	    System.out.println("*** caught NoANSfoundException trying to register and unregister agent with ANS\n" + e);
	}
	
	System.out.println("\n\nleaving "+ agent+ "\n");
	System.exit(0);
    }
}
