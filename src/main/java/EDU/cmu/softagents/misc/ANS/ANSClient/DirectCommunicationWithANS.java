package EDU.cmu.softagents.misc.ANS.ANSClient;

import EDU.cmu.softagents.discovery.Discovery;
import EDU.cmu.softagents.discovery.DiscoveryConstants;
import EDU.cmu.softagents.discovery.ssdp1_0.SSDP;
import EDU.cmu.softagents.discovery.util.ServiceInfo;
import EDU.cmu.softagents.misc.ANS.ANSdiscovery.ANSdiscovery;
import EDU.cmu.softagents.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class implementing the ANSClientInterface interface and communicates
 * directly with the (Yellow Pages) ANS. Supports multiple ANSs, register,
 * unRegister, lookUp, listAll and exists queries, and dynamic discovery
 * of new ANSs.
 *
 */

public class DirectCommunicationWithANS implements ANSClientInterface {
	
  public static final String ANSClientVersion = "2.8"; // version indicator

  //--------------------------- private variables for the class ----------------------

  /** Default file containing a list of ANS servers to be used for queries. */
  private String ANSlistFile = "ANSlistFile";

  /** Prefix string for SSDP ids that correspond to ANS registrations. */
	private String prefix_ = "uuid:";
  
  /** the connection to the ANS server */
  private Socket ansSocket;

	/** the PrintWriter attached to the ANS socket connection */
  private PrintWriter pw;

	/** the BufferedReader attached to the ANS socket connection */
  private BufferedReader br;

	/** used to read the list of ANSes from an ANSlistFile */
  private BufferedReader fin;

	/** Discovery process used for registering and exploring ANSs. */
	private ANSdiscovery discovery;

  /** a vector containing a Location for each ANS */
  private Vector ansVector;

  /** the name of the ANS we are currently talking to */
  private String currANSname = null;

  /** the location of the current ANS we are talking to */
  private Location currANSlocation;

  /** the version of the ANS server we are talking to. Set to 1.0 if the
	 * ANS doesn't report one.
	 */
  private String currANSversion = "";

  /** does the current ANS support automatic change propogation ? Default is
	 * false.
	 */
  private boolean currANSpushes = false;

  /** indicates whether the ANS Client cares if the ANS supports the PUSH command. */
  private boolean wantPUSH = true;

  /** the location of the first ANS contacted in walking the ring,
	 * determines when ANS walk is finished.
	 */
  private Location walkStartLocation = null;

  /** the name of the agent registered by this ANS Client. */
  private String agentName = null;

  /** the name of the host the agent associated with this ANS Client is
	 * running on.
	 */
  private String agentHost = null;

  /** the port number of the host the agent associated with this ANS Client
	 * is running on.
	 */
  private int agentPort = 0;

  /** indicated whether the default ANSlistFile has been overridden.
	 */
  private boolean ANSfileOverride = false;

  /** indicates whether or not the ANS Client should automatically process
	 * the ANSlistFile and attempt to contact all ANSs listed in it.
	 */
  private boolean processOnAll = false;

  /** indicates whether or not the ANS Client should use a dynamic connection
	 * or always call connect, disconnect, at each call.
	 */
  private boolean doNotMaintainConnection = false;

	/** indicates whether the Client should autoRegister the agent for which
	 * it is querying with ANSs that it discovers dynamically (true by default).
	 */
	private boolean autoRegister = true;

	/** indicates whether the Client should keep looking for an ANS or give
	 * up (defaults to false).
	 */
	private boolean requireANS;

	/** defines how long the Client should wait in waitForTimeOut() before
	 *	giving up
   */
	private int timeOut = 60;

  /** the current class discovery process used for discovering the 
      initial set of agent names  */
  private Discovery agentDiscovery = null;  

  /** keeps track of the current discovery names we are associated with */
  private Hashtable nameAnnouncers;

  
  //---------------------------------- public methods -----------------------------------

  /**
   * Constructor method for the ANSClientInterface interface. Using this
   * constructor causure the ANS Client to read its list of ANS servers
   * from the file called "ANSlistFile".
   */

  public DirectCommunicationWithANS() throws NoANSfoundException {
    // call the main constructor
    this("ANSlistFile");
  }

  /**
   * Constructor method for the DirectCommunicationWithANS interface. This
	 * constructor allows the ANS Client to choose a different file to load its
	 * list of ANS servers from.
   *
   * @param NameOfFileContainingANSList the name of the file containing a list of ANS servers to load.
   */

  public DirectCommunicationWithANS(String NameOfFileContainingANSList) throws NoANSfoundException {
    // initialize values
    nameAnnouncers = new Hashtable();
		// take the name of the ANS list file that was passed in
    if(!NameOfFileContainingANSList.equals("ANSlistFile")){
      // Any name other than the default literal counts as an override, even one naming the same
      // file. Failures then throw, and no SSDP cache or ANS discovery is started.
      ANSlistFile = NameOfFileContainingANSList;
      ANSfileOverride = true;
			requireANS = true;
    }
    else{
			ANSfileOverride = false;
			// The default list makes a missing ANS non-fatal: the constructor swallows the
			// failure, and later calls wait for discovered ANSs.
			requireANS = false;
      // If we use the default list then it is valid to try to roll our own cache!
      try{
        String uniqueid = "Agent"+System.currentTimeMillis();
        uniqueid += InetAddress.getLocalHost().hashCode();
        // The SSDP id is built from the current time in milliseconds plus the hash of the local
        // address.
        agentDiscovery = new SSDP(uniqueid, "retsina:Agent", true, 0);
      }
      catch(java.net.UnknownHostException uhe){
        cacheAlert(uhe);
      }
      catch(java.net.SocketException se){
        cacheAlert(se);
      }
      catch(java.io.IOException ioe){
        cacheAlert(ioe);
      }
    }
    ansVector = new Vector();
    // Now try to connect
    try{
			debug(1, "DirectCommunicationWithANS ready to read ANS file");
			// The file is read before connecting. With the default list, readANSlistFile also
			// starts ANS discovery, which adds to the same ansVector.
			readANSlistFile();
    	connect();
    }
    catch(NoANSfoundException nafe){
	/* only an explicitly given ANS list file makes a failed connection an error
	 */
      if(ANSfileOverride)
				throw new NoANSfoundException("couldn't make connection in Constructor\n"+nafe);
    }
	}


