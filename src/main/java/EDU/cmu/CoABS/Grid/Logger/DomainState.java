/*
 * Stores a domain's name and description as set by the constructor; no setters are shown.
 */
package EDU.cmu.CoABS.Grid.Logger;

//==========================================================================
//DomainState class
//==========================================================================
public class DomainState{

    /**
     * Package-private rather than private, so other classes in this package can reassign name and
     * description directly.
     */
    String name = null;
    public String getName(){ return name;}

    String description = null;
    public String getDescription(){ return description;}

    /**
     * Constructor.
     */
     public DomainState(String name, String description)
     {
         this.name = name;
         this.description = description;
     }
}
