package EDU.cmu.softagents.misc.ANS.ANSClient;

import EDU.cmu.softagents.discovery.Discovery;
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

public class DirectCommunicationWithANS implements ANSClientInterface {

    // CONSTRUCTORS

    /*
      Default constructor for DirectCommunicationWithANS, which will read ANS
      entries from the default (file) "ANSlistFile".  No errors are thrown from
      this constructor; if no ANS entries are found during the reading
      process, no error is thrown either (more information from ANS failures
      can be obtained by throwing exceptions after the manipulators that pass
      messages to an ANS).
    */
    public DirectCommunicationWithANS() throws NoANSfoundException
       {this("ANSlistFile");} // end (default) constructor


    /*
      Basic constructor for DirectCommunicationWithANS, which will take the name
      of the file containing ANS entries.  If a file other than the default
      "ANSlistFile" is given, an ANS is required: if the file is invalid,
      cannot be read, or none of its entries can be contacted, a
      NoANSfoundException is thrown.  In that case entries from
      "ANSlistFile" are not read.
      If the file can be read, valid ANS entries will be extracted -- invalid
      entries are ignored (not placed in the list).
    */
    public DirectCommunicationWithANS(String NameOfFileContainingANSList)
         throws NoANSfoundException {
      
      try {
	String uniqueSystemName;
	// The name is "Agent", then the current time in milliseconds, then the local host's hash code.
	// It is only used to name this discovery process.
	uniqueSystemName = "Agent" + System.currentTimeMillis();
	uniqueSystemName = uniqueSystemName + 
	  InetAddress.getLocalHost().hashCode();
	agentDiscovery =
	  new SSDP(uniqueSystemName,"retsina:Agent",true,0);
      } catch(UnknownHostException uhe) {
	// Failures are only printed. agentDiscovery then stays null, and register, unRegister, lookUp
	// and listAll skip the local cache.
	cacheAlert(uhe);
      } catch(SocketException se) {
	cacheAlert(se);
      } catch(IOException ioe) {
	cacheAlert(ioe);
      }
      nameAnnouncers = new Hashtable();
      // Only the exact string "ANSlistFile" counts as the default. Passing that name explicitly
      // behaves like the default constructor.
      if(!NameOfFileContainingANSList.equals("ANSlistFile")) {
	ANSlistFile = NameOfFileContainingANSList;
	ANSfileOverride = true;
	requireANS = true;
      } else {
	ANSfileOverride = false;
	requireANS = false;
      }
      ansVector = new Vector();

      try {
	debug(1,"DirectCommunicationWithANS ready to read ANS file");
	readANSlistFile();
	connect();
      }
      catch (NoANSfoundException nafe)
      {
	// With the default file the exception is swallowed. The client is built without a connection,
	// and later operations try again.
	if (ANSfileOverride)
	  throw new NoANSfoundException("couldn't make connection " +
					"in Constructor\n" + nafe);
      } // end catch
    } // end (filename) constructor


    /*
      This constructor is somewhat redundant -- it is designed to construct
      a single ANS connection from an explicitly given recipient
      (thus, files are never used).  The operation fails if this specific
      ANS and the given port do not work (or are null or illegal).
    */
    public DirectCommunicationWithANS(String ansHost, int ansPort)
      throws NoANSfoundException {

      ANSfileOverride = true;
      requireANS = true;
      Location ansLocation = new Location(ansHost,ansPort);
      if(ansLocation.isValid()) {
	ansVector = new Vector();
	ansVector.addElement(ansLocation);
      }
      // When the location is invalid, ansVector stays null. The && keeps connect() from running in
      // that case.
      if(!(ansLocation.isValid() && connect()))
	throw new NoANSfoundException("DirectCommunicationWithANS for" +
				      " specific ANS (" + ansHost + ":" + ansPort + ")" + 
				      " could not be contacted");
    } // end constructor


    private void cacheAlert(Exception e) {
      System.err.println("The ANS Client could not augment its local cache by "+
			 "creating an SSDP discovery process: " + e.getMessage());
    }


    // FILE I/O
  
