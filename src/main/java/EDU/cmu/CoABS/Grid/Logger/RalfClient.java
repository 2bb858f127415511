/*
 * Runs a command-line CoABS grid agent that registers itself through an AgentRegistrationHelper,
 * can echo incoming KQML messages back to their senders, and drives scripted test scenarios by
 * sending REPORT text to a logger agent. main parses the flags and builds one RalfClient. Its
 * constructor loads a service ID from a file or arranges to save the one the registrar assigns,
 * then registers and caches the directory and its own AgentRep. main then calls the chosen actions
 * in a fixed order. The scenarioOne and scenarioTwo step methods each wait for a logger with
 * getLogger, refill the shared array fields with their setup method, and send every record through
 * logReport, which looks the logger up again on each call.
 */
package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.util.Debug;
import EDU.cmu.softagents.util.DebugLocal;

import com.globalinfotek.coabsgrid.AgentRegistrationHelper;
import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.BasicMessage;
import com.globalinfotek.coabsgrid.Directory;
import com.globalinfotek.coabsgrid.Message;
import com.globalinfotek.coabsgrid.MessageListener;
import com.globalinfotek.coabsgrid.ServiceRep;
import com.globalinfotek.coabsgrid.entry.CoABSAgentDescription;
import com.isx.coabsgrid.loggerclient.LogAgentRep;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.ServiceIDListener;

/**
 *
 * This class creates an agent that registers with the COABS grid.
 * It receives KQML messages from other agents and simply sends a message back
 * to each one, repeating the original message text.
 * <p>
 * Each instance of the RalfClient agent must have a unique name.
 * <p>
 * It will look for a serviceID in a previously written file.
 * If one is not found, then it waits for the registrar to deliver one.
 * It registers with the registrar using whatever service ID it finally obtains.
 */
public class RalfClient  implements MessageListener
{

  private static final String DQUOTE = "\"";


  /**
   * Used three ways: as the DebugLocal prefix, as the name handed to AgentRegistrationHelper, and
   * as the client or sender name in log queries, triggers, makeExtendLogMessage and the testCOAX
   * report text.
   */
  private String myName = "";
  private String serviceIDFileName = "";
  
  
  /**
   * Per-instance logger created in the constructor before any helper call, so every later line
   * from this agent carries the myName prefix; main uses the static Debug instead, because no
   * instance exists yet while arguments are parsed.
   */
  private DebugLocal debug = null;
  /**
   * The one AgentRegistrationHelper this agent owns. It handles message listening, the service ID
   * file, registration, the directory, logger lookup and message removal, so every other method
   * goes through it and relies on the constructor having set it.
   */
  private AgentRegistrationHelper arh;
  /**
   * Filled from arh only after registerAgent; matchall and getAgentRep read it, so both depend on
   * the constructor having completed.
   */
  private Directory directory = null;
  /**
   * This agent's own rep, also taken after registration; it is passed as the sender of every
   * reply, direct message and logger message.
   */
  private AgentRep myAgentRep = null;

  /**
   * Cache written by sendLogQuery and sendLogTrigger on each call; logReport, testCOAX and
   * getLogger fetch their logger afresh and do not read it.
   */
  private LogAgentRep logAgent = null;

  /**
   * Copied from the --replyToMsgs flag; when false, messageAdded still logs and removes each
   * message but never answers it.
   */
  private boolean replyToMsgs = false;


  /**
   * The only constructor
   * Creates the agent
   * Gets the lookup service

   * initialize a
   * AgentRegistrationHelper using the constructor that takes a String.  The
   * String is used as a base for debugging messages as well as the name of
   * the agent unless overridden by a CoABS Grid name in the AgentDescription.
   *
   * The above technique for using the serviceID file is as follows:
   * <p>
   * To get our ServiceID, we first try to read it from a file using RegistrationHelper's
   * readServiceIDFromFile method.  If the exception is thrown, then we add a ServiceIDListener
   * to catch when the registrar assigns a serviceID to us.  When it does, we write the
   * ServiceID to the file.  We could start our agent before or after it's serviceID exists.
   * <p>
   * To register, call the RegistrationHelper's registerAgent method.  No argument is needed
   * if we already have a serviceID assigned (from a file or from the registrar).
   * <p>
   *
   */
  public RalfClient(String _myName, String filename, boolean _replyToMsgs)
    throws IOException, ClassNotFoundException
  {
    myName = _myName;
    // The same file name is handed to readServiceIDFromFile and, if that read fails, to the
    // service ID listener, so both the read and the later write use one path.
    serviceIDFileName = filename;

    // Set before the listener is attached below, so a message that arrives as soon as listening
    // starts already sees the chosen reply setting.
    replyToMsgs = _replyToMsgs;

    // Created first so the codebase line just after it already carries the agent's prefix; if the
    // java.rmi.server.codebase property is unset, string concatenation prints the word null.
    debug = new DebugLocal(myName);
    debug.debug("java.rmi.server.codebase=" + System.getProperty("java.rmi.server.codebase"));
    
    // Get a registration helper to get an AgentRep
    // Meanwhile register for msg listening
    arh = new AgentRegistrationHelper(myName);
    // Attaching the listener before registerAgent means messageAdded is already in place when the
    // agent becomes reachable through the registrar.
    arh.addMessageListener(this);
    
    // Make sure we get a ServiceID before we try to register
    try {
      // Either this read succeeds and the ID is known before registration, or it throws
      // IOException and the catch arranges for the registrar's ID to be saved later; registerAgent
      // runs in both cases.
      arh.readServiceIDFromFile(filename);
    } catch (IOException ioe) {
      // Only IOException is handled here; any other exception from the read leaves the constructor
      // before registration.
      addServiceIDListener(filename);
      // Can't do anything more right now, since we don't have a serviceID.
      // The listener will write it to file for us when it gets it.
    }

    // Register.
    arh.registerAgent();
  
    // Read after registerAgent returns, so directory and myAgentRep reflect the registered agent;
    // the methods that use them assume the constructor completed.
    directory = arh.getDirectory();
    myAgentRep = arh.getAgentRep();
  }
  


    /**
     * If we didn't have a ServiceID because we couldn't find
     * it in the file, then one has now been assigned by the
     * registrar.  Write it to a file so we know it for the next
     * time we run.
     */
    public void addServiceIDListener(final String filename) {
        // Registers a one-shot callback with arh. The method is public, so it can also be called
        // on its own, and each call adds another listener that writes to the given file.
        arh.addServiceIDListener
            (new ServiceIDListener() {
                // The notified id is not passed on: the file write and the log lines both take the
                // ID from arh itself.
                public void serviceIDNotify(ServiceID id) {
                    // Both catch blocks fall through, so the listener removes itself whether the
                    // write succeeded or failed; inside this anonymous class, this is the
                    // ServiceIDListener, not the RalfClient.
                    try {
                        arh.writeServiceIDToFile(filename);
                        debug.info("Wrote ServiceID to file:");
                        debug.info("  ServiceID: " + arh.getServiceID());
                        debug.info("  File name: " + filename);
                    } catch (IOException ioe) {
                        debug.info("I/O exception writing ServiceID to file: " + filename);
                        ioe.printStackTrace();
                    } catch (RuntimeException re) {
                        debug.info("Exception writing ServiceID to file: " + filename);
                        re.printStackTrace();
                    }
                    // Since we've gotten a ServiceID, remove the listener.
                    arh.removeServiceIDListener(this);
                }
            });
    }



  /**
   * Listens for messages and sends back replies.
   */
    public synchronized void messageAdded(Message msg) {
        // synchronized, so deliveries to this instance are handled one at a time. The message is
        // removed from the system before any reply is built, so a failure while replying does not
        // leave it behind. With --replyToMsgs every message whose sender rep is known gets a
        // reply; a null sender is only logged.
        debug.info("******* RECEIVED MESSAGE *******\n");
        // The whole message is logged through its toString before anything else, so even a message
        // whose reply later fails leaves a trace.
        debug.info("Msg = " + msg.toString());
        
        // When no longer needed, call removeMessage to remove it from the system
        //     Alternatively, could remove from the system by setting task=DELETE,
        //     but that is deprecated, so use removeMessage.
        //     should not be both addDeleteFlag and call removeMessage
        arh.removeMessage(msg);
        
        // Get the sender's agent rep
        AgentRep sender = msg.getSenderAgentRep();
        
        // A message with no sender rep cannot be answered, because the reply is delivered by
        // calling addMessage on that rep.
        if (sender == null) {
            debug.info("Sender agentRep == null");
        } else if (replyToMsgs) {
            // Make a basic reply message that points back to our agent
            // as the sender.
            debug.info("Sender agentRep != null, sender name=" + ((ServiceRep) sender).getName());
            // The sender rep is cast to ServiceRep to read its name, which becomes the reply's
            // recipient name, while the reply itself is handed straight to the sender rep.
            try {
                // The reply is KQML text whose :info part embeds the incoming raw text unchanged,
                // with myAgentRep as the sender, so the other side can see which message is being
                // answered.
                BasicMessage reply =
                    new BasicMessage(((ServiceRep) sender).getName(), myAgentRep, "KQML",
                                     "(reply :content" + " (replying to your message) :info (" +
                                     msg.getRawText() + ")");
                
                debug.info("sending reply (" + reply + ")");
                // Delivery goes to the sender's own rep rather than through a directory lookup by
                // name.
                sender.addMessage(reply);
            } catch (IOException ioe) {
                // A failed delivery is only logged and messageAdded returns normally; no retry is
                // made.
                debug.error("Error sending message! e=" + ioe);
            }
        }
    }
    


    /**
     * Test that the lookup service is working
     * by performing a query for all services
     */
    public void matchall()
    {
        // Form a service template
        Entry theEntries[] = null;
        // Stays null if the lookup throws, which the check below reports as "Matches was null".
        ServiceItem targetMatches[] = null;
        // A Jini ServiceTemplate with a null ID, null types and null attribute entries matches
        // every registered service, which is what makes this a match-all query.
        ServiceTemplate theTemplate = new ServiceTemplate(null, null,theEntries);
        
        // Get the matches
        debug.info("Looking up all matches for all null ServiceTemplate.");
        try {
            // Any exception is caught and logged, so the method always goes on to the report, with
            // a null result in the failed case.
            targetMatches =   directory.lookup(theTemplate);
        } catch (Exception e) {
            debug.error("Exception on lookup: e=" + e);
            e.printStackTrace();
        }
        
        debug.info("Checking results of match all.");
        // Three outcomes are told apart: the lookup failed or returned null, it returned an empty
        // array, or it returned matches that are printed one by one.
        if (targetMatches == null) {
            debug.info("Matches was null.");
        }
        else if (targetMatches.length <=0){
            // Array length cannot be negative, so this branch means exactly zero matches.
            debug.info("Found 0 matches.");
        } else {
            debug.info("Found " + targetMatches.length + " matches.");
            // Each match prints its ID, service object and attributes, followed by a separator
            // line, numbered from zero.
            for (int i=0; i<targetMatches.length; i++) {
                debug.info("Match #" + i);
                debug.info("    ServiceID   =" + targetMatches[i].serviceID);
                debug.info("    Service     =" + targetMatches[i].service);
                // A null attribute array is reported as zero attributes rather than being indexed.
                if (targetMatches[i].attributeSets != null) {
                    debug.info("#attributes =" + targetMatches[i].attributeSets.length);
                    for (int aindex=0; aindex<targetMatches[i].attributeSets.length; aindex++ ) {
                        debug.info("        attribute[" + aindex + "] = " + targetMatches[i].attributeSets[aindex]);
                    }
                } else {
                    debug.info("        #attributes = 0 (attributeSet is null)");
                }
                debug.info("----------------------------------------------------------------------");
            }
        }
        
    }

