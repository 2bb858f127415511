package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.retsina.TaskStructures.AbstractTask;
import EDU.cmu.softagents.retsina.TaskStructures.Action;
import EDU.cmu.softagents.retsina.TaskStructures.InfoObject;
import EDU.cmu.softagents.retsina.TaskStructures.Provision;
import EDU.cmu.softagents.retsina.TaskStructures.Task;
import EDU.cmu.softagents.util.GenericQueue;

import java.util.Hashtable;

/**
*  This is a separate thread that removes messages from the input queue and passes them to
*  one of three places: to the connected Provision of the requesting Action, if the message is
*  a response to a provision-connected request; back to the original requester, if the message
*  is tagged as any other response; or to be routed to the local RETSINA agent.
*/

public class RetsinaRouteInputMsgs extends RouteInputMsgs
{
	public static boolean DEBUG = true;

        Hashtable connectedProvisionHash;

	public RetsinaRouteInputMsgs (GenericQueue incomingQueue, InputMsgQueue inputMsgQueue,
	    Hashtable replyWithHash, Hashtable connectedProvisionHash, MsgLogInterface[] logFacilityList, Hashtable logFacilityHash, Communicator comm)
	{
	    // false keeps the superclass from starting the thread. start() runs only after
	    // connectedProvisionHash is assigned, so run() never sees it null.
	    super (incomingQueue, inputMsgQueue, replyWithHash, false, logFacilityList, logFacilityHash, comm);
            this.connectedProvisionHash = connectedProvisionHash;
	    start();
	}

	public void run()
	{
	    // Loops forever, so quit() in the superclass does not stop this thread; it is a daemon and
	    // ends with the JVM.
	    while (true)
	    {
		//get the next input message
		InputMsgObject nextMsg = (InputMsgObject) incomingQueue.removeObject();

                //set the msgFile to use and the replyWithObject
        	InternalMsg msg = nextMsg.getMsg();
	        Connection replyConnection = nextMsg.getConnection();
        	String replyField = msg.getField("in-reply-to");

        	ReplyWithObject replyWithObject = null;
        	if (replyField != null)
        	{
                	// An unknown or already removed key leaves replyWithObject null, so the
                	// message goes to the local agent.
                	replyWithObject = (ReplyWithObject) replyWithHash.get(replyField);
        	}

        	//if the input msg is a reply, then store it for retrieval
        	if (replyWithObject != null)
        	{
		    	replyWithObject.setInternalMsg(msg);

                    if (replyWithObject instanceof RetsinaReplyWithObject) {
                        // Without a provision the reply is handled exactly as in RouteInputMsgs:
                        // it is queued for an async requester, or a sync waiter is woken.
                        if ( ((RetsinaReplyWithObject) replyWithObject).getProvision() == null) {
                            // no connected Provision: handle as an ordinary reply
			    if (replyWithObject.getMsgQueue() != null)
			    {
				//add the msg to the appropriate queue
				InputMsgObject replyWithMsgObject = new InputMsgObject(msg, replyConnection);
				replyWithObject.getMsgQueue().addObject(replyWithMsgObject);
				if (DEBUG) System.out.println("RetsinaRouteInputMsgs.run: " +
				    "Msg routed to a msgQueue arrived from " + msg.getField("sender") +
				    " Content is: " + msg.getField("content"));
			    }
			    else
			    {
				//only notify if message is a sync reply - msgQueue is null if this is the case
				synchronized(replyWithObject)
				{
				    replyWithObject.notifyAll();
				     if (DEBUG) System.out.println("RetsinaRouteInputMsgs.run: " +
					 "Sync reply msg arrived from " + msg.getField("sender") +
					 " Content is: " + msg.getField("content"));
				}
			    }
                        }
                        else {  // corresponds to non-null Provision
                            // The reply reaches the provision wrapped as an InfoObject tagged
                            // "external-message".
                            InfoObject replyInfo = new InfoObject(msg, "external-message");
                            RetsinaReplyWithObject retsinaReplyWithObject = (RetsinaReplyWithObject) replyWithObject;
                            Action targetAction = retsinaReplyWithObject.getTargetAction();
                            Provision receiverProv = retsinaReplyWithObject.getProvision();
                            // targetAction must be a Task, and an AbstractTask when DEBUG is on,
                            // or these casts throw.
                            if (DEBUG) System.out.println("RetsinaRouteInputMsgs.run: Async reply msg arrived from " + msg.getField("sender") + " Content is: " + msg.getField("content")
                                + "\nReceiving Action is " + ((AbstractTask) targetAction).getName() + " at Provision " + receiverProv.getName());
                            // A TaskException skips the countdown, so a reply the task rejects
                            // does not use up the count. The loop carries on and still logs the
                            // message.
                            try {
                                ((Task) targetAction).setProvision(receiverProv, replyInfo);

                                // Only positive counts are decremented. With 3, the third
                                // delivered reply brings it to 0 and removes both entries, so a
                                // fourth reply carrying the same key goes to inputMsgQueue.
                                if (retsinaReplyWithObject.numRepliesExpected > 0) {        // corresponds to specified number of responses
                                    retsinaReplyWithObject.numRepliesExpected--;
                                    if (retsinaReplyWithObject.numRepliesExpected == 0) {   // no more responses expected; destroy connection
                                        replyWithHash.remove(replyField);
                                        connectedProvisionHash.remove(receiverProv);
				    } 
                                }
                            }
                            catch (Task.TaskException e) {
                                System.err.println("RetsinaRouteInputMsgs.run: Caught TaskException: " + e.getMessage());
                            }
                        }
                    }
                    else {
			if (replyWithObject.getMsgQueue() != null)
			{
			    //add the msg to the appropriate queue
			    InputMsgObject replyWithMsgObject = new InputMsgObject(msg, replyConnection);
			    replyWithObject.getMsgQueue().addObject(replyWithMsgObject);
			    if (DEBUG) System.out.println("RetsinaRouteInputMsgs.run: " +
				"Msg routed to a msgQueue arrived from " + msg.getField("sender") +
				" Content is: " + msg.getField("content"));
			}
			else
			{
			    //only notify if message is a sync reply - msgQueue is null if this is the case
			    synchronized(replyWithObject)
			    {
				replyWithObject.notifyAll();
				 if (DEBUG) System.out.println("RetsinaRouteInputMsgs.run: " +
				     "Sync reply msg arrived from " + msg.getField("sender") +
				     " Content is: " + msg.getField("content"));
			    }
			}
                    }
        	}
        	else
        	{
	    	    inputMsgQueue.addInputMsg(msg, replyConnection);
        	}

		//log the message received in the message received facilities
		logMsg(msg);
	    }

	}
}
// End-of-File