    /*
      Open the ANSlistFile for reading; if present, valid entries are added to
      ansVector, the list of known ANS [host,port] attachment points.

      Note: errors are not thrown here -- at the end of a perusal of the file,
      if no ANS was added then an error is thrown (but only in the case of a
      file specifically listed in the constructor).  

      In addition, this method enables discovery on the ANS set
    */
    private void readANSlistFile() throws NoANSfoundException {
      if(!ANSfileOverride) {
	// The same Vector object is handed over, not a copy. waitForTimeOut relies on it growing while
	// it waits.
	discovery = new ANSdiscovery("ANSClientAgent", ansVector);
	if(autoRegister) discovery.enableAutoRegister(this);
      }
      File ansFile = new File(ANSlistFile);

      debug(1,"DirectCommunicationWithANS: the current path is: " +
	    ansFile.getAbsolutePath());

      // A missing or unreadable file is skipped silently. Only an explicitly given file leads to
      // the exception below.
      if ((ansFile.exists()) && 
	  (ansFile.canRead()) && 
	  (ansFile.isFile()))
      try {

	fin = new BufferedReader(new FileReader(ANSlistFile));
	while (fin.ready()) {

	  StringTokenizer st = new StringTokenizer(fin.readLine());
	  // Valid lines are "name host port". Blank lines have no tokens and are reported as illegal
	  // format.
	  if (st.countTokens() == 3) {
	    String ansName = st.nextToken();
	    String ansHost = st.nextToken();
	    int ansPort;
	    try {
	      ansPort = (new Integer(st.nextToken())).intValue();
	    } catch (NumberFormatException nfe) {
	      Debug.printInfoMessage("The ANS file "+ANSlistFile+
				     " has illegal format");
	      continue;
	    }
	    // If we have a valid ANS (and this is not a duplicate),
	    // add it to the list used by connect()
	    Location ansLocation = new Location(ansHost,ansPort);
	    if (ansLocation.isValid()) {
	      // Duplicates are matched by host and port only, so the same server listed under two
	      // names is kept once.
	      if (vectorContainsLoc(ansVector,ansLocation)) {
		Debug.printInfoMessage("ANS "+ansName+" already "+
				       " in the Hashtable");
	      } else {
		Debug.printInfoMessage("Adding ANS "+ansName+
				       " to the Hashtable");
		ansVector.addElement(ansLocation);
	      } // end else
	    } // end if valid name
	  } else {
	    Debug.printInfoMessage("The ANS file "+ANSlistFile+
				   " has illegal format");
	  }
	} // end while
      } // end try
      catch (IOException e) {
	Debug.printExceptionMessage(e);
      } // end catch
      finally {
	if (fin != null) try {fin.close();} catch (IOException fe) {}
      }

      if (ansVector.isEmpty() && ANSfileOverride)
	throw new NoANSfoundException("The ANS file, "+ANSlistFile+
				      " does" +
				      " not contain any valid information");
    } // end readANSlistFile




    // MANIPULATORS


    /*
      Called in the constructor and whenever the connection to
      an agentAddressServer is lost, this attempts to create the current
      socket, buffer and printwriter from the hostname and port of the
      first server in the list.

      If the connection cannot be created (probably because no ANS
      servers in the list are active), a NoANSfoundException is thrown.
      Also, if the connection failure was due to an actually correct
      but inactive ANS Server, connect() ensures that the
      invalid server is not kept in the list (to save time in
      attempting to connect)
    */
    private boolean connect() throws NoANSfoundException {
      String ansHost = null;
      int ansPort = 0;

      if(ansVector.size() <= 0) 
	throw new NoANSfoundException("List of ANS Servers is empty");

      disconnect();
      currANSlocation = (Location) ansVector.firstElement();
      if(currANSlocation == null)
	throw new NoANSfoundException("Null entry in list of ANS servers");
      ansHost = currANSlocation.getHostName();
      ansPort = currANSlocation.getPort();
      
      Debug.printDebugMessage("Connecting to ANS on " + ansHost + 
			       " at " + ansPort);
      try {
	ansSocket = new Socket(ansHost,ansPort);
	pw = new PrintWriter(ansSocket.getOutputStream(),true);
	InputStreamReader inReader =
	  new InputStreamReader(ansSocket.getInputStream());
	br = new BufferedReader(inReader);
	try {
	  pw.println("who");
	  pw.flush();
	  if (!pw.checkError()) {
	    currANSname = br.readLine();
	  
	    // A blank or "ERROR:" reply falls back to "host:port" as the name. The same fallback gives
	    // version "1.0" and no push.
	    if(isBlank(currANSname) || currANSname.startsWith("ERROR:"))
	      currANSname = ansHost + ":" + ansPort;

	    pw.println("version");
	    pw.flush();
	    if (!pw.checkError()) {
	      currANSversion = br.readLine();

	      if(isBlank(currANSversion) || 
		 currANSversion.startsWith("ERROR:"))
		currANSversion = "1.0";

	      // check to see if the remote site is a server of the PUSH type
	  
	      pw.println("push");
	      pw.flush();
	      if (!pw.checkError()) {

		String temp = br.readLine();

		if (isBlank(temp) || temp.startsWith("ERROR:"))
		  currANSpushes = false;
		else
		  currANSpushes = isAffirmative(temp);

		// This is the only successful exit of the handshake. When wantPUSH is set, more than one
		// server is listed and processOnAll is off, a server that does not report pushing falls
		// through. It is then dropped from the list just like an unreachable one.
		if(processOnAll || ansVector.size() <= 1 || !wantPUSH || currANSpushes)
		  return true;
	      }
	    }
	  }
	} catch (IOException e) {
	  Debug.printExceptionMessage(e);
	}
      } catch (UnknownHostException e) {
	// if we don't know or can't create a socket connection, the
	// failed entry is dropped from the front of the list and the
	// next one is tried
	Debug.printExceptionMessage(e+"\nThe ANS host, "+
				    ansHost+" specified is not known.\n"+
				    "\nTrying the next entry "+
				    "in the ANSlistFile...");
      } catch (IOException ioe) {
	Debug.printExceptionMessage(ioe+
				    "\nError connecting to ANS at "+ansHost+
				    "\n\nTrying the next ANS entry...");

      } catch (NullPointerException npe) {
	Debug.printExceptionMessage(npe+
				    "\nError connecting to ANS at "+ansHost+
				    "\n\nTrying the next ANS entry...");
      }

      // The front entry is the one just tried. It is removed only while its host and port are
      // still listed.
      if(vectorContainsLoc(ansVector,currANSlocation))
	ansVector.removeElementAt(0);
      // disconnect() clears currANSlocation, so it has to run after the check above.
      disconnect();
      // Every entry that fails or is rejected is removed before this call, so the recursion runs
      // at most once per listed server. It ends either with a working connection or with the
      // NoANSfoundException for an empty list.
      return connect();
    } // end connect

    
    /*
      Ensures that the correct simulated commands are issued to the 
      server prior to the close of either the socket or the reader/writer.
      This "friendly farewell" is called prior to closing the
      socket (with the BufferedReader and PrintWriter)
    */
    private void disconnect() {
      // "bye" is sent only while the writer has no error.
      if ((pw != null) && (!pw.checkError())) {
	pw.println("bye");
	pw.flush();
	pw.close();
      } // end if
      if (br != null) try {br.close();} catch (IOException bre) {}
      if (ansSocket != null) try {ansSocket.close();} catch (IOException se) {}
      // These fields are cleared so that null checks elsewhere force a reconnect.
      br = null;
      pw = null;
      ansSocket = null;
      currANSname = null;
      currANSlocation = null;
    } // end disconnect