  /**
   * An alternative constructor method for the DirectCommunicationWithANS interface. This one
	 * requires the caller to specify the ANS location.
   *
   * @param ansHost the host on which the ANS to use resides.
   * @param ansPort the port number to which the ANS server is listening.
   */

  public DirectCommunicationWithANS(String ansHost, int ansPort) throws NoANSfoundException {
    Location ansLocation;
    boolean success;
    //Make sure future Exceptions (if any) are thrown ...
    ANSfileOverride = true;
	requireANS = true;
    ansLocation = new Location(ansHost, ansPort);
    // well formed?
    if (ansLocation.isValid()) {
      // if so, create a new vector
      ansVector = new Vector();
      // add the specified ANS name to it
      ansVector.addElement(ansLocation);
    }
    // make sure our specified ANS is valid
    if (ansLocation.isValid()) {
      success = connect();
      // did we fail to connect?
      if (success == true)
        return;
    }
    throw new NoANSfoundException("DirectCommunicationWithANS for specific ANS ("+ansHost+":"+ansPort+") could not be contacted");
  }
  
  /**
   * Only the local cache is lost; the client still works through the ANS list.
   */
  private void cacheAlert(Exception e){
    System.err.println("The ANS Client could not augment its local cache by creating an SSDP discovery process: "+
                       e.getMessage());
  }
  
  //----------------- private methods dealing with the ANS List file ----------------

  private void readANSlistFile() throws NoANSfoundException {
	// Discovery is built before the file is read and shares ansVector, so listed and discovered
	// ANSs end up in one vector.
	if(!ANSfileOverride){
		// create an ANS discovery object to read in the ANS list
		// (don't set the timeout, just use the global ANSs)
		discovery = new ANSdiscovery("ANSClientAgent", ansVector);
		if(autoRegister)
		// track any newly discovered ANS Servers in this client
			discovery.enableAutoRegister(this);
	}
    // bring the ANSlistFile in as a local file
    File ansFile = new File(ANSlistFile);
    debug(1, "DirectCommunicationWithANS: the current path is: "+ansFile.getAbsolutePath());
    // make sure it is a readable file
    if(ansFile.exists() && ansFile.canRead() && ansFile.isFile()){
      // initialize the buffered reader
      // loop and fill the Vector
      try{
     		fin = new BufferedReader(new FileReader(ANSlistFile));
        while(fin.ready()){
        	// Each line must be exactly "name host port" separated by whitespace. Blank lines and
        	// any other token count are reported as illegal format and skipped.
        	StringTokenizer st = new StringTokenizer(fin.readLine());
          if (st.countTokens()==3){
            String ansName = st.nextToken();
            String ansHost = st.nextToken();
            int ansPort;
            try{
              ansPort = new Integer(st.nextToken()).intValue();
            }
            catch(NumberFormatException nfe){
              Debug.printInfoMessage("The ANS file "+ANSlistFile+" has illegal format");
              continue;
            }
         		Location ansLocation = new Location(ansHost, ansPort);
            if (ansLocation.isValid()) {
            	// Duplicates are detected by host string and port only; the ANS name in the first
            	// column is not compared.
            	if (vectorContainsLoc(ansVector, ansLocation)) {
              	Debug.printInfoMessage("ANS " + ansName + " already " +
                                	     " in the Hashtable");
              	// dont add it
            	} else {
              	Debug.printInfoMessage("Adding ANS " + ansName +
                                   	 " to the Hashtable");
								ansVector.addElement(ansLocation);
            	}
          	}
					}
          else{
            Debug.printInfoMessage("The ANS file "+ANSlistFile+" has illegal format");
          }
        }
    	}
    	catch(IOException e){
        Debug.printExceptionMessage(e);
    	}
    	finally{
    		if(fin != null)
    			try{ fin.close(); }catch(IOException ce){}
    	}
		}
		// An empty list is an error only for an explicit file; with the default file, discovery
		// may still fill the vector later.
		if(ansVector.isEmpty() && ANSfileOverride){
			throw new NoANSfoundException("The ANS file, "+ANSlistFile+" does"+
																		" not contain any valid information");
		}
	}

  //------------------------- private methods ----------------------

  /**
   * Tries to connect to the next ANS on the list of ANSs. Any problems
   * connecting will cause it to move on to the next ANS in the list.
   *
   * @return true if success, false on error.
   */

