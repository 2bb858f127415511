package EDU.cmu.softagents.util;

import java.io.File;

public class FileTest {
		
	public static boolean DEBUG = false;

	/**
	** read only file
	**/
	final public static short READ_ONLY  = (short)0x00;
	/**
	** write only file
	**/
	final public static short WRITE_ONLY = (short)0x01;
	/**
	** read-write file
	**/
	final public static short READ_WRITE = (short)0x02;

	/**
	** Tests whether the file can be read, written, or both.
	** For write-able, an existing writable file is enough; otherwise it
	** is enough that the parent directory exists and is writable.
	**/
	public static boolean rwAble(String theFile, short mode) {
	  if (DEBUG) System.err.println("FileTest.rwAble("+theFile+", "+mode+")");
	  File fil = new File(theFile);
	  switch (mode) {
	    case READ_ONLY:
		  if (fil.exists()) {
		    if (fil.canRead()) return true;
		    else return false;
		  } else return false;
	    case WRITE_ONLY:
		  if (fil.exists()) {
		    if (fil.canWrite()) return true;
		  }
		  // otherwise it doesn't exist or can't be written, so lets try the directory
		  File par = fil.getAbsoluteFile().getParentFile();
		  if (par != null && par.exists()) {
		    if (par.canWrite()) return true;
		    else return false;
		  } else return false; // nothing works, bad case
	    case READ_WRITE:
		  // just try to do both
		  if (rwAble(theFile, READ_ONLY) && rwAble(theFile, WRITE_ONLY)) return true;
		  else return false;
	  }
	  System.err.println("FileTest.rwAble("+theFile+", "+mode+") passed an illegal mode.");
	  return false;
	}
}
