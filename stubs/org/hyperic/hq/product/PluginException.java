/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.PluginException (served by no public
 * registry): a failure while loading a plugin or reading a value through it.
 */
package org.hyperic.hq.product;

public class PluginException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PluginException(String message)
	{
		super(message);
	}

	public PluginException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
