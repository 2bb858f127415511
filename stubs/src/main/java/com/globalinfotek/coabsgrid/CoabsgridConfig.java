/*
 * STAND-IN for the CoABS grid's configuration: init() reads the grid configuration file named by
 * -Dcoabsgrid.config (Java properties, e.g. java.rmi.server.hostname) into the system properties.
 * Without that setting there is nothing to read.
 */
package com.globalinfotek.coabsgrid;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CoabsgridConfig {
  public static void init() throws IOException {
    String file = System.getProperty("coabsgrid.config");
    if (file == null) return;
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      p.load(in);
    }
    System.getProperties().putAll(p);
  }
}
