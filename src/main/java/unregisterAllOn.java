/*
 * Removes every agent from one named ANS server. The command line must give a host and a positive
 * port. The program connects directly to that server with ProcessOnAll off, takes one listAll
 * snapshot, and calls unRegister for each name in it. Bad arguments or a failed connection end the
 * run with status 1.
 */
import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;

import java.util.Vector;

public class unregisterAllOn 
{
  static String agentName = "ANStestClient";
  static String agentHost = "localhost";
  static int    agentPort = 1234;
  
  static String serverName = "ANStestServer";
  static String ANSHost = "ans-server.example";
  static int    ANSPort = 1234;
     
  protected static ANSClientInterface ansComm;
  
  public static String DEFAULT_ANS_LIST_FILE = "ANSlistFile";
  
  public static void main(String argv[])
  {
    
    System.out.println ("*** In Client, calling ANSClient Routines ***\n\n");
    try {
      // Fewer than two arguments, an empty host, a non-numeric port (NumberFormatException is
      // caught here too) or a port below 1 all print the usage line. For example, "host 0" is
      // rejected.
      if(argv.length < 2) throw (new Exception(""));
      if(argv[0] == null || argv[0].equals("")) throw (new Exception(""));
      ANSHost = argv[0];
      ANSPort = Integer.parseInt(argv[1]);
      if(ANSPort < 1) throw (new Exception(""));
    } catch (Exception e) {
      System.out.println("Correct Syntax: unregisterAllOn  <ANShostname> <ANSport>"); 
      System.exit(1);
    }
    try
      {
	ansComm = new DirectCommunicationWithANS (ANSHost,ANSPort);
	if(ansComm == null){ System.out.println("no ANS Server found\n"); System.exit(1);}
	if (!ansComm.isAvailable()) System.out.println("No ANS Discovered Yet");
	System.out.println("=== Connected to ANS: "+ansComm.getANSname()+" on: "+
			   ansComm.getANSlocation().getHostName()+" at port: "+
			   ansComm.getANSlocation().getPort()+" ===");
	System.out.println("Setting ProcessOnAll feature off");
	// Unlike the list-file tools, which set ProcessOnAll true, this one sets it false.
	ansComm.setProcessOnAll(false);	// turn ProcessOnAll feature OFF
      }
    catch(NoANSfoundException e)
      {
	System.out.println ("** Caught NoANSfoundException **\n"+e+"\n");
	System.out.println ("** Verify the ANS host name and port that you  **");
	System.out.println ("** entered on the unregisterAllOn command line **");
	// Exits at once, so nothing below runs without a connection.
	System.exit(1);
      }

    
    System.out.println ("UnRegistering All known Agents on ANS:"+ANSHost);
    try
      {
	// The name list is read once, before any removal, so names registered during the loop are not
	// touched.
	Vector agents = ansComm.listAll();
	for(int i=0;i<agents.size();i++) {
	  String agent = (String)agents.elementAt(i);
	  // The message is printed before the call, and the returned status is ignored, so each line
	  // records an attempt, not a confirmed removal.
	  System.out.println("Unregistered "+agent);
	  ansComm.unRegister(agent);
	}

      }
    catch (NoANSfoundException e)
      {
	System.out.println 
	  ("*** caught NoANSfoundException trying to register and unregister agent with ANS\n"+e);
      }
    System.exit(0);
  }
}
