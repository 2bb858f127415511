/*
 * Echo side of the CommPeer round trip test. It registers a CommPeer under the name the sender
 * addresses, then in turn waits for a message from RTTCommPeerSender and sends that same message
 * object straight back. The constructor does all the work, so main only creates an instance.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.CommPeer;

/**
 * Round trip timing test: echoes every message received from
 * RTTCommPeerSender back to it through CommPeer.
 */
public class RTTCommPeerReceiver
{
  String host;
  CommPeer comm;

  String agentName = null;
  String ansHost = "ans-primary.example";
  int ansPort = 13069;
  Integer integerAnsPort =  new Integer(ansPort);

  RTTCommPeerReceiver() {
    try {
      agentName = "RTTCommPeerReceiver";
      
      host = CommPeer.detectHost();
      comm = new CommPeer(agentName,ansHost,integerAnsPort);
      comm.DEBUG = false; 
      comm.setDebugFlags();
      
      long start_time = 0 ;
      long end_time   = 0 ;
      long elapsed_time   = 0 ;
      long total_elapsed_time = 0 ;
      long average_elapsed_time = 0 ; 
      
      long total_bytes_sent = 0;

      InternalKQMLmessage lmsg = null;
      Object receiver = null;
      String reply = "Reply";
      // The 1001 passes cover RTTCommPeerSender's one warm-up exchange plus its 1000 timed ones.
      for (int i=1; i<=1001; i++) {
        
        lmsg = (InternalKQMLmessage) comm.Wait_For_Message_From("RTTCommPeerSender");
        comm.Send_Msg_To("RTTCommPeerSender",lmsg);
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
  public static void main(String [] args)
  {
    RTTCommPeerReceiver rtt = new RTTCommPeerReceiver();
    
  }

  /* Passes checked exceptions thrown by CommPeer on unchanged. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // T is inferred as RuntimeException at each call and the unchecked cast is not checked at run
    // time, so the original Throwable leaves undeclared and unwrapped.
    throw (T) thrown;
  }
  
}
