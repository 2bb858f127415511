/*
 * Runs a worker thread that drains LogMsg objects from a shared queue and, for each one, writes
 * parenthesized text messages to a Connection only where the user's SecurityLevels allow.
 * handleLogMsg sends each message type to its own handler: domain definition and removal, agent
 * domain changes, agent removal, and communication reports or messages. Agents are named
 * "domain+agentName" in the output, so one agent appears once per domain the user can see.
 * userPerms can be replaced through synchronized accessors, but the handlers read the field
 * directly.
 */
package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.util.DebugLocal;
import EDU.cmu.softagents.util.GenericQueue;

public class VisLogReceiver implements Runnable {

    /**
     * Wraps string values in the outgoing messages.
     */
    private static final String DQUOTE = "\"";
    private String logReceiver = null;
    private GenericQueue incomingQ = null;
    private Connection con = null;

    private SecurityLevels userPerms = null;

    public synchronized SecurityLevels getUserPerms() { 
	return userPerms; 
    }

    public synchronized void setUserPerms(SecurityLevels userPerms) {
	this.userPerms = userPerms;
    }

    private DebugLocal debug = null;
    private Thread myThread = null;
    /**
     * Once set, run still empties the queue before it returns.
     */
    private boolean stopping = false;

    /**
     * The fields are assigned before start, so the new thread sees them.
     */
    public VisLogReceiver(String logReceiver,
			  GenericQueue incomingQ,
			  Connection con,
			  SecurityLevels userPerms)
    {
	this.logReceiver = logReceiver;
	this.incomingQ = incomingQ;
	this.con = con;
	this.userPerms = userPerms;

	debug = new DebugLocal("VisLogReceiver(" + 
			   logReceiver + ")");

	myThread = new Thread(this);
	myThread.start();
    }

    /**
     * The domain is sent only if the user holds it; the description goes inside parentheses
     * without quotes.
     */
    private void handleDefineDomain(LogMsg logMsg)
    {
	DomainState domainState = logMsg.getDomainState();

	if (userPerms.hasDomain(domainState.getName())) {
	    con.sendString("(DEFINEDOMAIN :name \"" + domainState.getName() + "\"" +
			   " :description (" + domainState.getDescription() + ")" +
			   ")");
	}
    }

    private void handleRemoveDomain(LogMsg logMsg)
    {
	DomainState domainState = logMsg.getDomainState();

	if (userPerms.hasDomain(domainState.getName())) {
	    con.sendString("(REMOVEDOMAIN :name \"" +
			   domainState.getName() + "\"" + 
			   ")");
	}
    }