  private boolean checkConnection()
    throws NoANSfoundException {
    try {

      // if any part of the socket is invalid (from having never been
      // made or from a fatal message discard from the server),
      // recreate that part here and try again
      if (pw == null) return connect();
      // disconnect() nulls these fields, so a dropped connection is rebuilt on the next use.
      if (br == null) return connect();
      if (pw.checkError()) return connect();
    
    // send the hello message to the ANS server and scan for
    // the welcome message in the next line
    // (if the message is not present, connect again)
      String helloMsg = "hello "+agentName;
      pw.println(helloMsg);
      pw.flush();
      
      if(pw.checkError()) return connect();

      try {
	// The reply has to be read so that later replies line up with their requests. Any non-null
	// line is accepted.
	String returnMsg = br.readLine();
	if(returnMsg == null) return connect();
      } catch (IOException ioe) {
	Debug.printExceptionMessage(ioe);
	return connect();
      }
    } catch(NoANSfoundException nafe) {
      // If no server can be reached, this waits for discovery. It then either returns connect()'s
      // result or throws.
      return waitForTimeOut();
    }
    return true;
  }

  /*
    If there are multiple pressumptive servers, this method will cycle
    them in order to find a connection
  */
  private boolean nextConnection() throws NoANSfoundException {
    // With an empty list this either connects to a server found while waiting or throws.
    if(ansVector.size() <= 0) 
      return waitForTimeOut();

    // A single server is never rotated, so a do-while caller runs exactly once.
    if(ansVector.size() == 1) {
      return false;
    }
    
    // Remembers where this walk over the list began, so the walk stops after one full cycle.
    if(walkStartLocation == null) walkStartLocation = (Location) ansVector.firstElement();
    
    disconnect();

    // Moves the current server to the back, so connect() tries the next one.
    synchronized(ansVector) {
      // shift the currANS to the back of the list
      Location temp = (Location) ansVector.elementAt(0);
      ansVector.removeElementAt(0);
      ansVector.addElement(temp);
    }
    if(!connect()) return false;
    // The walk ends when the starting server is back at the front, or when it has been dropped
    // from the list. With [A,B,C] the rotations give [B,C,A] (true), [C,A,B] (true), then [A,B,C]
    // (false), so a do-while caller works on A, B and C once each.
    if(sameLocation(walkStartLocation,(Location) ansVector.firstElement()) ||
       !vectorContainsLoc(ansVector,walkStartLocation)) {
      walkStartLocation = null;
      if(doNotMaintainConnection) disconnect();
      return false;
    } else {
      return true;
    }
  }


