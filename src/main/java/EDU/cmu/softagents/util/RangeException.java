/*
 * Unchecked exception that Range's setRange methods throw when the end precedes the start.
 */
package EDU.cmu.softagents.util;

public class RangeException
	extends RuntimeException
{
	public RangeException()
	{
		super();
	}

	public RangeException(String s)
	{
		super(s);
	}
}