    /**
     * Asks the logger for a query reply: it fetches the logger rep, builds a query message on it,
     * prints it and sends it with myAgentRep as the sender. Only the name, sendToClient true, a
     * null message ID and creation time, sendToQueryAgent false and addTimeStamp false reach
     * makeQueryLogMessage. A failed lookup returns early, while a failure to print or to send is
     * only logged.
     */
    public void sendLogQuery() {

        
        // Variables for Log Message fields               
        // not all are passed to makeQueryLogMessage, though.
        String triggerMessageId = null;
        String name = null;
        boolean addTimeStamp = false;
        String logThread = null;
        Date timeSpanStart = null;
        Date timeSpanEnd = null;
        String agentMessage = null;
        String messageLanguage = null;
        String sendingAgent = null;
        String receivingAgent = null;
        String messageType = null;
        String description = null;
        String levelOfDetail = "testLogClient";
        String queryMessageId = null;
        String queryCreationTime = null;
        String queryNumEntries = null;
        Date queryStartTime = null;
        Date queryEndTime = null;
        String queryAgent = null;
        String queryClient = null;
        Entry[] logEntries = null;
        boolean sendToClient = true;
        boolean sendToQueryAgent = false;
        
        
        // Get the log agent Rep from the ARH
        try {
            // The helper's result is cast to LogAgentRep and cached in logAgent; a null result or
            // any exception here ends the method before anything is built.
            logAgent = (LogAgentRep)arh.getLogAgentRep();

            // Check that we did get a logger.
            if (logAgent == null) {
                debug.error("No log agent available.  gridHelper.getLogAgent failed.\n");
                return;
            }
        } catch (Exception e) {
            debug.error("Exception getting logger, e=" + e);
            e.printStackTrace();
            return;
        }    
        
        String triggerId = (new Date()).toString();
        Date triggerStartTime = null;
        Date triggerEndTime = new Date();
        
        // Build the query message
        logAgent.makeQueryLogMessage(myName, sendToClient, queryMessageId, queryCreationTime, sendToQueryAgent, addTimeStamp);
        
        // makeQueryLogMessage returns nothing here, so the text printed below and the message sent
        // after it both come from state held on the same logAgent object; a failure to read the
        // text does not stop the send.
        try {
            debug.info("Sending to logger message=" + logAgent.getMessageString());
        } catch (Exception e) {
            debug.info("Exception getting message string we're about to send, from logAgent.");
            e.printStackTrace();
        }
        
        try {
            // Sent with this agent's rep as the sender; whatever goes wrong is printed and the
            // method simply returns.
            logAgent.sendMessage(myAgentRep);
        } catch (Exception e) {
            debug.info("logAgent.getMessageString() exception - deregistering" +
                       e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Sends three things to the logger in order: a log entry built from two strings and this
     * agent's rep, a log entry built from six fixed strings, and a set-trigger message. Each send
     * sits in its own try, so a failure in one still lets the later ones go out; only a failed
     * logger lookup returns early.
     */
    public void sendLogTrigger() {

        
        // Variables for Log Message fields
        String from = null;
        String to = null;
        String agentMessage = null;
        String messageLanguage = null;
        String sendingAgent = null;
        String receivingAgent = null;
        String messageType = null;
        String description = null;
        String levelOfDetail = "testLogClient";

        Entry[] logEntries = null;

        
        
        // Get the log agent Rep from the ARH
        try {
            // Refetched on every call and cached in logAgent, overwriting any rep stored by an
            // earlier query or trigger.
            logAgent = (LogAgentRep)arh.getLogAgentRep();
            // Check that we did get a logger.
            if (logAgent == null) {
                debug.error("No log agent available.  gridHelper.getLogAgent failed.\n");
                return;
            }
        } catch (Exception e) {
            // Unlike in sendLogQuery, the exception text is not part of this line; only the stack
            // trace printed after it shows the cause.
            debug.error("Exception getting logger. ");
            e.printStackTrace();
            return;
        }
        

        try {
            // Both sendMessageToLog overloads take fixed test strings; the second call below does
            // not pass this agent's rep.
            logAgent.sendMessageToLog("foo", "bar", myAgentRep);
        } catch (Exception e) {
            debug.info("ralfgrid:logAgent.getMessageString() exception - deregistering" +
                       e.getMessage());
            e.printStackTrace();
        }

        try {
            logAgent.sendMessageToLog("agentMessage", "language", "sender", "receiver", "msgType", "desc");
        } catch (Exception e) {
            debug.info("ralfgrid:logAgent.getMessageString() exception - deregistering" +
                       e.getMessage());
            e.printStackTrace();
        }

        
        // Date.toString has one-second resolution, so the trigger id changes at most once a
        // second.
        String triggerId = (new Date()).toString();
        // Both ends of the span are read from the clock here, a moment apart.
        Date timeSpanStart = new Date();
        Date timeSpanEnd = new Date();

        String clientType = "foo";
        String logThread = "bar";

        boolean addTimeStamp = true;
        boolean addLogInfo = false;
        boolean addClient = false;

        // Echoes each argument handed to makeSetTriggerMessage below, in the same order, so the
        // log shows exactly what was requested.
        debug.info("triggerId\t=" + triggerId);
        debug.info("name\t\t=" + myName);
        debug.info("addTimeStamp\t=" + addTimeStamp);
        debug.info("clientType\t=" + clientType);
        debug.info("logThread\t=" + logThread);
        debug.info("timeSpanStart\t=" + timeSpanStart);
        debug.info("timeSpanEnd\t=" + timeSpanEnd);
        debug.info("addLogInfo\t=" + addLogInfo);
        debug.info("addClient\t=" + addClient);


        // The trigger is tied to myName and the time span above, and asks for timestamps but
        // neither log info nor client details; like the query, it is built on logAgent and then
        // read back and sent.
        logAgent.makeSetTriggerMessage(triggerId, myName, addTimeStamp, clientType, logThread, timeSpanStart, timeSpanEnd, addLogInfo, addClient);
        
        try {
            debug.info("Sending to logger message=" + logAgent.getMessageString());
        } catch (Exception e) {
            debug.info("Exception getting message string we're about to send, from logAgent.");
            e.printStackTrace();
        }
        
        try {
            logAgent.sendMessage(myAgentRep);
        } catch (Exception e) {
            debug.info("ralfgrid:logAgent.getMessageString() exception - deregistering" +
                       e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Finds a grid agent by name. It looks up services whose CoABSAgentDescription entry has the
     * given name and returns the first match carrying a non-null service. It returns null, with an
     * error logged, if the lookup fails, finds nothing or finds only null services.
     */
    private AgentRep getAgentRep(String targetName) {
        // Form a service template.  Define an array of Entry types that
        // have to match.
        Entry theEntries[] = null;
        ServiceItem targetMatches[] = null;
        theEntries = new Entry[1];
        theEntries[0] = null;
        
        // Every field except name is set to null so that, under Jini entry matching, those fields
        // act as wildcards and only the name constrains the lookup.
        CoABSAgentDescription ad = new CoABSAgentDescription(targetName);
        
        ad.name = targetName;
        ad.acls = null;
        ad.contentLanguages = null;
        ad.ontologies =  null;
        ad.architecture = null;
        ad.displayIconURL = null;
        ad.documentationURL = null;
        ad.organization = null;
        ad.serviceID = null;
        theEntries[0] = ad;
        
        try {
            // A RemoteException is logged and leaves targetMatches null, which the next check
            // turns into a null return.
            targetMatches =   directory.lookup(theEntries);
        } catch (RemoteException e) {
            debug.error("RMI remote exception while doing lookup:" + e);
        }
        
        // A null result and an empty array both mean no agent of that name, and each returns null
        // after its own error line.
        if (targetMatches == null) {
            debug.error("Could not find " + targetName + " in lookup - matches was null.");
            return null;
        } else if (targetMatches.length <=0){
            debug.error("Could not find " + targetName + " in lookup - matches.length=." + targetMatches.length);
            return null;
        }
        
        // Matches are taken in the directory's order and the first non-null service is cast to
        // AgentRep; with several agents of the same name, that order decides which one is used.
        for (int i=0; i<targetMatches.length; i++) {
            if (targetMatches[i].service != null) { 
                return (AgentRep)targetMatches[i].service;
            }
        }
        debug.error("Could not find non null service for " + targetName + " in matches.");
        return null;
   }


    /**
     * Sends content as a KQML BasicMessage to the agent found by getAgentRep, with myAgentRep as
     * the sender; if no rep is found, nothing is sent and an error is logged.
     */
    public void sendMessage(String targetName, String content) {
        // Get the AgentRep of the target
        AgentRep target = getAgentRep(targetName);
        if (target == null) {
            // The early return keeps the message from being built with no destination rep; the
            // caller gets no signal besides the log.
            debug.error("Not sending message because can't find AgentRep for name=" + targetName);
            return;
        }
        // The cast to ServiceRep is only for reading the found agent's name for this log line.
        debug.info("Found agentRep for " + ((ServiceRep)target).getName() + " for target " + targetName);
        
        try {
            // Create a message to send to that agent
            BasicMessage msg =
                new BasicMessage(targetName, myAgentRep, "KQML", content);
            
            // The message is logged before delivery, so the attempt shows even when addMessage
            // fails.
            debug.info("sending (" + msg + ")");
            
            // Delivery is a direct addMessage on the target's rep; an IOException is logged and
            // not retried.
            target.addMessage(msg);
        } catch (IOException ioe) {
            debug.error("Error sending message! e=" + ioe);
        }
    }









/**
 * Wraps a report in an extend log message and sends it to the logger
 * for processing.  The logger is looked up through the
 * AgentRegistrationHelper on each call.
 *
 * Assumes a complete report is supplied.
   *
   * Reports (which can be thought of as hints or guidelines) take the form:
   *  <p>
   *  (REPORT :type typestr :description descStr :report repStr)
   *  <p>
   * Where:
   * <li> typestr: A string defining this type of report. E.g. 'DEFINEDOMAIN'.
   * <li> descStr: A string which is intended to represent metadata of sorts.
           E.g. 'Action=1~Obj=2'.
   * <li> repSTr: An opaque (black box) string to be printed to the log.
           E.g. '(DEFINEDOMAIN :name "US" :description (description :community "US" :country "USA" :info 'null'))'.

   * Parameters are:
   * @param typestr - The type of this report
   * @param descStr - the module name, action id, object id etc., in the form:
   *                 <module>~Action=<id>~Obj=<id>
   * @param repStr - the report itself.
   */
    public void logReport(String typestr,
                          String descStr,
                          String repStr)
    {
        // The three parts are joined with | for the log line, so logReport("COMM", "comm0", "(COMM
        // ...)") logs Logging report=COMM|comm0|(COMM ...).
        debug.info("Logging report=" + typestr + "|" + descStr + "|" + repStr);

        try {
            
            // Get the LogAgentRep to send to
            LogAgentRep lar = (LogAgentRep)arh.getLogAgentRep();
            // With no logger the report is dropped after an error line; callers are not told, so
            // scenario loops keep going.
            if (lar == null) {
                debug.error("No LogAgentRep returned by AgentRegistrationHelper, can't log report");
                return;
            }
            // Goes to the debug level, while the other lines here use info or error.
            debug.debug("Got a LogAgentRep from AgentRegistrationHelper, lar=" + ((ServiceRep)lar).getName());

            // Write the header for this ExtendLog message.
            lar.makeExtendLogMessage(myName);
            
            // Write the body of the ExtendLog message
            lar.addReportContent(typestr, descStr, repStr);
            
            // Write the trailer and send to the logger.
            lar.sendMessage(myAgentRep);
        } catch (Exception e) {
            // Each exception from lookup, building or sending is caught and logged with the full
            // report, so one failed report never stops the caller's sequence.
            debug.error("Exception sending report message to logger.");
            debug.error("Report=" + typestr + "|" + descStr + "|" + repStr);
            debug.error("Exception=" + e);
            e.printStackTrace();
        }
    }











    /**
     * The following statements define some domains
     * Then these domains specified above are mapped onto an agent
     * Then a couple of messages are sent between two agents.
     * Finally the agents and domains are removed again.
     */

    public void testCOAX(String targetName) {
        // Polls every 100 ms until the helper returns a logger whose trimmed name is not empty;
        // there is no limit, so the method waits for as long as no logger is visible.
        while (true) {
            // Get the next logger service
            ServiceRep newLogger = (ServiceRep)arh.getLogAgentRep();
            // Trimming means a name made only of spaces counts as no logger.
            if (newLogger != null && !newLogger.getName().trim().equals("")) {
                // Only this probe is used: the loop exits, and the reports below look the logger
                // up again through logReport.
                debug.info("Found a LogAgentRep! name=" + newLogger.getName());
                break;
            } else {
                debug.info("Couldn't find a LogAgentRep, pausing");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }

        // Domains are defined with each parent before its children, for example US National HQ
        // before US National HQ|Marines, following the rule that a domain must not come before its
        // parent.
        debug.info(" Logging some reports to define domains.");
        logReport("DEFINEDOMAIN", "definition of an agent domain.",
                  "(DEFINEDOMAIN :name \"US National HQ\" :description (description :community \"USA\" :country \"US\" :info \"some USA info\"))");
        logReport("DEFINEDOMAIN", "definition of an agent domain.",
                  "(DEFINEDOMAIN :name \"US National HQ|Marines\" :description (description :community \"USA\" :country \"US\" :info \"some USA info\"))");
        logReport("DEFINEDOMAIN", "definition of an agent domain.",
                  "(DEFINEDOMAIN :name \"UK National HQ\" :description (description :community \"UK\" :country \"UK\" :info \"some UK info\"))");
        logReport("DEFINEDOMAIN", "definition of an agent domain.",
                  "(DEFINEDOMAIN :name \"JFMC HQ\" :description (description :community \"??\" :country \"??\" :info \"some JFMC info\"))");
        logReport("DEFINEDOMAIN", "definition of an agent domain.",
                  "(DEFINEDOMAIN :name \"JFMC HQ|Task Force COC\" :description (description :community \"??\" :country \"??\" :info \"some Task Force COC info\"))");

        debug.info(" Logging a report to set this agent's domains");
        // Two AGENTDOMAINS reports are sent for this agent, then one for targetName.
        logReport("AGENTDOMAINS", "definition of an agent domain.",
                  "(AGENTDOMAINS :agent \"" + myName + "\" " +
                  " :domainsList (" +
                  " (:domain \"JFMC HQ|Task Force COC\" :role foo)" +
                  " (:domain \"UK National HQ\" :role bar)" +
                  ")" +
                  " :defaultMsgSecurityList (" +
                  " (:domain \"JFMC HQ|Task Force COC\" :level \"3\")" +
                  " (:domain \"UK National HQ\" :level \"2\")" +
                  ") )");
        // This second report for myName uses US National HQ|Marines in place of JFMC HQ|Task Force
        // COC, with the same security levels 3 and 2.
        logReport("AGENTDOMAINS", "definition of an agent domain.",
                  "(AGENTDOMAINS :agent \"" + myName + "\" " +
                  " :domainsList (" +
                  " (:domain \"US National HQ|Marines\" :role foo)" +
                  " (:domain \"UK National HQ\" :role bar)" +
                  ")" +
                  " :defaultMsgSecurityList (" +
                  " (:domain \"US National HQ|Marines\" :level \"3\")" +
                  " (:domain \"UK National HQ\" :level \"2\")" +
                  ") )");

        // Make the other agent be a member of a different domain
        logReport("AGENTDOMAINS", "definition of an agent domain.",
                  "(AGENTDOMAINS :agent \"" + targetName + "\" " +
                  " :domainsList (" +
                  " (:domain \"JFMC HQ|Task Force COC\" :role foo)" +
                  " (:domain \"UK National HQ\" :role bar)" +
                  ")" +
                  " :defaultMsgSecurityList (" +
                  " (:domain \"JFMC HQ|Task Force COC\" :level \"1\")" +
                  " (:domain \"UK National HQ\" :level \"4\")" +
                  ") )");

        // The five COMM reports from this agent to targetName differ only in their content.
        logReport("COMM", "report of agent communication.",
                  "(COMM :sender " + myName + " :receiver \"" + targetName + "\" " +
                  " :content (HelloMom)" + ")" );
        logReport("COMM", "report of agent communication.",
                  "(COMM :sender " + myName + " :receiver \"" + targetName + "\" " +
                  " :content (HelloMom2)" + ")" );
        logReport("COMM", "report of agent communication.",
                  "(COMM :sender " + myName + " :receiver \"" + targetName + "\" " +
                  " :content (HelloMom3)" + ")" );
        logReport("COMM", "report of agent communication.",
                  "(COMM :sender " + myName + " :receiver \"" + targetName + "\" " +
                  " :content (HelloMom4)" + ")" );
        logReport("COMM", "report of agent communication.",
                  "(COMM :sender " + myName + " :receiver \"" + targetName + "\" " +
                  " :content (HelloMom5)" + ")" );

        debug.info(" Sending some messages to " + targetName + " to test logging");
        // Unlike the reports above, these are real grid messages: sendMessage looks up targetName
        // in the directory and delivers KQML to it, so nothing is sent if no agent of that name is
        // registered.
        sendMessage(targetName, "foobarbaz");

        String msgText = null;
        // The four tell messages carry different msgSecurityList entries: levels 3 and 2, then 1
        // and 1, then one domain at a time at level 1.
        msgText = "(tell :sender " + myName + " :receiver " + targetName + " :msgSecurityList ( " +
            " (:domain \"US National HQ|Marines\" :level \"3\")" +
            " (:domain \"UK National HQ\" :level \"2\")" +
            ") )";
        sendMessage(targetName, msgText);

        msgText = "(tell :sender " + myName + " :receiver " + targetName + " :msgSecurityList ( " +
            " (:domain \"US National HQ|Marines\" :level \"1\")" +
            " (:domain \"UK National HQ\" :level \"1\")" +
            ") )";
        sendMessage(targetName, msgText);

        msgText = "(tell :sender " + myName + " :receiver " + targetName + " :msgSecurityList ( " +
            " (:domain \"US National HQ|Marines\" :level \"1\")" +
            ") )";
        sendMessage(targetName, msgText);

        msgText = "(tell :sender " + myName + " :receiver " + targetName + " :msgSecurityList ( " +
            " (:domain \"UK National HQ\" :level \"1\")" +
            ") )";
        sendMessage(targetName, msgText);





        // Both agents are removed before any domain, and the domains below are removed children
        // first, in reverse of the definition order.
        logReport("AGENTREMOVE", "Removing an agent from demo display",
                  "(AGENTREMOVE :agent \"" + myName + "\"" + ")");
        logReport("AGENTREMOVE", "Removing an agent from demo display",
                  "(AGENTREMOVE :agent \"" + targetName + "\"" + ")");


        debug.info(" Logging a report to remove some domains.");
        logReport("REMOVEDOMAIN", "removal of an agent domain.",
                  "(REMOVEDOMAIN :name \"US National HQ|Marines\")");

        logReport("REMOVEDOMAIN", "removal of an agent domain.",
                  "(REMOVEDOMAIN :name \"US National HQ\")");

        logReport("REMOVEDOMAIN", "removal of an agent domain.",
                  "(REMOVEDOMAIN :name \"UK National HQ\")");

        logReport("REMOVEDOMAIN", "removal of an agent domain.",
                  "(REMOVEDOMAIN :name \"JFMC HQ|Task Force COC\")");

        logReport("REMOVEDOMAIN", "removal of an agent domain.",
                  "(REMOVEDOMAIN :name \"JFMC HQ\")");
        
    }

    /**
     * Sleeps for the given number of milliseconds; an interrupt is printed and ends the sleep
     * early, and the method returns normally.
     */
    public void sleepFor(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * Loops without end, defining a fixed set of domains and agents, logging random COMM reports
     * between the agents, then removing agents and domains. Its local domainNames, numAgents and
     * agentNames shadow the fields of the same names, so it neither reads nor changes the scenario
     * state.
     */
    public void testCOAX2(String targetName) {
        // Each array is sized to fit exactly what the init block writes, 13 domains and 21 agents;
        // adding an entry without enlarging the size throws ArrayIndexOutOfBoundsException.
        String[] domainNames = new String[13];
        int numAgents = 21;
        String[] agentNames = new String[numAgents];
        String[] agentDescs = new String[numAgents];
        String[] agentSecranks = new String[numAgents];
        { // init code block
            // index is reset to 0 before each array is filled, and every write uses index++, so
            // entries land at 0, 1, 2 and so on in listing order.
            int index = 0;
            domainNames[index++] = "alpha";
            domainNames[index++] = "bravo";
            domainNames[index++] = "charlie";
            domainNames[index++] = "delta";

            domainNames[index++] = "alpha|red";
            domainNames[index++] = "alpha|blue";
            domainNames[index++] = "bravo|green";
            domainNames[index++] = "bravo|yellow";
            domainNames[index++] = "charlie|purple";
            domainNames[index++] = "charlie|pink";
            domainNames[index++] = "delta|orange";
            domainNames[index++] = "delta|gray";

            domainNames[index++] = "alpha|red|crimson";

            // Names, descriptions and security lists are parallel, so one index gives one agent:
            // single1 at 0 has alpha at level 1, and multi1 at 13 has the four top domains at
            // level 2.
            index = 0;
            agentNames[index++] = "single1";
            agentNames[index++] = "single2";
            agentNames[index++] = "single3";
            agentNames[index++] = "single4";
            agentNames[index++] = "single5";
            agentNames[index++] = "single6";
            agentNames[index++] = "single7";
            agentNames[index++] = "single8";
            agentNames[index++] = "single9";
            agentNames[index++] = "single10";
            agentNames[index++] = "single11";
            agentNames[index++] = "single12";
            agentNames[index++] = "single13";
            
            
            agentNames[index++] = "multi1";
            agentNames[index++] = "multi2";
            agentNames[index++] = "multi3";
            agentNames[index++] = "multi4";
            agentNames[index++] = "multi5";
            agentNames[index++] = "multi6";
            agentNames[index++] = "multi7";
            agentNames[index++] = "multi8";

            index = 0;
            agentDescs[index++] = "(:domain \"alpha\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"bravo\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"charlie\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"delta\" :role \"foo\")";
            
            agentDescs[index++] = "(:domain \"alpha|red\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"alpha|blue\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"bravo|green\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"bravo|yellow\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"charlie|purple\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"charlie|pink\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"delta|orange\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"delta|gray\" :role \"foo\")";

            agentDescs[index++] = "(:domain \"alpha|red|crimson\" :role \"foo\")";

            agentDescs[index++] = "(:domain \"alpha\" :role \"foo\") (:domain \"bravo\" :role \"foo\") (:domain \"charlie\" :role \"foo\") (:domain \"delta\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"alpha\" :role \"foo\") (:domain \"delta\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"bravo\" :role \"foo\") (:domain \"delta\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"charlie\" :role \"foo\") (:domain \"delta\" :role \"foo\")";

            agentDescs[index++] = "(:domain \"alpha\" :role \"foo\") (:domain \"alpha|red\" :role \"foo\") (:domain \"alpha|red|crimson\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"alpha|red\" :role \"foo\") (:domain \"bravo|green\" :role \"foo\") (:domain \"delta|orange\" :role \"foo\") (:domain \"delta|gray\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"bravo\" :role \"foo\") (:domain \"bravo|green\" :role \"foo\") (:domain \"alpha\" :role \"foo\") (:domain \"alpha|red\" :role \"foo\")";
            agentDescs[index++] = "(:domain \"charlie\" :role \"foo\") (:domain \"charlie|pink\" :role \"foo\") (:domain \"delta|gray\" :role \"foo\")";
            

            index = 0;

            agentSecranks[index++] = "(:domain \"alpha\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"bravo\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"charlie\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"delta\" :level \"1\")";

            agentSecranks[index++] = "(:domain \"alpha|red\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"alpha|blue\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"bravo|green\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"bravo|yellow\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"charlie|purple\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"charlie|pink\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"delta|orange\" :level \"1\")";
            agentSecranks[index++] = "(:domain \"delta|gray\" :level \"1\")";

            agentSecranks[index++] = "(:domain \"alpha|red|crimson\" :level \"1\")";

            agentSecranks[index++] = "(:domain \"alpha\" :level \"2\") (:domain \"bravo\" :level \"2\") (:domain \"charlie\" :level \"2\") (:domain \"delta\" :level \"2\")";
            agentSecranks[index++] = "(:domain \"alpha\" :level \"2\") (:domain \"delta\" :level \"2\")";
            agentSecranks[index++] = "(:domain \"bravo\" :level \"2\") (:domain \"delta\" :level \"2\")";
            agentSecranks[index++] = "(:domain \"charlie\" :level \"2\") (:domain \"delta\" :level \"2\")";
            
            agentSecranks[index++] = "(:domain \"alpha\" :level \"2\") (:domain \"alpha|red\" :level \"2\") (:domain \"alpha|red|crimson\" :level \"2\")";
            agentSecranks[index++] = "(:domain \"alpha|red\" :level \"2\") (:domain \"bravo|green\" :level \"2\") (:domain \"delta|orange\" :level \"2\") (:domain \"delta|gray\" :level \"2\")";
            agentSecranks[index++] = "(:domain \"bravo\" :level \"2\") (:domain \"bravo|green\" :level \"2\") (:domain \"alpha\" :level \"2\") (:domain \"alpha|red\" :level \"2\")";
            agentSecranks[index++] = "(:domain \"charlie\" :level \"2\") (:domain \"charlie|pink\" :level \"2\") (:domain \"delta|gray\" :level \"2\")";
            

        } // init code block
        
        
        // Same wait as in testCOAX: poll every 100 ms until a logger with a non-blank name
        // appears.
        while (true) {
            // Get the next logger service
            ServiceRep newLogger = (ServiceRep)arh.getLogAgentRep();
            if (newLogger != null && !newLogger.getName().trim().equals("")) {
                debug.info("Found a LogAgentRep! name=" + newLogger.getName());
                break;
            } else {
                debug.info("Couldn't find a LogAgentRep, pausing");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }

        // Each pass sleeps 295 s in total besides sending time: 13 domains at 3 s, 21 agents at 3
        // s, 21 COMM reports at 1 s, 21 removals at 3 s and 13 domain removals at 3 s, plus four
        // 10 s pauses and a final 30 s.
        while(true) {
            // ---- Domains ----
            for (int i=0; i<domainNames.length; i++) {
                // The community is set to the domain name itself, and the description part carries
                // only the index, for example Domain4 for alpha|red.
                logReport("DEFINEDOMAIN", "Domain" + i + "",
                          "(DEFINEDOMAIN :name \"" + domainNames[i] + "\" " +
                          ":description (description :community \"" + domainNames[i] + "\" :country \"foo\" :info \"bar\"))");
                // Each domain is followed by a 3 s pause before the next one is defined.
                sleepFor(3000);
            }

            // 10 s gaps separate the phases of a pass.
            sleepFor(10000);
            
            // ---- Agents ----
            for (int i=0; i<agentNames.length; i++) {
                // The agent's domain and security clauses are spliced into the report unchanged,
                // so their quoting must already be valid for the logger.
                logReport("AGENTDOMAINS", "agent " + agentNames[i],
                          "(AGENTDOMAINS :agent \"" + agentNames[i] + "\" " +
                          " :domainsList (" + agentDescs[i] + ")" +
                          " :defaultMsgSecurityList (" + agentSecranks[i] + ")" +
                          ")");
                sleepFor(3000);
            }

            sleepFor(10000);

            // ---- Communication between random pairs of agents ----
            for (int comm_count=0; comm_count<agentNames.length; comm_count++) {
                int sender;
                int receiver;
                
                // Math.random is in [0, 1), so the index is 0 to 20; a draw of 0.5 gives 10, which
                // is single11.
                sender = (int)(agentNames.length * Math.random());
                receiver = (int)(agentNames.length * Math.random());
                // The receiver is redrawn until it differs from the sender, so no agent reports to
                // itself; with 21 names, a redraw is needed about once in 21 pairs.
                while (receiver == sender) {
                    receiver = (int)(agentNames.length * Math.random());
                }
                
                logReport("COMM", "comm" + comm_count,
                          "(COMM :sender \"" + agentNames[sender] + "\" :receiver \"" + agentNames[receiver] + "\" " +
                          " :content (Test Message " + comm_count + " from " + agentNames[sender] + " too " + agentNames[receiver] + ")" +
                          ")" );
                // COMM reports are spaced 1 s apart, faster than the 3 s used for definitions and
                // removals.
                sleepFor(1000);
            }

            sleepFor(10000);
            
            // ---- Remove Agents ----
            for (int i=0; i<agentNames.length; i++) {
                logReport("AGENTREMOVE", "Removing " + i,
                          "(AGENTREMOVE :agent \"" + agentNames[i] + "\"" + ")");
                sleepFor(3000);
            }

            sleepFor(10000);

            // ---- Remove Domains ----
            for (int i=domainNames.length-1; i>=0; i--) {
                // Removal runs from the last index down, and since every child, such as
                // alpha|red|crimson, sits after its parent, children go before parents.
                logReport("REMOVEDOMAIN", "removal of domain" + i,
                          "(REMOVEDOMAIN :name \"" + domainNames[i] + "\")");
                sleepFor(3000);
            }

            // The final 30 s pause ends the pass; the outer loop has no exit, so the whole cycle
            // starts again with the same domains.
            sleepFor(30000);
            
        }
        
    }






    //////////////////////////////////////////////////////////////////////
    ///// These are for issuing COABS domain commands.

    LogAgentRep lar = null;
    /**
     * Blocks until the helper returns a logger with a non-blank name, polling every 100 ms, and
     * stores it in lar. logReport does its own lookup, so for the scenario steps this call serves
     * mainly as a wait for a logger to appear.
     */
    public void getLogger() {
        
        // Get the next logger service
        while (true) {
            lar = (LogAgentRep)arh.getLogAgentRep();
            // lar is typed LogAgentRep, so it is cast to ServiceRep only to read the name for the
            // blank check and the log line.
            if (lar != null && !((ServiceRep)lar).getName().trim().equals("")) {
                debug.info("Found a LogAgentRep! name=" + ((ServiceRep)lar).getName());
                break;
            } else {
                debug.info("Couldn't find a LogAgentRep, pausing");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs one COMM report between two named agents, using msgCount for both the description and
     * the content, then increments it; the first call gives comm0 and Test Message 0.
     */
    public void logComm(String sender, String receiver) {
        logReport("COMM", "comm" + msgCount,
                  "(COMM :sender \"" + sender + "\" :receiver \"" + receiver + "\" " +
                  " :content (Test Message " + msgCount + " from " + sender + " too " + receiver + ")" +
                  ")" );
        // Incremented after the report is built, so the number in the report is the value from
        // before this call.
        msgCount++;
    }

    /**
     * Shared by every logComm call and never reset, so numbering runs on across steps: in
     * scenarioTwoRun the second COMM step starts at 17, after the first step's reports 0 to 16.
     */
    int msgCount = 0;

    /**
     * Pause in milliseconds after each logComm report in the scenario-two COMM steps, giving 3 s
     * between reports.
     */
    int sleepBetweenMessages = 3000;

    /**
     * Whether the scenario-two COMM cycles repeat; scenarioTwoRun clears it so that each runs once.
     */
    boolean repeatCommCycles = true;
    
    /**
     * The fields from here on hold whichever scenario setup ran last; both setup methods write
     * numDomains, domainNames, agentNames and the other arrays, so a step must run its own setup
     * before reading them.
     */
    int numDomains = 0;
    String[] domainNames = null;
    String[] domainDesc = null;
    String[] domainClauses = null;
    String[] securityClauses = null;
    String[] securityClausesMed = null;
    String[] securityClausesHigh = null;

    int numAgents = 0;
    String[] agentNames = null;
    String[] agentDomains = null;
    String[] agentSecurity = null;


    int numUsers = 0;
    String[] users = null;

    int numChangedUsers = 0;
    String[] changedUsers = null;

    int numChangedUsers2 = 0;
    String[] changedUsers2 = null;

    int numChangedUsers3 = 0;
    String[] changedUsers3 = null;


    int numChangedAgents = 0;
    String[] changedAgentNames = null;
    String[] changedAgentDomains = null;
    String[] changedAgentSecurity = null;

    /**
     * Position of each scenario-two domain in the domain arrays. All are 0 until
     * scenarioTwoSetupDomainsAndAgents assigns 0 through 13, so indexing with them before that
     * setup hits slot 0 every time.
     */
    int JTF_Operation_Binni = 0;
    int JTF_Operation_Binni_US_Binni = 0;
    int JTF_Operation_Binni_UK_Binni = 0;
    int JTF_Operation_Binni_Gao_Binni = 0;
    int US_Command = 0;
    int US_Command_US_Army = 0;
    int US_Command_US_Navy = 0;
    int US_Command_US_AF = 0;
    int UK_Command = 0;
    int UK_Command_UK_Navy = 0;
    int UK_Command_UK_Army = 0;
    int Gao_Command = 0;
    int Gao_Command_Gao_Observers = 0;
    int Gao_Command_Gao_Army = 0;

    /**
     * Sets up the domains, agents and users for scenario two.
     */
    public void scenarioTwoSetupDomainsAndAgents() {
        { // ---- Domains ----
            // Each index++ gives the next free slot, so the order of these lines fixes the
            // numbering: JTF_Operation_Binni is 0, US_Command is 4, UK_Command is 8, Gao_Command
            // is 11 and Gao_Command_Gao_Army is 13.
            int index = 0;
            
            JTF_Operation_Binni = index++;
            JTF_Operation_Binni_US_Binni = index++;
            JTF_Operation_Binni_UK_Binni = index++;
            JTF_Operation_Binni_Gao_Binni = index++;
            US_Command = index++;
            US_Command_US_Army = index++;
            US_Command_US_Navy = index++;
            US_Command_US_AF = index++;
            UK_Command = index++;
            UK_Command_UK_Navy = index++;
            UK_Command_UK_Army = index++;
            Gao_Command = index++;
            Gao_Command_Gao_Observers = index++;
            Gao_Command_Gao_Army = index++;
            
            // Must equal the number of index++ steps above, which is 14; a smaller size makes the
            // writes below throw, and a larger one leaves null entries that the loops would
            // concatenate as the text null.
            numDomains = 14;
            domainNames = new String[numDomains];
            domainDesc = new String[numDomains];
            domainClauses = new String[numDomains];
            securityClauses = new String[numDomains];
            securityClausesMed = new String[numDomains];
            securityClausesHigh = new String[numDomains];
            
            
            // ---- Domains ----
            // Note: Domains must not be defined before their parents...
            domainNames[JTF_Operation_Binni] = "JTF_Operation_Binni";
            // Each child name is its parent's name, a |, and its own part, and each child's index
            // is above its parent's, which the reverse-order removal relies on.
            domainNames[JTF_Operation_Binni_US_Binni] = "JTF_Operation_Binni|US_Binni";
            domainNames[JTF_Operation_Binni_UK_Binni] = "JTF_Operation_Binni|UK_Binni";
            domainNames[JTF_Operation_Binni_Gao_Binni] = "JTF_Operation_Binni|Gao_Binni";
            
            domainNames[US_Command] = "US_Command";
            domainNames[US_Command_US_Army] = "US_Command|US_Army";
            domainNames[US_Command_US_Navy] = "US_Command|US_Navy";
            domainNames[US_Command_US_AF] = "US_Command|US_AF";
            
            domainNames[UK_Command] = "UK_Command";
            domainNames[UK_Command_UK_Navy] = "UK_Command|UK_Navy";
            domainNames[UK_Command_UK_Army] = "UK_Command|UK_Army";
            
            domainNames[Gao_Command] = "Gao_Command";
            domainNames[Gao_Command_Gao_Observers] = "Gao_Command|Gao_Observers";
            domainNames[Gao_Command_Gao_Army] = "Gao_Command|Gao_Army";
            
            
            // Every clause ends in a space, so clauses can be joined by plain concatenation, as
            // the user definitions below do, and still stay separated.
            domainClauses[JTF_Operation_Binni] = "(:domain \"JTF_Operation_Binni\" :role \"foo\") ";
            domainClauses[JTF_Operation_Binni_US_Binni] = "(:domain \"JTF_Operation_Binni|US_Binni\" :role \"foo\") ";
            domainClauses[JTF_Operation_Binni_UK_Binni] = "(:domain \"JTF_Operation_Binni|UK_Binni\" :role \"foo\") ";
            domainClauses[JTF_Operation_Binni_Gao_Binni] = "(:domain \"JTF_Operation_Binni|Gao_Binni\" :role \"foo\") ";
            
            domainClauses[US_Command] = "(:domain \"US_Command\" :role \"foo\") ";
            domainClauses[US_Command_US_Army] = "(:domain \"US_Command|US_Army\" :role \"foo\") ";
            domainClauses[US_Command_US_Navy] = "(:domain \"US_Command|US_Navy\" :role \"foo\") ";
            domainClauses[US_Command_US_AF] = "(:domain \"US_Command|US_AF\" :role \"foo\") ";
            
            domainClauses[UK_Command] = "(:domain \"UK_Command\" :role \"foo\") ";
            domainClauses[UK_Command_UK_Navy] = "(:domain \"UK_Command|UK_Navy\" :role \"foo\") ";
            domainClauses[UK_Command_UK_Army] = "(:domain \"UK_Command|UK_Army\" :role \"foo\") ";
            
            domainClauses[Gao_Command] = "(:domain \"Gao_Command\" :role \"foo\") ";
            domainClauses[Gao_Command_Gao_Observers] = "(:domain \"Gao_Command|Gao_Observers\" :role \"foo\") ";
            domainClauses[Gao_Command_Gao_Army] = "(:domain \"Gao_Command|Gao_Army\" :role \"foo\") ";
            
            
            // Level 9 in each domain; the agent and user definitions below are built from this
            // table.
            securityClauses[JTF_Operation_Binni] = "(:domain \"JTF_Operation_Binni\" :level \"9\") ";
            securityClauses[JTF_Operation_Binni_US_Binni] = "(:domain \"JTF_Operation_Binni|US_Binni\" :level \"9\") ";
            securityClauses[JTF_Operation_Binni_UK_Binni] = "(:domain \"JTF_Operation_Binni|UK_Binni\" :level \"9\") ";
            securityClauses[JTF_Operation_Binni_Gao_Binni] = "(:domain \"JTF_Operation_Binni|Gao_Binni\" :level \"9\") ";
            
            securityClauses[US_Command] = "(:domain \"US_Command\" :level \"9\") ";
            securityClauses[US_Command_US_Army] = "(:domain \"US_Command|US_Army\" :level \"9\") ";
            securityClauses[US_Command_US_Navy] = "(:domain \"US_Command|US_Navy\" :level \"9\") ";
            securityClauses[US_Command_US_AF] = "(:domain \"US_Command|US_AF\" :level \"9\") ";
            
            securityClauses[UK_Command] = "(:domain \"UK_Command\" :level \"9\") ";
            securityClauses[UK_Command_UK_Navy] = "(:domain \"UK_Command|UK_Navy\" :level \"9\") ";
            securityClauses[UK_Command_UK_Army] = "(:domain \"UK_Command|UK_Army\" :level \"9\") ";
            
            securityClauses[Gao_Command] = "(:domain \"Gao_Command\" :level \"9\") ";
            securityClauses[Gao_Command_Gao_Observers] = "(:domain \"Gao_Command|Gao_Observers\" :level \"9\") ";
            securityClauses[Gao_Command_Gao_Army] = "(:domain \"Gao_Command|Gao_Army\" :level \"9\") ";

            
            // The medium and high tables hold the same level 9 clause per domain as
            // securityClauses.
            securityClausesMed[JTF_Operation_Binni] = "(:domain \"JTF_Operation_Binni\" :level \"9\") ";
            securityClausesMed[JTF_Operation_Binni_US_Binni] = "(:domain \"JTF_Operation_Binni|US_Binni\" :level \"9\") ";
            securityClausesMed[JTF_Operation_Binni_UK_Binni] = "(:domain \"JTF_Operation_Binni|UK_Binni\" :level \"9\") ";
            securityClausesMed[JTF_Operation_Binni_Gao_Binni] = "(:domain \"JTF_Operation_Binni|Gao_Binni\" :level \"9\") ";
            
            securityClausesMed[US_Command] = "(:domain \"US_Command\" :level \"9\") ";
            securityClausesMed[US_Command_US_Army] = "(:domain \"US_Command|US_Army\" :level \"9\") ";
            securityClausesMed[US_Command_US_Navy] = "(:domain \"US_Command|US_Navy\" :level \"9\") ";
            securityClausesMed[US_Command_US_AF] = "(:domain \"US_Command|US_AF\" :level \"9\") ";
            
            securityClausesMed[UK_Command] = "(:domain \"UK_Command\" :level \"9\") ";
            securityClausesMed[UK_Command_UK_Navy] = "(:domain \"UK_Command|UK_Navy\" :level \"9\") ";
            securityClausesMed[UK_Command_UK_Army] = "(:domain \"UK_Command|UK_Army\" :level \"9\") ";
            
            securityClausesMed[Gao_Command] = "(:domain \"Gao_Command\" :level \"9\") ";
            securityClausesMed[Gao_Command_Gao_Observers] = "(:domain \"Gao_Command|Gao_Observers\" :level \"9\") ";
            securityClausesMed[Gao_Command_Gao_Army] = "(:domain \"Gao_Command|Gao_Army\" :level \"9\") ";
            
            
            securityClausesHigh[JTF_Operation_Binni] = "(:domain \"JTF_Operation_Binni\" :level \"9\") ";
            securityClausesHigh[JTF_Operation_Binni_US_Binni] = "(:domain \"JTF_Operation_Binni|US_Binni\" :level \"9\") ";
            securityClausesHigh[JTF_Operation_Binni_UK_Binni] = "(:domain \"JTF_Operation_Binni|UK_Binni\" :level \"9\") ";
            securityClausesHigh[JTF_Operation_Binni_Gao_Binni] = "(:domain \"JTF_Operation_Binni|Gao_Binni\" :level \"9\") ";
            
            securityClausesHigh[US_Command] = "(:domain \"US_Command\" :level \"9\") ";
            securityClausesHigh[US_Command_US_Army] = "(:domain \"US_Command|US_Army\" :level \"9\") ";
            securityClausesHigh[US_Command_US_Navy] = "(:domain \"US_Command|US_Navy\" :level \"9\") ";
            securityClausesHigh[US_Command_US_AF] = "(:domain \"US_Command|US_AF\" :level \"9\") ";
            
            securityClausesHigh[UK_Command] = "(:domain \"UK_Command\" :level \"9\") ";
            securityClausesHigh[UK_Command_UK_Navy] = "(:domain \"UK_Command|UK_Navy\" :level \"9\") ";
            securityClausesHigh[UK_Command_UK_Army] = "(:domain \"UK_Command|UK_Army\" :level \"9\") ";
            
            securityClausesHigh[Gao_Command] = "(:domain \"Gao_Command\" :level \"9\") ";
            securityClausesHigh[Gao_Command_Gao_Observers] = "(:domain \"Gao_Command|Gao_Observers\" :level \"9\") ";
            securityClausesHigh[Gao_Command_Gao_Army] = "(:domain \"Gao_Command|Gao_Army\" :level \"9\") ";
            


            

            // Each description is later wrapped in parentheses by the DEFINEDOMAIN report, giving
            // (description :flag US :community ...); the :flag values group the domains as
            // Coalition, US, UK or GAO.
            domainDesc[JTF_Operation_Binni] = "description :flag Coalition :community \"JTF_Operation_Binni\" :country \"\" :info \"\"";
            domainDesc[JTF_Operation_Binni_US_Binni] = "description :flag Coalition :community \"JTF_Operation_Binni|US_Binni\" :country \"\" :info \"\"";
            domainDesc[JTF_Operation_Binni_UK_Binni] = "description :flag Coalition :community \"JTF_Operation_Binni|UK_Binni\" :country \"\" :info \"\"";
            domainDesc[JTF_Operation_Binni_Gao_Binni] = "description :flag Coalition :community \"JTF_Operation_Binni|Gao_Binni\" :country \"\" :info \"\"";
            
            domainDesc[US_Command] = "description :flag US :community \"US_Command\" :country \"USA\" :info \"\"";
            domainDesc[US_Command_US_Army] = "description :flag US :community \"US_Command|US_Army\" :country \"USA\" :info \"\"";
            domainDesc[US_Command_US_Navy] = "description :flag US :community \"US_Command|US_Navy\" :country \"USA\" :info \"\"";
            domainDesc[US_Command_US_AF] = "description :flag US :community \"US_Command|US_AF\" :country \"USA\" :info \"\"";
            
            domainDesc[UK_Command] = "description :flag UK :community \"UK_Command\" :country \"UK\" :info \"\"";
            domainDesc[UK_Command_UK_Navy] = "description :flag UK :community \"UK_Command|UK_Navy\" :country \"UK\" :info \"\"";
            domainDesc[UK_Command_UK_Army] = "description :flag UK :community \"UK_Command|UK_Army\" :country \"UK\" :info \"\"";
            
            domainDesc[Gao_Command] = "description :flag GAO :community \"Gao_Command\" :country \"Gao\" :info \"\"";
            domainDesc[Gao_Command_Gao_Observers] = "description :flag GAO :community \"Gao_Command|Gao_Observers\" :country \"Gao\" :info \"\"";
            domainDesc[Gao_Command_Gao_Army] = "description :flag GAO :community \"Gao_Command|Gao_Army\" :country \"Gao\" :info \"\"";
            
        } // ---- Domains ----
        
        
        { // ---- Agents ----
            // The eight names below are parallel to agentDomains and agentSecurity by index; the
            // scenario-two COMM steps refer to agents only by index 0 to 7.
            numAgents = 8;
            agentNames = new String[numAgents];
            agentDomains = new String[numAgents];
            agentSecurity = new String[numAgents];
            
            int index = 0;
            // Several names contain spaces, and every report that uses them wraps the name in
            // double quotes.
            agentNames[index++] = "US 82nd Airborne";
            agentNames[index++] = "US Tarawa";
            agentNames[index++] = "US AF unit";
            agentNames[index++] = "UK HMS Ark Royal";
            agentNames[index++] = "UK 3 Commando Brigade";
            agentNames[index++] = "UK 52nd Lowland Regiment";
            agentNames[index++] = "Gao Observer Unit 1";
            agentNames[index++] = "Gao Army Unit 1";
            
            index = 0;
            // An agent's list joins its domain clauses with an extra space; each entry here names
            // the same domains as the agentSecurity entry at the same index.
            agentDomains[index++] = domainClauses[JTF_Operation_Binni_US_Binni] + " " +
                domainClauses[US_Command_US_Army];

            agentDomains[index++] = domainClauses[JTF_Operation_Binni_US_Binni] + " " +
                domainClauses[US_Command_US_Navy] ;

            agentDomains[index++] = domainClauses[US_Command_US_AF] ;

            agentDomains[index++] = domainClauses[JTF_Operation_Binni_UK_Binni] + " " +
                domainClauses[UK_Command_UK_Navy];

            agentDomains[index++] = domainClauses[JTF_Operation_Binni_UK_Binni] + " " +
                domainClauses[UK_Command_UK_Navy];

            agentDomains[index++] = domainClauses[UK_Command_UK_Army];

            agentDomains[index++] = domainClauses[JTF_Operation_Binni_Gao_Binni] + " " +
                domainClauses[Gao_Command_Gao_Observers];

            agentDomains[index++] = domainClauses[Gao_Command_Gao_Army];



            index = 0;
            // Built from securityClauses, so every agent is given level 9 in each domain it
            // belongs to.
            agentSecurity[index++] = securityClauses[JTF_Operation_Binni_US_Binni] + " " +
                securityClauses[US_Command_US_Army];

            agentSecurity[index++] = securityClauses[JTF_Operation_Binni_US_Binni] + " " +
                securityClauses[US_Command_US_Navy];

            agentSecurity[index++] = securityClauses[US_Command_US_AF] ;

            agentSecurity[index++] = securityClauses[JTF_Operation_Binni_UK_Binni] + " " +
                securityClauses[UK_Command_UK_Navy];

            agentSecurity[index++] = securityClauses[JTF_Operation_Binni_UK_Binni] + " " +
                securityClauses[UK_Command_UK_Navy] ;

            agentSecurity[index++] = securityClauses[UK_Command_UK_Army] ;

            agentSecurity[index++] = securityClauses[JTF_Operation_Binni_Gao_Binni] + " " +
                securityClauses[Gao_Command_Gao_Observers] ;

            agentSecurity[index++] = securityClauses[Gao_Command_Gao_Army] ;

        } // ---- Agents----


        { // ---- users ----
            // One agent changes in this scenario; its new entry below keeps only the
            // Gao_Command|Gao_Observers domain and security clause.
            numChangedAgents = 1;
            changedAgentNames = new String[numChangedAgents];
            changedAgentDomains = new String[numChangedAgents];
            changedAgentSecurity = new String[numChangedAgents];

            // Four CREATEUSER records, all built from the level 9 clauses: every domain for god,
            // and the four JTF domains plus one national command tree for each commander.
            numUsers = 4;
            users = new String[numUsers];

            // changedUsers2 and changedUsers3 are sized by numChangedUsers too, which matches the
            // DemoteGaoCommander steps that loop up to changedUsers.length while reading them.
            numChangedUsers = 1;
            changedUsers = new String[numChangedUsers];
            changedUsers2 = new String[numChangedUsers];
            changedUsers3 = new String[numChangedUsers];

            int index = 0;
            // The 14 clauses are concatenated inside :securityList ( ... ), relying on each
            // clause's trailing space for separation.
            users[index++] = 
                "(CREATEUSER :username \"god\" :password \"password\" :securityList  (" +
                securityClauses[JTF_Operation_Binni] +
                securityClauses[JTF_Operation_Binni_US_Binni] +
                securityClauses[JTF_Operation_Binni_UK_Binni] +
                securityClauses[JTF_Operation_Binni_Gao_Binni] +

                securityClauses[US_Command] +
                securityClauses[US_Command_US_Army] +
                securityClauses[US_Command_US_Navy] +
                securityClauses[US_Command_US_AF] +

                securityClauses[UK_Command] +
                securityClauses[UK_Command_UK_Navy] +
                securityClauses[UK_Command_UK_Army] +

                securityClauses[Gao_Command] +
                securityClauses[Gao_Command_Gao_Observers] +
                securityClauses[Gao_Command_Gao_Army] +
                " ))";

            users[index++] = 
                "(CREATEUSER :username \"UScommander\" :password \"password\" :securityList  (" +
                securityClauses[JTF_Operation_Binni] +
                securityClauses[JTF_Operation_Binni_US_Binni] +
                securityClauses[JTF_Operation_Binni_UK_Binni] +
                securityClauses[JTF_Operation_Binni_Gao_Binni] +

                securityClauses[US_Command] +
                securityClauses[US_Command_US_Army] +
                securityClauses[US_Command_US_Navy] +
                securityClauses[US_Command_US_AF] +
                " ))";
            
            users[index++] = 
                "(CREATEUSER :username \"UKcommander\" :password \"password\" :securityList  (" +
                securityClauses[JTF_Operation_Binni] +
                securityClauses[JTF_Operation_Binni_US_Binni] +
                securityClauses[JTF_Operation_Binni_UK_Binni] +
                securityClauses[JTF_Operation_Binni_Gao_Binni] +

                securityClauses[UK_Command] +
                securityClauses[UK_Command_UK_Navy] +
                securityClauses[UK_Command_UK_Army] +
                " ))";
                
            users[index++] = 
                "(CREATEUSER :username \"Gaocommander\" :password \"password\" :securityList  (" +
                securityClauses[JTF_Operation_Binni] +
                securityClauses[JTF_Operation_Binni_US_Binni] +
                securityClauses[JTF_Operation_Binni_UK_Binni] +
                securityClauses[JTF_Operation_Binni_Gao_Binni] +

                securityClauses[Gao_Command] +
                securityClauses[Gao_Command_Gao_Observers] +
                securityClauses[Gao_Command_Gao_Army] +
                " ))";
                
            
            index = 0;
            // Defines Gaocommander again with only the three Gao_Command domains, dropping the JTF
            // ones it has in users.
            changedUsers[index++] = 
                "(CREATEUSER :username \"Gaocommander\" :password \"password\" :securityList  (" +
                securityClauses[Gao_Command] +
                securityClauses[Gao_Command_Gao_Observers] +
                securityClauses[Gao_Command_Gao_Army] +
                " ))";
                
            index = 0;
            // The same user again, this time keeping the four JTF domains at level 6;
            // changedUsers3 below uses level 3 instead.
            changedUsers2[index++] = 
                "(CREATEUSER :username \"Gaocommander\" :password \"password\" :securityList  (" +
                "(:domain \"JTF_Operation_Binni\" :level \"6\") " +
                "(:domain \"JTF_Operation_Binni|US_Binni\" :level \"6\") " +
                "(:domain \"JTF_Operation_Binni|UK_Binni\" :level \"6\") " +
                "(:domain \"JTF_Operation_Binni|Gao_Binni\" :level \"6\") " +
                securityClauses[Gao_Command] +
                securityClauses[Gao_Command_Gao_Observers] +
                securityClauses[Gao_Command_Gao_Army] +
                " ))";
                
            index = 0;
            changedUsers3[index++] = 
                "(CREATEUSER :username \"Gaocommander\" :password \"password\" :securityList  (" +
                "(:domain \"JTF_Operation_Binni\" :level \"3\") " +
                "(:domain \"JTF_Operation_Binni|US_Binni\" :level \"3\") " +
                "(:domain \"JTF_Operation_Binni|UK_Binni\" :level \"3\") " +
                "(:domain \"JTF_Operation_Binni|Gao_Binni\" :level \"3\") " +
                securityClauses[Gao_Command] +
                securityClauses[Gao_Command_Gao_Observers] +
                securityClauses[Gao_Command_Gao_Army] +
                " ))";
                
            index = 0;
            // Same name as agentNames[6], so its AGENTDOMAINS report describes that agent again,
            // this time with the observer domain alone.
            changedAgentNames[index++] = "Gao Observer Unit 1";

            index = 0;
            changedAgentDomains[index++] =
                domainClauses[Gao_Command_Gao_Observers];

            index = 0;
            changedAgentSecurity[index++] =
                securityClauses[Gao_Command_Gao_Observers];



        }

    } // scenarioTwoSetupDomainsAndAgents

    
    /**
     * Sends one CREATEUSER report per entry in users, with no pause between them.
     */
    public void scenarioTwoCreateUsers() {
        // getLogger waits for a logger before the setup fills the arrays, so no report is
        // attempted while none is visible.
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // The loop covers all four users entries in order, god first.
        for (int i=0; i<users.length; i++) {
            logReport("CREATEUSER", "define a user", users[i]);
        }
    }
                

    /**
     * Defines the 14 domains in index order, parents first, then the 8 agents; the pauses add up
     * to 32 s: 14 × 1 s, a 10 s gap, then 8 × 1 s.
     */
    public void scenarioTwoCreateDomainsAndAgents() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // ---- Domains ----
        for (int i=0; i<domainNames.length; i++) {
            // The domain description is wrapped in parentheses here, so each record reads
            // (DEFINEDOMAIN :name "US_Command" :description (description :flag US ...)).
            logReport("DEFINEDOMAIN", "Domain" + i + "",
                      "(DEFINEDOMAIN :name \"" + domainNames[i] + "\" :description (" + domainDesc[i] + "))");
            sleepFor(1000);
        }
        
        sleepFor(10000);
        
        // ---- Agents ----
        for (int i=0; i<agentNames.length; i++) {
            // Each agent's domain and security strings are inserted as the setup built them,
            // inside :domainsList (...) and :defaultMsgSecurityList (...).
            logReport("AGENTDOMAINS", "agent " + agentNames[i],
                      "(AGENTDOMAINS :agent \"" + agentNames[i] + "\" " +
                      " :domainsList (" + agentDomains[i] + ")" +
                      " :defaultMsgSecurityList (" + agentSecurity[i] + ")" +
                      ")");
            sleepFor(1000);
        }

    }

    /**
     * Same reports as scenarioTwoCreateDomainsAndAgents with much shorter pauses: 14 × 10 ms plus
     * 8 × 200 ms is 1740 ms, with no gap between domains and agents.
     */
    public void scenarioTwoCreateDomainsAndAgentsFast() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // ---- Domains ----
        int baseSleepDomains = 10;
        int baseSleepAgents = 200;
        for (int i=0; i<domainNames.length; i++) {
            logReport("DEFINEDOMAIN", "Domain" + i + "",
                      "(DEFINEDOMAIN :name \"" + domainNames[i] + "\" :description (" + domainDesc[i] + "))");
            sleepFor(baseSleepDomains);
        }
        
        // ---- Agents ----
        for (int i=0; i<agentNames.length; i++) {
            logReport("AGENTDOMAINS", "agent " + agentNames[i],
                      "(AGENTDOMAINS :agent \"" + agentNames[i] + "\" " +
                      " :domainsList (" + agentDomains[i] + ")" +
                      " :defaultMsgSecurityList (" + agentSecurity[i] + ")" +
                      ")");
            sleepFor(baseSleepAgents);
        }
    }
    

    public void scenarioTwoRandomComm1() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // Despite the name, this is a fixed cycle of 17 COMM reports, 3 s apart. It repeats until
        // the process ends, unless repeatCommCycles is off.
        while (true) {
            // The indexes refer to agentNames from the scenario-two setup, so this first report is
            // from US 82nd Airborne to US Tarawa; with a fresh msgCount it is comm0.
            logComm(agentNames[0], agentNames[1]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[3]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[4]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[6]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[6], agentNames[7]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[4]);
            sleepFor(sleepBetweenMessages);
            logComm(agentNames[3], agentNames[1]);
            sleepFor(sleepBetweenMessages);
            logComm(agentNames[3], agentNames[0]);
            sleepFor(sleepBetweenMessages);
            logComm(agentNames[3], agentNames[6]);
            sleepFor(sleepBetweenMessages);
            logComm(agentNames[6], agentNames[7]);
            sleepFor(sleepBetweenMessages);
            logComm(agentNames[7], agentNames[6]);

            sleepFor(sleepBetweenMessages);
            logComm(agentNames[6], agentNames[1]);
            sleepFor(sleepBetweenMessages);
            logComm(agentNames[6], agentNames[3]);
            sleepFor(sleepBetweenMessages);
            logComm(agentNames[1], agentNames[0]);
            sleepFor(sleepBetweenMessages);
            logComm(agentNames[1], agentNames[2]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[4]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[5]);
            sleepFor(sleepBetweenMessages);
            // The flag is checked only at the end of a pass, so clearing it still lets one whole
            // pass, about 51 s of pauses, finish before the method returns.
            if (!repeatCommCycles) break;





        }
    }

    /**
     * Resends AGENTDOMAINS for each changed agent, of which there is one here, followed by a 3 s
     * pause.
     */
    public void scenarioTworemoveGaoAgentsFromJTF() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // ---- changed Agents ----
        for (int i=0; i<changedAgentNames.length; i++) {
            logReport("AGENTDOMAINS", "agent " + changedAgentNames[i],
                      "(AGENTDOMAINS :agent \"" + changedAgentNames[i] + "\" " +
                      " :domainsList (" + changedAgentDomains[i] + ")" +
                      " :defaultMsgSecurityList (" + changedAgentSecurity[i] + ")" +
                      ")");
            sleepFor(3000);
        }
    }
    

    /**
     * A fixed cycle of 13 reports with 39 s of pauses, repeating until repeatCommCycles is false:
     * scenarioTwoRandomComm1's sequence without the four pairs between agentNames[6] and agents 1
     * and 3.
     */
    public void scenarioTwoRandomComm2() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        while (true) {
            logComm(agentNames[0], agentNames[1]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[3]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[4]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[6], agentNames[7]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[4]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[1]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[0]);
            sleepFor(sleepBetweenMessages);
            
            logComm(agentNames[6], agentNames[7]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[7], agentNames[6]);

            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[0]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[2]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[4]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[5]);
            sleepFor(sleepBetweenMessages);
            // As in the first COMM step, one full pass always runs before the flag is read.
            if (!repeatCommCycles) break;





        }
    }

    /**
     * Sends changedUsers as CREATEUSER reports, defining Gaocommander again with only the Gao
     * domains.
     */
    public void scenarioTwoRemoveGaoCommanderFromJTF() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // ---- changed users ----
        for (int i=0; i<changedUsers.length; i++) {
            logReport("CREATEUSER", "define a user", changedUsers[i]);
        }
    }

    /**
     * Sends changedUsers2, the JTF level 6 variant; the loop bound comes from changedUsers, which
     * has the same length.
     */
    public void scenarioTwoDemoteGaoCommander2() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // ---- changed users ----
        for (int i=0; i<changedUsers.length; i++) {
            logReport("CREATEUSER", "define a user", changedUsers2[i]);
        }
    }


    /**
     * Sends changedUsers3, the JTF level 3 variant, bounded by changedUsers.length in the same
     * way.
     */
    public void scenarioTwoDemoteGaoCommander3() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // ---- changed users ----
        for (int i=0; i<changedUsers.length; i++) {
            logReport("CREATEUSER", "define a user", changedUsers3[i]);
        }
    }


    /**
     * Identical cycle to scenarioTwoRandomComm2, 13 reports per pass.
     */
    public void scenarioTwoRandomComm3() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        while (true) {
            logComm(agentNames[0], agentNames[1]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[3]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[4]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[6], agentNames[7]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[4]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[1]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[0]);
            sleepFor(sleepBetweenMessages);
            
            logComm(agentNames[6], agentNames[7]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[7], agentNames[6]);

            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[0]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[1], agentNames[2]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[4]);
            sleepFor(sleepBetweenMessages);

            logComm(agentNames[3], agentNames[5]);
            sleepFor(sleepBetweenMessages);
            if (!repeatCommCycles) break;





        }
    }

    /**
     * Removes the 14 domains from index 13 down to 0, children before parents, 1 s apart, then
     * waits a further 10 s, 24 s of pauses in all.
     */
    public void scenarioTwoRemoveDomains() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // ---- Remove Domains ----
        int baseSleepDomains = 1000;
        for (int i=domainNames.length-1; i>=0; i--) {
            // The description carries the index, for example removal of domain13 for
            // Gao_Command|Gao_Army, the first one sent.
            logReport("REMOVEDOMAIN", "removal of domain" + i,
                      "(REMOVEDOMAIN :name \"" + domainNames[i] + "\")");
            sleepFor(baseSleepDomains);
        }

            sleepFor(10000);
        
    }