  private boolean waitForTimeOut() throws NoANSfoundException {
    // if all connections to the servers in the list fail, wait for timeOut
    // seconds in case one comes alive
    if(!ANSfileOverride) {
      debug(1,"No ANS available, waiting "+timeOut+
	    " seconds for discovery");
      // Each pass sleeps 500 ms. When an ANS is required, the default timeOut of 60 gives 120
      // passes (60 seconds). Otherwise there are always 4 passes (2 seconds).
      for(int i=0;i<(requireANS ? timeOut * 2 : 4) ;i++) {
	// Rediscovery runs on passes 0, 30, 60 and so on, which is about every 15 seconds.
	if((i%30) == 0) discovery.rediscover();
	try {
	  Thread.sleep(500);
	} catch (InterruptedException ie) {
	  // An interrupt ends the wait early and leads to the exception below.
	  break;
	} // end catch
	// if a server found while we're waiting for a new
	// server to be found, check it for connection
	if(ansVector.size() > 0) {
	  try {
	    return connect();
	  } catch (NoANSfoundException nafe) {
	    // do nothing, is already disconnected
	  }
	} // end check if there is a new server yet
      } // end sleep
    } // end check ANSfileOverride
    throw new NoANSfoundException("TimeOut waiting to discovery ANS Servers");
  } // end waitForTimeout

    private boolean isAffirmative(String check) {
      // The match ignores case and accepts exactly these five words.
      check = check.toLowerCase();
      if(check.equals("ok")) return true;
      if(check.equals("on")) return true;
      if(check.equals("yes")) return true;
      if(check.equals("true")) return true;
      if(check.equals("success")) return true;
      return false;
    }

    private boolean isBlank(String check) {
      if(check == null || check.trim().equals(""))
	return true;
      return false;
    }

  
  private boolean vectorContainsLoc(Vector ansVector, Location ansLocation) {
    for(int i=0;i<ansVector.size();i++)
      if(sameLocation((Location) ansVector.elementAt(i),ansLocation)) return true;
    return false;
  }
  
  private boolean sameLocation(Location x,Location y) {
    // A null location never matches. Hosts are compared as plain strings, so a host name and its
    // address count as different.
    if(x == null || y == null) return false;
    if(x.getPort() == y.getPort() &&
       x.getHostName().equals(y.getHostName()))
      return true;
    return false;
  }


  // QUERY OPERATIONS

  // first group are private methods that do the work
  
  private synchronized Status registerOnce(String agentName, String hostName, int port)
    throws NoANSfoundException {

    // Ports must be in 1..65535. An invalid request gets the same Status(2) as a server error.
    if(agentName == null || hostName == null ||
       port <= 0 || port > 65535) 
      return new Status(2);

    // These are stored before the server is contacted, so autoRegisterAtANS reuses them even if
    // this registration fails.
    this.agentName = agentName;
    this.agentHost = hostName;
    this.agentPort = port;

    if(checkConnection()) {
      String registerMsg = "register " + agentName + " " + "tcp://" +
                           hostName + ":" + port;
      String returnMsg=null;
      pw.println(registerMsg);
      pw.flush();

      try {
	returnMsg = br.readLine();
	// The reply is read before an optional disconnect. A "success" reply maps to 0, "fail" to 1,
	// and anything else, a null or an I/O error to 2.
	if(doNotMaintainConnection) disconnect();
	if(returnMsg == null) return new Status(2);      
      } catch (IOException e) {
	Debug.printExceptionMessage(e);
	return new Status(2);
      }

      if (returnMsg.equalsIgnoreCase("success")) {
	return new Status(0);
      } else if (returnMsg.equalsIgnoreCase("fail")) {
	return new Status(1);
      } else {
	return new Status(2);
      }
    } else {
      return new Status(2);
    }
  }


  private int registerAll(String agentName, String hostName, int port)
    throws NoANSfoundException {
    
    if(agentName == null || hostName == null ||
       port <= 0 || port > 65535) 
      return 0;

    int count=0;
    Status value;
    do {
      value = registerOnce(agentName,hostName,port);
      // Counts the servers whose status text is "success".
      if (value.get().equalsIgnoreCase("success"))count++;
    } while(nextConnection());

    return count;
  }


  private synchronized Status unRegisterOnce(String agentName)
    throws NoANSfoundException {

    if(checkConnection()) {
      if(agentName == null) return new Status(2);
      String unregisterMsg = "unregister " + agentName;
      String returnMsg=null;
      pw.println(unregisterMsg);
      pw.flush();

      try {
	returnMsg = br.readLine();
	if(doNotMaintainConnection) disconnect();
	if(returnMsg == null) return new Status(2);      
      } catch (IOException e) {
	Debug.printExceptionMessage(e);
	return new Status(2);
      }

      if(returnMsg.equalsIgnoreCase("success")) {
	// The stored agent is cleared only on success. After that, autoRegisterAtANS stops registering
	// it.
	this.agentName = null;
	this.agentHost = null;
	this.agentPort = 0;
	return new Status(0);
      } else if (returnMsg.equalsIgnoreCase("fail")) {
	return new Status(1);
      } else {
	return new Status(2);
      }
    } else {
      return new Status(2);
    }
  }


  private int unRegisterAll(String agentName)
    throws NoANSfoundException {
    
    if(agentName == null) return 0;

    int count=0;
    Status value;

    do {
      value = unRegisterOnce(agentName);
      if(value.get().equalsIgnoreCase("success")) count++;
    } while(nextConnection());

    return count;
  }


