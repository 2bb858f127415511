/*
 * Echo side of the Communicator round trip test. It builds a Communicator, then takes each
 * incoming message and sends the same object back to RTTCommunicatorSender over one connection.
 * That connection is opened on first use. After 2000 echoes it stops taking connections, flushes
 * and stops, and unregisters from the ANS. If the Communicator cannot be built, the error is
 * printed and the echo loop never runs.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import EDU.cmu.softagents.misc.KQMLParser.ExternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;
import EDU.cmu.softagents.retsina.Communicator.Communicator;
import EDU.cmu.softagents.retsina.Communicator.ConnectionDescriptor;

/**
 * Round trip timing test: echoes every message received back to
 * RTTCommunicatorSender through the Communicator.
 */
public class RTTCommunicatorReceiver
{
  String host;
  Communicator comm;

  String agentName = null;
  String ansHost = "ans-primary.example";
  int agentPort = 0 ;
  Integer integerAnsPort =  new Integer(agentPort);

  RTTCommunicatorReceiver() {

    agentName = "RTTCommunicatorReceiver";

    try {
      // A failure here is printed and the test then ends without running the echo loop.
      comm = new Communicator(agentName,ansHost,agentPort, new InternalKQMLmessage(), new ExternalKQMLmessage(),null,false); 
    } catch (Exception e) {
      System.err.println("Exception in communicator constructor.");
      System.err.println(e);
      return;
    }

    long start_time = 0 ;
    long end_time   = 0 ;
    long elapsed_time   = 0 ;
    long total_elapsed_time = 0 ;
    long average_elapsed_time = 0 ; 
    
    long total_bytes_sent = 0;

    ConnectionDescriptor receiverCD = null;
    InternalKQMLmessage lmsg = null;
    String reply = "Reply";
          
    lmsg = UtilMsgMethods.createInternKQMLMsg("FOO",
                                              agentName,
                                              "RTTCommunicatorSender",
                                              reply,
                                              "",
                                              "",
                                              "",
                                              "");
    // 2000 passes match the sender's two runs of 1000 round trips each.
    for (int i=1; i<= 2000; i++) {
      // Blocks until a message arrives. Its wrapper is unpacked and the message is cast to
      // InternalKQMLmessage.
      lmsg = (InternalKQMLmessage) comm.waitOnGetNextInputMsg().getMsg();
      // The connection is opened only after the first message arrives, so the sender is already up
      // when it is opened. Later passes reuse the same descriptor.
      if(receiverCD == null) {
        receiverCD = comm.openConnection("RTTCommunicatorSender");
      }
      comm.sendMsg(receiverCD,lmsg);
    }

    // This shutdown runs once, after the last echo.
    comm.refuseNewConnections();
    comm.flushMsgsAndStop();
    comm.unRegisterWithANS();
    comm = null;
    System.err.println("DEBUG:RTTCommunicatorReceiver Exiting.");
  }

  public static void main(String [] args)
  {
    RTTCommunicatorReceiver rtt = new RTTCommunicatorReceiver();
    
  }  
}
