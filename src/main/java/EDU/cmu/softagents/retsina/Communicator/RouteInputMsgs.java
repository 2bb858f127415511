package EDU.cmu.softagents.retsina.Communicator;

import EDU.cmu.softagents.util.GenericQueue;

import java.util.Hashtable;

/**
*  This is a separate thread that removes messages from the input queue and passes them to
*  one of two places: back to the original requester, if the message is tagged as a response;
*  or to be routed to the local RETSINA agent.
*/

public class RouteInputMsgs extends Thread
{
	public static boolean DEBUG = true;

	GenericQueue incomingQueue;
	InputMsgQueue inputMsgQueue;
	Hashtable replyWithHash;
	MsgLogInterface[] logFacilityList;
	Hashtable logFacilityHash;
	protected Communicator comm;

	private volatile boolean OKtoRun = false;

	public RouteInputMsgs (GenericQueue incomingQueue, InputMsgQueue inputMsgQueue,
	    Hashtable replyWithHash, boolean spawnAsThread, MsgLogInterface[] logFacilityList, Hashtable logFacilityHash, Communicator comm)
	{
		this.incomingQueue = incomingQueue;
		this.inputMsgQueue = inputMsgQueue;
		this.replyWithHash = replyWithHash;
		this.logFacilityList = logFacilityList;
		this.logFacilityHash = logFacilityHash;
		this.comm = comm;

		OKtoRun = true;
		// As a daemon this thread does not keep the JVM running.
		setDaemon(true);
		// Passing false lets a subclass finish setting its own fields before the thread starts.
		if (spawnAsThread) start();
	}

	/**
	 * Takes effect only when the loop next checks OKtoRun, that is, after the current message is
	 * handled.
	 */
	public void quit() { OKtoRun = false; }

	/** Method used to log the messages given to the AgentCore. */
	protected void logMsg(InternalMsg message)
	{
		//if no logging facilities specified then return
		if (logFacilityList == null) return;

		//if the logFacilityHash does not contain the sender of this
		//message as a key, then log the message - otherwise, don't
		//log the message
		if (!logFacilityHash.containsKey(message.getField("sender")))
		{
			//log the message using all the facilities given
			for (int i = 0;i < logFacilityList.length; i++)
				logFacilityList[i].logMsgRcvdByAgent(message);
		}
	}

	public void run()
	{
		while (OKtoRun)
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
                        	replyWithObject = (ReplyWithObject) replyWithHash.get(replyField);
			}

                	//if the input msg is a reply, then store it for retrieval
                	if (replyWithObject != null)
                	{
		    		// The reply is stored before the requester is queued or woken, so it is there
		    		// when the requester resumes.
		    		replyWithObject.setInternalMsg(msg);

			  	//notify any threads that may be waiting for this reply
	    			if (replyWithObject.getMsgQueue() != null)
        			{
	    				//add the msg to the appropriate queue
	    				InputMsgObject replyWithMsgObject = new InputMsgObject(msg, replyConnection);
	    				replyWithObject.getMsgQueue().addObject(replyWithMsgObject);
                            		if (DEBUG) System.out.println("RouteInputMsgs.run: " +
	    			    		"Msg routed to a msgQueue arrived from " + msg.getField("sender") +
	    	   			        " Content is: " + msg.getField("content"));
	    			}
		    			else
		    			{
		        			//only notify if message is a sync reply
		        			//-- msgQueue is null if this is the case
                                	synchronized(replyWithObject)
                                	{
                                    		// notifyAll must be called while holding the object's
                                    		// monitor.
                                    		replyWithObject.notifyAll();
					

                                    		if (DEBUG) System.out.println("RouteInputMsgs.run: " +
	    			        	    	"Sync reply msg arrived from " + msg.getField("sender") +
	    	   					" Content is: " + msg.getField("content"));

                                	}
                            		}
                	}
                	else
                	{
	    			// Messages with no in-reply-to, or whose key is not registered, go to the
	    			// local agent.
	    			inputMsgQueue.addInputMsg(msg, replyConnection);
                	}

			//log the message received in the message received facilities
			logMsg(msg);
		}

	}
}
// End-of-File
