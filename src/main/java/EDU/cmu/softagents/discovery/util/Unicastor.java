package EDU.cmu.softagents.discovery.util;

import java.net.SocketException;

//
//      Unicastor receives datagrams from the Discovery socket, then
//      holds a reference for each MessageListener that was upset by
//      the arrival of the datagram.
//
public class Unicastor 
   extends Castor 
   implements Runnable
{
   private static final boolean DEBUG = false;

   /**
    * Listens on the given port. The no-argument form binds any free port, which getPort reports.
    */
   public Unicastor(int port) 
   throws SocketException {
       super(port, DEBUG);
   }

   public Unicastor()
   throws SocketException {
       super(DEBUG);
   }

}
