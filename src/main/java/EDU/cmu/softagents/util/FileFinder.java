/*
 * Finds a file under the class path entries, printing the class path and each entry to standard
 * output and the result to standard error.
 */
package EDU.cmu.softagents.util;

import java.io.File;
import java.util.StringTokenizer;

public class FileFinder
{
  /** returns the path of fileName in the first class path entry that contains it, or null */
  public static
  String find(String fileName)
  {
    String fileSep = File.separator;
    String classpath = System.getProperty("java.class.path");
    String path;
    String name;
    StringTokenizer tokenizer;
    File file;

    System.out.println(classpath);
    tokenizer = new StringTokenizer(classpath,
				    File.pathSeparator);
    // Entries are tried in class path order, joined with the platform separator; with entries lib
    // and classes, a.txt checks lib/a.txt then classes/a.txt, and the first that exists is
    // returned.
    while (tokenizer.hasMoreElements())
    {
      path = ((String)tokenizer.nextElement());
      System.out.println(path);
      name = new String(new StringBuffer(path).append(fileSep).append(fileName));
      file = new File(name);
      if (file.exists())
      {
	  System.err.println(new StringBuffer("RETURNING: ").append(name).append("\n"));
	return name;
      }
    }
    System.err.println("RETURNING: null\n");
    return null;
  }
}
