/*
 * Holds one user's name, password and security string, and parses that string once, in the
 * constructor, into the SecurityLevels map of domain to level.
 */
package EDU.cmu.CoABS.Grid.Logger;

public class UserInfo {

    String name = null;
    public String getName() { return name; }

    String password = null;
    public String getPassword() { return password; }

    String securityString = null;
    public String getSecurityString() { return securityString; }

    SecurityLevels securityLevels = null;
    public SecurityLevels getSecurityLevels() { return securityLevels; }

    public UserInfo(String name, String password, String securityString)
    {
	this.name = name;
	this.password = password;
	this.securityString = securityString;
	// Parsing stops at the first malformed entry but keeps the entries before it.
	securityLevels = new SecurityLevels(securityString);
    }
}
