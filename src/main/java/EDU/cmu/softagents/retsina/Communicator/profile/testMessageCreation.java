/*
 * Times a full message round trip ITERATIONS times and prints the total wall-clock time to
 * standard error. Each pass builds an internal KQML message, sets four connection fields on it and
 * validates it. It then renders the message as external text, parses that text back into an
 * external message, validates again and converts the result to an internal AgentMsg. Finally it
 * sets the same connection fields plus an info field. A failed validity check only prints a debug
 * line and the pass continues.
 */
package EDU.cmu.softagents.retsina.Communicator.profile;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.misc.KQMLParser.UtilMsgMethods;
import EDU.cmu.softagents.retsina.Communicator.AgentMsg;
import EDU.cmu.softagents.retsina.Communicator.Communicator;
import EDU.cmu.softagents.retsina.Communicator.ExternalMsg;

import java.util.Date;

public class testMessageCreation {
				public static final int	ITERATIONS	= 1000;
				String host;
				Communicator comm;

				String				ansHost			= "ans-host.example";
				int agentPort		= 0;
				Integer		integerAnsPort	= new Integer(agentPort);

				String				agentName		= "testMessageCreation";

				testMessageCreation() {
								System.err.println("DEBUG:" + "testMessageCreation starting." + new Date());
								long	start			= 0;
								long	end				= 0;
								long	elapsed_time	= 0;
								String	message = "";
								start = System.currentTimeMillis(); 
								for(int x=1;x<=ITERATIONS;x++){
												// x runs from 1 to ITERATIONS, so the content
												// changes on each pass, from ":Hello 1" up to
												// ":Hello 1000".
												message = ":Hello "+x;
												//An incoming CIMDSCommunicator msg is a KQML msg
												//context is not needed here.  But keep it in mind.
												InternalKQMLmessage msgMine = UtilMsgMethods.createInternKQMLMsg("FOO", agentName, "RTTCommunicatorReceiver", message, "", "", "", "");
												// The values are literal strings that contain the
												// text of method calls, so the field values stay the
												// same on every pass.
												msgMine.setField("client","cd.getClientName()");      
												msgMine.setField("server","cd.getServerName()");    
												msgMine.setField("localport","Integer.toString(cd.getLocalport())");      
												msgMine.setField("connection-name","cd.getConnectionName()");
												if (!msgMine.isValidMsg()) {											
																System.err.println("DEBUG: isValid returned false.");
												}
												// The result is discarded, but the lookup stays
												// inside the timed loop.
												msgMine.getField("reply-with-special");

												//Build the external form of the msg.
												ExternalMsg externalMsgMine = msgMine.convertToExternal();
												String	msgToSend = externalMsgMine.toString();
												String	msgWithEot = msgToSend + Communicator.endOfTransmission;

												//Now read that external msg in and convert it to and internal AgentMsg
												ExternalMsg	externalMsgTheirs	= externalMsgMine.createExternalMsg(msgToSend);
												if (!externalMsgTheirs.isValidMsg()) {
													System.err.println("DEBUG: isValid returned false.");
												}
												AgentMsg	agentMsg			= externalMsgTheirs.convertToInternal();

												String		newField			= "clientName";
												agentMsg.setField("client",newField);
												newField			= "serverName";
												agentMsg.setField("server",newField);
												newField			= "Integer.toString(localport)";
												agentMsg.setField("localport",newField);
												newField			= "connectionName";
												agentMsg.setField("connection-name",newField);
												// The content field becomes the info field; a null
												// content is replaced with a single space, so info
												// is never set to null.
												newField			= agentMsg.getField("content");
												if (newField == null) newField = " ";
												agentMsg.setField("info",newField);
								} 
								// The elapsed time covers the whole loop, including any debug
								// prints from failed validity checks.
								end = System.currentTimeMillis(); 
								elapsed_time = end - start;
								System.err.println("DEBUG: "+" ITERATIONS="+ITERATIONS);
								System.err.println("DEBUG: "+"start time="+start+" milliseconds.");
								System.err.println("DEBUG: "+"end time="+end+" milliseconds.");
								System.err.println("DEBUG: "+"elapsed time to send message ="+elapsed_time+" milliseconds.");

								System.err.println("DEBUG: "+"------------------------------------------------------------");
								System.err.println("DEBUG: "+"Running again.");
								System.err.println("DEBUG: "+"------------------------------------------------------------");
								System.err.println("DEBUG: "+"Exiting.");
				}
				public static void main(String[] args) {
								new testMessageCreation();
				}

}