	private boolean connect() throws NoANSfoundException {
	
		String ansHost = null;
		int ansPort = 0;
	
		// release any previous connection before opening a new one
		disconnect();
		if (ansVector.size() <= 0) {
			throw new NoANSfoundException("List of ANS Servers is empty");
		}
	
		// Take the first ANS in the Vector
		currANSlocation = (Location) ansVector.firstElement();
	
		// there has got to be some host - port here
		if (currANSlocation == null)
			throw new NoANSfoundException("Null entry in list of ANS servers");
	
		ansHost = currANSlocation.getHostName();
		ansPort = currANSlocation.getPort();
		Debug.printDebugMessage("Connecting to ANS on " + ansHost + " at " +
			ansPort);
	
		try {
			// create the socket and init the IO endpoints
			ansSocket = new Socket(ansHost, ansPort);
			pw = new PrintWriter(ansSocket.getOutputStream(), true);
			InputStreamReader inReader = new InputStreamReader(ansSocket.getInputStream());
			br = new BufferedReader(inReader);
			try {
				// determine the name of the ANS
				pw.println("who");
				pw.flush();
				// Did the write succeed?
				if (!pw.checkError()) {
					// A blank or ERROR: reply to who falls back to "host:port" as the ANS name.
					currANSname = br.readLine();
					// was the read successfule?
					if(isBlank(currANSname) || currANSname.startsWith("ERROR:"))
						currANSname = ansHost+":"+ansPort;
					// determine the version of the ANS server
					pw.println("version");
					pw.flush();
					// Did the write succeed?
					if (!pw.checkError()) {
						// A blank or ERROR: reply to version is treated as version 1.0.
						currANSversion = br.readLine();
						// was the read successfule?
						if(isBlank(currANSversion) || currANSversion.startsWith("ERROR:"))
							currANSversion = "1.0";
						// determine (i.e. ask) if the ANS supports the PUSH command
						pw.println("push");
						pw.flush();
						// Did the write succeed?
						if (!pw.checkError()) {
							// The push reply decides acceptance. An ANS that answers but does not
							// push is kept only when processOnAll is set, it is the last entry
							// left, or PUSH is not wanted. Otherwise it falls through and is
							// removed from the list like an unreachable one.
							String temp = br.readLine();
							// was the read successfule?
							if(isBlank(temp) || temp.startsWith("ERROR:"))
								currANSpushes = false;
							else
								currANSpushes = isAffirmative(temp);
							// we got all the required information, we're ready to go
							if(processOnAll || ansVector.size() <= 1 || !wantPUSH ||
								 currANSpushes){
								// success!!!
								return true;
							}
						}
					}
				}
			} catch (IOException e) {
        		Debug.printExceptionMessage(e);
      		}
    	} 
		catch (UnknownHostException e) {
			Debug.printExceptionMessage(e + "\nThe ANS host, " + ansHost +
									" specified is not known.\n" +
									"\nTrying the next entry " +
									"in the ANSlistFile...");
    	} 
		catch (IOException e1) {
	    	Debug.printExceptionMessage(e1 +
                                	"\nError connecting to ANS at " +
                                	ansHost + "\n\nTrying the next ANS entry...");
		}
		catch (NullPointerException e2) {
      		Debug.printExceptionMessage(e2 +
                                  		"\nError connecting to ANS at " +
                                  		ansHost + "\n\nTrying the next ANS entry...");
    	}
		// Somethings happened which makes the last ANS in the line
		// unacceptable, get the next one.
		if(vectorContainsLoc(ansVector, currANSlocation))
			ansVector.removeElementAt(0);
		// disconnect and try again
		disconnect();
		// Recursion is the retry loop. Each failed attempt drops the head entry, but only if that
		// location is still listed; the check runs before disconnect(), which clears
		// currANSlocation. The list shrinks by one per call until an ANS qualifies or the
		// empty-list check throws NoANSfoundException. With three unreachable entries, that is
		// three failed attempts and then a fourth call that throws.
		return connect();
  	} 
  
  	/**
   	 * 
     * closes the current ANS connection.
   	 *
   	 */
 
  	private void disconnect() {
		// try to schedule a bye as a courtesy
		if (pw != null && !pw.checkError()) {
			// "bye" is sent only over a writer that has not yet seen an error.
			pw.println("bye");
			pw.flush();
			pw.close();
		}
		// now go through the regular procedure
    if (br != null) {
      try {
        br.close();
      } catch (IOException bre) {
      }
    }
    if (ansSocket != null) {
      try {
        ansSocket.close();
      } catch (java.io.IOException se) {
      }
    }
    //ignore the IOExceptions
    br = null;
    pw = null;
    ansSocket = null;
    currANSname = null;
    currANSlocation = null;
  }
  
  /**
   * checks for the current ANS connection.
   * @return true if the connection is ok, false otherwise
   */

  private boolean checkConnection() throws NoANSfoundException {
    try{
			// If we don't have a current Connection
			// Connect to the ANS we have queued
			if(pw == null)
	  		return connect();
			if(br == null)
				return connect();
			// Did the last write succeed?
			if(pw.checkError())
				return connect();
			// But does the ANS actually still know us?
			// Test using a HELLO command

			String helloMsg = "hello "+agentName;
			// Any non-null reply to hello counts as a live connection; its content is not
			// examined. The name sent is the one stored by the last registerOnce.
			pw.println(helloMsg);
			pw.flush();
	
			// Did the name get sent ?
			if(pw.checkError())
	  		return connect();
			try{
				String returnMsg = br.readLine();
				// Is the ANS still running or is it a zombie?
				if(returnMsg == null)
					return connect();
    				return true;
			}//end try
			catch (IOException e) {
	      		Debug.printExceptionMessage(e);
	      		// shouldn't disconnect? It might be a bad socket or timed out
	      		// restart connection to new ANS
	      		return connect();
	    	}
		}
		catch(NoANSfoundException nafe){
			// When connect runs out of ANSs, wait for discovery instead of failing at once;
			// waitForTimeOut either returns a new connection or throws.
			return waitForTimeOut();
		}
	}
  
  /**
   * rotates to the next ANS in the cycle, if no previous connection was
   * made any connection is considered equivalent to no previous connection.
  
   * @return true if the connection was made, false otherwise.
   */
  
  private boolean nextConnection() throws NoANSfoundException {
		// Walks the list one ANS per call. An empty list waits for discovery, and a single ANS
		// returns false, so do/while callers make exactly one pass. Example with entries A, B, C
		// and start A: the first two calls connect to B and C and return true; the third brings A
		// back to the head and returns false, so each ANS is visited once. If the start entry was
		// dropped as unreachable, the walk also ends.
		if(ansVector.size() <= 0)
			return waitForTimeOut();	// there's nothing to switch to...

		// If there's only one ANS in the list we can't rotate.
		if(ansVector.size() == 1)
			return false;
		 
    // record where the walk through the list started
    if (walkStartLocation == null)
      walkStartLocation = (Location) ansVector.firstElement();
    // Disconnect from the current ANS
    disconnect();
    // and force the ansVector to rotate
    synchronized (ansVector) {
      // grab the old head, need to save it
      Location temp = (Location) ansVector.elementAt(0);
      // Moving the head to the tail makes connect(), which always uses the head, talk to the next
      // ANS. This is locked on ansVector, the same lock showANSlist uses.
      ansVector.removeElementAt(0);
      ansVector.addElement(temp);
    }
    // try the next ANS in the list
    if (connect() == false)
      return false;
    // keep walking while we haven't come back to the start and the start is still listed
    if (!sameLocation(walkStartLocation, (Location) ansVector.firstElement())
        && vectorContainsLoc(ansVector, walkStartLocation))
      return true;
    // the walk is finished, reset the location
    walkStartLocation = null;
    // disconnect under certain conditions ...
    if (doNotMaintainConnection)
      disconnect();
    return false;
  }
	
