/*
 * Supplies one fixed XML aspect element that names the LDAP aspect class.
 */
package com.telmezo.profiling.aspects;

public class LDAPProfilingAspect extends AspectDefinition{

	@Override
	public String getAspectDefinition() {
		return "<aspect name=\"com.telmezo.aop.aspects.LDAPAspect\"/>";
	}

}