  private Location lookUpOnce(String agentName)
    throws NoANSfoundException {

    if(agentName == null) return null;

    if(!checkConnection()) return null; //  if not return null

    String lookupMsg = "lookup " + agentName;
    String returnMsg = null;

    pw.println(lookupMsg);
    pw.flush();

    try {
      returnMsg = br.readLine();
      if(doNotMaintainConnection) disconnect();
      if(returnMsg == null) return null;
    } catch (IOException ioe) {
      Debug.printExceptionMessage(ioe);
      return null;
    } 

    if(returnMsg.equalsIgnoreCase("sorry")) {
      // "sorry" is the server's reply for an unknown name.
      return null;// return null if the agent couldn't be looked up
    }

    // break up the returnMsg String into meaningful pieces
    // for the Location class to assemble into one
    StringTokenizer st = new StringTokenizer(returnMsg, "://?");
    
    try {
      String protocol = st.nextToken();
      String host = st.nextToken();
      String portStr = st.nextToken();
      int port = (new Integer(portStr)).intValue();
      
      return new Location(host,port,protocol);
    } catch (NoSuchElementException e) {
      Debug.printExceptionMessage(e);
      return null;
    }
  }


  private Location lookUpAll(String agentName)
    throws NoANSfoundException {

    if(agentName == null) return null;

    if(!checkConnection()) return null; //  if not return null

    Location value;
    do {
      value = lookUpOnce(agentName);
      if(value != null) {
	walkStartLocation = null;
	return value;
      }
    } while(nextConnection());
    return null;
  }


  private Vector listAllOnce()
    throws NoANSfoundException {

    Vector returnVal = new Vector(10);
    return listAllAdd(returnVal);
  }

  private Vector listAllAll()
    throws NoANSfoundException {

    if(!checkConnection()) {
      System.out.println("checkConnection failed");
      return null; //  if not return null
    }

    Vector returnVal = new Vector(10);
    do {
      returnVal = listAllAdd(returnVal);
    } while(nextConnection());

    return returnVal;
  }

  private Vector listAllAdd(Vector returnVal)
    throws NoANSfoundException {
    
    if(checkConnection()) {
      String listMsg = "list all";
      
      pw.println(listMsg);
      pw.flush();
      String returnMsg=null;
      String ansName = currANSname;
      
      try {
	returnMsg = br.readLine();
      Debug.printDebugMessage("The agents registered on "+
			      currANSname+" are "+returnMsg);
	
	if(doNotMaintainConnection) disconnect();
	if(returnMsg == null) return returnVal;
	
      } catch (IOException e) {
	Debug.printExceptionMessage(e);
	return returnVal;
      }
      
      // otherwise we have a meaningful return message
      // holding the list of existing agents (a one-line message is expected).
      
      StringTokenizer st = new StringTokenizer(returnMsg, ", ");
      
      String listEntry=null;
      while(st.hasMoreElements()) {
	listEntry = (String) st.nextElement();
	if(listEntry != null) {
	  // With processOnAll each name gets "@" and the server name appended, for example
	  // "alpha@ans1".
	  if(processOnAll)
	    listEntry = listEntry + "@" + ansName;
	  returnVal.addElement(listEntry);
	}
      }
    } // end checkConnection

    return returnVal;
  }


  private boolean existsOnce(String agentName)
    throws NoANSfoundException {

    if(agentName == null) return false;
    if(!checkConnection()) return false;

    if(lookUpOnce(agentName) != null) return true;
    return false;
  }

  private boolean existsAll(String agentName)
    throws NoANSfoundException {
    if(lookUpAll(agentName) == null) return false;
    return true;
  }
  
  private int existsAllcount(String agentName)
    throws NoANSfoundException {
    
    if(agentName == null) return 0;
    if(!checkConnection()) return 0;

    int count=0;
    do {
      if(existsOnce(agentName)) count++;
    } while(nextConnection());
    return count;
  }


  /*
    If a connection to the current server cannot be established or
    made available, then this method will return null.
    Otherwise, the command to the server would be...
    
       "count"
 
    This function may throw an error if an ANS is absolutely
    required but cannot be found.  If an ANS is not required,
    this method will instead return the string
    "No ANS could be located to examine statistics".
    
       */
  public String count() throws NoANSfoundException {

    String lookupMsg="count";
    String returnMsg=null;

    try {

      if(checkConnection()) {

	pw.println(lookupMsg);
	pw.flush();
	
	try {
	  returnMsg = br.readLine();
	  if(doNotMaintainConnection) disconnect();
	} catch (IOException ioe) {
	  Debug.printExceptionMessage(ioe);
	}
      }
    } catch (NoANSfoundException nafe) {
      // When no ANS is required, a text message is returned instead of the exception.
      if(requireANS) {
	throw nafe;
      } else return "No ANS could be located to examine statistics";
    } // end catch
    
    // otherwise we have a meaningful return message
    return returnMsg;
  }