    /**
     * Sends AGENTREMOVE for the 8 agents in index order, 1 s apart, then waits 10 s.
     */
    public void scenarioTwoRemoveAgents() {
        getLogger();
        scenarioTwoSetupDomainsAndAgents();

        // ---- Remove Agents ----
        int baseSleepAgents = 1000;
        for (int i=0; i<agentNames.length; i++) {
            // The description carries only the index, for example Removing 0 for US 82nd Airborne.
            logReport("AGENTREMOVE", "Removing " + i,
                      "(AGENTREMOVE :agent \"" + agentNames[i] + "\"" + ")");
            sleepFor(baseSleepAgents);
        }

        sleepFor(10000);

        
    }

    


    public void scenarioTwoRun() {
        // Each step below repeats the setup and the getLogger wait itself, so this first call only
        // prepares the fields. The COMM steps take one cycle each, so the later steps run too.
        scenarioTwoSetupDomainsAndAgents();
        // Cleared after the setup and before any step, so every COMM step in this run stops after
        // one cycle.
        repeatCommCycles = false;

        // The steps run in this order with about 206 s of pauses in all: 32 s creating domains and
        // agents, 51, 39 and 39 s for the three COMM cycles, 3 s for the changed agent, 18 s
        // removing agents and 24 s removing domains. The two DemoteGaoCommander steps are not part
        // of this run.
        scenarioTwoCreateUsers();

        scenarioTwoCreateDomainsAndAgents();
        scenarioTwoRandomComm1();
        scenarioTworemoveGaoAgentsFromJTF();
        scenarioTwoRandomComm2();
        scenarioTwoRemoveGaoCommanderFromJTF();
        scenarioTwoRandomComm3();
        scenarioTwoRemoveAgents();
        scenarioTwoRemoveDomains();
        // Restored to true, so later direct calls of the COMM steps, such as from a following
        // command-line flag, repeat until the process ends.
        repeatCommCycles = true;
    }








