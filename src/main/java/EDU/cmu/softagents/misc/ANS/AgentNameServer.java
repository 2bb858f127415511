/*
 * Runs a name server that binds a TCP port and hands each connection to its own
 * HandleIncomingRequestThread, all sharing one local registration cache. main turns command-line
 * options into static flags and constructor arguments. The constructor builds the cache,
 * optionally replays and compacts its file backup, resolves host, address, name, port and
 * peer-file paths, and then starts the listener thread. That thread binds the port before reading
 * the peer and hierarchy files and setting up discovery. Meanwhile the main thread runs the
 * optional GUI, a console that talks to this same server over its own port, and a keyboard quit
 * loop.
 */
package EDU.cmu.softagents.misc.ANS;

import EDU.cmu.softagents.misc.ANS.ANSdiscovery.ANSdiscovery;
import EDU.cmu.softagents.misc.ANS.ansGUI.Manager;
import EDU.cmu.softagents.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Class AgentNameServer is a server capable of registering and
 * resolving agent-names.  It can be instantiated from other applications
 * or run as a standalone application.
 *
 */

public class AgentNameServer extends Thread {
  protected String AgentNameServerName;
  protected String AgentNameServerHostName;
  protected String AgentNameServerIPaddress;
  /**
   * Address shown to peers: the resolved IP text by default, or a host name under -UseHostname, as
   * chosen at the end of setParams.
   */
  protected String AgentNameServerAddress;
  protected int AgentNameServerPortNumber;
  /**
   * Computed once in setParams; the host name is lower-cased first, so names that differ only in
   * case hash the same.
   */
  protected int AgentNameServerHostNameHashCode;
  protected int AgentNameServerIPaddressHashCode;
  /**
   * Static, so it is shared by every instance. run assigns it through initializeDiscovery once the
   * port is bound, and both shutdown paths stop it.
   */
  protected static ANSdiscovery discovery;
  protected String ANSservers;
  protected String ANShierarchy;
  /**
   * Set together by the -dns option; DNSdomain holds the zone name given after it.
   */
  protected static String DNSdomain = null;
  protected static boolean DNS_RESOLVER = false;

  /**
   * These option flags are set only by main's argument parsing and are static, so they apply to
   * every instance.
   */
  protected static boolean VERBOSE = false;
  protected static boolean ALLOW2QUIT = true;
  protected static boolean ALLOWDISCOVERY = true;  // Multicast discovery
  protected static boolean GUI = true;
  protected static boolean CONSOLE = false;
  protected static boolean TRACK = false;
  protected static boolean USEIPADDRESSES = true;

  /**
   * Static listener switch tested by run; stopANSListener clears it, and nothing here sets it
   * back.
   */
  private static boolean ACTIVE = true;

  private CacheInterface myLocalCache;

  /**
   * Both are built by hashANSserversFile from the ANSservers and ANShierarchy paths, after the
   * socket is bound.
   */
  protected ANSserversHash serversHash;
  protected ANSserversHash hierarchyHash;
  /**
   * Referral limit for hierarchical lookups; -TTL accepts only 1 to hierarchyTTLmax, so 0 or 101
   * leaves it at 5.
   */
  protected static int hierarchyTTL = 5;
  protected static int hierarchyTTLmax = 100;
  /**
   * -registrationTTL replaces this with any positive integer.
   */
  protected static int registrationTTL = 900;
  protected static boolean PUSHinfoToPartners = true;
  protected static boolean DontExpireRegistrations = false;

  private BackupLocalCache localCacheBackup;
  /**
   * Boxed flag unwrapped by hasLocalCacheBackup; both constructors pass a non-null value.
   */
  private Boolean UseBackup;

  /**
   * Stays empty until -password sets it or -NoQuit fills in a random value.
   */
  protected static String serverPassword = "";

  private static final int DEFAULT_ANS_PORT = 6677;
  private static boolean DEFAULT_USE_BACKUP = false;

  public final static String ANSServerVersion = "2.8";

  // GUI window instance
  public static Manager managerGUI = null;

