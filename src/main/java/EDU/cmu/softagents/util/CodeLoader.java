/*
 * Loads classes at run time, first from the system class path and otherwise from raw class bytes
 * fetched from a configured directory URL. loadClass checks its cache, then findSystemClass, then
 * loadClassData plus defineClass, and caches each result. All progress and errors go through
 * displayMessage, which goes to the DisplayBehavior given at construction, or to standard output
 * when that is null.
 */
package EDU.cmu.softagents.util;

import EDU.cmu.softagents.retsina.TaskStructures.DisplayBehavior;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Hashtable;

public class CodeLoader extends ClassLoader 
{
	/**
	 * Maps a class name to the Class this loader returned for it; it is checked first, so this
	 * loader never defines the same name twice.
	 */
	Hashtable loadedClasses = null;
	/**
	 * Names already passed to resolveClass, so each class is resolved at most once.
	 */
	Hashtable resolvedClasses = null;

	public static final String ACTION_CODE_URL_SUFFIX = "Actions";
	public static final String CODE_URL = "CODE_URL";
	public static final String CODE_URL_PROPERTY = "code.url";
	public static final String CLASS_EXTENSION = ".class";
	public static final String JAVA_STRING = "java";
	public static final String RETSINA_STRING = "EDU";

	public static final int NOT_SET = -1;
	DisplayBehavior gui = null;
	Applet parent = null;
	String classFileDirectoryURLString = null;
	protected boolean isInApplet = false;


	/**
	 * A null directory is rejected here, but the URL is not checked for form or reachability until
	 * a class is loaded.
	 */
	public CodeLoader(DisplayBehavior gui, String classFileDirectoryURLString) throws CodeURLNotFoundException
	{
		
		
		int i=NOT_SET;
		this.gui = gui;
    
		displayMessage("DEBUG","CodeLoader::CodeLoader Storing class file URL directory");
		
		this.classFileDirectoryURLString = classFileDirectoryURLString;
		if (this.classFileDirectoryURLString==null)
		{
			throw new CodeURLNotFoundException("Null class loading URL");
		}
		displayMessage("DEBUG","CodeLoader::CodeLoader Class file Directory URL " + classFileDirectoryURLString);
		loadedClasses = new Hashtable();
		resolvedClasses = new Hashtable();
	}

  private byte[] loadClassData(String classString) throws CodeURLNotFoundException
    {
	// The name is appended unchanged: directory D and name Foo give D/Foo.class, and a dotted name
	// keeps its dots.
	String urlString = classFileDirectoryURLString + "/" + classString + CLASS_EXTENSION;
	java.net.URL url = null;
	try
	{
	    url = new java.net.URL(urlString);
	}
	catch (MalformedURLException me)
	{
	    url = null;
	    displayMessage("ERROR","CodeLoader::loadClassData MalformedURL " + urlString);
	    throw new CodeURLNotFoundException("Got a malformed URL"+urlString);
	}

	InputStream in = null;
	try
	{
	    in = url.openStream();
	}
	catch (IOException ioe)
	{
	    in = null;
	    displayMessage("ERROR","CodeLoader:loadClassData Url was fine, but had a problem opening inputStream:" + ioe);
	    return null;
	}

	int numRead=0;
	int bufferSize = 4096;
	byte[] out = null;
	byte[] tempBuffer = null;

	

	try
	{
	    // Reads up to 4096 bytes at a time and regrows out by copying to exactly the bytes read so
	    // far; a 5000-byte file read as 4096 then 904 leaves out at length 4096, then 5000. An
	    // empty stream leaves out null, which loadClass treats as failure.
	    while (numRead != -1)
	    {
		byte[] buffer = new byte[bufferSize];
		numRead = in.read(buffer, 0, bufferSize);
		if (numRead != -1)
		{
		    if (out==null)
		    {
			out = new byte[numRead];
			for (int i=0;i<numRead;i++) out[i]=buffer[i];
		    }
		    else
		    {
			tempBuffer = new byte[out.length];
			for (int i=0;i<out.length;i++) tempBuffer[i]=out[i];
			out = new byte[tempBuffer.length + numRead];
			for (int i=0;i<tempBuffer.length;i++) out[i] = tempBuffer[i];
			for (int i=0;i<numRead;i++) out[i+tempBuffer.length]=buffer[i];
		    }
		} // if (numRead != -1)
	    }
	    in.close();
	}
	catch (IOException e)
	{
	    displayMessage("ERROR","CodeLoader::loadClassFile IOException while getting class " + classString + " content, exception=" + e);
	    try { in.close(); } catch (IOException ce) { }
	    return null;
	}
	
	return out;
    }

    /**
     * Synchronized so the cache check and defineClass cannot interleave. Returns null rather than
     * throwing when the bytes cannot be fetched or the URL is malformed.
     */
    public synchronized Class loadClass(String classString, boolean resolve)
    {
      displayMessage("DEBUG","CodeLoader::loadClass loading class " + classString + " resolve=" + resolve);

      byte data[] = null;
      Class loadedClass = null;

      if (loadedClasses != null) loadedClass = (Class) loadedClasses.get(classString);
      if (loadedClass == null)  displayMessage("DEBUG","CodeLoader::loadClass Class " + classString + " is not in loadedClasses.");

      if (loadedClass == null)
      {
	  try
	  {
	      loadedClass = findSystemClass(classString);
	      if (loadedClass != null)
	      {
		  displayMessage("DEBUG","CodeLoader::loadClass Class was a java system class, Loading already loaded class " + classString);
		  loadedClasses.put(classString,loadedClass);
	      }
	  }
	  catch (ClassNotFoundException e)
	  {
	      displayMessage("DEBUG","CodeLoader::loadClass Exception trying system classes, class was not loaded " + classString + ", exception=" + e);
	  }
	  
	  if (loadedClass == null)  displayMessage("DEBUG","CodeLoader::loadClass Class " + classString + " is not in system classes.");
      }
      
      
      if (loadedClass == null)
      {
	  try
	  {
	      data = loadClassData(classString);
	      if (data==null)
	      {
		  displayMessage("ERROR","CodeLoader::loadClass loadClassData returned null for some reason.  Could not load class ");
		  return null;
	      }
	      displayMessage("DEBUG","Before defineClass for " + classString);
	      displayMessage("DEBUG","CodeLoader::loadClass data array length = " + data.length);
	      // Errors from defineClass, such as bad class bytes, are not caught and reach the caller.
	      loadedClass = defineClass(classString, data, 0, data.length);
	      displayMessage("DEBUG","After defineClass for " + classString);
	      loadedClasses.put(classString,loadedClass);
	  }
	  catch (CodeURLNotFoundException cnfe)
	  {
	      displayMessage("ERROR","CodeLoader::loadClass " + cnfe.getMessage());
	      return null;
	  }
      }
      
 
      if (resolve == true && !resolvedClasses.containsKey(classString) )
      {
	  resolveClass(loadedClass);
	  displayMessage("DEBUG","CodeLoader::loadClass resolveClass " + classString);
	  resolvedClasses.put(classString,loadedClass);
      
      }
      
      if (loadedClass==null) displayMessage("ERROR","CodeLoader::loadClass Could not load class from anywhere, name: " + classString);


      return loadedClass;
    }
	

	/**
	 * Without a display, prints as TYPE: message.
	 */
	public void displayMessage(String messageType,String message)
	{
		if (gui!=null)
		{
			gui.displayMessage(messageType,message);
		}
		else
		{
			System.out.println(messageType+": "+message);
		}
	}

}