    // state change of Agent: compare the agent domains between the state
    // before and after.
    private void handleAgentDomains(LogMsg logMsg)
    {
	// Example: old domains {A, B}, new {B, C}, and the user holds all three. This sends
	// AGENTREMOVE for A (old but not new), then AGENTDOMAINS for B and C. B is sent again although
	// it did not change, because the add loop does not look at the old state.
	AgentState agentState = logMsg.getAgentState();
	AgentState oldAgentState = logMsg.getOldAgentState();
	AgentDomain oldAgentDomains[] = null;
	AgentDomain agentDomains[] = null;
	boolean notFound = true;

	if (agentState == null) {
	    debug.error("handling AGENTDOMAINS message, no agentState in logMsg");
	    return;
	}

	agentDomains = agentState.getAgentDomains();
	if (agentDomains == null) {
	    debug.error("handling AGENTDOMAINS message, no agentDomains in agentState");
	    return;
	}

	// If there is an old AgentState, then this is a state change,
	// rather than new Agent's state being sent.  So the agentAdds
	// may be empty, but there may be agentRemoves.  We handle
	// these in addition to the adds.

	if (oldAgentState != null) {

	    debug.debug("Change of domains\n");
	    debug.debug("oldState=" + oldAgentState.toString());
	    debug.debug("newState=" + agentState.toString());

	    oldAgentDomains = oldAgentState.getAgentDomains();
	    if (oldAgentDomains != null) {

		for (int i = 0; i < oldAgentDomains.length; i++) {

		    if (!userPerms.hasDomain(oldAgentDomains[i].getDomain()))
			continue;
		
		    debug.debug("User has domain=" + oldAgentDomains[i].getDomain());
	
		    // now, see if it's in the new AgentState's agentDomains.

		    notFound = true;
		    for (int j = 0; j < agentDomains.length; j++) {
			// Domains are matched by name only, so a role change within the same domain sends no
			// remove.
			if (oldAgentDomains[i].getDomain().equals(agentDomains[j].getDomain()))
			    { 
				debug.debug("Domain still in new domains"); 
				notFound = false;
				break; 
			    }
		    }

		    if (notFound) { 
			debug.debug("domain=" + oldAgentDomains[i].getDomain() +
				" not in new domains, sending remove");

			// The agent is named "domain+agentName", for example "A+agent1", matching the name
			// used when it was added.
			con.sendString("(AGENTREMOVE :agent \"" +
				       oldAgentDomains[i].getDomain() +
				       "+" +
				       agentState.getName() + "\"" +
				       " :originalAgent " +
				       DQUOTE + agentState.getName() + DQUOTE +
				       " :domain " +
				       DQUOTE + oldAgentDomains[i].getDomain() + DQUOTE +
				       " :domainsList (" + 
				       "(:domain " + 
				       DQUOTE + oldAgentDomains[i].getDomain() + DQUOTE +
				       " :role " + 
				       DQUOTE + oldAgentDomains[i].getRole() + DQUOTE +
				       ")" +
				       ")" +
				       ")"
				       );
		    }
		}
	    }
        }

	for (int i = 0; i < agentDomains.length; i++) {
	    // If building the debug text throws (for example, on a null array element), that entry is
	    // skipped.
	    try {
	    debug.debug("Checking if agentDomain " + agentDomains[i].getDomain() +
		    " is in user domains.");
	    } catch (Exception ex) {
		debug.error("Exception during print e=" + ex);
		continue;
	    }

	    if (userPerms.hasDomain(agentDomains[i].getDomain())) {
		debug.debug("It is!");

		con.sendString("(AGENTDOMAINS :agent \"" +
			       agentDomains[i].getDomain() +
			       "+" + 
			       agentState.getName() + "\"" +
			       " :originalAgent " + DQUOTE + agentState.getName() + DQUOTE +
			       " :domain " + DQUOTE + agentDomains[i].getDomain() + DQUOTE +
			       " :domainsList (" + 
			       "(:domain " + DQUOTE + agentDomains[i].getDomain() + DQUOTE +
			       " :role " + DQUOTE + agentDomains[i].getRole() + DQUOTE + 
			       ")" + 
			       ")" +
			       ")");
	    } else {
		debug.debug("Nope!");
	    }
	}
    }

    /**
     * Sends one AGENTREMOVE for each of the agent's domains that the user holds. An agent with no
     * domain array sends nothing, and nothing is logged.
     */
    private void handleAgentRemove(LogMsg logMsg)
    {
	AgentState agentState = logMsg.getAgentState();
	AgentDomain agentDomains[] = null;

	if (agentState == null) {
	    debug.error("Got an agentRemove but it didn't include an agentState.  Ignoring.");
	    return;
	}
	agentDomains = agentState.getAgentDomains();
	if (agentDomains == null) {
	    return;
	}

	for (int i = 0; i < agentDomains.length; i++) {

	    if (userPerms.hasDomain(agentDomains[i].getDomain()))
		con.sendString("(AGENTREMOVE :agent \"" +
			       agentDomains[i].getDomain() +
			       "+" +
			       agentState.getName() + "\"" + 
			       " :originalAgent " + DQUOTE + agentState.getName() + DQUOTE +
			       " :domain " + DQUOTE + agentDomains[i].getDomain() + DQUOTE +
			       " :domainsList (" + 
			       "(:domain " + DQUOTE + agentDomains[i].getDomain() + DQUOTE +
			       " :role " + DQUOTE + agentDomains[i].getRole() + DQUOTE + 
			       ")" + 
			       ")" + 
			       ")");
	}
    }
	    
