/*
 * STAND-IN for the ISX grid logger client's log agent representation: the AgentRep of a grid
 * logger, which builds log messages here and sends them to the logger.
 */
package com.isx.coabsgrid.loggerclient;

import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.ServiceRep;

import java.io.IOException;
import java.util.Date;

public interface LogAgentRep extends AgentRep {
  /** Starts a message that extends the log; entries follow. */
  void makeExtendLogMessage(String name);
  /** Adds a report entry: <entry><report><agent>type</agent><desc>..</desc><info>..</info>. */
  void addReportContent(String agent, String desc, String info);
  void makeQueryLogMessage(String name, boolean sendToClient, String queryMessageId,
                           String queryCreationTime, boolean sendToQueryAgent, boolean addTimeStamp);
  void makeSetTriggerMessage(String triggerId, String name, boolean addTimeStamp, String clientType,
                             String logThread, Date timeSpanStart, Date timeSpanEnd,
                             boolean addLogInfo, boolean addClient);
  /** The message built so far, as it would be sent. */
  String getMessageString();
  /** Sends the message built so far to the logger. */
  void sendMessage(ServiceRep sender) throws IOException;
  /** Logs a message that sender sent, as a comm entry. */
  void sendMessageToLog(String msg, String language, ServiceRep sender) throws IOException;
  void sendMessageToLog(String msg, String language, String sender, String receiver,
                        String msgType, String desc) throws IOException;
}
