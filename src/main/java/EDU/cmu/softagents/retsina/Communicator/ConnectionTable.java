package EDU.cmu.softagents.retsina.Communicator;

import java.util.Hashtable;

/************************************************************************

Package retsina.Communicator

Class ConnectionTable

************************************************************************/

public class ConnectionTable {
  
  public static boolean DEBUG = false;
  
  private String agentName;
  private Hashtable connections;

  // This is used to decide whether this table should be indexed 
  // by server name (for shared connections to servers) or by 
  // connection name (for exclusive connections to servers or for
  // all connections to clients).
  private boolean isSharedConnectionToServerTable = false;

  protected ConnectionTable(String name, boolean isSharedConnectionToServerTable) {
    agentName = name;
    connections = new Hashtable();
    this.isSharedConnectionToServerTable = isSharedConnectionToServerTable;
  }

  protected boolean isSharedConnectionToServerTable() {
    return isSharedConnectionToServerTable;
  }

  /**
  * Adds Connection object to ConnectionTable, keyed by server name in a
  * table for shared Connections and by connection name otherwise.
  **/
  
  protected synchronized void addConnection(Connection conn) {
    //add it to the connection table  
    if (isSharedConnectionToServerTable()) {
      if (conn.isSharedConnectionToServer()) {
	connections.put(conn.getServerName(), conn);	// hash by server name
	// Currently a user of a Connection must obtain a Connection object
	// from the returned ConnectionDescriptor.  However, for symmetry,
	// we might want to add the Connection to
	// Communicator.connectionTable under its Connection name.
      } else {
	System.out.println("ConnectionTable.addConnection: " +
	  "Error: Attempt to add an unshared Connection to a table for shared Connections.");
      }
    } else {// hash by connection name
      connections.put(conn.getConnectionName(), conn);
    }
    
  }
  
  /**
  * Deletes Connection object from ConnectionTable
  **/
  
  protected synchronized void deleteConnection(Connection conn) {
    
    //delete from the connection table  
    if(isSharedConnectionToServerTable){
      if (conn.isSharedConnectionToServer()) {
	connections.remove(conn.getServerName());	// hash by server name
      } else {
	System.out.println("ConnectionTable.deleteConnection: " +
	  "Error: Attempt to delete an unshared Connection from a table for shared Connections.");
      }
    }else{
      connections.remove(conn.getConnectionName());	
    }
  }
  
  /**
  * Lookup Connection object from ConnectionTable
  **/
  protected synchronized Connection lookupConnection(String key) {
    
    return (Connection) connections.get(key);
  }	

}
