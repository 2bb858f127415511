package EDU.cmu.CoABS.Grid.Logger;

import EDU.cmu.softagents.util.RString;

import java.util.HashMap;
import java.util.Map;

//==========================================================================
//AgentDomain class
//==========================================================================
public class AgentDomain
{

    /**
     * Map key read from the parsed KQML pair; the value becomes the domain name.
     */
    private static final String DOMAIN_KEY = "domain";

    /**
     * Map key read from the parsed KQML pair; the value becomes the role.
     */
    private static final String ROLE_KEY = "role";

    private String domain = null;



    /**
     * Return the domain name.
     */
    public String getDomain()
    {
        return domain;
    }


    private String role = null;



    /**
     * Return the role within the domain.
     */
    public String getRole()
    {
        return role;
    }


    /**
     * Constructor for AgentDomain.
     */
    public AgentDomain(String domain, String role)
    {
        this.domain = domain;
        this.role = role;
    }


    /**
     * Constructor for AgentDomain.  
     * This takes a kqml pair string such as:
     *   (:domain GRI :role server)
     */
    public AgentDomain(String pairStr)
    {
        Map props = new HashMap();

        // When parsing fails, both domain and role stay null and callers must handle that.
        boolean parsed = RString.parseKQML(pairStr, props, false);
        if (parsed) {
            this.domain = (String)props.get(DOMAIN_KEY);
            this.role = (String)props.get(ROLE_KEY);
            if (this.domain != null) {
                // Quotes are stripped so a quoted and an unquoted domain name give the same
                // string.
                this.domain = RString.removeDoubleQuotes(this.domain);
            }
            if (this.role != null) {
                this.role = RString.removeDoubleQuotes(this.role);
            }
        }
    }

}