	/**
	 *	 causes the command that called into the class to wait for a set number of seconds
	 * or until the class has been updated with a list of ANSs that have been discovered.
	 * @return new connection if it was made
   *
	 * @exceptions NoANSfoundException if time has expired and no connection has been made
	 * (assuming an error should be thrown)
	 */
	 
	private boolean waitForTimeOut() throws NoANSfoundException{
		// With an explicit ANS list or a fixed ANS, no discovery object exists, so the wait is
		// skipped and the exception is thrown at once.
		if(!ANSfileOverride){
			debug(1, "No ANS available, waiting "+timeOut+" seconds for discovery");
			int waitPeriod;
			if(requireANS)
				// set to a large multiple to account for several agents trying to register
				// at the same time. May want to increase based on highly active apps
				waitPeriod = timeOut*2;
			else
				// 2 seconds - just for this connection
				waitPeriod = 4;	
			// Each iteration sleeps 500 ms, so waitPeriod counts half-seconds. With requireANS and
			// the default timeOut of 60, that is 120 iterations, about 60 seconds; without it, 4
			// iterations, about 2 seconds. Rediscovery runs at i = 0 and then every 30 iterations,
			// i.e. every 15 seconds of waiting.
			for(int i=0 ; i < waitPeriod ; i++){
				// do this to account for misplaced packets randomly on the net
				if(i%30 == 0)
					discovery.rediscover();
				// An interrupt ends the wait early and leads straight to the timeout exception.
				try{Thread.sleep(500);}catch(InterruptedException ie){break;}
				// if we just found a new ANS which wasn't in our list before then
				// attempt to connect to it.
				if(ansVector.size()>0){
					// The discovery object was given ansVector itself, so ANSs it finds appear in
					// the list while this loop sleeps.
					try{
						return connect();
					}
					catch(NoANSfoundException nafe){}
				}
			}
		}
		throw new NoANSfoundException("TimeOut waiting to discovery ANS Servers");
	}
  
  /**
   * checks if the string passed in is one of the recognized affirmative
   * responses.
   * @param value the string to examine.
   *
   * @return true if the string is an affirmative response, false otherwise.
   */
  
  private boolean isAffirmative(String value) {
    // Case-insensitive match against ok, on, yes, true and success.
    value = value.toLowerCase();
    if (value.equals("ok"))
      return true;
    if (value.equals("on"))
      return true;
    if (value.equals("yes"))
      return true;
    if (value.equals("true"))
      return true;
    if (value.equals("success"))
      return true;
    return false;
  }
  
  /**
   * checks whether the string is empty or null.
   * @param value the string to examine.
   *
   * @return true if the string is blank or null, false otherwise.
   */
  
  private boolean isBlank(String value) {
    if (value == null)
      return true;
    if (value.trim().equals(""))
      return true;
    return false;
  }
  
	/**
   * checks whether the given vector contains the provided Location.
   * @param ansVector the Vector to search.
	 * @param ansLocation the Location to search for.
   *
   * @return true if the vector contains the Location, false otherwise.
   */
  
  private boolean vectorContainsLoc(Vector ansVector, Location ansLocation) {
    for (int i=0;i<ansVector.size();i++){
      if (sameLocation((Location) ansVector.elementAt(i), ansLocation))
        return true;
		}
		return false;
	}

	/**
 	 * checks if the two Locations are identical.
   * @param x the first Location to compare.
   * @param y the second Location to compare.
	 * @return true if the two comparands are identical, false otherwise.
	 */
	private boolean sameLocation(Location x, Location y) {
    if (x == null || y == null)
      return false;
    // Host names compare as plain strings, so a name and its IP address count as different
    // locations. A null on either side never matches.
    if (x.getPort() == y.getPort() && x.getHostName().equals(y.getHostName()))
      return true;
    else
      return false;
	}

  //------------------------ ANS exchange functions --------------------

  private synchronized Status registerOnce(String agentName, String hostName, int port) throws NoANSfoundException {
		String returnMsg;
		String registerMsg;
	
		// Port must be 1..65535. Invalid arguments give Status 2 without touching the connection.
		if (agentName == null || hostName == null || !(port > 0 && port <= 65535)){
			return new Status(2);
		}
	
		// Command is of the form:  register <name> <protocol>://<hostname>:<port_num>
		this.agentName = agentName;
		// Stored before the connection check: checkConnection sends this name in its hello, and
		// autoRegisterAtANS reuses the name, host and port.
		this.agentHost = hostName;
		this.agentPort = port;

		if(checkConnection()) {
			registerMsg = "register "+agentName+" "+"tcp://"+hostName+":"+port;
			
			returnMsg = null;
			pw.println(registerMsg);
			pw.flush();
			try{
				returnMsg = br.readLine();
        // disconnect, if the do not maintain connection variable has been set
        if (doNotMaintainConnection)
          disconnect();
				// did we actually get anything ?
				if(returnMsg == null)
					return new Status(2);
			}
			catch(IOException e){
				Debug.printExceptionMessage(e);
				return new Status(2);
			}
			// Replies map to Status 0 for "success" and 1 for "fail", in any case; anything else
			// gives 2.
			if (returnMsg.equalsIgnoreCase("success"))
	  		return new Status(0);
			else if(returnMsg.equalsIgnoreCase("fail"))
				return new Status(1);
			return new Status(2);
		}
			else
	  		return new Status(2);
		}
  
  private int registerAll(String agentName, String hostName, int port) throws NoANSfoundException {
    Status value;
    int count = 0;
		if (agentName == null || hostName == null || !(port > 0 && port <= 65535))
      return 0;
		// One registerOnce per ANS in walk order; the result is the number of ANSs whose Status
		// reads success.
		do {
			value = registerOnce(agentName, hostName, port);
			if (value.get().equalsIgnoreCase("success"))
        count++;
		}
		while (nextConnection() == true);

		return count;
	}
  
