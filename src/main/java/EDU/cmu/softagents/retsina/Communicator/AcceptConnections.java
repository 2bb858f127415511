package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.util.GenericQueue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class is used to listen for new Connections on a port, and creates
 * Connection objects for each new Connection. No routing of msgs arriving
 * on the connection is done, as that will be handled in other Communicator
 * objects.
 */
public class AcceptConnections extends Thread {
    public static boolean DEBUG = false;

    private GenericQueue incomingQueue; // Queue connections are put on.
    private String agentName;           // Name transmitted with a connection.
    private int agentPort;              // Port that we listen on.
    private ServerSocket listen_socket; // The Socket to get connections from.
    private long acceptCount;           // Number of connections we have accepted.
    private Communicator comm;          // The Communicator this to be used by these Connection objects.
    private volatile boolean OKtoRun = false;// This can be used to shutdown our main loop.

    /**
     * Create an AcceptConnection object listening, accepting, etc. to new Connections on a port.
     * @param incomingQueue  The Queue used to receive new Connections.
     * @param agentName      The name to be put on new Connections.
     * @param agentPort      The port we listen on.
     * @param listen_socket  The server socket we create Connections from.
     * @param communicator   The Communicator this to be used by these Connection objects.
     */
    public AcceptConnections(GenericQueue incomingQueue, String agentName, int agentPort, ServerSocket listen_socket, Communicator communicator) {
        this.incomingQueue = incomingQueue;
        this.agentName = agentName;
        this.agentPort = agentPort;
        this.listen_socket = listen_socket;
        this.comm = communicator;
        this.acceptCount = 0;
        if (DEBUG) {
            System.out.println(agentName+" agent listening on port "+agentPort);
        }
        OKtoRun = true;
        setDaemon(true);
        this.start();
    }

    /**
     * Set the OKtoRun false, letting the main loop handle the quit more gracefully.
     */
    public void quit() {
        OKtoRun = false;
    }

    /**
     * Close the server socket.
     */
    protected void closeServerSocket() {
        try {
            listen_socket.close();
        } catch (IOException e) {
            ;
        }
    }

    /**
     * This is the main loop for this thread. It waits for new connections arriving
     * and creates a Connection for each one on the incoming queue.
     */
    public void run() {
        while(OKtoRun) {
            try {
                Socket socket = listen_socket.accept();
                socket.setTcpNoDelay(true);
                if (DEBUG) {
                    System.out.println("AcceptConnections.run: Socket: localport=" + socket.getLocalPort() + " remotehost=" + socket.getInetAddress().getHostName() + " remoteport=" + socket.getPort());
                }
                acceptCount++;
                // New Connection is put on queue to force Communicator dispatcher
                // to look at it, and possibly route any msgs already input to it.
                new Connection(agentName, socket, acceptCount, incomingQueue, comm);
            } catch (IOException e) {
                System.out.println("AcceptConnections.run: IOException while listening for Connections: "+e.getMessage());
            } catch (Connection.ConnectionException ce) {
                System.out.println("AcceptConnections.run: ConnectionException while listening for Connections: "+ce.getMessage());
            }
        }
    }

}
