/*
 * A command-line tool that turns a text file into Java source for a class extending
 * FileWrapperClass, whose fileAsString returns the file's whole text as one string literal. main
 * reads -c and -p, works out any missing names, then runs execute, which writes className.java
 * into the working directory. A missing package name is taken from the first classpath entry that
 * is a prefix of the file's directory. fileFromClass goes the other way: it loads such a class by
 * name and returns its text as a stream.
 */
package EDU.cmu.softagents.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class TextToClass {

public static void main(String args[]) throws IOException {
  String textFileName = null;
  String className = null;
  String packageName = null;
  int ii;

  // Every argument but the last is an option, and -c or -p takes the next argument as its value;
  // anything else calls usage. With "-c Foo notes.txt", ii ends at 2 and the check passes. With
  // "-c notes.txt", the file becomes the class name, ii ends at 2 > 1 and usage runs. With no
  // arguments, 0 > -1 also calls usage.
  for(ii = 0; ii < args.length - 1; ii++) {
    if(args[ii].equals("-c")) {
      className = args[++ii];
    } else if(args[ii].equals("-p")) {
      packageName = args[++ii];
    } else {
      usage();
    }
  }
  if(ii > args.length - 1) {
    usage();
  }

  textFileName = args[args.length - 1];

  if(className == null) {
    // The default class name is the last path segment with dots turned into underscores, so
    // "docs/notes.txt" gives "notes_txt"; with no separator the whole name is used.
    className = textFileName.substring(textFileName.lastIndexOf(System.getProperty("file.separator")) + 1).replace('.', '_');
  }

  if(packageName == null) {
    packageName = packageForFile(textFileName);
    if(packageName == null) {
      error("could not infer package name");
    }
    message("inferred package name \"" + packageName + "\"");
  }

  (new TextToClass(textFileName, className, packageName)).execute();
}


/**
 * The class needs a public no-argument constructor. Load and instantiation failures become a
 * TextToClassException tagged with their kind, while a class that is not a FileWrapperClass throws
 * ClassCastException. The text is encoded with the platform default charset.
 */
public static InputStream fileFromClass(String className)
  throws TextToClassException {

  FileWrapperClass fw = null;
  
  try {
    fw = (FileWrapperClass)Class.forName(className).newInstance();
  } catch (ClassNotFoundException cnf) {
    throw(new TextToClassException("[ClassNotFound] "+cnf.getMessage()));
  } catch (InstantiationException ie) {
    throw(new TextToClassException("[Instantiation] "+ie.getMessage()));
  } catch (IllegalAccessException iac) {
    throw(new TextToClassException("[IllegalAccess] "+iac.getMessage()));
  }


  return(new ByteArrayInputStream(fw.fileAsString().getBytes()));
}


String textFileName;
String className;
String packageName;


public TextToClass(String textFileName, String className, String packageName) {
  this.textFileName = textFileName;
  this.className = className;
  this.packageName = packageName;
}


/**
 * error exits the process, so after each open the stream is non-null; runtime exceptions from
 * opening are rethrown unchanged. Input is copied one byte at a time, and any byte other than the
 * five escaped characters is written unchanged.
 */
public void execute() throws IOException {
  String outputFileName = className + ".java";

  FileInputStream input = null;
  try {
    input = new FileInputStream(textFileName);
  } catch(RuntimeException e) {
    throw e;
  } catch(Exception e) {
    error("couldn't read from " + textFileName + ": " + e.getMessage());
  }

  FileOutputStream output = null;
  try {
    output = new FileOutputStream(outputFileName);
  } catch(RuntimeException e) {
    throw e;
  } catch(Exception e) {
    error("couldn't write to " + outputFileName + ": " + e.getMessage());
  }

  String header = "";
  if(!packageName.equals("")) {
    header += "package " + packageName + ";";
  }

  output.write((header +
    "public class " + className +
    " extends EDU.cmu.softagents.util.FileWrapperClass" +
    "{public String fileAsString(){return\"").getBytes());

  // These escapes replace raw newline, CR, tab, quote and backslash so the file's text fits in
  // one string literal.
  byte newline[] = "\\n".getBytes();
  byte cr[] = "\\r".getBytes();
  byte tab[] = "\\t".getBytes();
  byte quot[] = "\\\"".getBytes();
  byte backslash[] = "\\\\".getBytes();
  // Input say "hi" followed by a newline comes out as say \"hi\"\n inside the literal.
  for(int bb = input.read(); bb != -1; bb = input.read()) {

	  switch(bb) {
		  case '\n':
		  output.write(newline);
		  break;
		
		  case '\r':
		  output.write(cr);
		  break;

		  case '\t':
		  output.write(tab);
		  break;

		  case '"':
		  output.write(quot);
		  break;

		  case '\\':
		  output.write(backslash);
		  break;

		  default:
		  output.write(bb);
	  }
  }

  input.close();
  output.write("\";}}".getBytes());
  output.close();
}


// given a relative or absolute file name,
// make a reasonable guess as to the
// package name it should be in

public static String packageForFile(String fileName) {
  // A name that does not start with the separator is treated as relative and prefixed with
  // user.dir, so the lastIndexOf below always finds a separator.
  Properties p = System.getProperties();
  String fs = p.getProperty("file.separator");
  if(!fileName.startsWith(fs)) {
    String curDir = p.getProperty("user.dir");
    fileName = curDir + fs + fileName;
  }
  String dirName = fileName.substring(0, fileName.lastIndexOf(fs));
  return(directoryToPackage(dirName));
}


public static String directoryToPackage(String dirname) {
  // Find the first element of the current CLASSPATH that is a
  // prefix of this directory, and return the remainder as
  // the package name

  Properties p = System.getProperties();
  String classPath = p.getProperty("java.class.path");
  String separator = p.getProperty("path.separator");
  String fs = p.getProperty("file.separator");
  String curDir = p.getProperty("user.dir");
  String directory = null;

  // A trailing separator is removed so prefixes line up. With entry "/home/x/src" and directory
  // "/home/x/src/EDU/cmu", the remainder "EDU/cmu" becomes "EDU.cmu". A directory equal to an
  // entry gives "" and falls into the failure branch, which returns null. Entries equal to "." are
  // skipped.
  directory = chopSuffix(dirname, fs);
  String directories[] = split(classPath, separator);
  String match = null;
  String pathDir = null;
  for(int ii = 0 ; ii < directories.length; ii++) {
    pathDir = chopSuffix(directories[ii], fs);
    if(!pathDir.equals(".")) {
      if(directory.startsWith(pathDir)) { System.out.println("I think " + directory + " starts with " + pathDir); 
        if(directory.length() == pathDir.length()) { };
      }

      // The character after the prefix must be a separator, so "/a/srcX" does not match the entry
      // "/a/src".
      if (
          directory.startsWith(pathDir) &&
          (
           (directory.length()==pathDir.length())
           ||
           directory.substring(pathDir.length(), pathDir.length() + 1).
           equals(fs)
          )
         ) {
        System.out.println("T2C: Trying to match ..." +
"\n\tdirectory:  "+directory+
"\n\tpathDir.length():  "+pathDir.length());
        // The +1 skips the separator; substr returns "" instead of throwing when the directory
        // equals the entry.
        match = substr(directory, pathDir.length()+1);
	if (match==null) System.err.println("T2C:\t\"match\" is NULL.");
	if (match.equals("")) System.err.println("T2C:\t\"match\" is \"\".");
        break;
      }
    }
  }

  if ( (match!=null) && (!match.equals("")) ) {
    System.out.println("");
    System.out.println("T2C: Match looks like: "+match);
  } else {
    System.out.println("Match: "+match);
    System.out.println("T2C: Failed to match working directory name \"" +
		     directory + "\" against");
    System.out.println("T2C: the following elements of current " +
      "$CLASSPATH variable:");
    for(int ii = 0 ; ii < directories.length; ii++) {
      pathDir = chopSuffix(directories[ii], fs);
      if(pathDir.equals(".")) {
        pathDir = curDir;
      }
      System.out.println("  " + pathDir);
    }
    return(null);
  }

  return(match.replace(fs.charAt(0), '.'));
}


static String substr(String string, int start) {
  if (start >= string.length() ) return("");
  else return(string.substring(start));
}


/**
 * Empty pieces between separators are kept, but a final empty piece is dropped: "a::b:" with ":"
 * gives "a", "", "b". Only one character is skipped past each match.
 */
static String[] split(String inString, String separator) {
  Vector v = new Vector();

  for(;;) {
    int ix = inString.indexOf(separator);

    if(ix == -1) {
      if(inString.length() > 0) {
        v.addElement(inString);
      }

      String outStrings[] = new String[v.size()];
      for(int ii = 0; ii < v.size(); ii++) {
        outStrings[ii] = (String)v.elementAt(ii);
      }

      return(outStrings);
    } else {
      String temp = inString.substring(0, ix);
      v.addElement(temp);
      temp = inString.substring(ix + 1);
      inString = temp;
    }
  }
}


/**
 * chop drops one character, so the whole suffix is removed only when it is a single character, as
 * a one-character file.separator is.
 */
static String chopSuffix(String string, String suffix) {
  if(string.endsWith(suffix)) {
    return(chop(string));
  } else {
    return(string);
  }
}


static String chop(String string) {
  return(string.substring(0, string.length() - 1));
}


static void message(String string) {
  System.out.println("TextToClass: " + string);
}


static void usage() {
  System.err.println("usage: java TextToClass [-c class_name -p " +
    "package_name] text_file");
  System.exit(1);
}


/**
 * Prints the message and exits with status 1, so callers treat it as never returning.
 */
static void error(String string) {
  System.err.println("TextToClass: " + string);
  System.exit(1);
}
}
