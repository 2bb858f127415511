package EDU.cmu.softagents.util;

/**
 * Base of the classes TextToClass generates: each returns the text of the file it wraps.
 */
public abstract class FileWrapperClass
{
  public abstract String fileAsString();
}
