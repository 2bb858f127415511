package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.util.Debug;
import EDU.cmu.softagents.util.RString;

import java.util.HashMap;
import java.util.Map;

//==========================================================================
//AgentState class
//==========================================================================
public class AgentState{

    private String name = null;

    private static final String DOMAIN_KEY = "domain";

    private static final String ROLE_KEY = "role";



    /**
     * Get the agent's username
     */
    public String getName() { return name; }

    private String domains = null;

    private String securityString = null;
    

    private Map domainsMap = null;

    private AgentDomain [] agentDomains = null;

    
    /**
     * Get the array of all of the AgentDomain objects for this agent.
     */
     public AgentDomain [] getAgentDomains() { return agentDomains; }
    
    SecurityLevels perms = null;

    /**
     * Get the SecurityLevels object for this agent.
     */
    public SecurityLevels getPerms() { return perms; }

    /**
     * Set the SecurityLevels object for this agent.
     */
    public void setPerms(SecurityLevels perms) { this.perms = perms; }

    /**
     * Constructor.
     * Setup an agent record.
     * Parse the domain string and store domains for agent.
     */
    public AgentState(String name, String domainStr, String securityString)
    {
        this.name = name;
        this.domains = domainStr;
        this.securityString = securityString;
        // Permissions come from the security string given here; setPerms can replace them later.
        perms = new SecurityLevels(securityString);
        // Parsed last, because the debug output while parsing uses this.name.
        parseDomainsList(this.domains);
    }

    /**
     * Return true if this agent is in domain d.  Check by seeing 
     * if the domain is in the domains map.
     */
    public boolean inDomain(String domainName)
    {
        // The map stays null when the domain string was null, empty or held no usable entry.
        if (domainsMap == null) {
            return false;
        }
        Object tmp = domainsMap.get(domainName);
        if (tmp != null) {
            return true;
        }
        return false;
    }



    /**
     * Given a KQML-list of strings in domainsStr, which look like:
     *   ((:domain GRI :role Server))
     *
     * parse into an array of AgentDomain objects, also kept in a map
     * keyed by domain name for inDomain().
     */
    private void parseDomainsList(String domainsStr)
    {
        // A null domain string leaves both domainsMap and agentDomains null.
        if (domainsStr == null) return;
        
        Object tmp = null;
        String role = null;
        
        String[] domainsList = RString.parseList(domainsStr);
        if (domainsList == null) {
            return;
        }
        if (domainsList.length == 0) {
            return;
        }


        //we have domains to add ... set up the map structure ..
        domainsMap = new HashMap();
        
        Map pairs = new HashMap();

        AgentDomain lastEntry = null;

        for (int index = 0; index < domainsList.length; index++) {
        
            AgentDomain agentDomain = new AgentDomain(domainsList[index]);
            //now add to domains map if domain and role are non null
            if (agentDomain.getDomain() != null &&
                agentDomain.getRole() != null) {
                    Debug.debug("adding domain="+agentDomain.getDomain()+" to agent="+this.name);
                    // Keyed by domain name, so a later entry for the same domain replaces the
                    // earlier one and only one role per domain is kept.
                    domainsMap.put(agentDomain.getDomain(), agentDomain);
            }
        }
        // An agent with no valid domains gets null here, not an empty array.
        if (domainsMap.size() == 0) {
            this.agentDomains = null;
        } else {
            // toArray fills this one-slot array when there is exactly one domain and allocates a
            // new AgentDomain array otherwise, so the cast back always holds.
            this.agentDomains = new AgentDomain[1];
            this.agentDomains = (AgentDomain[]) domainsMap.values().toArray(this.agentDomains);
        }
        

    }






    /**
     * Convert the agent description to a string 
     */
    public String toString()
    {
        // Shows the raw domain and security strings as given, not the parsed form.
        return "name=" + name + ", domains=" + domains + ", securityString=" + securityString;
        
    }
}
