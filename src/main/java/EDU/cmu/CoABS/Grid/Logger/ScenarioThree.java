/*
 * Scripts a scenario as a series of log reports sent through a RalfClient. setupDomainsAndAgents
 * fills parallel arrays of domain names, descriptions, domain clauses and security clauses, all
 * indexed by the domain index fields, and also builds four CREATEUSER strings. The create, comm
 * and remove methods read those arrays, send one rc.logReport per step and call rc.sleepFor
 * between steps. run fixes the order: define every domain, then 41 rounds of five new random
 * agents and thirty random messages, then remove the agents, then remove the domains in reverse
 * order. agentsMap is the shared state: createAgents adds to it, and randomComm and removeAgents
 * read it.
 */
package EDU.cmu.CoABS.Grid.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ScenarioThree {
    /**
     * Set once in the constructor; every report and pause goes through it.
     */
    private    RalfClient rc = null;
    int msgCount =0;
    int sleepBetweenMessages=3000;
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
    /**
     * Keys are generated agent names and values are the AGENTDOMAINS clauses sent for them;
     * entries persist across calls and nothing here removes them.
     */
    Map agentsMap = new HashMap();
    /**
     * Keeps numbering across createAgents calls so names stay distinct, since a repeated name
     * would overwrite the earlier map entry.
     */
    int agentsCount = 0;



    //Users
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
     * Positions into the per-domain arrays; they read 0 until setupDomainsAndAgents assigns them 0
     * through 11.
     */
    int Coalition_JTFHQ = 0;
    int JFMC_HQ = 0;
    int JFAC_HQ = 0;
    int JFLC_HQ = 0;
    int Sysadmin = 0;
    int Weather_Cell = 0;
    int Observers = 0;
    int US_HQ = 0;
    int Arabello_HQ=0;
    int Australian_HQ=0;
    int UK_HQ=0;
    int Gao=0;


    /**
     * Runs setup immediately so the arrays are filled before any other method reads them.
     */
    public ScenarioThree(RalfClient r) {
	rc = r;
	setupDomainsAndAgents();
    }

    public void setupDomainsAndAgents() {
	int count = 0;
	// The post-increments give Coalition_JTFHQ 0, JFMC_HQ 1, and so on up to Gao 11, so numDomains
	// must stay 12; adding a domain needs a new field, one more count++ here and a larger
	// numDomains.
	Coalition_JTFHQ = count++;
	JFMC_HQ = count++;
	JFAC_HQ = count++;
	JFLC_HQ = count++;
	Sysadmin = count++;
	Weather_Cell = count++;
	Observers = count++;
	US_HQ = count++;
	Arabello_HQ=count++;
	Australian_HQ=count++;
	UK_HQ=count++;
	Gao=count++;

	//Establish Domains
	numDomains = 12;
	
	domainNames = new String[numDomains];
	domainDesc = new String[numDomains];
	domainClauses = new String[numDomains];

	securityClauses = new String[numDomains];
	securityClausesMed = new String[numDomains];
	securityClausesHigh = new String[numDomains];
	
	domainNames[Coalition_JTFHQ] = "Coalition/JTFHQ";
	domainNames[JFMC_HQ] = "Coalition/JTFHQ|JFMC HQ";
	domainNames[JFAC_HQ] = "Coalition/JTFHQ|JFAC HQ";
	domainNames[JFLC_HQ] = "Coalition/JTFHQ|JFLC HQ";

	domainNames[Sysadmin] = "Coalition/JTFHQ|Sysadmin";
	domainNames[Weather_Cell] = "Coalition/JTFHQ|Weather Cell";
	domainNames[Observers] = "Coalition/JTFHQ|Observers";

	domainNames[US_HQ] = "US HQ";
	domainNames[Arabello_HQ] = "Arabello HQ";
	domainNames[Australian_HQ] = "Australian HQ";
	domainNames[UK_HQ] = "UK HQ";
	domainNames[Gao] = "Gao";

	// Domain membership clauses, all with the same role, appended by createAgents into an agent's
	// domainsList.
	domainClauses[Coalition_JTFHQ] = "(:domain \"" + domainNames[Coalition_JTFHQ] + "\" :role \"foo\")";
	domainClauses[JFMC_HQ] = "(:domain \"" + domainNames[JFMC_HQ] + "\" :role \"foo\")";
	domainClauses[JFAC_HQ] = "(:domain \"" + domainNames[JFAC_HQ] + "\" :role \"foo\")";
	domainClauses[JFLC_HQ] = "(:domain \"" + domainNames[JFLC_HQ] + "\" :role \"foo\")";
	
	domainClauses[Sysadmin] = "(:domain \"" + domainNames[Sysadmin] + "\" :role \"foo\")";
	domainClauses[Weather_Cell] = "(:domain \"" + domainNames[Weather_Cell] + "\" :role \"foo\")";
	domainClauses[Observers] = "(:domain \"" + domainNames[Observers] + "\" :role \"foo\")";

	domainClauses[US_HQ] = "(:domain \"" + domainNames[US_HQ] + "\" :role \"foo\")";
	domainClauses[Arabello_HQ] = "(:domain \"" + domainNames[Arabello_HQ] + "\" :role \"foo\")";
	domainClauses[Australian_HQ] = "(:domain \"" + domainNames[Australian_HQ] + "\" :role \"foo\")";
	domainClauses[UK_HQ] = "(:domain \"" + domainNames[UK_HQ] + "\" :role \"foo\")";
	domainClauses[Gao] = "(:domain \"" + domainNames[Gao] + "\" :role \"foo\")";

	
	//create security clauses
	securityClauses[Coalition_JTFHQ] = "(:domain \"" + domainNames[Coalition_JTFHQ] + "\" :level \"9\")";
	securityClauses[JFMC_HQ] = "(:domain \"" + domainNames[JFMC_HQ] + "\" :level \"9\")";
	securityClauses[JFAC_HQ] = "(:domain \"" + domainNames[JFAC_HQ] + "\" :level \"9\")";
	securityClauses[JFLC_HQ] = "(:domain \"" + domainNames[JFLC_HQ] + "\" :level \"9\")";
	
	securityClauses[Sysadmin] = "(:domain \"" + domainNames[Sysadmin] + "\" :level \"9\")";
	securityClauses[Weather_Cell] = "(:domain \"" + domainNames[Weather_Cell] + "\" :level \"9\")";
	securityClauses[Observers] = "(:domain \"" + domainNames[Observers] + "\" :level \"9\")";

	securityClauses[US_HQ] = "(:domain \"" + domainNames[US_HQ] + "\" :level \"9\")";
	securityClauses[Arabello_HQ] = "(:domain \"" + domainNames[Arabello_HQ] + "\" :level \"9\")";
	securityClauses[Australian_HQ] = "(:domain \"" + domainNames[Australian_HQ] + "\" :level \"9\")";
	securityClauses[UK_HQ] = "(:domain \"" + domainNames[UK_HQ] + "\" :level \"9\")";
	securityClauses[Gao] = "(:domain \"" + domainNames[Gao] + "\" :level \"9\")";

	
	//Description of domains
	domainDesc[Coalition_JTFHQ] = "description :flag Coalition :country \"\" :info \"\" :community \"" + domainNames[Coalition_JTFHQ] + "\"";
	domainDesc[JFMC_HQ] = "description :flag JFMC :country \"\" :info \"\" :community \"" + domainNames[JFMC_HQ] + "\"";
	domainDesc[JFAC_HQ] = "description :flag JFAC :country \"\" :info \"\" :community \"" + domainNames[JFAC_HQ] + "\"";
	domainDesc[JFLC_HQ] = "description :flag JFLC :country \"\" :info \"\" :community \"" + domainNames[JFLC_HQ] + "\"";

	domainDesc[Sysadmin] = "description :flag System :country \"\" :info \"\" :community \"" + domainNames[Sysadmin] + "\"";
	domainDesc[Weather_Cell] = "description :flag Coalition :country \"\" :info \"\" :community \"" + domainNames[Weather_Cell] + "\"";
	domainDesc[Observers] = "description :flag Observers :country \"\" :info \"\" :community \"" + domainNames[Observers] + "\"";

	domainDesc[US_HQ] = "description :flag US :country \"\" :info \"\" :community \"" + domainNames[US_HQ] + "\"";
	domainDesc[Arabello_HQ] = "description :flag Arabello :country \"\" :info \"\" :community \"" + domainNames[Arabello_HQ] + "\"";
	domainDesc[Australian_HQ] = "description :flag Australia :country \"\" :info \"\" :community \"" + domainNames[Australian_HQ] + "\"";
	domainDesc[UK_HQ] = "description :flag UK :country \"\" :info \"\" :community \"" + domainNames[UK_HQ] + "\"";
	domainDesc[Gao] = "description :flag Gao :country \"\" :info \"\" :community \"" + domainNames[Gao] + "\"";



	//Users
	numUsers = 4;
	users = new String[numUsers];

	numChangedUsers = 1;
	changedUsers = new String[numChangedUsers];
	changedUsers2 = new String[numChangedUsers];
	changedUsers3 = new String[numChangedUsers];

	
	count = 0;
	// Clauses are concatenated with no separator between them; this first user lists all twelve
	// domains.
	users[count++] = "(CREATEUSER :username \"god\" :password \"password\" :securityList  (" +
	    securityClauses[Coalition_JTFHQ] +
	    securityClauses[JFMC_HQ] +
	    securityClauses[JFAC_HQ] +
	    securityClauses[JFLC_HQ] +
	    securityClauses[Sysadmin] +
	    securityClauses[Weather_Cell] +
	    securityClauses[Observers] +
	    securityClauses[US_HQ] +
	    securityClauses[Arabello_HQ] +
	    securityClauses[Australian_HQ] +
	    securityClauses[UK_HQ] +
	    securityClauses[Gao] +
	    " ))";
	users[count++] = "(CREATEUSER :username \"UScommander\" :password \"password\" :securityList  (" +
	    securityClauses[Coalition_JTFHQ] +
	    securityClauses[JFMC_HQ] +
	    securityClauses[JFAC_HQ] +
	    securityClauses[JFLC_HQ] +
	    securityClauses[Sysadmin] +
	    securityClauses[Weather_Cell] +
	    securityClauses[Observers] +
	    securityClauses[US_HQ] +
	    " ))";
	users[count++] = "(CREATEUSER :username \"UKcommander\" :password \"password\" :securityList  (" +
	    securityClauses[Coalition_JTFHQ] +
	    securityClauses[JFMC_HQ] +
	    securityClauses[JFAC_HQ] +
	    securityClauses[JFLC_HQ] +
	    securityClauses[Sysadmin] +
	    securityClauses[Weather_Cell] +
	    securityClauses[Observers] +
	    securityClauses[UK_HQ] +
	    " ))";
	// Unlike the other commanders, this user lists only Observers and Gao.
	users[count++] = "(CREATEUSER :username \"Gaocommander\" :password \"password\" :securityList  (" +
	    securityClauses[Observers] +
	    securityClauses[Gao] +
	    " ))";
	
    }


    public void createUsers() {
	rc.getLogger();
        // Rebuilds the arrays before sending the four user strings, with no pause between reports.
        setupDomainsAndAgents();
        for (int i = 0; i < users.length; i++) {
            rc.logReport("CREATEUSER", "define a user", users[i]);
        }
    }


    public void createDomains() {
	rc.getLogger();
        for (int i = 0; i < domainNames.length; i++) {
            // The label uses the array index, so index 3 is reported as "Domain3" with the name
            // "Coalition/JTFHQ|JFLC HQ".
            rc.logReport("DEFINEDOMAIN", "Domain" + i + "", "(DEFINEDOMAIN :name \""+domainNames[i]+"\" :description (" + domainDesc[i] + "))");
	    rc.sleepFor(1000);
        }
	// A longer pause after the last definition, before the caller moves on.
	rc.sleepFor(10000);
    }

    public void createAgents(int c) {
	rc.getLogger();

        for (int i = 0 ; i < c; i++) {
	    String a = "randomAgent" + agentsCount++;
	    // Gives 1 to 3 domains; for example, a random value of 0.7 gives (int)2.1 = 2, plus 1 = 3.
	    int domainsNumber = (int)(3*Math.random()) + 1;
	    String domainsString = "";
	    String securityString = "";
	    for (int j = 0; j < domainsNumber; j++) {
		// Each index is drawn independently, so one agent can list the same domain more than once.
		int domIndex = (int)(domainNames.length*Math.random());
		domainsString += domainClauses[domIndex];
		// The security clause comes from the same index, so the two lists stay in matching order.
		securityString += securityClauses[domIndex];
	    }

	    String agentClause = "(AGENTDOMAINS :agent \""+a+"\" " +
		" :domainsList ("+ domainsString + ")" +
		" :defaultMsgSecurityList ("+ securityString + ")" +
		")";
											
	    rc.logReport("AGENTDOMAINS", "agent "+a, agentClause);
	    // Stored only after the report is sent, so randomComm and removeAgents see the name.
	    agentsMap.put(a, agentClause);
	    rc.sleepFor(1000);
	}
    }

    public void randomComm(int c) {
	rc.getLogger();

	String[] emptyStringArray = new String[1];
	// With one or more keys, the result holds every agent name; its order is whatever the HashMap
	// key set yields.
	String[] agentsArray = (String[])agentsMap.keySet().toArray(emptyStringArray);
	for (int i = 0 ; i < c; i++) {
	    int sender = (int)(agentsArray.length * Math.random());
	    int receiver = (int)(agentsArray.length * Math.random());
	    // Redraws until the receiver differs from the sender, so this loop can end only when at
	    // least two agents exist.
	    while (receiver == sender) {		
		receiver = (int)(agentsArray.length * Math.random());
	    }

	    rc.logReport("COMM",
			 "comm"+i,
			 "(COMM "+
			 ":sender \""+agentsArray[sender]+"\" "+
			 ":receiver \""+agentsArray[receiver]+"\" "+
			 " :content (" +
			 "Test Message " + i +
			 " from " + agentsArray[sender] +
			 " too " + agentsArray[receiver] +
			 "))");
	    rc.sleepFor(1000);
	}
    }

    public void removeDomains() {	
	rc.getLogger();
	setupDomainsAndAgents();
        // Walks from index 11 down to 0, the reverse of the order createDomains used.
        for (int i = domainNames.length - 1; i >= 0; i--) {
            rc.logReport("REMOVEDOMAIN", "removal of domain" + i + "", "(REMOVEDOMAIN :name \""+domainNames[i]+"\")");		  
	    rc.sleepFor(1000);
	    		
        }
	rc.sleepFor(10000);	
    }

    public void removeAgents() {
	rc.getLogger();
	// Setup rebuilds only the domain and user arrays, so every agent added by createAgents is
	// still in the map.
	setupDomainsAndAgents();

	// Reports each key once; the map is left unchanged afterwards.
	Set set = agentsMap.keySet();	
	for (Iterator it = set.iterator(); it.hasNext(); ) {
	    Object key = it.next();
	    rc.logReport("AGENTREMOVE", "Removing " + key, "(AGENTREMOVE :agent \""+key+"\")");
	    rc.sleepFor(1000);
	}
    }

    public void run() {
	setupDomainsAndAgents();
	createDomains();
	// The bound is inclusive, so there are 41 rounds: 205 agents and 1,230 messages, each followed
	// by sleepFor(1000).
	for (int i = 0 ; i <= 40; i++) {
	    createAgents(5);
	    randomComm(30);
	}
	// Agents are removed before domains, the reverse of the order in which they were created.
	removeAgents();
	removeDomains();
    }
}
