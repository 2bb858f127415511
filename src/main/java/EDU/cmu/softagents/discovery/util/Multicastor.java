/*
 * Castor variant bound to one multicast group and port. It receives from the group like any Castor
 * and adds multicastMessage, which sends text back to that same group and port.
 */
package EDU.cmu.softagents.discovery.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.UnknownHostException;

//
//      Multicastor receives datagrams from a multicast group, then
//      holds a reference for each MessageListener that was upset by
//      the arrival of the datagram.
//
public final class Multicastor 
extends Castor 
implements Runnable
{
   protected static String CLASSNAME = "Multicastor"; 
   private boolean debug_ = false;
   /**
    * Kept here because Castor's own copies are private; these two fields give the destination for
    * every multicastMessage.
    */
   private InetAddress group_; 
   private int port_; 

   private static final boolean DEBUG = false;

   public Multicastor(String group, int port)
   throws IOException,UnknownHostException {
      // Castor's constructor joins the group with a time-to-live of 3 and starts the receive
      // thread before the fields below are set.
      super(group, port, DEBUG);
      group_ = InetAddress.getByName(group);
      port_ = port;
   }

   public void multicastMessage(String message) 
   throws IOException {
      byte buf[] = message.getBytes();
      if (debug_) System.out.println(CLASSNAME + 
                                     ".send going to multicast message " +
                                     "with " + buf.length + " bytes" + 
                                     ": " + new String(buf));
      DatagramPacket packet = new DatagramPacket(buf, buf.length, 
                                                 group_, port_);
      // On an IOException, Castor.send rebuilds the socket instead of passing it on. It throws
      // only if that rebuild also fails.
      super.send(packet);
      if (debug_) System.out.println("sent");
   }
}