  private synchronized Status unRegisterOnce(String agentName) throws NoANSfoundException {
		String returnMsg;
		String unregisterMsg;
    if (checkConnection()) {
      // sanity check about name
      if (agentName == null)
        return new Status(2);
      unregisterMsg = "unregister "+agentName;
      returnMsg = null;
			pw.println(unregisterMsg);
      pw.flush();
      try {
        returnMsg = br.readLine();
        // disconnect, if the do not maintain connection variable has been set
        if (doNotMaintainConnection)
          disconnect();
        if (returnMsg == null)
          return new Status(2);
      } catch (IOException e) {
        Debug.printExceptionMessage(e);
        return new Status(2);
      }
      if (returnMsg.equalsIgnoreCase("success")) {
        // Clearing the stored identity stops autoRegisterAtANS from registering this agent at
        // newly discovered ANSs.
        this.agentName = null;
        this.agentHost = null;
        this.agentPort = 0;
        return new Status(0);
      } else if (returnMsg.equalsIgnoreCase("fail"))
        return new Status(1);
      return new Status(2);
    } else
      return new Status(2);
  }

  private int unRegisterAll(String agentName) throws NoANSfoundException {
    int count = 0;
    Status value;
    if (agentName == null)
      return 0;
    do {
      value = unRegisterOnce(agentName);
      if (value.get().equalsIgnoreCase("success") == true)
        count++;
    }
    while (nextConnection() == true);

    return count;
  }
  
  private Location lookUpOnce(String agentName) throws NoANSfoundException {
    String lookupMsg;
    String returnMsg;
    String protocol;
    String host;
    String portStr;
    int port;
    if (agentName == null)
      return null;

    if (checkConnection() == false)
      return null;

    lookupMsg = "lookup "+agentName;
    returnMsg = null;
    pw.println(lookupMsg);
    pw.flush();
    try {
      returnMsg = br.readLine();
      Debug.printDebugMessage("The lookup value is "+returnMsg);
      // disconnect, if the do not maintain connection variable has been set
      if (doNotMaintainConnection)
        disconnect();
      if (returnMsg == null)
        return null;
    } catch (IOException e) {
      Debug.printExceptionMessage(e);
      return null;
    }
    // "sorry" is the ANS reply for an unknown name.
    if (returnMsg.equalsIgnoreCase("sorry") == true)
      return null;
    else{
      StringTokenizer st = new StringTokenizer(returnMsg, "://?");
      try{
        protocol = st.nextToken();
        host = st.nextToken();
        portStr = st.nextToken();
        port = new Integer(portStr).intValue();
        return new Location(host, port, protocol);
      }
      catch(NoSuchElementException e){
        Debug.printExceptionMessage(e);
        return null;
      }
    }
  }
  
  private Location lookUpAll(String agentName) throws NoANSfoundException {
    Location value;
    if (agentName == null)
      return null;
    if (checkConnection() == false)
      return null;
    do {
      value = lookUpOnce(agentName);
      if (value != null) {
        walkStartLocation = null;
        return value;
      }
    }
    while (nextConnection() == true);
    return null;
  }
  
  private Vector listAllOnce() throws NoANSfoundException {
    // put a new vector in
    Vector returnVal = new Vector(10);
    return listAllAdd(returnVal);
  }
  
  private Vector listAllAll() throws NoANSfoundException {
    // if the connection is down, bag it
    if (checkConnection() == false){
      System.out.println("checkConnection failed");
      return null;
    }
    // put a new vector in
    Vector returnVal = new Vector(10);
    do {
      returnVal = listAllAdd(returnVal);
    }
    while (nextConnection() == true);
    return returnVal;
  }
  
  /**
   * adds the currently connected ANS list elements to the argument vector
   * and returns the new vector
   *
   * @return Vector containing list of agent names registered on ANS
   */
  
  private Vector listAllAdd(Vector returnVal) throws NoANSfoundException{
    String listMsg;
    String returnMsg;
    // bring a checkConnection to ensure that we are truly talking to
    // the ANS!
    if(checkConnection()) {
      // snag the list from the ANS
      listMsg = "list all";
      pw.println(listMsg);
      pw.flush();
      try {
        returnMsg = br.readLine();
        Debug.printDebugMessage("The agents registered on "+currANSname+" are "+returnMsg);
        String ansName = currANSname;
        // disconnect, if the do not maintain connection variable has been set
        if (doNotMaintainConnection)
          disconnect();
        if (returnMsg == null)
          return returnVal;
        else{
          // The reply is split on commas and spaces, so "a, b,c" gives three names and no empty
          // pieces.
          StringTokenizer st = new StringTokenizer(returnMsg, ", ");
          String listEntry = null;
          while(st.hasMoreElements()){
            listEntry = (String)st.nextElement();
            if(listEntry != null){
              // Add the ANS name to the agent Name
              if(processOnAll)
                listEntry = listEntry+":"+ansName;
              // With processOnAll, each name has already been suffixed with ':' and the name of
              // the ANS that answered.
              returnVal.addElement(listEntry);
            }
          }
          return returnVal;
        }
      } catch (IOException e) {
        Debug.printExceptionMessage(e);
      }
    }
    return returnVal;
  }  
  
  private  boolean existsOnce(String agentName) throws NoANSfoundException {
    if (agentName == null)
      return false;
    if (checkConnection() == false)
      return false;
    // lookUpOnce checks the connection again itself.
    if (lookUpOnce(agentName) != null)
      return true;
    else
      return false;
  }
  
  private boolean existsAll(String agentName) throws NoANSfoundException {
    if (lookUpAll(agentName) == null)
      return false;
    else
      return true;
  }
  
  private int existsAllcount(String agentName) throws NoANSfoundException {
    int count;
    if (agentName == null)
      return 0;
    if (checkConnection() == false)
      return 0;
    count = 0;
    do {
      if (existsOnce(agentName) == true)
        count++;
    }
    while (nextConnection() == true);
    return count;
  }
  
