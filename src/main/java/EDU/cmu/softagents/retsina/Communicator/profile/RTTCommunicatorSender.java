/*
 * Timing side of the Communicator round trip test. It builds a Communicator and opens one
 * connection to RTTCommunicatorReceiver. It then times two identical runs of ITERATIONS round
 * trips, each a fresh ":Hello i" message sent and followed by a wait for the next input. After
 * each run it prints the start, end and elapsed milliseconds to stderr. Last, it stops taking
 * connections, flushes and stops, and unregisters from the ANS. A failure to build the
 * Communicator is printed, and no test runs.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import EDU.cmu.softagents.misc.KQMLParser.ExternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;
import EDU.cmu.softagents.retsina.Communicator.Communicator;
import EDU.cmu.softagents.retsina.Communicator.ConnectionDescriptor;

/**
 * Round trip timing test for RTTCommunicatorReceiver: sends ITERATIONS
 * messages through the Communicator, waits for each reply and reports
 * the timings, then runs the same test a second time.
 */
public class RTTCommunicatorSender
{
  String host;
  Communicator comm;

  String agentName = null;
  String ansHost = "ans-primary.example";
  int agentPort = 0 ;
  Integer integerAnsPort =  new Integer(agentPort);
  public static final int ITERATIONS = 1000;

  RTTCommunicatorSender() {

    agentName = "RTTCommunicatorSender";

    try{
      // A failure here is printed and the test is not run.
      comm = new Communicator(agentName,ansHost,agentPort, new InternalKQMLmessage(), new ExternalKQMLmessage(),null,false); 
    } catch (Exception e) {
      System.err.println("Exception in communicator constructor.");
      System.err.println(e);
      return;
    }

    long start_time = 0 ;
    long end_time   = 0 ;
    long elapsed_time   = 0 ;

    ConnectionDescriptor senderCD = null;
    InternalKQMLmessage lmsg = null;
          
    // One connection is opened before timing and reused by both runs, so opening it is not
    // counted.
    senderCD = comm.openConnection("RTTCommunicatorReceiver");
    // A null descriptor is only reported here; execution goes on into the timed loops.
    if (senderCD == null) {
      System.err.println("ERROR: couldn't get connection to RTTCommunicatorReceiver");
    }

    start_time = System.currentTimeMillis();
    // i runs from 1 to ITERATIONS, so with 1000 the contents go from ":Hello 1" to ":Hello 1000".
    for (int i=1; i<= this.ITERATIONS; i++) {
      String NETwork_encoded_msg =  ":Hello "+i;
      lmsg = UtilMsgMethods.createInternKQMLMsg("FOO",
                                                agentName,
                                                "RTTCommunicatorReceiver",
                                                NETwork_encoded_msg,
                                                "",
                                                "",
                                                "",
                                                "");
      comm.sendMsg(senderCD,lmsg);
      // Waits for the next input message and treats it as the reply; its contents are not read or
      // checked.
      comm.waitOnGetNextInputMsg();
    }
        
    end_time = System.currentTimeMillis();
    // This span covers all 1000 round trips of the run, though the printed label speaks of one
    // message; no average is printed.
    elapsed_time = end_time - start_time;
    System.err.println("DEBUG:RTTCommunicatorSender "+ " ITERATIONS="+this.ITERATIONS);
    System.err.println("DEBUG:RTTCommunicatorSender start time="+start_time+" milliseconds.");
    System.err.println("DEBUG:RTTCommunicatorSender end time="+end_time+" milliseconds.");
    System.err.println("DEBUG:RTTCommunicatorSender elapsed time to send message ="+elapsed_time+" milliseconds.");
    
    System.err.println("DEBUG:RTTCommunicatorSender ------------------------------------------------------------");
    System.err.println("DEBUG:RTTCommunicatorSender Running again.");
    System.err.println("DEBUG:RTTCommunicatorSender ------------------------------------------------------------");

    // The clock is taken again here, so the second run's figures leave out the first run and the
    // printing between the two.
    start_time = System.currentTimeMillis();
    for (int i=1; i<= this.ITERATIONS; i++) {
      String NETwork_encoded_msg =  ":Hello "+i;
      lmsg = UtilMsgMethods.createInternKQMLMsg("FOO",
                                                agentName,
                                                "RTTCommunicatorReceiver",
                                                NETwork_encoded_msg,
                                                "",
                                                "",
                                                "",
                                                "");
      comm.sendMsg(senderCD,lmsg);
      comm.waitOnGetNextInputMsg();
    }
        
    end_time = System.currentTimeMillis();
    elapsed_time = end_time - start_time;
    System.err.println("DEBUG:RTTCommunicatorSender "+ " ITERATIONS="+this.ITERATIONS);
    System.err.println("DEBUG:RTTCommunicatorSender start time="+start_time+" milliseconds.");
    System.err.println("DEBUG:RTTCommunicatorSender end time="+end_time+" milliseconds.");
    System.err.println("DEBUG:RTTCommunicatorSender elapsed time to send message ="+elapsed_time+" milliseconds.");


    // Runs after both runs, once the receiver has had all 2000 messages it expects.
    comm.refuseNewConnections();
    comm.flushMsgsAndStop();
    comm.unRegisterWithANS();
    comm = null;
    System.err.println("DEBUG:RTTCommunicatorSender Exiting.");
  }

  public static void main(String [] args)
  {
    RTTCommunicatorSender rtt = new RTTCommunicatorSender();
    
  }  
}
