/*
 * Holds the agent-type strings compared against a server's stored type when report labels are
 * chosen.
 */
package com.telmezo.utils;

public class SupportedAgentTypes {
	public static final String AgentType_WebLogic = "Weblogic";
	public static final String AgentType_WebSphere= "Tomcat";
	public static final String AgentType_Tomcat= "WAS";
}