  public Location getANSlocation() {
    if(pw == null || br == null ||
       pw.checkError() || ansVector.size() <= 0)
      return new Location(); // null location
    else
      return currANSlocation;
  } // end getANSlocation

  public String getANSname() {
    if(pw == null || br == null ||
       pw.checkError()  || ansVector.size() <= 0) return null;
    else return currANSname;
  } // end getANSname


  /*
    Ping the agentAddressServer with the query...
      "ping"
    If this value is unsuccessful on connection (socket fails),  
    reconnect again.  If the PrintWriter reports an error after
    writing, reconnect; otherwise wait for the response and
    reconnect on IOExceptions.

    do not return a status for this method (heartbeat) because a timer
    thread will check this at regular intervals to ensure that connection
    is maintained, but it would do little good for the thread to check
    that -- in the event of failure, the connection must be re-established
    */
  public void ping()
  {
    ping("");
  }


  public synchronized void ping(String value)
  {
    try {

      // if any part of the socket is invalid (from having never been
      // made or from a fatal message discard from the server),
      // recreate that part here and try again
      if (pw == null) connect();
      if (br == null) connect();
      
      String pingMsg = "ping "+value;
      pw.println(pingMsg);
      pw.flush();
      if(pw.checkError()) {
	Debug.printInfoMessage("Lost connection with ANS, trying to reconnect...");
	connect();
	return;
      }

      // scan for the response, discard the contents as they are nothing
      try {
	// The reply is read only to keep requests and replies aligned.
	br.readLine();
	if(doNotMaintainConnection) disconnect();
      } catch (IOException ioe) {
	Debug.printExceptionMessage(ioe);
	connect();//reconnect
      }
    } catch (NoANSfoundException nafe) {Debug.printExceptionMessage(nafe);}
  }

  // Prints the current list of ANS's this client knows about
  public void showANSlist() {
    System.out.println("\nCurrent Entries in this Client's ANS server list:");
    String ansRecord;
    synchronized(ansVector) {
      for (int i=0;i<ansVector.size();i++)
	{
	  ansRecord = "";
	  Location entry = (Location) ansVector.elementAt(i);
	  if (entry.getProtocol() != null) 
	    ansRecord = entry.getProtocol() + "://";
	  ansRecord = ansRecord + entry.getHostName() + ":" + 
	    entry.getPort();
	  System.out.println(ansRecord);
	} // end for
    } // end synchronized
  } // end showANSlist

  /*
    The methods setRequireANS(boolean) and setProcessOnAll(boolean)
    determine whether an exception is thrown from an Agent Address
    Server server's unavailability and whether the operation is done
    over all servers found (respectively).  Obviously, processOnAll
    is meaningful only if there is more than one server.
    */
  public void setRequireANS(boolean value) {
    requireANS = value;
  }

  public void setProcessOnAll(boolean value) {
    processOnAll = value;
  }

  public void setDoNotMaintainConnection(boolean value) {
    doNotMaintainConnection = value;
  }


  public void setTimeOut(int seconds) {
    // Negative values are ignored. A timeOut of 0 makes a required wait end without any pass.
    if(seconds >= 0) timeOut = seconds;
  } // end setTimeOut

  public int getTimeOut() {
    return timeOut;
  } // end getTimeOut


  /*
    registers an agent if the ANS client is available
    note: registerAll() is used when processOnAll is set
  */
  public Status register(String agentName, String hostName, int port)
    throws NoANSfoundException {

    // prefix_ is used only for discovery names. Server messages use the bare agentName.
    String name = prefix_ + agentName;
    if(agentDiscovery != null) {
      try {
	// An announcer left by an earlier register of this name says byebye first.
	Discovery old = (Discovery) nameAnnouncers.remove(name);
	if(old != null) old.pleaseStop();
	Discovery d = new 
	  SSDP(name,"retsina:Agent",
	       "<"+hostName+":"+port+">",
	       false,0,15*60*1000);
	// Kept here so that unRegister can stop the announcer later.
	nameAnnouncers.put(name,d);
	agentDiscovery.addServiceToCache(name,"retsina:Agent",
					 InetAddress.getByName(hostName),
					 port,6*60*60*1000);
      } catch(UnknownHostException uhe) {
	announcerAlert(uhe);
      } catch(SocketException se) {
	announcerAlert(se);
      } catch(IOException ioe) {
	announcerAlert(ioe);
      }
    }

    try {

      if(processOnAll) {
	// With processOnAll this reports success if at least one server accepted.
	if(registerAll(agentName,hostName,port) > 0)
	  return new Status(0);
	else
	  return new Status(1);
      } // processOnAll
      return registerOnce(agentName,hostName,port);
      
    } catch (NoANSfoundException nafe) {
      
      if(requireANS) {
	throw new NoANSfoundException("No ANS found on attempt to " +
				      "register " + agentName + "\n" + nafe);
      } else {
	// When no ANS is required, a missing ANS is reported as success.
	return new Status(0); // return success as filler if no
                              // ANS found
      } // end else
    }
  }// register

