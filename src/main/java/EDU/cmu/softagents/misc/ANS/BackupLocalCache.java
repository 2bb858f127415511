/*
 * Keeps agent registrations as a text log named permanentCache in the working directory. add and
 * remove append a line and flush at once, getNext reads lines from the start of the same file, and
 * reset truncates the file and reopens both streams.
 */
package EDU.cmu.softagents.misc.ANS;

import EDU.cmu.softagents.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class BackupLocalCache {
  private File permanentCache;
  private PrintWriter permOut;
  private BufferedReader permIn;

public BackupLocalCache() {
  try {
    // Opened for appending, so earlier entries survive until reset; the reader starts at the
    // beginning of the file. An open failure is only logged.
    permOut = new PrintWriter(new FileWriter("permanentCache", true));
    permIn = new BufferedReader(new FileReader("permanentCache"));
  } catch (IOException e) {
    Debug.printExceptionMessage(e);
  }
}

public synchronized void add( String name, String value )
{
  Debug.printDebugMessage("Adding value " + value + " with key " +
      name + " to the Permanent Cache" );
  permOut.println("add " + name + " " + value);
  Debug.printDebugMessage("Flushing the permanent cache");
  permOut.flush();
}

public synchronized void remove( String name )
{
  permOut.println("remove " + name);
  permOut.flush();
}

public String getNext() throws IOException {
  return permIn.readLine();
}

public synchronized void reset() {
  try {
    if(permOut!=null)
      permOut.close();
    if(permIn!=null)
      permIn.close();
    // Opening with false truncates the file, so the adds that follow form a fresh snapshot.
    permOut = new PrintWriter(new FileWriter("permanentCache", false));
    permIn = new BufferedReader(new FileReader("permanentCache"));
  } catch (IOException e) {
    Debug.printExceptionMessage(e);
  }
}

}
