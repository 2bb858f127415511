/*
 * Listens on a TCP port from its own thread, wrapping each accepted socket in a ConnectionSocket
 * that is given this server, the log message handler and the logger name, and keeping it in a
 * connection list. The constructor binds the port and starts the accept thread at once. stop halts
 * every listed connection and then closes the listening socket, which is what ends the accept
 * loop.
 */
package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.util.DebugLocal;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

public class Server implements Runnable {

    private int port = 0;
    private LogMsgHandler logMsgHandler = null;
    String loggerName = null;
    DebugLocal debug = null;
    private ServerSocket serv = null;
    private PrintWriter conOut = null;
    private Thread myThread = null;
    private Vector connections = null;

    public Server(int port, LogMsgHandler logMsgHandler, String loggerName)
    {
	this.port = port;
	this.logMsgHandler = logMsgHandler;
	this.loggerName = loggerName;

	debug = new DebugLocal("Server(port " + port + ")");
	connections = new Vector();

	// A bind failure is only logged; serv stays null and run leaves its loop on the first pass.
	try {
	    serv = new ServerSocket(port);
	}
	catch (Exception e) {
	    debug.error("Exception: " + e);
	    e.printStackTrace();
	}

	myThread = new Thread(this);
	myThread.start();
    }

    public void run()
    {
	ConnectionSocket connectionSocket = null;
	Socket s = null;

	while (true) {
	    debug.debug("Waiting for connection.");
	    try {
		s = serv.accept();
		debug.debug("new socket connection accepted.");
	    }
	    catch (Exception e) {
		debug.error("Exception: " + e);
		e.printStackTrace();
		// Closing the socket in stop makes accept throw, so a closed or null socket ends the loop;
		// any other error just retries.
		if (serv == null || serv.isClosed())
		    break;
		continue;
	    }

	    try {
		connectionSocket = new ConnectionSocket(this, s, logMsgHandler, loggerName);
	    } catch (IOException ex) {
		debug.error("Exception creating connectionSocket object for new connection, dropping connection.");
		continue;
	    }

	    connections.addElement(connectionSocket);
	}
    }

    /**
     * Null is ignored; the connection is taken off the list before it is stopped.
     */
    public void removeConnection(Connection con)
    {
	if (con == null)
	    return;

	connections.remove(con);
	con.stop();
    }

    public void stop()
    {
	Connection conn = null;
	
	// stop connection objects

	for (Enumeration e = connections.elements();
	     e.hasMoreElements();) {
	    conn = (Connection) e.nextElement();
	    conn.stop();
	}

	myThread = null;

	if (serv != null) {
	    try {
		serv.close();
	    } catch (IOException ex) {
		debug.error("Exception closing server socket: " + ex);
	    }
	}
    }

}
