package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.retsina.TaskStructures.Action;
import EDU.cmu.softagents.retsina.TaskStructures.Provision;

/**
*  This is an extension of class 'ReplyWithObject' which maintains state to keep around information
*  about the expected responses: specfically, the original Action and Provision asking for information
*/

public class RetsinaReplyWithObject extends ReplyWithObject
{
    public static boolean DEBUG = true;

    private Action targetAction = null;
    private Provision provision = null;
    /**
     * Counted down by RetsinaRouteInputMsgs. A positive value is the number of replies before the
     * link closes, and any negative value means no limit.
     */
    public int numRepliesExpected = -1;		// New data member for RetsinaCommunicator

    public RetsinaReplyWithObject (Action act, Provision prov, int repExpected) {
	super();
	this.targetAction = act;
	this.provision = prov;
        this.numRepliesExpected = repExpected;
    }

    /**
     * -1 means no reply limit.
     */
    public RetsinaReplyWithObject (Action act, Provision prov) { this (act, prov, -1); }

    public RetsinaReplyWithObject () { this(null, null, -1); }

    public Action  getTargetAction() { return targetAction; }
    public Provision getProvision() { return provision; }

}

// End-of-File
