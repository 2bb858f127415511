/*
 * A background thread takes LogMsg objects off an incoming queue, fills them in from shared
 * records of domains, agents and users, and publishes them to an outgoing publisher. Report
 * messages are parsed as KQML, and their performative decides whether they add or remove domains
 * and agents, create or change user credentials, or describe a message between agents. Direct comm
 * messages get the sender's permissions and both agents' states. A new subscriber first gets the
 * current domains and then the current agents before it joins the broadcast. The thread starts in
 * the constructor, so both queues must be ready when the handler is built.
 */
package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.misc.KQMLParser.KQMLmessage;
import EDU.cmu.softagents.util.DebugLocal;
import EDU.cmu.softagents.util.GenericPublisher;
import EDU.cmu.softagents.util.GenericQueue;
import EDU.cmu.softagents.util.MultiHashMap;
import EDU.cmu.softagents.util.RString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * The LogMsgHandler receives LogMsg objects that have been handed it from the
 * Server.
 * 
 */
public class LogMsgHandler implements Runnable
{
  /**
   * Source of LogMsg objects; run removes one per pass, and a null is logged and skipped.
   */
  private GenericQueue     incomingQ=  null;
  /**
   * Each handled LogMsg is added here, whether or not handling changed it; queues registered
   * through subscribe receive them.
   */
  private GenericPublisher outgoingQ=  null;
  private DebugLocal       debug=      null;
  private Thread           myThread=   null;
  /**
   * Checked only at the top of each pass of the run loop.
   */
  private boolean          stopping=   false;

