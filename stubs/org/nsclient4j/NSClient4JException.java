/*
 * Stand-in for org.nsclient4j.NSClient4JException (the NSClient4j library, served by no public
 * registry): a failure talking to an NSClient/NSClient++ Windows agent.
 */
package org.nsclient4j;

public class NSClient4JException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NSClient4JException(String message)
	{
		super(message);
	}

	public NSClient4JException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
