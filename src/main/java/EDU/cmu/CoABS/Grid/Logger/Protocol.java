/*
 * Holds shared protocol constants: four terminator characters, operation names such as
 * DEFINEDOMAIN, COMM, login and CREATEUSER, and the keys for the fields each operation carries.
 * Nothing here has behavior; users compare against or send these values.
 */
package EDU.cmu.CoABS.Grid.Logger;

public class Protocol {
    
  /**
   * NUL, ASCII EOT (4), carriage return and line feed, grouped as end-of-transmission markers.
   */
  public static final char NULL_CHAR = (char) 0;
  public static final char EOT_CHAR = (char) 4;
  public static final char EOT_CHAR2 = '\r';
  public static final char EOT_CHAR3 = '\n';
    
  public static final String DOMAIN_KEY = "domain";
  public static final String ROLE_KEY = "role";

  // Defining a domain
  public static final String DEFINE_DOMAIN = "DEFINEDOMAIN";
  public static final String DEFINE_DOMAIN_NAME_KEY = "name";
  public static final String DEFINE_DOMAIN_DESC_KEY = "description";

  // removing or deleting a domain
  public static final String REMOVE_DOMAIN = "REMOVEDOMAIN";

  // Adding or Removing a Domain from an Agent for processing messages
  public static final String AGENT_DOMAINS = "AGENTDOMAINS";
  public static final String AGENT_DOMAINS_AGENT_KEY = "agent";
  public static final String AGENT_DOMAINS_DOMAINSLIST_KEY = "domainsList";
  public static final String AGENT_DOMAINS_DEFAULTMSGSECURITYLIST_KEY = "defaultMsgSecurityList";
  /**
   * Has the same value as COMM_MSG_SECURITY_LIST below, so either constant matches the same key.
   */
  public static final String MSGSECURITYLIST_KEY = "msgSecurityList";


  // Agent de-registration
  public static final String AGENT_REMOVE = "AGENTREMOVE";
  
  // Communicating to an agent
  public static final String COMM = "COMM";
  public static final String COMM_SENDER_KEY = "sender";
  public static final String COMM_RECEIVER_KEY = "receiver";
  public static final String COMM_MSG_SECURITY_LIST = "msgSecurityList";
  public static final String COMM_CONTENT_KEY = "content";
  
  // User login
  public static final String LOGIN_PERF = "login";
  /**
   * LOGIN_USERNAME_KEY and CREATE_USER_NAME_KEY share the value "username", as the two password
   * keys share "password". The security-list keys used by setSecurity and CREATEUSER are likewise
   * both "securityList".
   */
  public static final String LOGIN_USERNAME_KEY = "username";
  public static final String LOGIN_PASSWORD_KEY = "password";
  public static final String LOGIN_DELAY_KEY = "delay";
  public static final String LOGIN_CONTEXT_KEY = "context";
  
  // User logout
  public static final String LOGOUT_PERF = "logout";
    
  // With logged in user, set the default security list
  public static final String SET_SECURITY_PERF = "setSecurity";
  public static final String SECURITY_LIST_KEY = "securityList";

  // User creation
  public static final String CREATE_USER = "CREATEUSER";
  public static final String CREATE_USER_NAME_KEY = "username";
  public static final String CREATE_USER_PASSWORD_KEY = "password";
  public static final String CREATE_USER_SECURITY_LIST_KEY = "securityList";

}