    ////////////////// One ///////////////////////////////////////////////////////////////


    public void scenarioOneSetupDomainsAndAgents() {
        { // ---- Domains ----
            // Reallocates the domain, agent, user and changed-agent arrays with scenario-one
            // sizes; changedUsers2, changedUsers3, the clause tables and the domain index fields
            // keep whatever an earlier scenario-two setup left.
            numDomains = 7;
            domainNames = new String[numDomains];
            domainDesc = new String[numDomains];

            numAgents = 12;
            agentNames = new String[numAgents];
            agentDomains = new String[numAgents];
            agentSecurity = new String[numAgents];

            numUsers = 4;
            users = new String[numUsers];

            numChangedUsers = 1;
            changedUsers = new String[numChangedUsers];

            numChangedAgents = 2;
            changedAgentNames = new String[numChangedAgents];
            changedAgentDomains = new String[numChangedAgents];
            changedAgentSecurity = new String[numChangedAgents];


            // ---- Domains ----
            // Note: Domains must not be defined before their parents...
            int index = 0;
            // Top-level domains take indexes 0 to 3 and their HQ children 4 to 6, so each child
            // comes after its parent, both for the forward definition and for the reverse removal.
            domainNames[index++] = "Gao";
            domainNames[index++] = "US";
            domainNames[index++] = "UK";
            domainNames[index++] = "Joint Task Force";

            domainNames[index++] = "Gao|HQ";
            domainNames[index++] = "US|HQ";
            domainNames[index++] = "UK|HQ";

            int descIndex = 0;
            // Java evaluates the index descIndex++ before the right-hand side, so descIndex - 1 on
            // the right is the slot being written. The first line writes domainDesc[0] from
            // domainNames[0], "Gao", and the seventh writes domainDesc[6] from "UK|HQ".
            // domainNames must therefore be filled before these lines run.
            domainDesc[descIndex++] = "description :community \"" + domainNames[descIndex - 1] + "\" :flag GAO :country \"foo\" :info \"bar\"";
            domainDesc[descIndex++] = "description :community \"" + domainNames[descIndex - 1] + "\" :flag US :country \"foo\" :info \"bar\"";
            domainDesc[descIndex++] = "description :community \"" + domainNames[descIndex - 1] + "\" :flag UK :country \"foo\" :info \"bar\"";
            domainDesc[descIndex++] = "description :community \"" + domainNames[descIndex - 1] + "\" :flag US :country \"foo\" :info \"bar\"";
            domainDesc[descIndex++] = "description :community \"" + domainNames[descIndex - 1] + "\" :flag GAO :country \"foo\" :info \"bar\"";
            domainDesc[descIndex++] = "description :community \"" + domainNames[descIndex - 1] + "\" :flag US :country \"foo\" :info \"bar\"";
            domainDesc[descIndex++] = "description :community \"" + domainNames[descIndex - 1] + "\" :flag UK :country \"foo\" :info \"bar\"";

            index = 0;
            // Indexes 0 to 5 are the six units and 6 to 11 their HQs; agentDomains and
            // agentSecurity follow the same order.
            agentNames[index++] = "Gao army";
            agentNames[index++] = "Gao navy";
            agentNames[index++] = "US army";
            agentNames[index++] = "US navy";
            agentNames[index++] = "UK army";
            agentNames[index++] = "UK navy";
            agentNames[index++] = "Gao army HQ";
            agentNames[index++] = "Gao navy HQ";
            agentNames[index++] = "US army HQ";
            agentNames[index++] = "US navy HQ";
            agentNames[index++] = "UK army HQ";
            agentNames[index++] = "UK navy HQ";
            
            index = 0;
            agentDomains[index++] = "(:domain \"Gao\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"Gao\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"US\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"US\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"UK\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"UK\" :role \"foo\")";
            // The Gao HQ agents belong to Gao|HQ and Joint Task Force, while the US and UK HQ
            // agents also belong to each other's national domain.
            agentDomains[index++] = "(:domain \"Gao|HQ\" :role \"foo\") (:domain \"Joint Task Force\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"Gao|HQ\" :role \"foo\") (:domain \"Joint Task Force\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"US|HQ\" :role \"foo\") (:domain \"UK\" :role \"foo\") (:domain \"Joint Task Force\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"US|HQ\" :role \"foo\") (:domain \"UK\" :role \"foo\") (:domain \"Joint Task Force\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"UK|HQ\" :role \"foo\") (:domain \"US\" :role \"foo\") (:domain \"Joint Task Force\" :role \"foo\")";
            agentDomains[index++] = "(:domain \"UK|HQ\" :role \"foo\") (:domain \"US\" :role \"foo\") (:domain \"Joint Task Force\" :role \"foo\")";


            index = 0;
            agentSecurity[index++] = "(:domain \"Gao\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"Gao\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"US\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"US\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"UK\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"UK\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"Gao|HQ\" :level \"1\") (:domain \"Gao\" :level \"1\") (:domain \"Joint Task Force\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"Gao|HQ\" :level \"1\") (:domain \"Gao\" :level \"1\") (:domain \"Joint Task Force\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"US|HQ\" :level \"1\") (:domain \"UK\" :level \"1\") (:domain \"Joint Task Force\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"US|HQ\" :level \"1\") (:domain \"UK\" :level \"1\") (:domain \"Joint Task Force\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"UK|HQ\" :level \"1\") (:domain \"US\" :level \"1\") (:domain \"Joint Task Force\" :level \"1\")";
            agentSecurity[index++] = "(:domain \"UK|HQ\" :level \"1\") (:domain \"US\" :level \"1\") (:domain \"Joint Task Force\" :level \"1\")";

            index = 0;
            // god lists all seven domains at level 9. The US and UK commanders both list US and UK
            // plus their own HQ and Joint Task Force, and the Gao commander lists Gao, Gao|HQ and
            // Joint Task Force.
            users[index++] = "(CREATEUSER :username \"god\" :password \"password\" :securityList  ( (:domain \"US\" :level \"9\")  (:domain \"UK\" :level \"9\")  (:domain \"US|HQ\" :level \"9\") (:domain \"UK|HQ\" :level \"9\")(:domain \"Gao\" :level \"9\")(:domain \"Gao|HQ\" :level \"9\") (:domain \"Joint Task Force\" :level \"9\") ))";
            users[index++] = "(CREATEUSER :username \"UScommander\" :password \"password\" :securityList  ( (:domain \"US\" :level \"9\")  (:domain \"UK\" :level \"9\")  (:domain \"US|HQ\" :level \"9\") (:domain \"Joint Task Force\" :level \"9\") ))";
            users[index++] = "(CREATEUSER :username \"UKcommander\" :password \"password\" :securityList  ( (:domain \"US\" :level \"9\")  (:domain \"UK\" :level \"9\")  (:domain \"UK|HQ\" :level \"9\") (:domain \"Joint Task Force\" :level \"9\") ))";
            users[index++] = "(CREATEUSER :username \"Gaocommander\" :password \"password\" :securityList  ((:domain \"Gao\" :level \"9\")(:domain \"Gao|HQ\" :level \"9\") (:domain \"Joint Task Force\" :level \"9\") ))";
                
            
            index = 0;
            // Gaocommander again, without Joint Task Force.
            changedUsers[index++] = "(CREATEUSER :username \"Gaocommander\" :password \"password\" :securityList  ((:domain \"Gao\" :level \"9\")(:domain \"Gao|HQ\" :level \"9\") ))";
                

            index = 0;
            // The two Gao HQ agents, agentNames[6] and [7], are described again without Joint Task
            // Force.
            changedAgentNames[index++] = "Gao army HQ";
            changedAgentNames[index++] = "Gao navy HQ";

            index = 0;
            changedAgentDomains[index++] = "(:domain \"Gao|HQ\" :role \"1\") (:domain \"Gao\" :role \"1\")";
            changedAgentDomains[index++] = "(:domain \"Gao|HQ\" :role \"1\") (:domain \"Gao\" :role \"1\")";

            index = 0;
            changedAgentSecurity[index++] = "(:domain \"Gao|HQ\" :level \"1\") (:domain \"Gao\" :level \"1\")";
            changedAgentSecurity[index++] = "(:domain \"Gao|HQ\" :level \"1\") (:domain \"Gao\" :level \"1\")";

        }
    } 

    
    /**
     * Sends one CREATEUSER report per scenario-one user, with no pauses.
     */
    public void scenarioOneCreateUsers() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();