  /**
   * Maps a domain name, with quotes stripped, to its DomainState; DEFINEDOMAIN reports add entries
   * and REMOVEDOMAIN reports delete them.
   */
  private Map domainsMap=   null;
  /**
   * Maps an agent name to its latest AgentState; an AGENTDOMAINS report replaces any earlier
   * entry, and comm handling looks senders and receivers up here.
   */
  private Map agentsMap=    null;
  /**
   * Maps a username to its UserInfo; CREATEUSER reports write it and authenticateUser reads it.
   */
  private Map userInfoMap=  null;
  /**
   * Maps a username to the connections that logged in under it, so that a change to that user's
   * credentials can log all of them out.
   */
  private MultiHashMap connectionMultiMap= null;

  
/**
 * Construct a LogMsgHandler that reads LogMsg objects
 * off of a GenericQueue. 
 * 
 * @param incomingQ
 *    The GenericQueue containing LogMsg objects to be handled.
 */
  public LogMsgHandler
  (
    GenericQueue     incomingQ,
    GenericPublisher outgoingQ
  )
  {
    this.incomingQ= incomingQ;
    this.outgoingQ= outgoingQ;

    debug= new DebugLocal("LogMsgHandler");
    
    // The maps are wrapped as synchronized because the handler thread writes them while other
    // threads call authenticateUser and queueDomainAndAgentMsgs.
    domainsMap=  Collections.synchronizedMap(new HashMap());
    agentsMap=   Collections.synchronizedMap(new HashMap());
    userInfoMap= Collections.synchronizedMap(new HashMap());

    connectionMultiMap= new MultiHashMap();

    // Start the thread here.
    myThread= new Thread(this);
    // The thread is started last so that run sees every field already assigned.
    myThread.start();
  }

/**
 * Given a Queue, dump all of the domains in system, then all agents
 * that have signed in to the Queue in the order listed.
 * @param q The queue to put the log messages into that represent the current
 * agents, and domains.
 */
  public void queueDomainAndAgentMsgs(GenericQueue q)
  {
    AgentState  agentState=    null;
    Collection  domainValues=  null;
    Collection  agentValues=   null;
    DomainState domainState=   null;
    LogMsg      logMsg=        null;

    // The values are copied while holding the map's lock, which gives a stable snapshot; iterating
    // a synchronized map's view without that lock can fail if the handler thread changes the map
    // at the same time.
    synchronized(domainsMap)
    {
      domainValues= new ArrayList(domainsMap.values());
    }
    synchronized(agentsMap)
    {
      agentValues=  new ArrayList(agentsMap.values());
    }

    // All domain definitions are queued before any agent state.
    for(Iterator it= domainValues.iterator(); it.hasNext(); )
    {
      domainState=  (DomainState)it.next();
      logMsg=       new LogMsg(domainState);

      q.addObject(logMsg);
    }

    for(Iterator it= agentValues.iterator(); it.hasNext(); )
    {
      agentState= (AgentState)it.next();
      logMsg=     new LogMsg(agentState);

      q.addObject(logMsg);
    }
  }

/**
 * Checks the given parameters against the user info map.  A fixed test
 * user is let in with clearance for every domain.
 * 
 * @param conn The connection that represents this user (used if 
 * successful)
 * @param username Username to verify
 * @param password Password to verify
 * @return A string that represents the security clearances for this user,
 * used to ACLize the connection when the user logs in.
 */
  public String authenticateUser(Connection conn, String username, String password)
  { 
    debug.debug("Trying to authenticate user=" + username);
    if(username.equals("testadmin"))
      return("((:domain \"alpha\" :level \"9\") (:domain \"bravo\" :level \"9\") (:domain \"charlie\" :level \"9\") (:domain \"delta\" :level \"9\") (:domain \"alpha|red\" :level \"9\") (:domain \"alpha|blue\" :level \"9\") (:domain \"bravo|green\" :level \"9\") (:domain \"bravo|yellow\" :level \"9\") (:domain \"charlie|purple\" :level \"9\") (:domain \"charlie|pink\" :level \"9\") (:domain \"delta|orange\" :level \"9\") (:domain \"delta|gray\" :level \"9\") (:domain \"alpha|red|crimson\" :level \"9\") (:domain \"US\" :level \"9\")  (:domain \"UK\" :level \"9\")  (:domain \"US|HQ\" :level \"9\") (:domain \"UK|HQ\" :level \"9\") (:domain \"Gao\" :level \"9\") (:domain \"Gao|HQ\" :level \"9\") (:domain \"Joint Task Force\" :level \"9\"))");
    else
    {
      // An unknown name or a wrong password logs an error and falls through to the null return.
      UserInfo userInfo=  (UserInfo)userInfoMap.get(username);

      if(userInfo == null)
        debug.error("Couldn't find username =" + username + " in user info map");
      else 
      {
        if(!password.equals(userInfo.getPassword()))
          debug.error("password didn't match password in user info map for username =" + username);
        else
        {
          // The connection is recorded only when login succeeds; a later CREATEUSER report that
          // changes this user logs out each connection stored here.
          connectionMultiMap.add(username,conn);
          return(userInfo.getSecurityString());
        }
      }

      // A null return means authentication failed.
      return(null);
    }
  }

/**
 * Subscribe a GenericQueue to the LogMsg broadcaster
 *
 * @param q The Q to register with the LogMsg broadcaster
 */
  public void subscribe(GenericQueue q)
  {
    // The snapshot is queued before subscribing, so the current domains and agents sit ahead of
    // later broadcast messages in q.
    queueDomainAndAgentMsgs(q);
    outgoingQ.subscribe(q);
  }

/** 
 * Unsubscribe a GenericQueue from the LogMsg broadcaster
 *
 * @param q The Q to unregister from the LogMsg broadcaster
 */
  public void unsubscribe(GenericQueue q)
  {
    outgoingQ.unsubscribe(q);
  }

