/*
 * Stand-in for the Hyperic HQ PDK class org.hyperic.hq.product.PluginNotFoundException (served by no
 * public registry): no registered plugin serves the asked name or template domain.
 */
package org.hyperic.hq.product;

public class PluginNotFoundException extends PluginException
{
	private static final long serialVersionUID = 1L;

	public PluginNotFoundException(String message)
	{
		super(message);
	}
}