  private void announcerAlert(Exception e) {
    System.err.println("The ANS Client could not inform other ANS client local caches by "+
		      "creating an SSDP announcer process: " + e.getMessage());
			      }

  /*
    unRegisters an agent 
    note: unRegisterAll() is used when processOnAll is set
  */
  public Status unRegister(String agentName)
    throws NoANSfoundException {
    
    if(agentDiscovery != null) {
      // The local announcer and cache entry are removed before the server call, so they go even if
      // the server call fails.
      Discovery d = (Discovery)
	nameAnnouncers.get(prefix_+agentName);
      if(d != null) d.pleaseStop();
      nameAnnouncers.remove(prefix_+agentName);
      if(agentDiscovery != null) 
	agentDiscovery.removeServiceFromCache(prefix_+agentName);
    }

    try {
      if (processOnAll) {	
	if (unRegisterAll(agentName) > 0) {
	  return new Status(0);
	} else {
	  return new Status(1);
	}
      } // processOnAll
      return unRegisterOnce(agentName);
      
    } catch (NoANSfoundException nafe) {
      
      if(requireANS) {
	throw new NoANSfoundException("No ANS found on attempt to " +
				      "unRegister " + agentName + "\n" + nafe);
      } else {
	return new Status(0); // return status as filler if no ANS found
      } // end else
    }
  } // unRegister


  /*
    looks up an agent 
  */
  public Location lookUp(String agentName)
    throws NoANSfoundException {

    if(agentDiscovery != null) {
      ServiceInfo si =
	agentDiscovery.findServiceInCache(prefix_+agentName);
      // Only cache entries of type "retsina:Agent" are used. The location gets the numeric address
      // and uses the type as its protocol.
      if(si != null && si.getType().equals("retsina:Agent"))
	return new Location(si.getHost().getHostAddress(),
			    si.getPort(),
			    si.getType());
    }

    Location agentLocation = null;

    // Unlike register, a NoANSfoundException here is passed on whatever requireANS says.
    if(processOnAll)
      agentLocation = lookUpAll(agentName);
    else 
      agentLocation = lookUpOnce(agentName);
    if(agentDiscovery != null && agentLocation != null) {
      try {
	// A server result is cached for 15 minutes (900000 ms).
	agentDiscovery.addServiceToCache(prefix_+agentName,
					 "retsina:Agent",
					 InetAddress.getByName(agentLocation.getHostName())
					 ,agentLocation.getPort(), 15*60*1000);
      } catch(UnknownHostException uhe) {}
    }
    return agentLocation;
  }


  /*
    Looks for the existence of an agent
    (true if lookUp finds a location for it)
  */
   public boolean exists(String agentName)
     throws NoANSfoundException {
     Location response = lookUp(agentName);
     if(response == null) return false;
     else return true;
   } // end exists


  /*
    List all the agents registered

    Agents found in the local discovery cache are listed first.
    Then the command sent to the server will be...
    
       "list all"
    
    The one-line response is split into agent names, which are
    added to the returned vector.
  */
  public Vector listAll() throws NoANSfoundException {

    Vector response = new Vector();
    String USN;

    if(agentDiscovery != null) {
      Enumeration e = agentDiscovery.getServicesFound("retsina:Agent");
      if(e != null) 
	while(e.hasMoreElements()) {
	  ServiceInfo si =
	    (ServiceInfo) e.nextElement();
	  USN = null;
	  if(si != null) USN = si.getUSN();
	  if(USN != null) {
	    // Cached names lose the prefix, so the same agent can appear twice, once from the cache
	    // and once from a server.
	    if(USN.startsWith(prefix_))
	      USN = USN.substring(prefix_.length());
	    response.addElement(USN);
	  }
	}
      
    }
    
    try {
      if(processOnAll) 
	response.addAll(listAllAll());
      else 
	response.addAll(listAllOnce());
    } catch (NoANSfoundException nafe) {
      if(requireANS)
	throw new
	  NoANSfoundException("No ANS found on attempt to listAll \n" + nafe);
    }    
    return response;
  } // end listAll

  public boolean isAvailable()
  {
    try {
      return checkConnection();
    } catch (NoANSfoundException nafe) {return false;} // end catch
    
  } // end isAvailable

