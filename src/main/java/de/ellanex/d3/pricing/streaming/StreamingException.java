/*
 * Checked exception thrown by subscribe and unsubscribe; its three constructors pass a message, a
 * cause, or both on to Exception.
 */
package de.ellanex.d3.pricing.streaming;

/**
 * Generic streaming exception.
 * 
 *
 */
public class StreamingException
	extends Exception
{
	/**
	 * Unique serial version id.
	 */
	private static final long serialVersionUID = 1L;

	public StreamingException(String s)
	{
		super(s);
	}

	public StreamingException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public StreamingException(Throwable cause)
	{
		super(cause);
	}
}