  /**
   * queries the ANS for the count command and returns what it receives.
   *
   * @return the result the ANS count queries (for verbse)
   */
  
  public String count() throws NoANSfoundException {
    String lookupMsg;
    String returnMsg;
    lookupMsg = "count";
    returnMsg = null;
    try{
      if(checkConnection()) {
        pw.println(lookupMsg);
        pw.flush();
        try {
          returnMsg = br.readLine();
          // disconnect, if the do not maintain connection variable has been set
          if (doNotMaintainConnection)
            disconnect();
        } catch (IOException e) {
          Debug.printExceptionMessage(e);
        }
      }
    }
    catch(NoANSfoundException nafe){
			// Without requireANS, a missing ANS gives a readable message instead of an exception.
			if(requireANS)
				throw nafe;
			else
				return "No ANS could be located to examine statistics";
    }
    // Null when the connection check fails or the read fails.
    return returnMsg;
  }
  
  /**
   * Getter function for current ANS location.
   */
  public Location getANSlocation() {
			// check that we are connected
			if(pw == null || br == null || pw.checkError() || ansVector.size() <= 0)
				return new Location();
			else
    		return currANSlocation;
	}
  
  /**
   * Getter function for current ANS identitier.
   */
  public String getANSname() {
		// check that we are connected
		if(pw == null || br == null || pw.checkError() || ansVector.size() <= 0)
			return null;
		else
    	return currANSname;
	}
  
  /**
   * function to ping current ANS
   */
  public void ping() {
    ping("");
  }
  public synchronized void ping(String value) {
		try{
			if(pw == null)
        connect();
      if(br == null)
	  		connect();
	  	String pingMsg = "ping "+value;
    		pw.println(pingMsg);
    		pw.flush();
    		if(pw.checkError()) {
    			Debug.printInfoMessage("Lost connection with ANS, trying to reconnect...");
    			connect();
    			pw.println(pingMsg);
    			pw.flush();
    		}
    		try {
      			// The ping reply is read and discarded.
      			br.readLine();
        		// disconnect, if the do not maintain connection variable has been set
        		if (doNotMaintainConnection)
          			disconnect();
    		} catch (IOException e) {
      			Debug.printExceptionMessage(e);
			connect();
    		}
		}
		catch(NoANSfoundException nafe){
			Debug.printExceptionMessage(nafe);
		}
  }
  //------------------------------ public methods ------------------------------
  
  /**
   * gives us a view of all of the ANSs we are in touch (listed in ANSlistFile).
   */
  public void showANSlist() {
			System.out.println("\nCurrent Entries in this Client's ANS server list:");
			synchronized (ansVector) {
				for(int i=0; i<ansVector.size(); i++) {
					String ansRecord = "";
					Location entry = (Location)ansVector.elementAt(i);
					if (entry.getProtocol() != null)
        				ansRecord = entry.getProtocol()+"://";
					ansRecord = ansRecord+entry.getHostName()+":"+entry.getPort();
					System.out.println(ansRecord);
				}
			}
  }
  
  /**
   * Sets the requireANS field that determines if ANSServer failure is silent or throughs Exceptions.
	 * This field is initially set on the basis of whether the client knew about another ANS when it was
	 * created. If it wasn't sure at the time, and expects to know by the time the call is made - set to true.
   *
   * @param value the new value of requireANS, true or false only
   */
  public void setRequireANS(boolean value) {
		requireANS = value;
  }
  
  /**
   * Sets the processonAll field that determines if we evaluate the action proposed
   * over all the ANSs or not. Hence for example, the register command will attempt
   * to register the agent on every ANS listed if this field is true.
   *
   * @param value the new value of processonAll, true or false only
   */
  public void setProcessOnAll(boolean value) {
    processOnAll = value;
  }
  
  /**
   * Sets the doNotMaintainConnection field that determines if we maintain the connection
   * or disconnect after every command execution
   *
   * @param value the new value of doNotMaintainConnection, true or false only
   */
  public void setDoNotMaintainConnection(boolean value) {
    doNotMaintainConnection = value;
  }

	/**
  * Sets the timeout value for queries. If ANSs are not found and requireANS has been set to true
  *	the query made will wait for discovery to actually find an ANS for a timeOut number of seconds
  *	before giving up
  */
	 
	 public void setTimeOut(int seconds){
		 // Negative values are ignored. A value of 0 makes waitForTimeOut give up immediately when
		 // requireANS is set.
		 if(seconds >= 0)
		 	timeOut = seconds;
	 }
	 
	 public int getTimeOut(){return timeOut;}
    
  /**
   * A method to receive an agent location.
	 * This method registers the given agent with the ANS and, if a local
	 * discovery cache exists, announces it and adds it to that cache.
   *
   * @param agentName the identifier of the agent.
   * @param hostName the host on which the agent is listening.
   * @param port the port number to which the agent listens.
   *
   * @return Status with 0 for SUCCESS, 1 for FAIL, 2 for UNSET.  Target method for verbose
   */
  
