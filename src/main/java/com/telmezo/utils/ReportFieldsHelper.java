/*
 * Supplies report column labels for a server, chosen by the agent type stored in settings under
 * the server name plus "__type". It also maps those labels to lowercase database column names. The
 * type is compared case-insensitively, and a null or unknown type yields an empty vector, not
 * null.
 */
package com.telmezo.utils;

import com.telmezo.settings.ApplicareSettings;

import java.util.Vector;

public class ReportFieldsHelper {

	/**
	 * The Weblogic and WAS lists are the same; the Tomcat list leaves out Queue Size.
	 */
	public Vector getLabel(String serverName)
	{
		Vector<String> labelVector =new Vector<String>();
		String agentType = ApplicareSettings.getInstance().getSettingNonCached(serverName+"__type");
		if ((agentType !=null) && (agentType.equalsIgnoreCase(SupportedAgentTypes.AgentType_WebLogic)))
		{
			labelVector.add("CPU Used");
			labelVector.add("Heap Used");
			labelVector.add("Queue Size");
			labelVector.add("Throughput");
		}
		else if ((agentType !=null) && (agentType.equalsIgnoreCase("Tomcat")))
		{
			labelVector.add("CPU Used");
			labelVector.add("Heap Used");
			labelVector.add("Throughput");
		}
		else if ((agentType !=null) && (agentType.equalsIgnoreCase("WAS")))
		{
			labelVector.add("CPU Used");
			labelVector.add("Heap Used");
			labelVector.add("Queue Size");
			labelVector.add("Throughput");
		}
		return labelVector;
	}

	/**
	 * Uses the same type lookup as getLabel and adds Date, so reports can also be ordered by date.
	 */
	public Vector getOrderByLabelWeblogicAnalyzerReport(String serverName) 
	{
		Vector<String> labelVector =new Vector<String>();
		String agentType = ApplicareSettings.getInstance().getSettingNonCached(serverName+"__type");
		if ((agentType != null) && (agentType.equalsIgnoreCase(SupportedAgentTypes.AgentType_WebLogic)))
		{
			labelVector.add("CPU Used");
			labelVector.add("Date");
			labelVector.add("Heap Used");
			labelVector.add("Queue Size");
			labelVector.add("Throughput");
		}
		else if ((agentType != null) && (agentType.equalsIgnoreCase("Tomcat")))
		{
			labelVector.add("CPU Used");
			labelVector.add("Date");
			labelVector.add("Heap Used");
			labelVector.add("Throughput");
		}
		else if ((agentType !=null) && (agentType.equalsIgnoreCase("WAS")))
		{
			labelVector.add("CPU Used");
			labelVector.add("Date");
			labelVector.add("Heap Used");
			labelVector.add("Queue Size");
			labelVector.add("Throughput");
		}
		return labelVector;
	}
	
	/**
	 * Matching ignores case, so "cpu used" maps to "cpuusedpercent". An unknown label comes back
	 * unchanged, and a null label throws NullPointerException.
	 */
	public String getColumnNameForQuery(String customField1){
		if(customField1.equalsIgnoreCase("Heap Free")){
			customField1 = "HEAP_FREE".toLowerCase();
		}else if(customField1.equalsIgnoreCase("Heap Used")){
			customField1 = "HEAP_USED".toLowerCase();
		}else if(customField1.equalsIgnoreCase("Waiters Count")){
			customField1 = "WAITERS_COUNT".toLowerCase();
		}else if(customField1.equalsIgnoreCase("CPU Used")){
			customField1 = "CPUUSEDPERCENT".toLowerCase();
		}else if(customField1.equalsIgnoreCase("Throughput")){
			customField1 = "THROUGHPUT".toLowerCase();
		}else if(customField1.equalsIgnoreCase("Date")){
			// Date maps to dt, the only column name here that is not made by lowercasing a
			// constant.
			customField1 = "dt";
		}else if(customField1.equalsIgnoreCase("Session Id")){
			customField1 = "SESSION_ID".toLowerCase();
		}else if(customField1.equalsIgnoreCase("Process Cpu Usage")){
			customField1 = "QUEUE_SIZE".toLowerCase();
		}else if(customField1.equalsIgnoreCase("Session ID")){
			customField1 = "SESSION_ID".toLowerCase();
		}else if(customField1.equalsIgnoreCase("Property Values")){
			customField1 = "PROP_VALUE".toLowerCase();
		}else if(customField1.equalsIgnoreCase("Queue Size")){
			customField1 = "QUEUE_SIZE".toLowerCase();
		}
		return customField1;
	}
}
