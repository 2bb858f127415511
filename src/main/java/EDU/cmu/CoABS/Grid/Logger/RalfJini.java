/*
 * Starts a logger process that joins the Grid to a log file, a socket server and an ANS
 * registration. The constructor builds two queues and a publisher. It hands the incoming queue to
 * both a GridLogAgent and a LogMsgHandler, and subscribes the file-log queue, which a
 * FileLogReceiver writes to the log file, to that handler. It then opens a Server on the given
 * port with the same handler. Last, it registers a "RETSINA"-prefixed name, this host's name and
 * that port with the ANS. main parses the flags, requires the ANS host and port, initializes the
 * Grid config and constructs the logger.
 */
package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.misc.ANS.ANSClient.ANSClientInterface;
import EDU.cmu.softagents.misc.ANS.ANSClient.DirectCommunicationWithANS;
import EDU.cmu.softagents.misc.ANS.ANSClient.NoANSfoundException;
import EDU.cmu.softagents.misc.ANS.ANSClient.Status;
import EDU.cmu.softagents.retsina.Communicator.CommunicatorException;
import EDU.cmu.softagents.util.DebugLocal;
import EDU.cmu.softagents.util.GenericPublisher;
import EDU.cmu.softagents.util.GenericQueue;

import java.io.IOException;

public class RalfJini {


   private String _loggerName = null;
   private String _serviceIdFileName = null;
   private int _serverPortNum = 0;
   private String _logFileName = null;
   private String _ansHostName = null;
   /**
    * The constructor always overwrites this with its ansPortNum argument, so 6677 never survives
    * construction.
    */
   private int _ansPortNum = 6677;
   private String agentName = null;
   private String agentHost = null;
   private int agentPort = 0;

   /**
    * This list file name is read only by the no-argument registerWithANS.
    */
   public static String DEFAULT_ANS_LIST_FILE = "ANSlistFile";

    // If this is true, then the agent can work even if the ANS is not up
    private boolean allowDelayedANSRegistration = true;


   DebugLocal _debug = null;
   private GenericQueue _msgIncomingQ = null;
   private GenericPublisher _msgOutgoingPub = null;
   private LogMsgHandler _logMsgHandler = null;

   private GenericQueue _globalFileLogQ = null;
   private FileLogReceiver _globalFileLogReceiver = null;

   private GridLogAgent _gridLogAgent = null;
   private Server _clientSockets = null;
    // ANS client interface
    private ANSClientInterface ansComm;

   public static final String loggerNameDefault =    "coabsgrid-log";
   public static final int    serverPortNumDefault = 12345;
   public static final String logFileNameDefault =   "logFile.txt";
   public static final String serviceIdFileNameDefault =
       "loggerServiceId";


   public RalfJini(String name,
                   String serviceIdFileName, 
                   int serverPort,
                   String logFileName, 
                   String ansHostName,
                   int ansPortNum) {

      _loggerName       = name;
      _serviceIdFileName = serviceIdFileName;
      _serverPortNum    = serverPort;
      _logFileName      = logFileName;
      _ansHostName      = ansHostName;
      _ansPortNum       = ansPortNum;

      // For example, the default name coabsgrid-log is registered as RETSINAcoabsgrid-log. The
      // host stays "localhost" if local name resolution throws UnknownHostException.
      agentName       = "RETSINA" + name;
      agentHost       = "localhost";
      try {
        java.net.InetAddress myInetAddress = java.net.InetAddress.getLocalHost();
        agentHost = myInetAddress.getHostName();
      } catch(java.net.UnknownHostException uhe) { }
          
      // The ANS advertises the same port the Server below listens on.
      agentPort       = serverPort;

      _debug = new DebugLocal("RalfJini:" + _loggerName);
      _debug.debug(
         "java.rmi.server.codebase=" + 
         System.getProperty ("java.rmi.server.codebase"));

      _msgIncomingQ = new GenericQueue();
      _msgOutgoingPub = new GenericPublisher();

      _globalFileLogQ = new GenericQueue();
      // If the log file cannot be opened, the receiver field stays null and only an error is
      // logged. Construction goes on, and the queue is still subscribed below.
      try {
        _globalFileLogReceiver = new FileLogReceiver(_globalFileLogQ,
                                                     _logFileName,
                                                     true, null);
      }
      catch(IOException e) {
         _debug.error("Exception opening global log file, logfilename=" +
                      _logFileName);
         _debug.error("Exception e=" + e);
         e.printStackTrace();
      }


      _logMsgHandler = new LogMsgHandler(_msgIncomingQ,
                                         _msgOutgoingPub);

      // The file-log queue is subscribed to the handler before the grid agent and server that
      // share the handler's queue are created.
      _logMsgHandler.subscribe(_globalFileLogQ);

      _gridLogAgent = new GridLogAgent(_loggerName,
                                       _serviceIdFileName,
                                       _msgIncomingQ);

      _clientSockets = new Server(_serverPortNum, 
                                  _logMsgHandler,
                                  _loggerName);
        try {
            // Uses the host and port given on the command line rather than the list file.
            registerWithANS(ansHostName, ansPortNum);
        }
        catch(CommunicatorException e) {
        }


  }