  public Status register(String agentName, String hostName, int port) throws NoANSfoundException {
    // Only the SSDP side uses the prefixed name; ANS commands get the bare agentName.
    String name = prefix_+agentName;
    
    /* Now we can announce */
    if( agentDiscovery != null){
      // The announcer uses the prefixed name and advertises "<host:port>" every 15 * 60 * 1000 =
      // 900,000 ms, i.e. 15 minutes. The local cache entry lasts 6 * 60 * 60 * 1000 = 21,600,000
      // ms, i.e. 6 hours. Both happen before the ANS is contacted, whatever its answer.
      try{
        // The announcer is only changed when your own entries are registered,
        // so the registration is also announced and cached in the name space
        // An announcer left by an earlier register of this name says byebye before the new one
        // announces, so listeners keep the name.
        Discovery old = (Discovery)nameAnnouncers.remove(name);
        if (old != null) old.pleaseStop();
        Discovery d = new SSDP(name, "retsina:Agent", "<"+hostName+":"+port+">", false, 0, DiscoveryConstants.EXPIRATION);
        // Kept by prefixed name so unRegister can stop this announcer.
        nameAnnouncers.put(name, d);
	  		agentDiscovery.addServiceToCache(name, "retsina:Agent", InetAddress.getByName(hostName), port, (long)(6 * 60 * 60 * 1000));
		}
      // If the announcer can't be created we only print an alert;
      // other registrations are then not cached in the name space
      catch(java.net.UnknownHostException uhe){
        announcerAlert(uhe);
      }
      catch(java.net.SocketException se){
        announcerAlert(se);
      }
      catch(java.io.IOException ioe){
        announcerAlert(ioe);
      }
    }

    try{
      if (processOnAll) {
        if (registerAll(agentName, hostName, port) > 0)
          return new Status(0);
        else
          return new Status(1);
      } else
        return registerOnce(agentName, hostName, port);
    }
    catch(NoANSfoundException nafe){
			// Without requireANS, a missing ANS is reported as Status 0, the same as success.
			if(requireANS)
      // use exceptions to throw this error, not buffered verbose
      // be sure to use an Exception to differentiate from the other errors
      // so ppl dont just "ignore the failure"
				throw new NoANSfoundException("No ANS found on attempt to register "+agentName+"\n"+nafe);
			else
				return new Status(0);
    }
  }

private void announcerAlert(Exception e){
    System.err.println("The ANS Client could not inform other ANS client local caches by creating an SSDP announcer process: "
	+e.getMessage());
  }
  
  
  /**
   * A method to withdraw an agent location.
   *
   * @param agentName the identifier of the agent to delete.
   *
   * @return Status with 0 for SUCCESS, 1 for FAIL, 2 for UNSET.
   */
  
  public Status unRegister(String agentName) throws NoANSfoundException {

    if( agentDiscovery != null){
      // The announcer is only changed when your own entries are registered
      Discovery d = (Discovery)nameAnnouncers.get(prefix_+agentName);
      // The announcer is stopped and forgotten before the ANS is contacted, so the local side is
      // withdrawn even if the ANS call fails or throws.
      if( d != null) d.pleaseStop();
      // remove the timer from the list of notifiers.
      // no need to have it put anything else out
      nameAnnouncers.remove(prefix_+agentName);
      if( agentDiscovery != null) agentDiscovery.removeServiceFromCache(prefix_+agentName);
    }

		try{
			if (processOnAll) {
				if (unRegisterAll(agentName) > 0)
					return new Status(0);
				else
					return new Status(1);
			} else
	  			return unRegisterOnce(agentName);
		}
		catch(NoANSfoundException nafe){
			if(requireANS)
            	// use exceptions to throw this error, not buffered verbose
            	// be sure to use an Exception to differentiate from the other errors
            	// so ppl dont just "ignore the failure"
				throw new NoANSfoundException("No ANS found on attempt to unRegister "+agentName+"\n"+nafe);
			else
				return new Status(0);
		}

  }
  
  /**
   * A method to retrive the location of a given agent.
	 * The local discovery cache, if any, is checked before doing an actual ANS
	 * lookup; locations found at the ANS are added to that cache.
   *
   * @param agentName the identifier of the agent to find.
   *
   * @return Location of the agent or null on error.
   * 
   */

  public Location lookUp(String agentName) throws NoANSfoundException {

    // Check SSDP cache first
    if( agentDiscovery != null){
      ServiceInfo si = agentDiscovery.findServiceInCache( prefix_+agentName );
      // Only cache entries of type retsina:Agent are used. The location then holds the numeric
      // address, and the type takes the place of the protocol.
      if(si != null && si.getType().equals("retsina:Agent")){
        return new Location(si.getHost().getHostAddress(),si.getPort(),si.getType());
      }
    }
  
    Location agentLocation = null;
    if (processOnAll)
      agentLocation = lookUpAll(agentName);
    else
      agentLocation = lookUpOnce(agentName);
      if (agentDiscovery != null && agentLocation !=null) {
        try {
            // ANS results are cached for 15 * 60 * 1000 = 900,000 ms, i.e. 15 minutes. An
            // unresolvable host skips caching, but the location is still returned.
            agentDiscovery.addServiceToCache( prefix_+agentName, "retsina:Agent",
        	     InetAddress.getByName(agentLocation.getHostName()), agentLocation.getPort(), 15*60*1000L);
	  }
      catch (java.net.UnknownHostException uhe) {}
      }
      return agentLocation;
  }
  
  /**
   * A method to determine whether an agent has been instantiated and registered with the ANS.
   * This method takes the current values of processOnAll into account
   * (i.e. if processOnAll is false, only your current ANS is looked at
   * otherwise the entire ANS list is used)
	 *
   * @param agentName the identifier of the agent to find.
   *
   * @return true if the agent exists, false otherwise.
   */

  public boolean exists(String agentName) throws NoANSfoundException {

    // Follows lookUp, so a hit in the SSDP cache counts as existing.
    Location Response = lookUp(agentName);
    if(Response==null)
      return false;
    else
      return true;
  }
  
  /**
   * A method to request that the ANS returns a full listing of the registered agents.
   * This method takes the current values of processOnAll into account
   * (i.e. if processOnAll is false, only your current ANS is looked at
   * otherwise the entire ANS list is used)
   *
   * @return a list of the agent names currently registered with the ANS.
   */
  
  public Vector listAll() throws NoANSfoundException {

    Vector Response= new Vector();
    // Names from the SSDP cache are added only when no ANS is listed at all; the "uuid:" prefix is
    // stripped when present.
    if( agentDiscovery != null && ansVector.size() <= 0){
      Enumeration e = agentDiscovery.getServicesFound( "retsina:Agent");
      if(e != null)
        while( e.hasMoreElements()){
          ServiceInfo si = (ServiceInfo)e.nextElement();
          String USN = null;
          if(si != null) USN = si.getUSN();
          if(USN != null){
            if( USN.startsWith(prefix_) ){
              USN = USN.substring( prefix_.length() );
            }
            Response.addElement(USN);
          }
        }
    }

		try{
			if (processOnAll)
	   			 Response.addAll(listAllAll());
	    		else
	      			Response.addAll(listAllOnce());
		}
		catch(NoANSfoundException nafe){
			if(requireANS)
		    	// use exceptions to throw this error, not buffered verbose
        	    // be sure to use an Exception to differentiate from the other errors
     	  	    // so ppl dont just "ignore the failure"
				throw new NoANSfoundException("No ANS found on attempt to listAll \n"+nafe);
		}
    return Response;
  }

