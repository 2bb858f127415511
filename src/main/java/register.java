/*
 * Times registrations against one ANS server. It registers repeat agents named agentName plus the
 * loop index, such as ANStestClient0 and ANStestClient1, all at this machine's host name and
 * agentPort. Each register call is timed. At the end it prints how many calls returned "success",
 * along with the minimum, maximum and average times in milliseconds. The optional arguments are
 * positional: repeat count, ANS host, ANS port.
 */
import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.misc.ANS.ANSClient.Status;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class register
{
  static String agentName = "ANStestClient";
  static String agentHost = "localhost";
  static int    agentPort = 1234;
  
  static String serverName = "ANStestServer";
  static String ANSHost = "ans-server.example";
  static int    ANSPort = 1234;
     
  protected static ANSClientInterface ansComm;
  
  public static String DEFAULT_ANS_LIST_FILE = "ANSlistFile";

  final static int SLEEPTIME = 0;
  final static int REPEATCOUNT = 100;
  
  public static void main (String[] argv)
  {
    int repeat = REPEATCOUNT;
    if (argv.length > 0) { 
      int i=0;
      // If the first argument is not an integer, i is not advanced, so that same argument is read
      // as the host. For example, "myhost 5000" keeps repeat at 100, sets the host to myhost and
      // the port to 5000.
      try { repeat = (new Integer(argv[i])).intValue(); i++; } 
      catch(NumberFormatException nfe1) { repeat = REPEATCOUNT;} 
      if (i<argv.length) ANSHost = argv[i++];
      if (i<argv.length) {
	// A non-numeric port falls back to 1234.
	try { ANSPort = (new Integer(argv[i])).intValue(); i++; } 
	catch(NumberFormatException nfe2) { ANSPort = 1234; }
      }
    }
    System.out.println ("*** In Client, calling ANSClient Routines ***\n\n");
    try {
      // If the local host name cannot be resolved, the exception is thrown before the connection
      // is built, so ansComm stays null and the check below exits.
      agentHost = InetAddress.getLocalHost().getHostName();
      ansComm = new DirectCommunicationWithANS (ANSHost,ANSPort);
      System.out.println("=== Connected to ANS: "+ansComm.getANSlocation().getHostName()+
			 " on port: "+ansComm.getANSlocation().getPort()+" ===");
    }catch(NoANSfoundException e) {
      System.out.println ("**Caught NoANSfoundException**\n"+e);
    }catch (UnknownHostException uhe) {
      System.out.println("Cannot resove machine's host name\n"+uhe);
    }
    // Exits with status 1 whenever either connection step above failed.
    if(ansComm == null){ System.out.println("no ANS Server found\n"); System.exit(1);}
    
    try{
      //  Register the agent
      int attempt = 0;
      int reg = 0;
      int unreg = 0; 
      Status return_val = null;
      long startTime = 0;
      long endTime = 0;
      long maxTime = 0;
      // minTime starts at 10000, so any call faster than ten seconds lowers it. If repeat is zero
      // or less, 10000 is printed unchanged.
      long minTime = 10000;
      long diffTime = 0;
      long diffTotal = 0;
      long avgTime = 0;
      for(attempt=0;attempt<repeat; attempt++){
	String aName = agentName+attempt;

	startTime = System.currentTimeMillis();
	return_val = ansComm.register (aName, agentHost, agentPort);
	endTime = System.currentTimeMillis();
	diffTime = endTime - startTime;
	if(diffTime < minTime) minTime = diffTime;
	if(diffTime > maxTime) maxTime = diffTime;
	diffTotal = diffTotal + diffTime;

	// Only a status string equal to "success", ignoring case, counts as a registration; any other
	// status still counts as an attempt.
	if(return_val.get().equalsIgnoreCase("success")) reg++;
	
	Thread.yield();

      }
      // Integer division truncates: 250 ms over 100 attempts gives 2. The guard keeps a zero
      // repeat count from dividing by zero.
      if(repeat > 0) avgTime = diffTotal / repeat;
      System.out.println("Attempts = "+attempt); 
      System.out.println("Valid Registrations = "+reg);
      System.out.println("minimum time = "+minTime+" milliseconds");
      System.out.println("maximum time = "+maxTime+" milliseconds");
      System.out.println("average time = "+avgTime+" milliseconds");
      System.out.println("for a total of "+repeat+" attempts");
    }catch (NoANSfoundException e) {
	System.out.println 
	  ("*** caught NoANSfoundException trying to register and unregister agent with ANS\n"+e);
      }
    System.exit(0);
  }
}