  public void autoRegisterAtANS(String ansHost, int ansPort) {
    if(!autoRegister) return;
    debug(1,"DirectCommunicationWithANS signaled that an ANS was discovered: "+
	  ansHost+":"+ansPort);
    if((ansHost == null) || !(ansPort > 0 && ansPort <= 65535))
      return;
 
    // Does nothing until registerOnce has stored a valid agent.
    if(agentName == null || agentHost == null || agentPort <= 0 || agentPort > 65535) return;

    // Uses its own short-lived socket, so the main connection is left alone. The agent is
    // registered as name@ansHost, and the reply is read but not used.
    Socket ansSocket = null;
    try {
      ansSocket = new Socket(ansHost,ansPort);
      PrintWriter pw =
	new PrintWriter(ansSocket.getOutputStream(),true);
      InputStreamReader inReader =
	new InputStreamReader(ansSocket.getInputStream());
      BufferedReader br = new BufferedReader(inReader);
      
      String registerMsg = "register " + agentName + "@"+ansHost + " " + 
	"tcp://" +
	agentHost + ":" + agentPort;
      String returnMsg=null;
      pw.println(registerMsg);
      pw.flush();
      if(!pw.checkError()) returnMsg = br.readLine();

      if (br != null) br.close();
      if (pw != null) pw.close();
      if (ansSocket != null) ansSocket.close();
    } catch (IOException e) {
      Debug.printExceptionMessage(e);
    } finally {
      if (ansSocket != null) try {ansSocket.close();} catch (IOException ce) {}
    }
  } 


  // NEW CLIENT INTERFACE ROUTINES

  /*
    put entry into the ANS.
    Sends "register {name} {entry}" to the current server.
  */
  public Status putEntry(String name, String entry)
    throws NoANSfoundException {
    if(checkConnection()) {
      if(name == null || entry == null) return new Status(2);

      // The entry text is sent as is. The reply mapping is the same as in registerOnce.
      String registerMsg = "register " + name + " " + entry;
      String returnMsg=null;
      pw.println(registerMsg);
      pw.flush();

      try {
	returnMsg = br.readLine();
	if(doNotMaintainConnection) disconnect();
	if(returnMsg == null) return new Status(2);      
      } catch (IOException e) {
	Debug.printExceptionMessage(e);
	return new Status(2);
      }

      if (returnMsg.equalsIgnoreCase("success")) {
	return new Status(0);
      } else if (returnMsg.equalsIgnoreCase("fail")) {
	return new Status(1);
      } else {
	return new Status(2);
      }
    }
    return new Status(2);
  } // end putEntry

  /*
    get entry from ANS.
    returns the return message from the ANS daemon, or null
    if there is a lookup error.
  */

  public String getEntry(String name)
    throws NoANSfoundException {
    if(name == null) return null;
    if(!checkConnection()) return null;

    String lookupMsg = "lookup " + name;
    String returnMsg = null;
    pw.println(lookupMsg);
    pw.flush();

    try {
      returnMsg = br.readLine();
      if(doNotMaintainConnection) disconnect();
      if(returnMsg == null) return null;
    } catch (IOException ioe) {
      Debug.printExceptionMessage(ioe);
      return null;
    } 

    if(returnMsg.equalsIgnoreCase("sorry")) {
      return null;// return null if the entry couldn't be found
    }
    // Returns the raw reply line without parsing it.
    return returnMsg;
  } // end getEntry

  public Status delEntry(String name)
    throws NoANSfoundException {
    // Goes through unRegister, so the prefixed discovery entry is removed as well.
    return unRegister(name);
  } // end delEntry


  // SUPPORTING DATA STRUCTURES

  // ***********************************************
  //    --- DISPOSABLE SOCKET STRUCTURES ---
  // ***********************************************

  // to disconnect from the ANS after each operation,
  // set doNotMaintainConnection

  private String ANSlistFile = "ANSlistFile";
  /**
   * Added in front of agent names for discovery only.
   */
  private String prefix_ = "uuid:";

  private Socket           ansSocket;
  private PrintWriter      pw;
  private BufferedReader   br;
  private BufferedReader   fin;
  private ANSdiscovery discovery;

  /**
   * The front entry is always the current server.
   */
  private Vector ansVector;
  private String currANSname = null;
  private Location currANSlocation;
  private String currANSversion = "";
  private boolean currANSpushes = false;
  private boolean wantPUSH = true;
  private Location walkStartLocation = null;

  // this is needed for auto registration/bind
  private String agentName = null;
  private String agentHost = null;
  private int    agentPort = 0;

  // flags
  private boolean ANSfileOverride = false;  // don't use ANS file in constructor
 					    // if this flag is true

  private boolean processOnAll = false;     // execute operations over all
    					    // available servers

  private boolean doNotMaintainConnection = false; // if set to true, dis-
                                                   // connect at each operation
  private boolean autoRegister = true;      // if set to true, will try to 
                                            // auto register/bind 

  private boolean requireANS;               // if true, always must have
                                            // one ANS available (throw
					    // exception otherwise)
  private int timeOut = 60;

  private Discovery agentDiscovery;
  private Hashtable nameAnnouncers;


  // DEBUGGER INFORMATION
  private int MaxLevel=0;

  private void debug(int debugLevel, String message) {
    // With MaxLevel 0, the level 1 messages used in this class never print.
    if(debugLevel <= MaxLevel)
      System.err.println(message);
  } // end debug(int, String)
 
  public static final String ANSClientVersion = "2.7";

}