  /**
   * Applies one KQML report to the shared maps and marks logMsg with its kind and state;
   * reportString is not read. When a required field is missing, an error is logged and the method
   * returns with logMsg unmarked, and run still forwards it.
   */
  private void handleLogReport(LogMsg logMsg, String reportString, KQMLmessage kqmlMsg)
  {
    String     content=   null;
    String     perf=      kqmlMsg.getValue("performative");
    String     name=      null;
    String     desc=      null;
    DomainState domain=   null;
    String     agent=     null;
    AgentState agentStateOld= null;

    // A missing performative is treated as a report that is not in KQML form, so there is nothing
    // to dispatch on.
    if(perf == null)
    {
      debug.error("Report wasn't in KQML format, logMsg=" + logMsg);
      return;
    }

    debug.debug("Processing LOG REPORT - perf=" + perf);
    
    if(perf.equalsIgnoreCase(LogMsg.DEFINE_DOMAIN))
    {
      name= kqmlMsg.getValue(LogMsg.DEFINE_DOMAIN_NAME_KEY);
      desc= kqmlMsg.getValue(LogMsg.DEFINE_DOMAIN_DESC_KEY);

      if((name == null) || (desc == null))
      {
        debug.error("DEFINE_DOMAIN report missing name or desc," +
                        " msg=" + logMsg);
        return;
      }

      // Stripping the quotes makes the map key match the stripped name that a REMOVEDOMAIN report
      // looks up.
      desc= RString.removeParens(desc);
      name= RString.removeDoubleQuotes(name);
      domain= new DomainState(name, desc);
      logMsg.setIsDefineDomain(true);
      logMsg.setDomainState(domain);
      domainsMap.put(name, domain);
    }
    else if(perf.equalsIgnoreCase(LogMsg.REMOVE_DOMAIN))
    {
      name= kqmlMsg.getValue(LogMsg.DEFINE_DOMAIN_NAME_KEY);

      if(name == null)
      {
        debug.error("REMOVE_DOMAIN report missing name," +
                        " msg=" + logMsg);
        return;
      }
      name= RString.removeDoubleQuotes(name);
      logMsg.setIsRemoveDomain(true);
      // remove returns null for an unknown domain, so the message can be marked as a removal that
      // carries no DomainState.
      logMsg.setDomainState((DomainState)domainsMap.remove(name));
    }
    else if(perf.equalsIgnoreCase(LogMsg.AGENT_DOMAINS))
    {
      agent= kqmlMsg.getValue(LogMsg.AGENT_DOMAINS_AGENT_KEY);
      String domainsList= kqmlMsg
                           .getValue(LogMsg.AGENT_DOMAINS_DOMAINSLIST_KEY);
      String mssl= kqmlMsg.getValue(
                           LogMsg.AGENT_DOMAINS_DEFAULTMSGSECURITYLIST_KEY);
      AgentState agentStateNew= null;

      if((agent == null) || (domainsList == null) || (mssl == null))
      {
        debug.error("AGENT_DOMAINS report missing fields, msg=" +
                        logMsg);
        return;
      }

      agent=          RString.removeDoubleQuotes(agent);
      // Only the agent name is unquoted; domainsList and mssl are passed to AgentState exactly as
      // received.
      agentStateNew=  new AgentState(agent, domainsList, mssl);
      // The previous state is read before the map entry is overwritten and travels with the
      // message, so consumers can compare the old state with the new one.
      agentStateOld=  (AgentState)agentsMap.get(agent);
      logMsg.setOldAgentState(agentStateOld);
      if(agentStateOld != null)
        debug.debug("odlAgentState being changed to newAgentState");
      logMsg.setIsAgentDomains(true);
      logMsg.setAgentState(agentStateNew);
      agentsMap.put(agent, agentStateNew);
    }
    else if(perf.equalsIgnoreCase(LogMsg.AGENT_REMOVE))
    {
      agent= kqmlMsg.getValue(LogMsg.AGENT_DOMAINS_AGENT_KEY);

      if(agent == null)
      {
        debug.error("AGENT_REMOVE report missing name," +
                        " msg=" + logMsg);
        return;
      }
      agent= RString.removeDoubleQuotes(agent);
      logMsg.setIsAgentRemove(true);
      // As with domains, an unknown agent gives a removal that carries a null AgentState.
      logMsg.setAgentState((AgentState)agentsMap.remove(agent));
    }
    else if(perf.equalsIgnoreCase(LogMsg.CREATE_USER))
    {
      debug.debug("ITS CREATE USER!");
      name= kqmlMsg.getValue(LogMsg.CREATE_USER_NAME_KEY);
      name= RString.removeDoubleQuotes(name);
      String password = kqmlMsg.getValue(LogMsg.CREATE_USER_PASSWORD_KEY);
      password= RString.removeDoubleQuotes(password);
      String securityList = kqmlMsg.getValue(LogMsg.CREATE_USER_SECURITY_LIST_KEY);
      if(name == null)
      {
        debug.error("CREATE_USER report missing user name," +
                        " msg=" + logMsg);
        return;
      }
      // A report with neither a password nor a security list changes nothing. For an existing
      // user, a missing field keeps its stored value. For example, a new security list sent
      // without a password keeps the stored password, and then each connection for that name is
      // logged out and must log in again to get the new clearance.
      if((password != null) || (securityList != null))
      {
        UserInfo userInfo=  (UserInfo)userInfoMap.get(name);
        if(userInfo == null)
        {
          userInfo= new UserInfo(name,password,securityList);
          userInfoMap.put(name,userInfo);
        }
        else
        {
          if(password == null)
            password= userInfo.getPassword();
          if(securityList == null)
            securityList= userInfo.getSecurityString();
          userInfo= new UserInfo(name,password,securityList);
          userInfoMap.put(name,userInfo);
          // remove also drops the stored connections, so a later change does not log them out a
          // second time.
          List connList= connectionMultiMap.remove(name);     
          if(connList != null)
          {
            for(Iterator it= connList.iterator(); it.hasNext(); )
            {
              Connection conn= (Connection)it.next();
              conn.logout("Your security level has been changed."+
                              "  You are being logged out and must log back in.");
            }
          }
          
        }
      }
    }
    else if(perf.equalsIgnoreCase(LogMsg.COMM))
    {
      // Unlike the other reports, a missing sender or receiver is only logged, and the message is
      // still marked as a comm report.
      String sender= kqmlMsg.getValue(LogMsg.COMM_SENDER_KEY);
      if(sender == null)
        debug.error("COMM report lacks '" + LogMsg.COMM_SENDER_KEY 
                        + "' tag.");
      else
      {
        sender=  RString.removeDoubleQuotes(sender);
        logMsg.setSender(sender);
      }

      String receiver= kqmlMsg.getValue(LogMsg.COMM_RECEIVER_KEY);
      if(receiver == null)
        debug.error("COMM report lacks '" + LogMsg.COMM_RECEIVER_KEY 
                        + "' tag.");
      else
      {
        receiver= RString.removeDoubleQuotes(receiver);
        logMsg.setReceiver(receiver);
        AgentState recAgentState= (AgentState)agentsMap.get(receiver);

        if(recAgentState != null)
          logMsg.setReceiverAgentState(recAgentState);
      }

      // An explicit per-message security list takes precedence; otherwise the sender's stored
      // permissions apply, and the sender's state is attached only in that branch.
      String mssl= kqmlMsg.getValue(LogMsg.MSGSECURITYLIST_KEY);
      if(mssl != null)
        logMsg.setPerms(new SecurityLevels(mssl));
      else
      {
        AgentState agentState= (AgentState)agentsMap.get(sender);

        if(agentState != null)
        {
          logMsg.setPerms(agentState.getPerms());
          logMsg.setSenderAgentState(agentState);
        }
      }

      content= kqmlMsg.getValue(LogMsg.COMM_CONTENT_KEY);
      logMsg.setCommContent(content);

      logMsg.setIsCommReport(true);
    }
    else
      debug.warn("Unknown report," + 
                   " ignoring, msg=" + logMsg);
  }