    /**
     * First gate: msgPerms.checkAccess(userPerms) is true if, for at least one message domain, the
     * user's level is at least the message's level. For example, message {A:2} passes a user with
     * {A:3}, but fails one with {A:1} or one without A. After that, one COMM is sent for each
     * message domain the user holds, paired with each user domain the receiver belongs to. So with
     * message domains {A, B}, user {A, B} and receiver in B only, two messages are sent: A+s to
     * B+r and B+s to B+r.
     */
    private void handleComm(LogMsg logMsg)
    {
	SecurityLevels msgPerms = null;
	String msgDomains[] = null;
	String userDomains[] = null;
	AgentState receiverAgentState = null;

	msgPerms = logMsg.getPerms();
	if (msgPerms == null) {
	    debug.error("Missing perms on message.  Not sending message to log receiver.");
	    return;
	}

	// Has the user been given perms on the message ?
 	if (!msgPerms.checkAccess(userPerms)) {
	    debug.debug("user " + logReceiver + 
		    " isn't allowed to see " +
		    logMsg.toString());
	    debug.debug("user perms=" + userPerms.toString());
	    debug.debug("msg perms=" + msgPerms.toString());

	    return;
	}

	// Does the user have the domains to see the receiver of the message?

	receiverAgentState = logMsg.getReceiverAgentState();

	// Without the receiver's state, nothing is sent.
	if (receiverAgentState == null) {
	    debug.error("Can't get receiver AgentState, can't check" + 
		    " if logreceiver is allowed to see messages to that agent, therefore assuming NO.");
	    return;
	}

	// These arrays come from HashMap key sets, so the order of the COMM messages is not fixed.
	// They are also the cached arrays inside SecurityLevels and must not be changed.
	msgDomains = msgPerms.getDomains();
	userDomains = userPerms.getDomains();

	for (int i = 0; i < msgDomains.length; i++) {
	    debug.debug("Checking if msgDomain=" + msgDomains[i] + " is in user perms.");
	    if (userPerms.hasDomain(msgDomains[i])) {
		debug.debug("domain is in user perms, now is user allowed to see the receiver?");
		for (int j = 0; j < userDomains.length; j++) {
		    if (receiverAgentState.inDomain(userDomains[j])) {
			con.sendString("(COMM :sender \"" +
				       msgDomains[i] +
				       "+" + 
				       logMsg.getSender() + "\"" + 
				       " :receiver " + DQUOTE + userDomains[j] + "+" + logMsg.getReceiver() + DQUOTE +
				       " :originalAgent " + DQUOTE + logMsg.getSender() + DQUOTE +
				       " :domain " + DQUOTE + msgDomains[i] + DQUOTE +
				       " :content " + 
				       ((logMsg.isCommReport()) ?
				        logMsg.getCommContent() :
				        logMsg.getCommMsg()) +
				       ")");
		    }
		}
	    }
	}
    }

    /**
     * The first predicate that matches wins, and reports and messages share one handler.
     */
    private void handleLogMsg(LogMsg logMsg)
    {
	debug.debug("Handling logMsg = " + logMsg.toString());

	if (logMsg.isDefineDomain()) {
	    debug.debug("return handleDefineDomain(logMsg);");
	    handleDefineDomain(logMsg);
	} else if (logMsg.isRemoveDomain()) {
	    debug.debug("return handleRemoveDomain(logMsg);");
	    handleRemoveDomain(logMsg);
	} else if (logMsg.isAgentDomains()) {
	    debug.debug("return handleAgentDomains(logMsg);");
	    handleAgentDomains(logMsg);
	} else if (logMsg.isAgentRemove()) {
	    debug.debug("return handleAgentRemove(logMsg);");
	    handleAgentRemove(logMsg);
	} else if (logMsg.isCommReport() || logMsg.isCommMsg()) {
	    debug.debug("return handleComm(logMsg);");
	    handleComm(logMsg);
	} else {
	    debug.debug("Ignoring logMsg = " + logMsg.toString());
	}
    }


    public void run()
    {
	LogMsg logMsg = null;
	Object o = null;

	// Null results from the queue are skipped and the loop tries again. After stop, the loop ends
	// once the queue is empty.
	while (!stopping || !incomingQ.isEmpty()) {
	    o = incomingQ.removeObject();
	    if (o == null) {
		continue;
	    }

	    logMsg = (LogMsg) o;
	    handleLogMsg(logMsg);
	}
    }

    /**
     * The interrupt can wake the thread if it is waiting on the queue; myThread is cleared so a
     * second stop does not interrupt it again.
     */
    public void stop()
    {
	stopping = true;
	if (myThread != null)
	    myThread.interrupt();
        myThread = null;
    }
}