  /**
   * A method to determine whether the the Client is currently connected to the
	 * ANS that it is supposed to be talking to.  This function returns the
	 * actual state of the connection, so it should catch the same Exceptions as
	 * the connection functions do.
   *
   * @return true if all is well, false otherwise.
   */
  
  public boolean isAvailable() {
	try{
		return checkConnection();
	}
	catch(NoANSfoundException nafe){
		return false;
	}
  }

	/**
   * A method to automatically register the agent with an ANS server discovered
	 * via UDP multicast.
	 *
   * @param ansHost the host on which the discovered ANS resides.
   * @param ansPort the port number to which the discovered ANS server is listening.
   */
  
  public void autoRegisterAtANS(String ansHost, int ansPort){
	// check that we are properly initialized and want to perform this action
	if(!autoRegister)
		return;
	debug(1, "DirectCommunicationWithANS signaled that an ANS was discovered: "+ansHost+":"+ansPort);		
	// Needs a prior registerOnce to have set agentName, agentHost and agentPort; until then, or
	// after a successful unregister, discovered ANSs are ignored.
	if(ansHost == null || !(ansPort > 0 && ansPort <= 65535) ||
		 agentName == null || agentHost == null || !(agentPort > 0 && agentPort <= 65535)){
			return;
		}
		// Uses its own socket and streams, so the client's current ANS connection is left as it
		// is.
		Socket ansSocket = null;
		try{
			// create the socket and init the IO endpoints
			ansSocket = new Socket(ansHost, ansPort);
			PrintWriter pw = new PrintWriter(ansSocket.getOutputStream(), true);
			InputStreamReader inReader = new InputStreamReader(ansSocket.getInputStream());
			BufferedReader br = new BufferedReader(inReader);
			// Command is of the form:  register <name> <protocol>://<hostname>:<port_num>
			String registerMsg = "register "+agentName+":"+ansHost+" "+"tcp://"
													+agentHost+":"+agentPort;
			String returnMsg = null;
			pw.println(registerMsg);
			pw.flush();
			// The reply is read only to consume it; it is not parsed.
			if(!pw.checkError())
				returnMsg = br.readLine();	// not parsed, assumed that it arrives safely
			// clean up
			if (br != null)
				br.close();
			if (pw != null)
				pw.close();
			if (ansSocket != null)
				ansSocket.close();
		}
		catch(IOException e) {Debug.printExceptionMessage(e);}
		finally{
			if (ansSocket != null)
				try{ ansSocket.close(); }catch(IOException ce){}
		}
	}
  
  /**
   * Put a key/value pair into the ANS. Any pre-existing entry will be
	 * overwritten. Note that if the connection to the ANS is down, this
	 * may indicate a failure.
   *
   * @return Status with 0 for SUCCESS, 1 for FAIL, 2 for UNSET.
   */
  
  public Status putEntry(String name, String entry) throws NoANSfoundException {
    String registerMsg;
    String returnMsg;
	// if we can't get a good connection, then Exception is thrown
    if(checkConnection()) {
      // sanity check
      if (name == null || entry == null)
	return new Status(2);
      // bring together the command
      registerMsg = "register "+name+" "+entry;
      returnMsg = null;
      // Entries go through the same register command as agents, with the entry text sent as given
      // after the name.
      pw.println(registerMsg);
      pw.flush();
      try{
			returnMsg = br.readLine();
	        // disconnect, if the doNotMaintainConnection variable has been set
	    	if (doNotMaintainConnection)
	       	disconnect();
	        if (returnMsg == null)
        		return new Status(2);
      	}
    	catch(IOException e){
        Debug.printExceptionMessage(e);
        return new Status(2);
      	}
      	if (returnMsg.equalsIgnoreCase("success"))
			return new Status(0);
		else
	  	if(returnMsg.equalsIgnoreCase("fail"))
		  return new Status(1);
		return new Status(2);
    } else
      return new Status(2);
  }
  
  /**
   * Queries the ANS to get the value associated with a key.
	 *
   * @param name the key of the entry to look up.
	 * @return the value of the entry associated with the key.
	 */
    
  public String getEntry(String name) throws NoANSfoundException {
		String lookupMsg;
		String returnMsg;
		if (name == null)
			return null;
	
		if (checkConnection() == false)
			return null;
	
		lookupMsg = "lookup "+name;
	
		returnMsg = null;
		pw.println(lookupMsg);
		pw.flush();
		try {
			returnMsg = br.readLine();
			Debug.printDebugMessage("The lookup value is "+returnMsg);
			// disconnect, if the do not maintain connection variable has been set
			if (doNotMaintainConnection)
				disconnect();
			if (returnMsg == null)
				return null;
			} catch (IOException e) {
				Debug.printExceptionMessage(e);
				return null;
			}
	
		if (returnMsg.equalsIgnoreCase("sorry") == true)
			return null;
		else{
			// The raw reply line is the stored value; unlike lookUpOnce, it is not split into a
			// location.
			return returnMsg;
		}
	}
  
  /**
   * Deletes an entry in the ANS associated with the given key.
	 * Although it only takes a key as an argument, the function is really the same
	 * as unRegister().
	 *
   * @return Status with 0 for SUCCESS, 1 for FAIL, 2 for UNSET.
	 */
  
  public Status delEntry(String name) throws NoANSfoundException {
    // Identical to unRegister, including stopping any SSDP announcer under the prefixed name.
    return unRegister(name);
  }

  //--------------------- private debugging variables and functions --------------------

  private  void debug(int debugLevel, String message){
    // With MaxLevel at 0, the level-1 messages in this class are not printed.
    if(debugLevel <= MaxLevel) System.err.println(message);
  }

  private int MaxLevel = 0;

}