  protected static long counter = 0;
  /**
   * Set in run just before the accept loop starts.
   */
  protected static long startTime;
  protected static float maxrate = (float)0.0;

/**
 * AgentNameServer constructor creates a server on the local host with default
 * name and port.
 *
 */
public AgentNameServer()
{
  // A null name, host and servers file plus port 0 make setParams fill in its defaults.
  this( null, null, 0, null, new Boolean(DEFAULT_USE_BACKUP) );
}

/**
 * AgentNameServer constructor creates a server with the given name, host,
 * port number, servers file and backup setting.
 *
 * @param AgentNameServerName the text name of the ANS server
 * @param AgentNameServerHostName the host name of the ANS server
 * @param AgentNameServerPortNumber the port number of the ANS server
 * @param ANSservers the name of the ANS servers file
 * @param UseBackup whether the local cache is backed up to file
 *
 */
public AgentNameServer( String AgentNameServerName,
                        String AgentNameServerHostName,
			int AgentNameServerPortNumber,
			String ANSservers,
                        Boolean UseBackup )
{
  this.AgentNameServerName = AgentNameServerName;
  this.AgentNameServerHostName = AgentNameServerHostName;
  this.AgentNameServerPortNumber = AgentNameServerPortNumber;
  this.ANSservers = ANSservers;
  this.UseBackup = UseBackup;
  // The cache must exist before the backup replay adds entries to it.
  setupLocalCache();
  if (hasLocalCacheBackup()) {
    setupLocalCacheBackup();
    System.out.print("Recovering ");
    // Replays the add/remove log into the cache, then rebuilds the file with one add line per
    // remaining entry. For example, the lines add a x, add b y, remove a leave only add b y.
    loadLocalCacheFromBackup();
    rebuildLocalCacheBackup();
  }
  // Runs before start, so run sees a final port, address and servers path.
  setParams();
  // Starts run on a new thread, which binds the port and accepts connections while the caller
  // carries on.
  super.start();
}

/**
 * Main standalone class AgentNameServer provides the class constructor
 * a default name and associated port
 * and starts a user interface that provides feedback on input from
 * the client's GUI and console
 *
 */
public static void main( String argv[] )
{
  // Any help-style first argument prints the usage text and exits with status 0 before anything
  // else runs.
  if ( (argv.length != 0) && (argv[0].equalsIgnoreCase(":help")   ||
                              argv[0].equalsIgnoreCase("-help")   ||
			      argv[0].equalsIgnoreCase("help")    ||
			      argv[0].equalsIgnoreCase(":?")      ||
			      argv[0].equalsIgnoreCase("-?")      ||
			      argv[0].equalsIgnoreCase("?")) ){
    Debug.printMessage(getUsageInfo());
    System.exit(0);
  }
  String javaVersion = System.getProperty( "java.version", "0" );
  // Compares version strings lexicographically; a missing java.version yields 0, which sorts
  // before 1.2.
  if (javaVersion.compareTo("1.2")<0) {
    System.out.println("Java Version "+javaVersion+" is too Old");
    System.out.println("Please update to at least Java 1.2");
    System.exit(1);
  }
  String myAnsName = null;
  String myAnsHostName = null;
  String myAnsANSserversFileName = null;
  int myAnsPort = 0;
  Boolean myAnsUseBackup = new Boolean(DEFAULT_USE_BACKUP);
  // Process command line arguments
  int n = 0;
  // The try/catch is the loop body: n indexes the current token, the final ++n moves past it, and
  // options with a value advance n again through argv[++n]. An option given last without its value
  // throws with n already at argv.length, so the loop ends.
  while( n < argv.length )
  try {
    // Tokens of one character, or without a leading colon or dash, are skipped; option names match
    // case-insensitively.
    if ( (argv[n] != null) && (argv[n].length() > 1) &&
	 (argv[n].startsWith(":") || argv[n].startsWith("-")) ) {
      String arg = argv[n].substring(1);
      if ( arg.equalsIgnoreCase("ANSname") ) {
	// get ANS name from the command line
        myAnsName = argv[++n];
      } else if ( arg.equalsIgnoreCase("ANSport") ) {
	// get ANS server port from the command line
	try {
	  myAnsPort = (new Integer(argv[++n])).intValue();
	}
	catch (NumberFormatException nfe1) {
	  // On a bad number the port becomes 6677, and --n lets the bad token be rescanned, so
	  // -ANSport abc -Verbose still enables Verbose.
	  myAnsPort = DEFAULT_ANS_PORT;
	  System.out.println("Can't use ANS port '" + argv[n] + "'");
	  --n;
	} 
      } else if (arg.equalsIgnoreCase("password")) {
	// Trimmed, so surrounding spaces are not part of the password.
	serverPassword = argv[++n].trim();
	System.out.println("ANS Server Password has been set");
      } else if ( arg.equalsIgnoreCase("ANShost") ) {
	// get ANS host IP address or name from the command line
        myAnsHostName = argv[++n];
      } else if ( arg.equalsIgnoreCase("ANSservers") ) {
	// get ANS server lookup file name from the command line
        myAnsANSserversFileName = argv[++n];
      } else if ( arg.equalsIgnoreCase("UseBackup") ) {
	// get backup good state boolean from the command line
	myAnsUseBackup = new Boolean(true);
      } else if ( arg.equalsIgnoreCase("dns") ) {
	// Enable DNS resolver lookups
	DNSdomain = argv[++n];
	DNS_RESOLVER = true;
	System.out.println("Enabling DNS resolver as zone "+DNSdomain);
      } else if ( arg.equalsIgnoreCase("Verbose") ) {
	// VERBOSE enable/disable
	VERBOSE = true;
	System.out.println("Verbose mode has been enabled");
      } else if (arg.equalsIgnoreCase("Console")) {
	CONSOLE = true;
      } else if ( arg.equalsIgnoreCase("NoGUI") ) {
        GUI = false;
      } else if ( arg.equalsIgnoreCase("NoQuit") ) {
        ALLOW2QUIT = false;
	System.out.println("ANS won't shut down with Quit command");
	// A random password is set only when none was given yet. A -password after -NoQuit replaces
	// it; one given before -NoQuit is kept.
	if (serverPassword==null || serverPassword.equals("")) {
	  serverPassword = "ANS"+new SecureRandom().nextLong();
	}
      } else if ( arg.equalsIgnoreCase("NoDiscovery") ) {
        ALLOWDISCOVERY = false;
	System.out.println("Discovery/Multicast has been disabled");
      } else if ( arg.equalsIgnoreCase("Track") ) {
        TRACK = true;
	System.out.println("Operational time info is being tracked");
      } else if ( arg.equalsIgnoreCase("TTL") ) {
	// if hierarchical lookups are used to find agents
	try {
	  int ttl2 = (new Integer(argv[++n])).intValue();
	  // With the default maximum this accepts 1 to 100; out-of-range values print a message and
	  // keep the previous TTL.
	  if (ttl2 > 0 && ttl2 <= hierarchyTTLmax) {
	    hierarchyTTL = ttl2;
	    System.out.println("TimeToLive(TTL) for hierarchical lookups has been set to "+ hierarchyTTL);
	  } else {
	    System.out.println("TimeToLive(TTL) not in valid range");
	  }
	}
	catch (NumberFormatException nfe) {
	  System.out.println("TimeToLive(TTL) specification is missing or invalid");
	  // Rewinds so the unparsed token is rescanned as the next option; hierarchyTTL keeps its old
	  // value.
	  --n;
	}
      } else if ( arg.equalsIgnoreCase("registrationTTL") ) {
	// registration caching time to live
	try {
	  int ttl2 = (new Integer(argv[++n])).intValue();
	  if (ttl2 > 0 ) {
	    registrationTTL = ttl2;
	    System.out.println("TimeToLive(TTL) for registration caching has been set to "+ registrationTTL);
	  } else {
	    System.out.println("registration TTL out of valid range");
	  }
	}
	catch (NumberFormatException nfe) {
	  System.out.println("registration TTL specification invalid");
	  --n;
	}
      } else if ( arg.equalsIgnoreCase("NoPush") ) {
        PUSHinfoToPartners = false;
	System.out.println("Won't PUSH reg/unreg info to partners");
      } else if ( arg.equalsIgnoreCase("NoExpire") ) {
        DontExpireRegistrations = true;
	System.out.println("Won't Automatically Expire Registrations");
      } else if ( arg.equalsIgnoreCase("UseHostname") ) {
        USEIPADDRESSES = false;
	System.out.println("Won't override hostname with IP address");
      }
    }
    ++n;
  }
  catch (ArrayIndexOutOfBoundsException aioobe) {
    // No need to do anything
  }
  // Instantiate the AgentNameServer class
  Debug.printDebugMessage( "Creating new ANS class..." );
  // The constructor already starts the listener thread, so every static flag read by setParams and
  // run must be set before this call.
  AgentNameServer myAns = new AgentNameServer( myAnsName, myAnsHostName,
                                               myAnsPort, myAnsANSserversFileName, myAnsUseBackup);

  if (myAns.equals(null)) {
    Debug.printDebugMessage( "ERROR: Could not instantiate AgentNameServer class" );
    System.exit(1);
  }
  else
    Debug.printDebugMessage( "Done\n" );
  Thread.yield();
  // get some user input
  myAns.getUserInput();
  Thread.yield();
} // public static void main( String argv[] )

/**
 * getUserInput starts the GUI and console (if) enabled for this ANS.  It provides an
 *   opportunity to feed back to the console the input from the TCP client.
 *
 */
private void getUserInput()
{
  // Runs on the main thread alongside the listener thread: first the GUI, then the console, then
  // the quit loop, each only if enabled.
  System.out.println("ANS Server Becoming Operational...");
  Thread.yield();
  if (GUI==true) {
    System.out.println("Starting ANS Server Graphic User Interface...");
    startGUI();
  }
  if (CONSOLE) {
    // Gives the listener thread a second to bind the port before the console connects to it.
    try { Thread.sleep(1000); }
    catch (InterruptedException ie) { }
    System.out.println("Starting ANS Server Command Console...");
    while (CONSOLE) {
      Thread.yield();
      Socket s = null;
      try {
	// Connects as an ordinary client to this server's own host and port, so console commands go
	// through the same request handling as remote ones.
	s = new Socket(AgentNameServerHostName, AgentNameServerPortNumber);
	BufferedReader sin = new BufferedReader(new InputStreamReader(s.getInputStream()));
	BufferedReader uin= new BufferedReader(new InputStreamReader(System.in));
	PrintWriter sout = new PrintWriter(s.getOutputStream());
	while (s!=null) {
	  Thread.yield();
	  System.out.print(AgentNameServerName+"< : ");
	  String userInput = uin.readLine();
	  // End of standard input clears CONSOLE, so the outer loop also stops and the console is not
	  // reopened.
	  if (userInput == null) {
	    CONSOLE = false;
	    break;
	  }
	  userInput = userInput.trim();
	  if(userInput!=null && !userInput.equals("")) {
	    // bye is answered locally and never sent; every other non-empty line goes to the server.
	    if(userInput.equalsIgnoreCase("bye")) {
	      System.out.println("\n*** This is a server console, so you must type 'quit' to shut down the server");
	      if (ALLOW2QUIT==false)
		System.out.println("*** but, 'quit' was disabled by command line option on ANS startup");
	    } else {
	      sout.println(userInput);
	      sout.flush();
	    }
	  }
	  // Waits half a second for a reply when nothing is buffered yet.
	  if(sin.ready()==false) {
	    try { Thread.sleep(500); }
	    catch (InterruptedException ie) { }
	  }
	  if (sin.ready()) {
	    System.out.print(AgentNameServerName+": > ");
	  }
	  // Copies reply characters until nothing is buffered, dropping NUL and printing a line break
	  // for codes 19 and 16. The half-second pause lets a reply that arrives in pieces finish
	  // before ready is tested again.
	  while (sin.ready()) {
	    char respChar;
	    respChar = (char) sin.read();
	    if (respChar == -1) {
	      break;
	    }
	    if (respChar == (char)0)
	      continue;
	    if (respChar == (char)19 ||
		respChar == (char)16) {
	      System.out.println();
	    } else {
	      System.out.print(respChar);
	    }
	    if(sin.ready()==false) {
	      try { Thread.sleep(500); }
	      catch (InterruptedException ie) { }
	    }
	  }
	}
      }
      catch (IOException e) {
	// Any socket or read failure ends console mode rather than reconnecting.
	System.out.println("Captured IOException in AgentNameServer "+e);
	CONSOLE = false;
      }
      finally {
	if (s != null) {
	  try { s.close(); }
	  catch (IOException ce) { }
	}
      }
    }

  }
  // Polls standard input once a second without blocking. q or end of input shuts down; any other
  // character is read and ignored.
  if (ALLOW2QUIT) {
    System.out.println("(Type q to quit)");
    try {
      while(true) {
	Thread.yield();
	if ( System.in.available()!=0 ) {
	  int c;
	  if ( ((c=System.in.read())==-1) || (c=='q') ) {
	    System.out.println("Shutting down ANS...");
	    System.out.println("Refusing future Connections...");
	    // Clears ACTIVE, stops discovery, then rewrites the backup from the cache before exiting
	    // with status 0.
	    stopANSListener();
	    // If it's time to quit, send multicast bye-bye
	    System.out.println("Sending multicast Byebye message...");
	    discovery.stopANSdiscovery();
	    Thread.yield();
	    if (hasLocalCacheBackup())
	      rebuildLocalCacheBackup();
	    Thread.yield();
	    System.out.println("Leaving ANS Server");
	    System.exit(0);
	  }
	} else {
	  try { Thread.sleep(1000); }
	  catch (InterruptedException e) { }
	}

      }
    }
    catch (IOException e) {
      System.out.println("Captured IOException in AgentNameServer "+e);
    }
  }
} // private void getUserInput()

public String getANSname() {
  return AgentNameServerName;
}

public String getANSserversFileName() {
  return ANSservers;
}

public ANSserversHash getANSserversHash() {
  return serversHash;
}

/**
 * Reports the static ACTIVE flag, so the answer is the same for every instance.
 */
public boolean isListening() {
  return ACTIVE;
}

/**
 * stopANSListener method sets the active state of the ANS to status "inactive."
 *
 */
protected void stopANSListener() {
  ACTIVE = false;
}

public CacheInterface getLocalCache() {
  return myLocalCache;
}

public BackupLocalCache getLocalCacheBackup() {
  return localCacheBackup;
}

public boolean hasLocalCacheBackup() {
  return UseBackup.booleanValue();
}

/**
 * Builds the help text in memory and returns it; main prints it for help-style arguments.
 */
public static String getUsageInfo()
{
  StringWriter sw = new StringWriter(1000);
  PrintWriter pw = new PrintWriter(sw);

  pw.println();
  pw.println("\nRETSINA Agent Name Service (ANS) Server v"+ANSServerVersion);
  pw.println();
  pw.println("Usage: java EDU.cmu.softagents.misc.ANS.AgentNameServer [options]");
  pw.println("Or: java -jar ANS.jar [options]");
  pw.println();
  pw.println("optional parameters: ");
  pw.println("-ANSname <ANS name>  (override default 'ANS' and system name)");
  pw.println("-ANShost <ANS hostname> (override use of local system hostname)");
  pw.println("-ANSport <ANS port>  (override default socket value of "+DEFAULT_ANS_PORT+")");
  pw.println("-UseHostName         (overrides the substitution of IP addresses for system hostnames)");
  pw.println("-UseBackup           (backs up and initializes Local Registration Cache to/from file)");
  pw.println("-ANSservers <ANS servers file name> (initialize peer server partner list from non-default file)");
  pw.println("-TTL <number>        (set limit to lookup referrals)");
  pw.println("-NoPush              (prevent forwarding of reg/unreg requests to peer server partners)");
  pw.println("-NoExpire            (prevent automatic expiration of registrations)");
  pw.println("-NoQuit              (prevent remote and console quit commands)");
  pw.println("-NoDiscovery         (do not use multicast-based discovery)");
  pw.println("-NoGUI               (do not use Graphic User Interface console)");
  pw.println("-Verbose             (provides acitivity feedback on server screen)");
  pw.println("-Console             (creates a text-based interactive session to control this server)");
  pw.println("-Password <password> (lock quit and wildcard unregister operations)");
  return sw.toString();
}

/**
 * setupLocalCache initiates the Local Cache.
 *
 */
private void setupLocalCache() {
  myLocalCache = new LocalCache();
}

private void setupLocalCacheBackup() {
  localCacheBackup = new BackupLocalCache();
}

/**
 * Reads log lines from the start of the backup file. An add line needs a key and a value (extra
 * tokens are ignored), a remove line needs a key, and any other line is skipped. A read error
 * stops the replay but keeps the entries loaded so far.
 */
private void loadLocalCacheFromBackup() {
  try {
    // While the input file still has more lines with agents data,
    // read new lines of agent information from the file
    String next;
    while ( (next=localCacheBackup.getNext()) != null ) {
      Thread.yield();
      StringTokenizer st = new StringTokenizer( next );
      if(st.countTokens() > 1) {
        String operation = st.nextToken();
        if (operation.equalsIgnoreCase("add") && st.countTokens() > 1) {
	  String key = st.nextToken();
	  String value = st.nextToken();
	  myLocalCache.add(key, value);
        } else if (operation.equalsIgnoreCase("remove")) {
	  String key = st.nextToken();
	  myLocalCache.remove(key);
	}
      }
    }
  }
  catch( IOException e ) {
    Debug.printExceptionMessage( e );
  }
}

/**
 * Truncates the backup file and writes one add line per key, using the cache's lookup value, so
 * the log becomes a snapshot; does nothing when backup is off.
 */
protected void rebuildLocalCacheBackup() {
  int count = 0;
  if (hasLocalCacheBackup()) {
    // Creates the backup here if the constructor did not.
    if (localCacheBackup==null) {
      setupLocalCacheBackup();
    }
    localCacheBackup.reset();
    Enumeration agents = myLocalCache.listAll();
    while (agents.hasMoreElements()) {
      String agentEntry = (String)agents.nextElement();
      // Values are cast to String, so the cache is expected to hold only strings.
      localCacheBackup.add(agentEntry, (String)myLocalCache.lookup(agentEntry));
      count++;
    }
    System.out.println(count+" agent registrations saved in backup");
  }
}

private void setAgentNameServerName(String name) {
  AgentNameServerName = name;
}

private void setAgentNameServerPortNumber(String port) {
  AgentNameServerPortNumber = (new Integer(port)).intValue();
}

private void setAgentNameServerHostName(String hostname) {
  AgentNameServerHostName = hostname;
}

private void setANSserversFileName(String ansservers) {
  ANSservers = ansservers;
}

private void setUseBackup() {
  UseBackup = new Boolean(true);
}

/**
 * Must run after setParams has set AgentNameServerAddress and ANSservers. serversHash is built
 * first because initializeDiscovery passes it to the discovery object; the hierarchy file is read
 * afterwards.
 */
private void hashANSserversFile() {
  serversHash = new ANSserversHash( ANSservers );

  // Semi-launch the discovery process, if it is enabled
  initializeDiscovery();
  Thread.yield();

  // Now read in the anshierarchy file
  hierarchyHash = new ANSserversHash( ANShierarchy );
  Thread.yield();
}

/**
 * initializeDiscovery prepares the discovery part of the server.
 *
 */
protected void initializeDiscovery() {
  // Both branches leave discovery non-null, so the stopANSdiscovery calls on shutdown reach an
  // object even with -NoDiscovery.
  if (ALLOWDISCOVERY)
    discovery = new ANSdiscovery(AgentNameServerName,AgentNameServerAddress,
				 AgentNameServerPortNumber, serversHash);
  else
    discovery = new ANSdiscovery();
}

/**
 * True for null, empty or whitespace-only text.
 */
private boolean isBlank (String value) {
  if (value == null || value.trim().length()==0) {
    return true;
  } else {
    return false;
  }
}

/**
 * Resolves the address first, then fills a missing host name by reverse lookup of that address;
 * any exception here ends the process with status 1.
 */
private void setParams() {
  String IPaddr = "127.0.0.1";
  try {
    if (isBlank(AgentNameServerHostName))
      AgentNameServerIPaddress = InetAddress.getLocalHost().getHostAddress();
    else
      AgentNameServerIPaddress = InetAddress.getByName(AgentNameServerHostName).getHostAddress();
    // Only a blank host name is replaced; a given name is kept as typed.
    if (isBlank(AgentNameServerHostName))
      AgentNameServerHostName =
	InetAddress.getByName(AgentNameServerIPaddress).getHostName();
    AgentNameServerHostNameHashCode = AgentNameServerHostName.toLowerCase().hashCode();
    AgentNameServerIPaddressHashCode = AgentNameServerIPaddress.hashCode();
    // By default peers see the IP address. With -UseHostname, a name without a dot is replaced by
    // the reverse lookup of the IP, and a name with a dot is used as it is.
    if (USEIPADDRESSES)
      AgentNameServerAddress = AgentNameServerIPaddress;
    else if (isBlank(AgentNameServerHostName) || AgentNameServerHostName.indexOf(".")<0)
      AgentNameServerAddress =
	(InetAddress.getByName(AgentNameServerIPaddress)).getHostName();
    else
      AgentNameServerAddress = AgentNameServerHostName;
  }
  catch(UnknownHostException e) {
    Debug.printExceptionMessage( "ERROR: Exception"+e+'\n' );
    System.exit(1);
  }
  catch(Exception e) {
    Debug.printExceptionMessage( "ERROR: Exception"+e+'\n' );
    System.exit(1);
  }
  // The default name is ANS plus the first dot-separated label of the host name, so
  // alpha.example.org gives ANSalpha.
  if(AgentNameServerName==null) {
    StringTokenizer st = new StringTokenizer(AgentNameServerHostName, ".");
    String shortHostName = st.nextToken();
    AgentNameServerName = "ANS"+shortHostName;
  }
  // Port 0, from the default constructor or an unset option, or any value outside 1 to 65535,
  // becomes 6677.
  if (AgentNameServerPortNumber<=0 || AgentNameServerPortNumber>65535)
    AgentNameServerPortNumber = DEFAULT_ANS_PORT;

  String retsinaPath = System.getProperty("RETSINA");
  // An explicit servers file is kept. Otherwise ansservers in the working directory is tried, then
  // system/ansservers under the path property, so /opt/x gives /opt/x/system/ansservers. It is
  // null only when that last file is also missing; with the property unset the relative name stays
  // even if absent.
  if(ANSservers==null) {
    try {
      ANSservers = "ansservers";
      File servers = new File(ANSservers);
      if(!servers.exists() && retsinaPath!=null && !retsinaPath.equals("")) {
	if(retsinaPath.endsWith("/"))
	  ANSservers = retsinaPath+"system/ansservers";
	else
	  ANSservers = retsinaPath+"/system/ansservers";
        servers = new File(ANSservers);
	if(!servers.exists())
	  ANSservers = null;
      }
      servers = null;
    } catch (SecurityException e) {
      Debug.printExceptionMessage(e);
    }
  }
  try {
    // Unlike ANSservers, the hierarchy path is always searched this way, with no command-line
    // override.
    ANShierarchy = "anshierarchy";
    File servers = new File(ANShierarchy);
    if(!servers.exists() && retsinaPath!=null && !retsinaPath.equals("")) {
      if(retsinaPath.endsWith("/"))
	ANShierarchy = retsinaPath+"system/anshierarchy";
      else
	ANShierarchy = retsinaPath+"/system/anshierarchy";
      servers = new File(ANShierarchy);
      if(!servers.exists())
	ANShierarchy = null;
    }
    servers = null;
  } catch (SecurityException e) {
    Debug.printExceptionMessage(e);
  }
}

/**
 * The GUI is static and shared, so a live window is restored instead of a second one being opened.
 */
public void startGUI() {
  if (managerGUI != null && managerGUI.isAlive()) {
    managerGUI.restore();
  } else {
    managerGUI = new Manager(AgentNameServerName,
			     AgentNameServerHostName,
			     AgentNameServerPortNumber);
  }
}

/**
 * run accepts incoming connections and hands each one to a new
 *   HandleIncomingRequestThread
 *
 */
public void run()
{
  // Binding first means a port conflict is reported before the peer files and discovery are set
  // up. Connections are then accepted, each on its own thread that is given this server for shared
  // state.
  try {
    Debug.printInfoMessage( "Creating ANS socket at port "+AgentNameServerPortNumber+"..." );
    ServerSocket mysocket = new ServerSocket(AgentNameServerPortNumber);
    Debug.printInfoMessage("Done");
    hashANSserversFile();
    startTime=System.currentTimeMillis();
    // ACTIVE is tested once per pass, after accept returns, so clearing it takes effect when the
    // next connection arrives.
    while(ACTIVE){
      Socket incoming = mysocket.accept();
      Debug.printDebugMessage( "Spawning a new thread to handle the incoming requests..." );
      Runnable myRequest = new HandleIncomingRequestThread(incoming, this);
      Thread t = new Thread ( myRequest );
      t.start();
      Debug.printDebugMessage("Done");
    }
  } catch (java.net.BindException be) {
    System.out.println("ERROR: The requested ANS port number is already in use");
    System.out.println("       on this system.  Please select another value for");
    System.out.println("       this server's listening socket and try again.\n");
  } catch(IOException e) {
    Debug.printExceptionMessage(e);
  } finally {
    // However run ends, normally or by exception (including a bind failure), it stops discovery if
    // set and exits the JVM with status 0.
    if (discovery!=null)
      // If it's time to quit, send multicast bye-bye
      discovery.stopANSdiscovery();
    System.exit(0);
  }
}

} // End of class AgentNameServer
