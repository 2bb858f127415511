/*
 * STAND-IN for the CoABS grid's service representation: what a service registers under its name.
 */
package com.globalinfotek.coabsgrid;

import java.io.Serializable;

public interface ServiceRep extends Serializable {
  String getName();
}
