/*
 * STAND-IN for the CoABS grid's message listener: told of each message added to a MessageQueue.
 */
package com.globalinfotek.coabsgrid;

public interface MessageListener {
  void messageAdded(Message msg);
}
