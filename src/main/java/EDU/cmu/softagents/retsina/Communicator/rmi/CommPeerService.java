/*
 * Finds a service agent by asking a matchmaker, then sends that agent queries built from a fixed
 * template and returns the content field of each reply. The constructor sets the mailbox key and
 * asks the matchmaker once. queryService and startMonitor each ask again, so serviceAgentName can
 * change between calls. Every request carries a fresh reply-with tag that the matching wait blocks
 * on. Monitoring instead shares one tag for all monitor messages, and waitForMonitorResult
 * collects the unmonitor tags that unMonitor later answers.
 */
package EDU.cmu.softagents.retsina.Communicator.rmi;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommPeerService
{
    private CommPeerRMI commRMI;
    
    private String matchmakerQuery;
    private String matchmakerName;
    private String serviceAgentName;
    private String serviceOntology;
    private String serviceLanguage;
    private String [] serviceQuery;
    private int numServiceQueryParts;
    private InternalKQMLmessage ikm;
    private Hashtable serviceAgents = new Hashtable();
    /**
     * Agents listed here are skipped when the matchmaker's answer is read.
     */
    private Hashtable badAgents = new Hashtable();

    private boolean DEBUG = true;

    private boolean isMonitor = false;
    private  boolean haveUnmonitor = false;
    private boolean amMonitoring = false;
    
    
    public CommPeerService (CommPeerRMI commRMI,	    
			    String matchmakerName,
			    String matchmakerQuery,
			    String   serviceOntology,
			    String   serviceLanguage,
			    String [] serviceQueryParts,
			    int numServiceQueryParts)
    {
	// Each null check only prints a message; the fields are still assigned and the matchmaker is
	// still asked.
	if (commRMI == null)
	    System.err.println("ERROR:CommPeerService::CommPeerService: " +
			       "CommPeerRMI is null, can't construct.");

	if (matchmakerName == null)
	    System.err.println("ERROR:CommPeerService::CommPeerService: " +
			       "matchmakerName is null, can't construct.");

	if (matchmakerQuery == null)
	    System.err.println("ERROR:CommPeerService::CommPeerService: " +
			       "matchmakerQuery is null, can't construct.");
	if (serviceOntology == null)
	    System.err.println("ERROR:CommPeerService::CommPeerService: " +
			       "serviceOntology is null, can't construct.");
	if (serviceLanguage == null)
	    System.err.println("ERROR:CommPeerService::CommPeerService: " +
			       "serviceLanguage is null, can't construct.");
	
	this.commRMI = commRMI;
	this.matchmakerName = matchmakerName;
	this.matchmakerQuery = matchmakerQuery;
	this.serviceOntology = serviceOntology;
	this.serviceLanguage = serviceLanguage;
	// Only the first numServiceQueryParts entries are copied, so serviceQueryParts must hold at
	// least that many or the loop throws ArrayIndexOutOfBoundsException.
	this.serviceQuery = new String[numServiceQueryParts];
	
	for (int i = 0; i < numServiceQueryParts; i++)
	    this.serviceQuery[i] = serviceQueryParts[i];
	
	this.numServiceQueryParts = numServiceQueryParts;
	
	
	try
	    {
		// This is set before matchServiceAgent runs, because that call sends the first message and
		// then waits on its replyTo tag.
		this.commRMI.setMailboxKey("in-reply-to");
	    }
	catch (Exception e)
	    {
		System.err.println("ERROR:Exception sending query to service agent: "+e);
		e.printStackTrace();
	    }
	
	//find a service agent to perform queries
	matchServiceAgent();
    }
    
    /**
     * Sends an ask-all to the matchmaker and waits for the answer. It rebuilds serviceAgents from
     * the reply's content and returns the chosen agent, or null if sending, waiting or parsing
     * fails.
     */
    private String matchServiceAgent()
    {
	// The timestamp gives each match request its own tag, so a wait cannot pick up the answer to
	// an earlier request.
	String replyTo="commpeerservice-match-"+System.currentTimeMillis();
	String serviceReply = null;
	
	try
	    {
		commRMI.Send_Msg_To(matchmakerName,
				    matchmakerQuery,
				    "ask-all",
				    "matchmaker",
				    "simple-query",
				    "",
				    replyTo);
		  
	    }
	catch (Exception e)
	    {
		System.err.println("ERROR:CommPeerService.matchServiceAgent:" +
				   "Exception sending msg to match service agent: "+e);
		e.printStackTrace();
		return null;
	    }
	
	try
	    {
		serviceReply = commRMI.Wait_For_String_Message_From(replyTo);
	    }
	catch (Exception e)
	    {
		System.err.println("ERROR:CommPeerService.matchServiceAgent:" +
				   "Exception getting reply to match service agent: "+e);
		e.printStackTrace();
		return null;
	    }
	
	InternalKQMLmessage ikm = new InternalKQMLmessage(serviceReply);
	
	String content = ikm.getField("content");
	
	if (content == null)
	    {
		System.err.println("ERROR:CommPeerService.matchServiceAgent:" + 
				   " Got null content from matchmaker.");
		return null;
	    }
	
	//trim parens off end
	content = content.trim();
	// A content of "(A B)" becomes "A B"; a list without both outer parens is left as it is.
	if (content.startsWith("(") && content.endsWith(")"))
	    content = content.substring(1, content.length()-1);
	
	content = content.trim();

	System.err.println("DEBUG:CommPeerService.matchServiceAgent:content ="+content);
	
	StringTokenizer st = new StringTokenizer(content," ",true);
	String token = null;
	String agent = null;
	
	serviceAgentName = null;
	// Starting a new table means agents from an earlier answer do not linger.
	serviceAgents = new Hashtable();

	while (st.hasMoreTokens())
	    {
		token = st.nextToken();
		System.err.println("DEBUG:CommPeerService.matchServiceAgent:token="+token);
		if (!token.equals(" "))
		    {
			agent = token;

			// For "A B C" with B listed in badAgents, A and C are stored and serviceAgentName ends
			// as C, the last acceptable agent.
			if (badAgents.containsKey(agent) == false)
			    {
				serviceAgents.put(agent,agent);
				serviceAgentName = agent;
			    }

			System.err.println("DEBUG:CommPeerService.matchServiceAgent:agent="+
					   serviceAgentName);
		    }
	    }

	// If every listed agent is bad, the last one listed is used anyway. If the content is empty,
	// agent is still null and so is the result.
	if (serviceAgentName == null)
	    {
		serviceAgentName = agent;
	    }
 	
	return serviceAgentName;
    }
    
    /**
     * Interleaves template parts with arguments. For example, parts {"(x \"", "\")"} and args
     * {"IBM"} give (x "IBM"). It returns null, without a message, unless numArgs is exactly one
     * less than the number of parts.
     */
    private String buildQuery(String[] args, int numArgs)
    {
	if (numArgs != numServiceQueryParts-1)
	    return null;
	
	if (args == null)
	    {
		System.err.println("ERROR:CommPeerService.buildQuery:" +
				   "Can't build query with args[] == null");
		return null;
	    }
	
	if (args.length < 1)
	    {
		System.err.println("ERROR:CommPeerService.buildQuery: "+
				   "Can't build query with "+args.length+
				   " args.");
		return null;
	    }
	
	StringBuffer query = new StringBuffer();
	
	for (int i = 0; i < numServiceQueryParts-1; i ++)
	    {
		if (args[i] == null)
		    {
			System.err.println("ERROR:CommPeerService.buildQuery:" + 
					   "Can't build query with args["+i+"] == null");
			return null;
		    }

		query.append(this.serviceQuery[i]);
		query.append(args[i]);
	    }
	
	query.append(serviceQuery[numServiceQueryParts-1]);
	
	return query.toString();
    }

    /**
     * Sends to whatever agent the last match chose without asking the matchmaker again. A missing
     * replyTo falls back to a fixed tag, and any exception turns into false.
     */
    public boolean sendMsgToService(String perf, String msg, String replyTo)
    {
	if (replyTo == null) replyTo = "serviceagent-reply";

	try
	    {
		commRMI.Send_Msg_To(serviceAgentName,
				msg,
				perf,
				serviceOntology,
				"simple-query",
				"",
				replyTo);
	    }
	catch (NullPointerException ne)
	    {
		System.err.println("ERROR: Null Pointer exception sending message. ");
		ne.printStackTrace();
		return false;
	    }
	catch (Exception e)
	    {
		System.err.println("ERROR:Exception sending query to service agent: "+e);
		e.printStackTrace();
		return false;
	    }

	return true;
    }
    
    private String sendQueryAndGetReply(String perf, String query)
    {
	matchServiceAgent();
	// The tag joins the agent name and the current time, so each query waits only for its own
	// reply.
	String replyTo=serviceAgentName+System.currentTimeMillis();
	String serviceReply = null;
	
	if (sendMsgToService(perf, query, replyTo)==false)
	    return null;
	
	try
	    {
		serviceReply = commRMI.Wait_For_String_Message_From(replyTo);
	    }
	catch (Exception e)
	    {
		System.err.println("ERROR:CommPeerService.sendQueryAndGetReply:" +
				   "Exception getting reply from service agent: "+e);
		e.printStackTrace();
		return null;
	    }
	
	// A null reply, or a reply with no content field, gives null to the caller.
	if (serviceReply == null)
	    return null;

 	InternalKQMLmessage ikm = new InternalKQMLmessage(serviceReply);
	
	String content = ikm.getField("content");

	if (content == null)
	    System.err.println("DEBUG:CommPeerService.sendQueryAndGetReply:content is null");
	
	return content;
    }
    
    private String sendQueryAndGetReply(String perf,
					String [] args, 
					int numArgs)
    {
	long startTime = System.currentTimeMillis();
	String query = buildQuery(args, numArgs);
	
	if (query == null)
	    return null;
	
	return sendQueryAndGetReply(perf, query);
    }
    
    
    /**
     * Wraps the single argument in a one-element array, so this only succeeds when the template
     * has exactly two parts; otherwise buildQuery returns null and so does this.
     */
    public String queryService(String query)
    {
 	String [] args = new String[1];
 	args[0] = query;
 	return sendQueryAndGetReply("ask-one",args,1);
    }

    /**
     * Parses the reply's content into the caller's message. On a null reply the message is left
     * untouched.
     */
    public void queryService(InternalKQMLmessage ikm, String query)
    {
      String serviceReply = queryService(query);
      
      if (serviceReply == null)
	{
	  System.err.println("ERROR:content returned by query is null.");
	  return;
	}
      
      ikm.parseString(serviceReply);
    }

    /**
     * Holds the reply-with tags of unmonitor messages seen by waitForMonitorResult until unMonitor
     * answers them.
     */
    Vector unmonitorReplyWiths = new Vector();
    Object monitorReplyWithMutex = new Object();
    String monitorReplyWith;
    /**
     * Holds queries already sent as monitors, keyed by the full query text; the values are empty
     * strings.
     */
    Hashtable monitorQueries = new Hashtable();

    /**
     * Double-checked creation makes the tag only once. Later calls keep it even after the agent
     * name changes, so all monitors share one tag.
     */
    public void setReplyWith()
    {
      if (monitorReplyWith == null)
	synchronized(monitorReplyWithMutex)
	  {
	    if (monitorReplyWith == null)
	      {
		monitorReplyWith=serviceAgentName+System.currentTimeMillis();
	      }
	  }
      
    }


    /**
     * Asks the matchmaker again, then sends the built query as a tell whose reply-with is the
     * shared monitor tag. It returns false if the query cannot be built or the send fails.
     */
    public boolean startMonitor(String [] args, 
				int numArgs)
    {
      matchServiceAgent();
      setReplyWith();
      String query = buildQuery(args, numArgs);

      
      if (query == null)
	return false;

      // The query is recorded before it is sent and dropped again if the send fails. A repeat call
      // for a sent query returns true.
      if (monitorQueries.containsKey(query) == true)
	return true;
      else
	monitorQueries.put(query, "");

      if (sendMsgToService("tell",
			   query,
			   monitorReplyWith) == false)
	{
	  // Removing the query lets a later call with the same arguments try again.
	  monitorQueries.remove(query);
	  return false;
	}
      
      return true;
    }

    /**
     * Sends one unmonitor tell to the current agent for each collected tag, passing that tag in
     * the sixth argument. A failed send is printed and the loop goes on. The list is cleared
     * afterwards, even for tags whose send failed.
     */
    public void unMonitor()
    {
      String replyTo = null;

      Enumeration e = unmonitorReplyWiths.elements();
      
      while (e.hasMoreElements())
	{
	  replyTo = (String) e.nextElement();
	  System.err.println("DEBUG:CommPeerService.unMonitor: Sending to "+serviceAgentName+
			     " with unmonitor replyto="+replyTo);
	  try
	    {
	      commRMI.Send_Msg_To(serviceAgentName,
				  "unmonitor",
				  "tell",
				  serviceOntology,
				  "simple-query",
				  replyTo,
				  "serviceagent-unmonitor-reply");
	    }
	  catch (Exception ex)
	    {
	      System.err.println("ERROR:Exception sending query to service agent: "+ex);
	      ex.printStackTrace();
	    }	 
	}
      unmonitorReplyWiths.removeAllElements();	
    }

    /**
     * Blocks on the shared monitor tag and returns the content of the first message that is not an
     * unmonitor notice. It returns null if the wait fails or the message has no content.
     */
    public String waitForMonitorResult()
    {
      String monitorMessage = null;
      String content = null;

      setReplyWith();

      while (1==1)
	{
	  try
	    {
	      monitorMessage = commRMI.Wait_For_String_Message_From(monitorReplyWith);
	    }
	  catch (Exception e)
	    {
	      monitorMessage = null;
	      System.err.println("ERROR:Exception getting monitor message from service agent: "+e);
	      e.printStackTrace();
	    }

	  if (DEBUG)
	    System.err.println("DEBUG:CommPeerService.waitForMonitorResult: Got monitor message= "+
			       monitorMessage);
	  
	  if (monitorMessage == null)
	    return null;

	  InternalKQMLmessage ikm = new InternalKQMLmessage(monitorMessage);
	  // For content "(unmonitor x)", substring(1,10) is "unmonitor", so the message is recorded
	  // and the loop waits again. Content shorter than 10 characters always counts as a result.
	  content = ikm.getField("content");

	  if (content == null)
	    {
	      System.err.println("DEBUG:CommPeerService:waitForMonitorResult content is null");
	      
	      return null;
	    }
	  // anything but an "(unmonitor ..." message is a monitor result
	  else if (content.length() < 10 || content.substring(1,10).equalsIgnoreCase("UNMONITOR") == false)
	    break;
	  else
	    {
	      // This tag is kept for unMonitor, which sends a reply carrying it.
	      String replyTo2 = ikm.getField("reply-with");
	      unmonitorReplyWiths.addElement(replyTo2);
	    }
	}
      
      return content;
    }
    
    /**
     * Returns the agent chosen by the latest match. It can be null if no match has succeeded.
     */
    public String getAgentName()
    {
      return serviceAgentName;
    }
}
