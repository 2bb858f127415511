package EDU.cmu.softagents.retsina.Communicator;

/**
* The purpose of the ConnectionDescriptor class implementation
* is to support the sendMsg and closeConnection messages in the
* Communicator class.
*
**/
public class ConnectionDescriptor {
  
  public static boolean DEBUG = false;

  private Connection conn = null;
 
  private String serverName = null;
  private String clientName = null;
  private int localport = 0;

  private static final int UNDEFINED_CONNECTION = 0;
  private static final int SHARED_CONNECTION = 1;
  private static final int EXCLUSIVE_CONNECTION = 2;
  private static final int ACCEPTED_CONNECTION = 3;
  private int usage = UNDEFINED_CONNECTION;

  /**
  * Either retrieve an existing shared Connection for this server
  * or allocate a new shared Connection for this server.  Add a Connection
  * reference and create a ConnectionDescriptor.
  *
  * A shared Connection is used for referencing an external agent that 
  * is assumed to be a server.  Other agents may share this reference
  * to the common Connection. Retrieve an existing Connection to this agent
  * or allocate a new Connection object for this agent and execute it.
  * Create a ConnectionDescriptor for this agent, and add a reference
  * to this descriptor by the Connection object.  Return the descriptor.
  * Return null if the shared Connection cannot be obtained.
  **/
  protected static ConnectionDescriptor openConnectionToServer(Communicator ci, 				String server)
  {
    if (server == null || (!hasNonWhiteSpace(server)))
      return null;	// fail

    Connection c = null;	// the Connection targeted to with server
    ConnectionDescriptor d = null;	// the new Descriptor returned
    
    // Look-up either a new or pre-existing shared Connection to this server.
    c = ci.sharedConnectionToServerTable.lookupConnection(server);
    if (c != null) {	// pre-existing
      c.open_again();	// increase number of references to shared connection
    } else {	// it doesn't exist, so create a new shared Connection
      c = Connection.newSharedConnectionToServer(ci, server);
      if (c == null) return null;
    }
    // create a new ConnectionDescriptor associated with the Connection
    d = new ConnectionDescriptor(c, SHARED_CONNECTION);
    // add ConnectionDescriptor to Connection's list of associated descriptors
    c.associateDescriptor(d);
    return d;
  }

  /**
  * Allocate a new Connection for this server.  Add a Connection reference 
  * and create a ConnectionDescriptor.
  **/
  protected static ConnectionDescriptor 
    openExclusiveConnectionToServer(Communicator ci, 
				    String server)
  {
    if (server == null || (!hasNonWhiteSpace(server)))
      return null;	// fail

    Connection c = null;	// the Connection targeted to with server
    ConnectionDescriptor d = null;	// the new Descriptor returned
    
    c = Connection.newExclusiveConnectionToServer(ci, server);
    if (c == null) return null;
    // create a new ConnectionDescriptor associated with the Connection
    d = new ConnectionDescriptor(c, EXCLUSIVE_CONNECTION);
    // add ConnectionDescriptor to Connection's list of associated descriptors
    c.associateDescriptor(d);
    return d;
  }
   

  /**
  * Creates a descriptor for the given Connection and usage type.
  **/
  protected ConnectionDescriptor(Connection aConn, int usageType) {
    conn = aConn;
    usage = usageType;
    serverName = conn.getServerName();
    clientName = conn.getClientName();
    localport = conn.getLocalport();
  }

  public String getServerName() {
    return serverName;
  }
  
  public String getClientName() {
    return clientName;
  }
  
  public int getLocalport() {
    return localport;  
  }

  public String getConnectionName() {
    return conn.getConnectionName();
  }
     
  public boolean isConnectionAliveAndWell() {
    return conn.isAliveAndWell();
  }

  /**
  * Returns the host to which this connection is made.
  */
  public String getTargetHost() {
    return getConnection().targetHost;
  }

  /**
  * Returns the port to which this connection is made.
  */
  public int getTargetPort() {
    return getConnection().targetPort;	  
  }

  /**
  * Returns a reference to the connection object for this 
  * connection descriptor
  */
  protected Connection getConnection() {
    return conn;
  }


  /**
  * Decrease reference count and/or close a Connection.
  **/
  protected void close() {
    if (usage == ACCEPTED_CONNECTION) return;	// can't close accepted conns.
    conn.close();	// decrement count of references to the Connection
  }
  
  /************************************************************************
  hasNonWhiteSpace()
  Utility functions
  **/

  private static boolean hasNonWhiteSpace(String aString) {
    if (aString == null)	// no content at all
      return false;
    char[] contents = aString.toCharArray();
    for (int i = 0; i < contents.length; i++) {
      if (contents[i] != ' ' && contents[i] != '\t' && contents[i] != '\n')
	return true;
    }
    return false; 	// no non-white space
  }

}
