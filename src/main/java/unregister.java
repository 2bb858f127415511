/*
 * Times unregistrations against one ANS server. It removes the names ANStestClient0 up to
 * ANStestClient(repeat-1), the same names register creates for the same count. Each unRegister
 * call is timed, and the run ends by printing the number of "success" replies with the minimum,
 * maximum and average times. Arguments are parsed exactly as in register: repeat count, then ANS
 * host, then ANS port.
 */
import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.misc.ANS.ANSClient.Status;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class unregister
{
  static String agentName = "ANStestClient";
  static String agentHost = "localhost";
  static int    agentPort = 1234;
  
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
      // A non-integer first argument leaves repeat at 100 and is taken as the host instead. For
      // example, "myhost" alone unregisters 100 names on myhost at port 1234.
      try { repeat = (new Integer(argv[i])).intValue(); i++; } 
      catch(NumberFormatException nfe1) { repeat = REPEATCOUNT;} 
      if (i<argv.length) ANSHost = argv[i++];
      if (i<argv.length) {
	try { ANSPort = (new Integer(argv[i])).intValue(); i++; } 
	catch(NumberFormatException nfe2) { ANSPort = 1234; }
      }
    }
    System.out.println ("*** In Client, calling ANSClient Routines ***\n\n");
    try {
      // A failed host-name lookup skips the connection, so ansComm stays null and the program
      // exits with status 1 below.
      agentHost = InetAddress.getLocalHost().getHostName();
      ansComm = new DirectCommunicationWithANS (ANSHost,ANSPort);
      System.out.println("=== Connected to ANS: "+ansComm.getANSlocation().getHostName()+
			 " on port: "+ansComm.getANSlocation().getPort()+" ===");
    }catch(NoANSfoundException e) {
      System.out.println ("**Caught NoANSfoundException**\n"+e);
    }catch (UnknownHostException uhe) {
      System.out.println("Cannot resove machine's host name\n"+uhe);
    }
    if(ansComm == null){ System.out.println("no ANS Server found\n"); System.exit(1);}
    
    try {
      //  Unregister the agent
      int attempt = 0;
      int reg = 0;
      int unreg = 0; 
      Status return_val = null;
      long startTime = 0;
      long endTime = 0;
      long maxTime = 0;
      // Starts high, so the first call under ten seconds becomes the minimum; with no attempts
      // 10000 is reported.
      long minTime = 10000;
      long diffTime = 0;
      long diffTotal = 0;
      long avgTime = 0;
      for(attempt=0;attempt<repeat; attempt++) {
	String aName = agentName+attempt;
	startTime = System.currentTimeMillis();
	return_val = ansComm.unRegister (aName);
	endTime = System.currentTimeMillis();
	diffTime = endTime - startTime;
	if(diffTime < minTime) minTime = diffTime;
	if(diffTime > maxTime) maxTime = diffTime;
	diffTotal = diffTotal + diffTime;
	// Only a case-insensitive "success" from Status.get counts toward unreg.
	if(return_val.get().equalsIgnoreCase("success")) unreg++;
      }
      // Truncating average; the guard avoids dividing by zero when repeat is 0.
      if(repeat > 0) avgTime = diffTotal / repeat;
	System.out.println("Attempts = "+attempt); 
	System.out.println("Valid UnRegisters   = "+unreg);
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