        for (int i=0; i<users.length; i++) {
            logReport("CREATEUSER", "define a user", users[i]);
        }
    }
                

    /**
     * Pauses total 29 s: 7 domains at 1 s, a 10 s gap, then 12 agents at 1 s.
     */
    public void scenarioOneCreateDomainsAndAgents() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();

        // ---- Domains ----
        for (int i=0; i<domainNames.length; i++) {
            // As in scenario two, the parenthesised description from domainDesc is spliced in, for
            // example (description :community "Gao" :flag GAO ...).
            logReport("DEFINEDOMAIN", "Domain" + i + "",
                      "(DEFINEDOMAIN :name \"" + domainNames[i] + "\" :description (" + domainDesc[i] + "))");
            sleepFor(1000);
        }
        
        sleepFor(10000);
        
        // ---- Agents ----
        for (int i=0; i<agentNames.length; i++) {
            logReport("AGENTDOMAINS", "agent " + agentNames[i],
                      "(AGENTDOMAINS :agent \"" + agentNames[i] + "\" " +
                      " :domainsList (" + agentDomains[i] + ")" +
                      " :defaultMsgSecurityList (" + agentSecurity[i] + ")" +
                      ")");
            sleepFor(1000);
        }

    }

    /**
     * 7 × 10 ms plus 12 × 200 ms gives 2470 ms of pauses, with no gap between the two groups.
     */
    public void scenarioOneCreateDomainsAndAgentsFast() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();

        // ---- Domains ----
        int baseSleepDomains = 10;
        int baseSleepAgents = 200;
        for (int i=0; i<domainNames.length; i++) {
            logReport("DEFINEDOMAIN", "Domain" + i + "",
                      "(DEFINEDOMAIN :name \"" + domainNames[i] + "\" :description (" + domainDesc[i] + "))");
            sleepFor(baseSleepDomains);
        }
        
        // ---- Agents ----
        for (int i=0; i<agentNames.length; i++) {
            logReport("AGENTDOMAINS", "agent " + agentNames[i],
                      "(AGENTDOMAINS :agent \"" + agentNames[i] + "\" " +
                      " :domainsList (" + agentDomains[i] + ")" +
                      " :defaultMsgSecurityList (" + agentSecurity[i] + ")" +
                      ")");
            sleepFor(baseSleepAgents);
        }
    }
    

    /**
     * Sends up to 1,000,000 COMM reports between random distinct scenario-one agents, 1 s apart,
     * which is about 11.6 days of pauses. The counter i, not msgCount, numbers them from comm0,
     * and repeatCommCycles is not read.
     */
    public void scenarioOneRandomComm1() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();


            for (int i=0; i<1000000; i++) {
                int sender;
                int receiver;
                
                // With 12 names the index is 0 to 11; a draw of 0.25 gives 3, which is US navy.
                sender = (int)(agentNames.length * Math.random());
                receiver = (int)(agentNames.length * Math.random());
                // Redrawn until different, so sender and receiver are always two distinct agents.
                while (receiver == sender) {
                    receiver = (int)(agentNames.length * Math.random());
                }
                
                // The description uses i, so each of the three COMM steps restarts at comm0 rather
                // than continuing a shared count as logComm does.
                logReport("COMM", "comm" + i,
                          "(COMM :sender \"" + agentNames[sender] + "\" :receiver \"" + agentNames[receiver] + "\" " +
                          " :content (Test Message " + i + " from " + agentNames[sender] + " too " + agentNames[receiver] + ")" +
                          ")" );
                sleepFor(1000);
            }
    }

    /**
     * Resends AGENTDOMAINS for the two Gao HQ agents from changedAgentNames, 3 s apart.
     */
    public void scenarioOneremoveGaoAgentsFromJTF() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();

        // ---- changed Agents ----
        for (int i=0; i<changedAgentNames.length; i++) {
            // The changed agents are sent under their existing names with new domain and security
            // strings.
            logReport("AGENTDOMAINS", "agent " + changedAgentNames[i],
                      "(AGENTDOMAINS :agent \"" + changedAgentNames[i] + "\" " +
                      " :domainsList (" + changedAgentDomains[i] + ")" +
                      " :defaultMsgSecurityList (" + changedAgentSecurity[i] + ")" +
                      ")");
            sleepFor(3000);
        }
    }
    

    /**
     * Same random COMM loop as scenarioOneRandomComm1, numbered again from comm0.
     */
    public void scenarioOneRandomComm2() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();

        for (int i=0; i<1000000; i++) {
            int sender;
            int receiver;
            
            sender = (int)(agentNames.length * Math.random());
            receiver = (int)(agentNames.length * Math.random());
            while (receiver == sender) {
                receiver = (int)(agentNames.length * Math.random());
            }
                
            logReport("COMM", "comm" + i,
                      "(COMM :sender \"" + agentNames[sender] + "\" :receiver \"" + agentNames[receiver] + "\" " +
                      " :content (Test Message " + i + " from " + agentNames[sender] + " too " + agentNames[receiver] + ")" +
                      ")" );
            sleepFor(1000);
        }
    }

    /**
     * Sends the single changedUsers record, defining Gaocommander again without Joint Task Force.
     */
    public void scenarioOneRemoveGaoCommanderFromJTF() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();

        // ---- changed users ----
        for (int i=0; i<changedUsers.length; i++) {
            logReport("CREATEUSER", "define a user", changedUsers[i]);
        }
    }


    /**
     * The same random loop a third time, again from comm0.
     */
    public void scenarioOneRandomComm3() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();


            for (int i=0; i<1000000; i++) {
                int sender;
                int receiver;
                
                sender = (int)(agentNames.length * Math.random());
                receiver = (int)(agentNames.length * Math.random());
                while (receiver == sender) {
                    receiver = (int)(agentNames.length * Math.random());
                }
                
                logReport("COMM", "comm" + i,
                          "(COMM :sender \"" + agentNames[sender] + "\" :receiver \"" + agentNames[receiver] + "\" " +
                          " :content (Test Message " + i + " from " + agentNames[sender] + " too " + agentNames[receiver] + ")" +
                          ")" );
                sleepFor(1000);
            }
    }

    /**
     * Removes the 7 domains from index 6 down to 0, 3 s apart, then waits 30 s, 51 s of pauses in
     * all.
     */
    public void scenarioOneRemoveDomains() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();
        // ---- Remove Domains ----
        int baseSleepDomains = 3000;
        for (int i=domainNames.length-1; i>=0; i--) {
            logReport("REMOVEDOMAIN", "removal of domain" + i,
                      "(REMOVEDOMAIN :name \"" + domainNames[i] + "\")");
            sleepFor(baseSleepDomains);
        }

            sleepFor(30000);
    }

    /**
     * Removes the 12 agents in index order, 3 s apart, then waits 10 s, 46 s of pauses in all.
     */
    public void scenarioOneRemoveAgents() {
        getLogger();
        scenarioOneSetupDomainsAndAgents();

        // ---- Remove Agents ----
        int baseSleepDomains = 3000;
        for (int i=0; i<agentNames.length; i++) {
            logReport("AGENTREMOVE", "Removing " + i,
                      "(AGENTREMOVE :agent \"" + agentNames[i] + "\"" + ")");
            sleepFor(baseSleepDomains);
        }

            sleepFor(10000);

        
    }

    


    /**
     * Runs the scenario-one steps in order; each step repeats the setup and the getLogger wait
     * itself, and each of the three COMM steps runs its full loop before the next step starts.
     */
    public void scenarioOneRun() {
        scenarioOneSetupDomainsAndAgents();

        scenarioOneCreateUsers();

        scenarioOneCreateDomainsAndAgents();
        scenarioOneRandomComm1();
        scenarioOneremoveGaoAgentsFromJTF();
        scenarioOneRandomComm2();
        scenarioOneRemoveGaoCommanderFromJTF();
        scenarioOneRandomComm3();
        scenarioOneRemoveAgents();
        scenarioOneRemoveDomains();
    }



  /**
   * Help text printed when no argument is given or when an argument is not recognised.
   */
  public static final String USAGE =
    "Usage: RalfClient [--myName nameOfTheRalfClient] [--replyToMsgs] [--waitForMessages] [--settargetname targetName] [--querylogger | --setlogtrigger | --matchall | --testcoaxdomains]";
  

  /**
   * When running an agent:
   * Need to start registrar first.
   * Make sure one of the constructors was used in order to automatically write 
   * the serviceID to a file.
   */
  public static void main(String argv[])
  {

      // Defaults used when --myName or --settargetname is absent; targetName is read only by
      // testCOAX and testCOAX2.
      String myName = "RalfClient";
      String targetName = "RalfTarget";
      // This starts from the default name and is recomputed from myName once the arguments are
      // parsed, so each named instance reads and writes its own file.
      String serviceIDFileName = myName + ".serviceID";
      
      boolean replyToMsgs = false;
      // Each flag is an int used as a boolean: 0 means not requested, and the parser sets it to 1.
      int queryLoggerFlag = 0;
    int setLogTriggerFlag = 0;
    int matchAllFlag = 0;
    int testCoaxDomainsFlag = 0;
    int testCoaxVisFlag = 0;
    int waitForMessagesFlag = 0;
    int scenarioOneRunFlag = 0;
    int scenarioOneCreateUsersFlag = 0;
    int scenarioOneCreateDomainsAndAgentsFlag = 0;
    int scenarioOneCreateDomainsAndAgentsFastFlag = 0;
    int scenarioOneRandomComm1Flag = 0;
    int scenarioOneremoveGaoAgentsFromJTFFlag = 0;
    int scenarioOneRandomComm2Flag = 0;
    int scenarioOneRemoveGaoCommanderFromJTFFlag = 0;
    int scenarioOneRandomComm3Flag = 0;
    int scenarioOneRemoveAgentsFlag = 0;
    int scenarioOneRemoveDomainsFlag = 0;
    
    int scenarioTwoRunFlag = 0;
    int scenarioTwoCreateUsersFlag = 0;
    int scenarioTwoCreateDomainsAndAgentsFlag = 0;
    int scenarioTwoCreateDomainsAndAgentsFastFlag = 0;
    int scenarioTwoRandomComm1Flag = 0;
    int scenarioTworemoveGaoAgentsFromJTFFlag = 0;
    int scenarioTwoRandomComm2Flag = 0;
    int scenarioTwoRemoveGaoCommanderFromJTFFlag = 0;
    int scenarioTwoDemoteGaoCommander2Flag = 0;
    int scenarioTwoDemoteGaoCommander3Flag = 0;
    int scenarioTwoRandomComm3Flag = 0;
    int scenarioTwoRemoveAgentsFlag = 0;
    int scenarioTwoRemoveDomainsFlag = 0;

    int scenarioThreeRunFlag = 0;
    int scenarioThreeUsersFlag = 0;
    // One ScenarioThree instance shared by the two scenario-three flags, so --scenarioThreeUsers
    // and --scenarioThreeRun together use the same object.
    ScenarioThree st = null;
        // With no arguments at all, the usage is printed and the process exits with status 1, so
        // even a default run needs at least one flag.
        if (argv.length < 1) {
            System.err.println(USAGE);
            System.exit(1);
        }
        try {
            // Parse the flags.  Some flags take the following argument as their value.
            for (int i = 0; i < argv.length; i++) {
                // Flags with a value consume the next argument by advancing i. If --myName is the
                // last argument, the length test fails, the chain falls to the final else, and the
                // run stops with Bad argv.
                if ((argv[i].equalsIgnoreCase("--myName")) &&
                    (argv.length > (i+1))) {
                    myName = argv[i+1];
                    i++;
                    // Progress goes to standard error, since no debug logger exists yet.
                    System.err.println("Setting myName to " + myName);
                }
                else if ((argv[i].equalsIgnoreCase("--settargetname")) &&
                         (argv.length > (i+1))) {
                    targetName = argv[i+1];
                    i++;
                    System.err.println("Setting target name to " + targetName);
                }
                else if (argv[i].equalsIgnoreCase("--replytomsgs")) {
                    replyToMsgs = true;
                }
                else if (argv[i].equalsIgnoreCase("--waitForMessages")) {
                    waitForMessagesFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--querylogger")) {
                    queryLoggerFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--setlogtrigger")) {
                    setLogTriggerFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--matchall")) {
                    matchAllFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--testcoaxdomains")) {
                    testCoaxDomainsFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--testcoaxvis")) {
                    testCoaxVisFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneRun")) {
                    scenarioOneRunFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneCreateUsers")) {
                    scenarioOneCreateUsersFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneCreateDomainsAndAgents")) {
                    scenarioOneCreateDomainsAndAgentsFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneCreateDomainsAndAgentsFast")) {
                    scenarioOneCreateDomainsAndAgentsFastFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneRandomComm1")) {
                    scenarioOneRandomComm1Flag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneremoveGaoAgentsFromJTF")) {
                    scenarioOneremoveGaoAgentsFromJTFFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneRandomComm2")) {
                    scenarioOneRandomComm2Flag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneRemoveGaoCommanderFromJTF")) {
                    scenarioOneRemoveGaoCommanderFromJTFFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneRandomComm3")) {
                    scenarioOneRandomComm3Flag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneRemoveAgents")) {
                    scenarioOneRemoveAgentsFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioOneRemoveDomains")) {
                    scenarioOneRemoveDomainsFlag = 1;
                }
                    
                else if (argv[i].equalsIgnoreCase("--scenarioTwoRun")) {
                    scenarioTwoRunFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoCreateUsers")) {
                    scenarioTwoCreateUsersFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoCreateDomainsAndAgents")) {
                    scenarioTwoCreateDomainsAndAgentsFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoCreateDomainsAndAgentsFast")) {
                    scenarioTwoCreateDomainsAndAgentsFastFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoRandomComm1")) {
                    scenarioTwoRandomComm1Flag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTworemoveGaoAgentsFromJTF")) {
                    scenarioTworemoveGaoAgentsFromJTFFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoRandomComm2")) {
                    scenarioTwoRandomComm2Flag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoRemoveGaoCommanderFromJTF")) {
                    scenarioTwoRemoveGaoCommanderFromJTFFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoDemoteGaoCommander2")) {
                    scenarioTwoDemoteGaoCommander2Flag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoDemoteGaoCommander3")) {
                    scenarioTwoDemoteGaoCommander3Flag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoRandomComm3")) {
                    scenarioTwoRandomComm3Flag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoRemoveAgents")) {
                    scenarioTwoRemoveAgentsFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioTwoRemoveDomains")) {
                    scenarioTwoRemoveDomainsFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioThreeRun")) {
                    scenarioThreeRunFlag = 1;
                }
                else if (argv[i].equalsIgnoreCase("--scenarioThreeUsers")) {
                    scenarioThreeUsersFlag = 1;
                }
                else {
                    // Any unrecognised argument ends the process with status 1 before the client
                    // is created.
                    Debug.error("Bad argv[" + i + "]=" + argv[i]);
                    Debug.error(USAGE);
                    // Exits inside the try, so the catch blocks below are not reached for a bad
                    // argument.
                    System.exit(1);
                }
            } // for each arg

            // For example, --myName Alpha makes the constructor read and write Alpha.serviceID.
            serviceIDFileName = myName + ".serviceID";
            System.err.println("Creating RalfClient named " + myName);
            // The client registers with the grid here, before any requested action runs; an
            // IOException or ClassNotFoundException from the constructor is caught below and ends
            // the process with status 1.
            RalfClient client = new RalfClient(myName, serviceIDFileName, replyToMsgs);
            // Actions run in the order of these checks, not the order of the arguments, so
            // --matchall --querylogger still queries the logger first.
            if (queryLoggerFlag != 0) {
                System.err.println("Querying logger");
                client.sendLogQuery();
            }
            if (setLogTriggerFlag != 0) {
                System.err.println("Sending trigger message");
                client.sendLogTrigger();
            }
            if (matchAllFlag != 0) {
                System.err.println("Matching all entries in directory.");
                client.matchall();
            }
            if (testCoaxDomainsFlag != 0) {
                System.err.println("testing coax domains.");
                client.testCOAX(targetName);
            }
            // testCOAX2 loops without end, so none of the checks after it run when --testcoaxvis
            // is given.
            if (testCoaxVisFlag != 0) {
                System.err.println("testing coax domains visualization.");
                client.testCOAX2(targetName);
            }
            // 300000 ms is five minutes; the main thread only sleeps, keeping the process alive
            // for messageAdded until the exit at the end.
            if (waitForMessagesFlag != 0) {
                System.err.println("Waiting for messages for 5 minutes.");
                try {
                    // An interrupt only shortens the wait; the remaining flags still run.
                    Thread.sleep(300000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                System.err.println("Done waiting for messages.");
            }
            // scenarioOneRun can be combined with the single scenario-one flags, in which case
            // those steps run again after the full run.
            if (scenarioOneRunFlag != 0) {
                System.err.println("scenarioOneRun");
                client.scenarioOneRun();
            }
            if (scenarioOneCreateUsersFlag != 0) {
                System.err.println("scenarioOneCreateUsers");
                client.scenarioOneCreateUsers();
            }
            if (scenarioOneCreateDomainsAndAgentsFlag != 0) {
                System.err.println("scenarioOneCreateDomainsAndAgents");
                client.scenarioOneCreateDomainsAndAgents();
            }
            if (scenarioOneCreateDomainsAndAgentsFastFlag != 0) {
                System.err.println("scenarioOneCreateDomainsAndAgentsFast");
                client.scenarioOneCreateDomainsAndAgentsFast();
            }
            if (scenarioOneRandomComm1Flag != 0) {
                System.err.println("scenarioOneRandomComm1");
                client.scenarioOneRandomComm1();
            }
            if (scenarioOneremoveGaoAgentsFromJTFFlag != 0) {
                System.err.println("scenarioOneremoveGaoAgentsFromJTF");
                client.scenarioOneremoveGaoAgentsFromJTF();
            }
            if (scenarioOneRandomComm2Flag != 0) {
                System.err.println("scenarioOneRandomComm2");
                client.scenarioOneRandomComm2();
            }
            if (scenarioOneRemoveGaoCommanderFromJTFFlag != 0) {
                System.err.println("scenarioOneRemoveGaoCommanderFromJTF");
                client.scenarioOneRemoveGaoCommanderFromJTF();
            }
            if (scenarioOneRandomComm3Flag != 0) {
                System.err.println("scenarioOneRandomComm3");
                client.scenarioOneRandomComm3();
            }
            if (scenarioOneRemoveAgentsFlag != 0) {
                System.err.println("scenarioOneRemoveAgents");
                client.scenarioOneRemoveAgents();
            }
            if (scenarioOneRemoveDomainsFlag != 0) {
                System.err.println("scenarioOneRemoveDomains");
                client.scenarioOneRemoveDomains();
            }
            
            // Only scenarioTwoRun clears repeatCommCycles, and it sets it back before returning,
            // so any scenario-two COMM flag below repeats its cycle until the process ends, and
            // the checks after it do not run.
            if (scenarioTwoRunFlag != 0) {
                System.err.println("scenarioTwoRun");
                client.scenarioTwoRun();
            }
            if (scenarioTwoCreateUsersFlag != 0) {
                System.err.println("scenarioTwoCreateUsers");
                client.scenarioTwoCreateUsers();
            }
            if (scenarioTwoCreateDomainsAndAgentsFlag != 0) {
                System.err.println("scenarioTwoCreateDomainsAndAgents");
                client.scenarioTwoCreateDomainsAndAgents();
            }
            if (scenarioTwoCreateDomainsAndAgentsFastFlag != 0) {
                System.err.println("scenarioTwoCreateDomainsAndAgentsFast");
                client.scenarioTwoCreateDomainsAndAgentsFast();
            }
            if (scenarioTwoRandomComm1Flag != 0) {
                System.err.println("scenarioTwoRandomComm1");
                client.scenarioTwoRandomComm1();
            }
            if (scenarioTworemoveGaoAgentsFromJTFFlag != 0) {
                System.err.println("scenarioTworemoveGaoAgentsFromJTF");
                client.scenarioTworemoveGaoAgentsFromJTF();
            }
            if (scenarioTwoRandomComm2Flag != 0) {
                System.err.println("scenarioTwoRandomComm2");
                client.scenarioTwoRandomComm2();
            }
            if (scenarioTwoRemoveGaoCommanderFromJTFFlag != 0) {
                System.err.println("scenarioTwoRemoveGaoCommanderFromJTF");
                client.scenarioTwoRemoveGaoCommanderFromJTF();
            }
            if (scenarioTwoDemoteGaoCommander2Flag != 0) {
                System.err.println("scenarioTwoDemoteGaoCommander2");
                client.scenarioTwoDemoteGaoCommander2();
            }
            if (scenarioTwoDemoteGaoCommander3Flag != 0) {
                System.err.println("scenarioTwoDemoteGaoCommander3");
                client.scenarioTwoDemoteGaoCommander3();
            }
            if (scenarioTwoRandomComm3Flag != 0) {
                System.err.println("scenarioTwoRandomComm3");
                client.scenarioTwoRandomComm3();
            }
            if (scenarioTwoRemoveAgentsFlag != 0) {
                System.err.println("scenarioTwoRemoveAgents");
                client.scenarioTwoRemoveAgents();
            }
            if (scenarioTwoRemoveDomainsFlag != 0) {
                System.err.println("scenarioTwoRemoveDomains");
                client.scenarioTwoRemoveDomains();
            }


            // When both scenario-three flags are given, users are created before the run, since
            // this check comes first regardless of argument order.
            if (scenarioThreeUsersFlag != 0) {
                System.err.println("scenarioThreeRun");
                st = new ScenarioThree(client);
                // ScenarioThree receives this client, and createUsers runs before any run
                // requested below.
                st.createUsers();
            }

            // Reuses the instance built for --scenarioThreeUsers, if there is one, rather than
            // making a second one.
            if (scenarioThreeRunFlag != 0) {
                System.err.println("scenarioThreeRun");
                if (st == null) {
                    st = new ScenarioThree(client);
                }
                // st is set by this point, either by the users step above or by the null check.
                st.run();
            }
            
            
        } catch (IOException ioe) {
            // An IOException, such as one from the constructor, prints its stack trace and exits
            // with status 1.
            Debug.error("IOException e=" + ioe);
            ioe.printStackTrace();
            System.exit(1);
        } catch (ClassNotFoundException cnfe) {
            Debug.error("ClassNotFoundException e=" + cnfe);
            cnfe.printStackTrace();
            System.exit(1);
        }
        System.err.println("Exiting.");
        // Ends the JVM even while grid threads are still running. The exceptions caught above exit
        // with status 1 instead.
        System.exit(0);
    }




}
