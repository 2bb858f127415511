/*
 * STAND-IN for the ISX grid logger client's default log agent rep. The logger makes one and
 * registers it; it reaches agents by value and takes their log messages into the logger's
 * MessageQueue. Log messages are XML texts whose <entry> elements hold a <report> or a <comm>.
 */
package com.isx.coabsgrid.loggerclient;

import com.globalinfotek.coabsgrid.AgentRep;
import com.globalinfotek.coabsgrid.BasicMessage;
import com.globalinfotek.coabsgrid.DefaultAgentRep;
import com.globalinfotek.coabsgrid.ServiceRep;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;

public class DefaultLogAgentRep extends DefaultAgentRep implements LogAgentRep {
  private static final long serialVersionUID = 1L;
  private transient StringBuilder text;
  private transient String trailer;

  public DefaultLogAgentRep(String loggerName) throws RemoteException {
    super(loggerName);
  }

  /** Stands for no logger: its name is blank and sending fails. */
  public DefaultLogAgentRep() { }

  private static String el(String tag, Object value) {
    return value == null ? "" : "<" + tag + "><![CDATA[" + value + "]]></" + tag + ">";
  }

  private void start(String kind, String fields) {
    text = new StringBuilder("<logmessage><" + kind + ">" + fields);
    trailer = "</" + kind + "></logmessage>";
  }

  public void makeExtendLogMessage(String name) {
    start("extendlog", el("client", name));
  }

  public void addReportContent(String agent, String desc, String info) {
    text.append("<entry><report>" + el("agent", agent) + el("desc", desc) + el("info", info) +
      "</report></entry>");
  }

  public void makeQueryLogMessage(String name, boolean sendToClient, String queryMessageId,
                                  String queryCreationTime, boolean sendToQueryAgent,
                                  boolean addTimeStamp) {
    start("querylog", el("client", name) + el("sendtoclient", sendToClient) +
      el("querymessageid", queryMessageId) + el("querycreationtime", queryCreationTime) +
      el("sendtoqueryagent", sendToQueryAgent) + (addTimeStamp ? el("timestamp", new Date()) : ""));
  }

  public void makeSetTriggerMessage(String triggerId, String name, boolean addTimeStamp,
                                    String clientType, String logThread, Date timeSpanStart,
                                    Date timeSpanEnd, boolean addLogInfo, boolean addClient) {
    start("settrigger", el("triggerid", triggerId) + el("client", name) +
      el("clienttype", clientType) + el("logthread", logThread) +
      el("timespanstart", timeSpanStart) + el("timespanend", timeSpanEnd) +
      el("addloginfo", addLogInfo) + el("addclient", addClient) +
      (addTimeStamp ? el("timestamp", new Date()) : ""));
  }

  public String getMessageString() {
    return text == null ? null : text + trailer;
  }

  public void sendMessage(ServiceRep sender) throws IOException {
    String msg = getMessageString();
    text = null;
    if (msg == null) throw new IOException("no log message made");
    send(msg, sender);
  }

  private void send(String msg, ServiceRep sender) throws IOException {
    addMessage(new BasicMessage(getName(), sender instanceof AgentRep ? (AgentRep) sender : null,
      "XML", msg));
  }

  public void sendMessageToLog(String msg, String language, ServiceRep sender) throws IOException {
    String name = sender == null ? null : sender.getName();
    send("<logmessage><extendlog>" + el("client", name) + "<entry><comm>" + el("sender", name) +
      el("language", language) + el("msg", msg) + "</comm></entry></extendlog></logmessage>",
      sender);
  }

  public void sendMessageToLog(String msg, String language, String sender, String receiver,
                               String msgType, String desc) throws IOException {
    send("<logmessage><extendlog>" + el("client", sender) + "<entry><comm>" + el("sender", sender) +
      el("recipient", receiver) + el("language", language) + el("msgtype", msgType) +
      el("msg", msg) + el("desc", desc) + "</comm></entry></extendlog></logmessage>", null);
  }
}
