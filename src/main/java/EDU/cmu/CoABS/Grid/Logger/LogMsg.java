package EDU.cmu.CoABS.Grid.Logger;

/**
 * The LogMsg is the class that is used internally to pass around information.
 * Lots of different types of data will get stored, but only those fields 
 * that are pertinent will get set.
 *
 */
public class LogMsg
{
  public static final String DEFINE_DOMAIN=                   "DEFINEDOMAIN";
  public static final String DEFINE_DOMAIN_NAME_KEY=          "name";
  public static final String DEFINE_DOMAIN_DESC_KEY=          "description";

  public static final String REMOVE_DOMAIN=                   "REMOVEDOMAIN";

  public static final String AGENT_DOMAINS=                   "AGENTDOMAINS";
  public static final String AGENT_DOMAINS_AGENT_KEY=         "agent";
  public static final String AGENT_DOMAINS_DOMAINSLIST_KEY=   "domainsList";
  public static final String AGENT_DOMAINS_DEFAULTMSGSECURITYLIST_KEY=
                                                      "defaultMsgSecurityList";
  public static final String MSGSECURITYLIST_KEY=             "msgSecurityList";

  public static final String AGENT_REMOVE=                    "AGENTREMOVE";

  public static final String COMM=                            "COMM";
  public static final String COMM_SENDER_KEY=                 "sender";
  public static final String COMM_RECEIVER_KEY=               "receiver";
  public static final String COMM_MSG_SECURITY_LIST=          "msgSecurityList";
  public static final String COMM_CONTENT_KEY=                "content";

  public static final String CREATE_USER=                     "CREATEUSER";
  public static final String CREATE_USER_NAME_KEY=            "username";
  public static final String CREATE_USER_PASSWORD_KEY=        "password";
  public static final String CREATE_USER_SECURITY_LIST_KEY=   "securityList";
  private                 String rawMsg=                      null;

  public String getRawMsg()
  {
    return  rawMsg;
  }

  private String reportMsg=    null;

  public String getReportMsg()
  {
    return  reportMsg;
  }

  private String sender=                  null;

  public String getSender()
  {
    return  sender;
  }

  public void setSender(
    String sender)
  {
    this.sender=  sender;
  }

  private String receiver=                    null;

  public String getReceiver()
  {
    return  receiver;
  }

  public void setReceiver(
    String receiver)
  {
    this.receiver=  receiver;
  }

  private String msgACL=  null;
  private String msgType= null;
  private String commMsg=                          null;

  public String getCommMsg()
  {
    return  commMsg;
  }

  private SecurityLevels perms=                              null;

  public SecurityLevels getPerms()
  {
    return  perms;
  }

  public void setPerms(
    SecurityLevels perms)
  {
    this.perms= perms;
  }

  private AgentState senderAgentState=                    null;

  public void setSenderAgentState(
    AgentState senderAgentState)
  {
    this.senderAgentState=  senderAgentState;
  }

  public AgentState getSenderAgentState()
  {
    return  senderAgentState;
  }

  private AgentState receiverAgentState=                  null;

  public void setReceiverAgentState(
    AgentState receiverAgentState)
  {
    this.receiverAgentState=  receiverAgentState;
  }

  public AgentState getReceiverAgentState()
  {
    return  receiverAgentState;
  }

  private boolean isCommMsg=                                  false;

  public boolean isCommMsg()
  {
    return  isCommMsg;
  }

  public void setIsCommMsg(
    boolean isCommMsg)
  {
    this.isCommMsg= isCommMsg;
  }

  private boolean isCommReport=                                 false;

  public boolean isCommReport()
  {
    return  isCommReport;
  }

  public void setIsCommReport(
    boolean isCommReport)
  {
    this.isCommReport=  isCommReport;
  }

  private boolean isAgentDomains=                                 false;

  public boolean isAgentDomains()
  {
    return  isAgentDomains;
  }

  public void setIsAgentDomains(
    boolean isAgentDomains)
  {
    this.isAgentDomains=  isAgentDomains;
  }

  private boolean isAgentRemove=                                  false;