  /**
   * Fills in a direct comm message using the sender and receiver its constructor already set;
   * commMessage is not read.
   */
  private void handleCommMsg(LogMsg logMsg, String commMessage)
  {
    String sender= logMsg.getSender();
    if(sender == null)
      debug.error("CommMsg message lacks 'sender' tag.");
    else
    {
      AgentState agentState= (AgentState)agentsMap.get(sender);

      if(agentState != null)
      {
        logMsg.setPerms(agentState.getPerms());
        logMsg.setSenderAgentState(agentState);
      }
    }

    String receiver= logMsg.getReceiver();
    if(receiver == null)
      debug.error("CommMsg message lacks 'receiver' tag.");
    else
    {
      AgentState recAgentState= (AgentState)agentsMap.get(receiver);

      if(recAgentState != null)
        logMsg.setReceiverAgentState(recAgentState);
    }

    // The message is marked as comm even when the lookups found nothing, so consumers must handle
    // null perms or null agent states.
    logMsg.setIsCommMsg(true);
  }

/**
 * Handle the LogMsg items on the incomingQ and pass each one on to
 * the outgoingQ.
 *
 */
  public void run()
  {
    LogMsg     logMsg=                null;
    String     reportString=          null;
    String     commString=            null;
    // A single parser object is reused for every message, which is why it is cleared on each pass.
    KQMLmessage kqmlMsg= new KQMLmessage();

    while(!stopping)
    {
      logMsg= (LogMsg)incomingQ.removeObject();

      if(logMsg == null)
      {
        debug.error("Got a null LogMsg from queue - this shouldn't ever happen.");
        continue;
      }

      // Clearing removes fields left over from the previous report so they cannot carry into this
      // one.
      kqmlMsg.clearMsg();

      // A commMsg takes precedence over a reportMsg; a message that has neither passes through
      // unchanged.
      commString= logMsg.getCommMsg();
      if(commString != null)
        handleCommMsg(logMsg, commString);
      else
      {
        reportString= logMsg.getReportMsg();
        if(reportString != null)
        {
          kqmlMsg.parseString(reportString);
          handleLogReport(logMsg, reportString, kqmlMsg);
        }
      }

      // The message is forwarded after handling, whether or not handling succeeded.
      outgoingQ.addObject(logMsg);
    }
  }
}