    private void registerWithANS() throws CommunicatorException {
        // read the ANSable list.  The list will be on the system the agent is run
        try {
            // Reads ANS locations from DEFAULT_ANS_LIST_FILE. If no ANS is found, it is reported
            // as a CommunicatorException before any registration is tried.
            ansComm = new DirectCommunicationWithANS(DEFAULT_ANS_LIST_FILE);
        } catch(NoANSfoundException e) {
            throw new CommunicatorException("Communicator.registerWithANS: " +
                                            "ANS not found: " +
                                            e.getMessage());
        }
        registerWithANSHelper(ansComm);
    }


    private void registerWithANS(String ansHost, int ansPort) throws CommunicatorException {
        try {
            System.out.println("Communicator.registerWithANS: " +
               agentName + "creating " + "ANSlistFile " +
               "information internally.");
            // Connects with the explicit host and port. NoANSfoundException is rewrapped as
            // CommunicatorException, as in the no-argument overload.
            ansComm = new DirectCommunicationWithANS(ansHost, ansPort);
        } catch(NoANSfoundException e) {
            throw new CommunicatorException("Communicator.registerWithANS: " +
                                            "ANS not found: " +
                                            e.getMessage());
        }
        registerWithANSHelper(ansComm);
    }






    /**
     * While delayed registration is allowed, the client timeout is saved and set to 0 around the
     * register calls. The finally block restores it even when register throws. Status "success"
     * ends the method, "sorry" or "error" trigger one unregister-and-retry, and any other status
     * throws. If the ANS is not found and delayed registration is allowed, the method returns
     * silently.
     */
    private void registerWithANSHelper(ANSClientInterface ansComm)
        throws CommunicatorException {

        // set the timeout to 0 -- this says not to block waiting for a reply
        // from the ANS
        try {
            int saveTimeOut = 60;
            if(allowDelayedANSRegistration == true) {
                saveTimeOut = ansComm.getTimeOut();
                ansComm.setTimeOut(0);
            }

            //send a register message to the ANS
            try {
            // Trace: the first register returns "sorry", so agentName is unregistered and
            // registered again. A second "success" returns normally, and anything else throws
            // "Tried twice and failed".
            Status ansStat = ansComm.register(agentName,agentHost,agentPort);
            if(ansStat.get().equals("success") == false) {
                if(ansStat.get().equals("sorry") == false &&
                   ansStat.get().equals("error") == false) {
                    throw new CommunicatorException("Communicator.registerWithANS: " +
                                                    "Cannot register with ANS: " +
                                                    ansStat.get());
                }
                // remove the old registration and try once again
                ansComm.unRegister(agentName);
                ansStat = ansComm.register(agentName,agentHost,agentPort);
                if(ansStat.get().equals("success") == false) {
                    throw new CommunicatorException("Communicator.registerWithANS: " +
                                                    "Tried twice and failed: ");
                }
            }
            } finally {
            if(allowDelayedANSRegistration == true) {
                // Set the timeout back to previous value
                ansComm.setTimeOut(saveTimeOut);
            }
            }
        } catch (NoANSfoundException e) {
            // with delayed registration allowed, carry on without the ANS
            if(allowDelayedANSRegistration == false) {
                throw new CommunicatorException("Communicator.registerWithANS: " +
                                                "ANS not found: "  +
                                                e.getMessage());
            }
        }
    }