  public boolean isAgentRemove()
  {
    return  isAgentRemove;
  }

  public void setIsAgentRemove(
    boolean isAgentRemove)
  {
    this.isAgentRemove= isAgentRemove;
  }

  private AgentState agentState=                            null;

  public void setAgentState(
    AgentState agentState)
  {
    this.agentState=  agentState;
  }

  public AgentState getAgentState()
  {
    return  agentState;
  }

  private AgentState oldAgentState=                             null;

  public void setOldAgentState(
    AgentState oldAgentState)
  {
    this.oldAgentState= oldAgentState;
  }

  public AgentState getOldAgentState()
  {
    return  oldAgentState;
  }

  private boolean isDefineDomain= false;

  public boolean isDefineDomain()
  {
    return  isDefineDomain;
  }

  public void setIsDefineDomain(
    boolean isDefineDomain)
  {
    this.isDefineDomain=  isDefineDomain;
  }

  private boolean isRemoveDomain= false;

  public boolean isRemoveDomain()
  {
    return  isRemoveDomain;
  }

  public void setIsRemoveDomain(
    boolean isRemoveDomain)
  {
    this.isRemoveDomain=  isRemoveDomain;
  }

  private DomainState domainState=                            null;

  public void setDomainState(
    DomainState domainState)
  {
    this.domainState= domainState;
  }

  public DomainState getDomainState()
  {
    return  domainState;
  }

  private String commContent=                               null;

  public String getCommContent()
  {
    return  commContent;
  }

  public void setCommContent(
    String commContent)  
  {
    this.commContent= commContent;
  }

/**
 * Constructor for a Log Report Message
 * 
 * @param rawMsg The entire tokenized string passed to the server
 * @param reportMsg The report message payload
 */
  public LogMsg(
    String  rawMsg,
    String  reportMsg)
  {
    this.rawMsg=    rawMsg;
    this.reportMsg= reportMsg;
  }

/**
 * Constructor to build up agent state updates.  Used when logging in
 * and to reply with anything that changes.
 * 
 * @param agentState The AgentState object representing the data to send
 */
  public LogMsg(
    AgentState  agentState)
  {
    this.agentState=  agentState;
    isAgentDomains=   true;
  }

  public LogMsg(
    DomainState domainState)
  {
    this.domainState= domainState;
    isDefineDomain= true;
  }

/**
 * Constructor for a Comm Message
 * 
 * @param rawMsg The entire tokenized string passed to the server
 * @param sender The component that initially sent the message
 * @param receiver The component that the message is being sent to
 * @param msgACL The ACL (acl-1, etc.)
 * @param msgType The message type (:achieve)
 * @param commMsg The KQML message payload (everything else)
 */
  public LogMsg(
    String  rawMsg,
    String  sender,
    String  receiver,
    String  msgACL,
    String  msgType,
    String  commMsg)
  {
    this.rawMsg=    rawMsg;
    this.sender=    sender;
    this.receiver=  receiver;
    this.msgACL=    msgACL;
    this.msgType=   msgType;
    this.commMsg=   commMsg;
  }

/**
 * This toString override enables you to pass a LogMsg directly to
 * a Debug%blah%() function.
 *
 * @return A human-readable string describing the contents of the LogMsg
 */
  public String toString()
  {
    if(reportMsg != null)
      return(
   
        new StringBuffer()
          .append("ReportMsg:")
          .append("report=")
          .append("'").append(reportMsg).append("'")
          .append(", raw=").append(rawMsg)
          .toString());
    else if(sender != null)
      return(
        new StringBuffer()
          .append("CommMsg:")
          .append("sender=")
          .append("'").append(sender).append("'")
          .append(", receiver=")
          .append("'").append(receiver).append("'")
          .append(", msgACL=")
          .append("'").append(msgACL).append("'")
          .append(", msgType=")
          .append("'").append(msgType).append("'")
          .append(", commMsg=")
          .append("'").append(commMsg).append("'")
          .append(", raw=").append(rawMsg)
          .toString());
    else
      return(
        new StringBuffer()
          .append("RawMsg:")
          .append("raw=").append(rawMsg)
          .toString());
  }
}
