/*
 * One alias name of a system in the system-call topology: a row of sys_call_alise. id and type
 * name the system node, o_name is its own name and n_name the alias shown in its place.
 */
package com.telmezo.monitor;

public class SystemCallsAlise
{
	private String id;

	private String o_name;

	private String n_name;

	private String type;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getO_name()
	{
		return o_name;
	}

	public void setO_name(String o_name)
	{
		this.o_name = o_name;
	}

	public String getN_name()
	{
		return n_name;
	}

	public void setN_name(String n_name)
	{
		this.n_name = n_name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
}
