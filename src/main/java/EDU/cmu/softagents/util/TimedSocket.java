package EDU.cmu.softagents.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a socket, giving up when the connection is not made within a time limit.
 */
public class TimedSocket
{
  /**
   * @param timeout the limit in milliseconds
   * @exception IOException when the host is unknown, refuses, or does not answer in time
   */
  public static Socket getSocket(String host, int port, int timeout) throws IOException {
    Socket s = new Socket();
    try {
      s.connect(new InetSocketAddress(host, port), timeout);
    } catch (IOException e) {
      s.close();
      throw e;
    }
    return s;
  }
}