    /**
     * Uses the ansComm set during registration. A non-success status or a missing ANS is only
     * printed, never thrown.
     */
    public void unRegisterWithANS() {
        try {
            //Unregister the agent with the ANS
            Status ansStat = ansComm.unRegister(agentName);
            if (ansStat.get().equals("success") == false) {
                System.out.println("Communicator.unregisterWithANS: Cannot unregister " + agentName + " from the ANS");
            }
        } catch(NoANSfoundException e) {
            System.out.println("Communicator.unRegisterWithANS: ANS not found.");
        }
    }




/**
 * Always exits with status 1, so any call from main ends the process there.
 */
public static void printUsage() {

   System.err.println(
      "Usage: ralfgrid --ansHost ansHostName --ansPort nnn [-n loggerName] [-f logFileName] [-p retsinaPort] [-s serviceIdFileName]");
   System.err.println(
      "    ansHost is required, the hostname of the system running the ANS.");
   System.err.println(
      "    ansPort is required, the port the ANS is running on");
   System.err.println(
      "    loggerName defaults to 'coabsgrid-log'.  If name is changed, Grid");
   System.err.println(
      "        agents will not find this logger.");
   System.err.println(
      "    logFileName defaults to 'logFile.txt' The format of the logfile is");
   System.err.println(
      "        NOT the same as the Grid logger logfile format.  Instead the");
   System.err.println(
      "        Grid log messages are logges in the same format as they come");
   System.err.println(
      "        off the network.");
   System.err.println(
      "    retsinaPort defaults to 12345.  This is the port where the log");
   System.err.println(
      "        information is served for the RETSINA demo display.");
   System.err.println(
      "    serviceIdFileName defaults to 'loggerServiceId'.  This is the file");
   System.err.println(
      "        where the unique ID from JINI is stored.");

   System.exit(1);
}

   public static void main(String[] args) {

      String loggerName      = RalfJini.loggerNameDefault;
      int serverPortNum      = RalfJini.serverPortNumDefault;
      String loggerIdFile    = RalfJini.serviceIdFileNameDefault;
      String logFileName     = RalfJini.logFileNameDefault;
      String ansHostName = null;
      int ansPortNum = -1;


      // Each flag consumes the next argument. For ["--ansHost","h","--ansPort","6677"],
      // ansHostName becomes h and ansPortNum 6677. A flag given as the last argument, or any
      // unknown token, reaches printUsage. A non-numeric -p or --ansPort value throws
      // NumberFormatException, which is not caught here.
      for(int i = 0; i < args.length; i++) {

        if(args[i].equals("-s") && i+1 < args.length) {
           i++; loggerIdFile = args[i];
        }
        else if(args[i].equals("-f") && i+1 < args.length) {
            i++; logFileName = args[i];
        }
        else if(args[i].equals("--ansHost") && i+1 < args.length) {
            i++; ansHostName = args[i];
        }
        else if(args[i].equals("--ansPort") && i+1 < args.length) {
            i++; ansPortNum = Integer.parseInt(args[i]);
        }
        else if(args[i].equals("-n") && i+1 < args.length) {
           i++; loggerName = args[i];
        }
        else if(args[i].equals("-p") && i+1 < args.length) {
            i++; serverPortNum = Integer.parseInt(args[i]);
        }
        else {
            System.err.println("Error processing args, unknown argv[" +
                               i + "]=" + args[i]);
            printUsage();
        }
      }

      // -1 marks a missing --ansPort, so an explicit --ansPort -1 is also rejected.
      if(ansHostName == null ) {
          System.err.println("Error, ansHost arg is required.");
          printUsage();
      }else if (ansPortNum == -1) {
          System.err.println("Error, ansPort arg is required.");
          printUsage();
      }

      try {

        // A failed config init is only printed; the logger is still constructed.
        com.globalinfotek.coabsgrid.CoabsgridConfig.init();
      }
      catch (Exception e) {
        System.err.println(
            "ERROR:RalfJini:Error in call to CoabsgridConfig.init():");
         e.printStackTrace();
      }


      RalfJini ralfJini = null;
      ralfJini = new RalfJini(loggerName,
                              loggerIdFile,
                              serverPortNum,
                              logFileName,
                              ansHostName,ansPortNum);


   }

}
