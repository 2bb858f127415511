/*
 * STAND-IN for the CoABS grid's basic message: receiver name, sender's AgentRep, language and text.
 */
package com.globalinfotek.coabsgrid;

public class BasicMessage implements Message {
  private static final long serialVersionUID = 1L;
  private final String receiverName;
  private final AgentRep sender;
  final String language;
  private final String rawText;

  public BasicMessage(String receiverName, AgentRep sender, String language, String rawText) {
    this.receiverName = receiverName;
    this.sender = sender;
    this.language = language;
    this.rawText = rawText;
  }

  public String getRawText() { return rawText; }
  public AgentRep getSenderAgentRep() { return sender; }

  public String toString() {
    return "to=" + receiverName + " from=" + (sender == null ? null : sender.getName()) +
      " language=" + language + " text=" + rawText;
  }
}
