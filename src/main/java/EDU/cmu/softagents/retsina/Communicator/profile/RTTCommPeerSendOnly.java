/*
 * Measures one-way send cost through CommPeer. After registering, it sends 999 numbered text
 * messages to RTTCommPeerReceiver and times only each Send_Msg_To call. For each send it prints
 * start, end and elapsed milliseconds to stderr, then pauses one second. No reply is awaited, so
 * the figures hold no response time.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import EDU.cmu.softagents.retsina.Communicator.CommPeer;

/**
 * Timing test: sends messages to RTTCommPeerReceiver through CommPeer,
 * one per second, and reports how long each send takes.
 */
public class RTTCommPeerSendOnly
{
  String host;
  CommPeer comm;

  String agentName = null;
  String ansHost = "ans-secondary.example";
  int ansPort = 13069;
  Integer integerAnsPort =  new Integer(ansPort);

  RTTCommPeerSendOnly() {
    try {
      agentName = "RTTCommPeerSendOnly";
      
      host = CommPeer.detectHost();
      comm = new CommPeer(agentName,ansHost,integerAnsPort);
      comm.DEBUG = false; 
      comm.setDebugFlags();
      
      long start_time = 0 ;
      long end_time   = 0 ;
      long elapsed_time   = 0 ;

      String receiver;
      String contents;

      // i runs from 1 to 999, so 999 messages go out, numbered into their contents.
      for (int i=1; i<1000; i++) {
        receiver = "RTTCommPeerReceiver";
        start_time = System.currentTimeMillis();
        contents = "Hello " + i;
        comm.Send_Msg_To(receiver,contents);
        end_time = System.currentTimeMillis();
        // Both stamps come from currentTimeMillis, so a send that finishes within the same
        // millisecond reports 0.
        elapsed_time = end_time - start_time;
        System.err.println("DEBUG:RTTCommPeerSendOnly start time="+start_time+" milliseconds.");
        System.err.println("DEBUG:RTTCommPeerSendOnly end time="+end_time+" milliseconds.");
        System.err.println("DEBUG:RTTCommPeerSendOnly elapsed time to send message ="+elapsed_time+" milliseconds.");
        
        // A failed or interrupted sleep is only printed, and the loop goes on to the next send.
        try {Thread.sleep(1000);} catch (Exception e) {System.err.println("Exception while sleeping:"+e);}
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
      
  }
  public static void main(String [] args)
  {
    RTTCommPeerSendOnly rtt = new RTTCommPeerSendOnly();
    
  }

  /* Passes checked exceptions thrown by CommPeer on unchanged. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The throw keeps the original Throwable, checked or not, without wrapping it.
    throw (T) thrown;
  }

}
