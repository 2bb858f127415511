package EDU.cmu.softagents.retsina.Communicator.profile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *
 * Round trip timing test over raw sockets: echoes messages back to the
 * sender on three connections (line based, buffered streams and plain
 * streams).  Each socket uses setTcpNoDelay(true), which turns off
 * Nagle TCP/IP packet aggregation of small packets.
 *
 */


public class RTTRawSocketReceiver
{
  public static final String HOSTNAME = "localhost";
  /**
   * The three accepts below run in sequence and each blocks, so the sender must connect to PORT,
   * PORT2 and PORT3 in that order.
   */
  public static final int PORT = 5432;
  public static final int PORT2 = 5433;
  public static final int PORT3 = 5434;

  private ServerSocket serverSock = null;
  private ServerSocket serverSock2 = null;
  private ServerSocket serverSock3 = null;
  private Socket sock  = null;
  private Socket sock2  = null;
  private Socket sock3  = null;
  private BufferedReader sockInput = null;
  private PrintWriter sockOutput = null;
  private BufferedInputStream sockInput2 = null;
  private BufferedOutputStream sockOutput2 = null;
  private InputStream sockInput3 = null;
  private OutputStream sockOutput3 = null;

  private String message = null;
  
  RTTRawSocketReceiver() {
    
    /* Set up socket */
    try{
      serverSock = new ServerSocket(this.PORT);
      serverSock2 = new ServerSocket(this.PORT2);
      serverSock3 = new ServerSocket(this.PORT3);

      /* Wait for connection with sender */
      sock = serverSock.accept();
      sock.setTcpNoDelay(true);
      sockInput = new BufferedReader(new InputStreamReader(sock.getInputStream()));
      sockOutput = new PrintWriter(sock.getOutputStream(),true);
      
      sock2 = serverSock2.accept();
      sock2.setTcpNoDelay(true);
      sockInput2 = new BufferedInputStream(sock2.getInputStream());
      sockOutput2 = new BufferedOutputStream(sock2.getOutputStream());

      sock3 = serverSock3.accept();
      sock3.setTcpNoDelay(true);
      sockInput3 = sock3.getInputStream();
      sockOutput3 = sock3.getOutputStream();

    } catch (java.lang.Exception e) {System.err.println(e); return;}


    // readLine drops the line terminator and println puts it back. Once the sender closes,
    // readLine returns null and the loop stops.
    for (int i=1; i<= 2000; i++) {
      try {
        message = sockInput.readLine();
        if (message == null) break;
      } catch (java.lang.Exception e) {System.err.println(e);}
      sockOutput.println(message);
      if(sockOutput.checkError()) continue;
    }

    /* use a buffer to read in the message all at once, instead of char after char. */
    byte buffer[] = new byte[738];
    int index = 0;
    for (int i=1; i<= 2000; i++) {
      try {
        int bytesReceived = 0;
        /* read the message, and store it in the buffer.*/
        bytesReceived = RTTRawSocketSender.read_fully(sockInput2,buffer,738);
        // A request that arrives in pieces is read whole first. At end of stream nothing is read
        // and the loop stops.
        if (bytesReceived <= 0) break;
        sockOutput2.write(buffer,0,bytesReceived);
        // Without this flush the echo would sit in the BufferedOutputStream until its buffer
        // filled, and the sender would block waiting for it.
        sockOutput2.flush();
        
      } catch (java.lang.Exception e) {System.err.println(e);}
    }
    // Same buffer and read size as the buffered loop, but over the plain streams.
    for (int i=1; i<= 2000; i++) {
      try {
        int bytesReceived = 0;
        /* read the message, and store it in the buffer.*/
        bytesReceived = RTTRawSocketSender.read_fully(sockInput3,buffer,738);
        if (bytesReceived <= 0) break;
        // The plain socket stream has no buffer of its own, so no flush is needed here.
        sockOutput3.write(buffer,0,bytesReceived);
        
      } catch (java.lang.Exception e) {System.err.println(e);}
    }
  }
  
  public static void main(String [] args)
  {
    RTTRawSocketReceiver rsr = new RTTRawSocketReceiver();
    
  }
}
