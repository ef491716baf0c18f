/*
 * Handles the run commands: runTest executes a rule given as XML and writes a plain-text summary
 * of the tested MBean count and the non-null recommendations, while runSave stores the rule XML
 * with an agent type derived from serverName. All output goes through one writer that is flushed
 * at the end.
 */
package com.telmezo.knoms.servlet;

import com.telmezo.knoms.dao.KnomDao;
import com.telmezo.knoms.dao.KnomDaoImpl;
import com.telmezo.knoms.domain.RuleDef;
import com.telmezo.knoms.domain.RuleResult;
import com.telmezo.knoms.runner.RuleRunnerFactory;
import com.telmezo.knoms.util.JMXMBeanUtils;
import com.telmezo.utils.Log;

import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class  RuntimeService 
{
	private KnomDao knomDao = new KnomDaoImpl();
	
	void service( HttpServletRequest req ,HttpServletResponse res ) throws Exception
	{
		String command = req.getParameter("q");
		
		PrintWriter writer = new PrintWriter(res.getOutputStream());
		
		if (command.equals("runTest")) 
		{
			
			String xml = req.getParameter("xml");
			
			Log.logMessage("Running test. XML : \n" + xml, Log.DEBUG);
			
			try 
			{
				// Runtime failures while running the rule are reported in the response text
				// instead of being passed up.
				List<RuleResult> results =  RuleRunnerFactory.runRule( xml );
				StringBuilder sb = new StringBuilder();
				// With three results, one of them null, this prints "Tested MBean count : 3"
				// followed by two recommendation lines.
				sb.append("Tested MBean count : ").append(results.size()).append("\n\n");
				sb.append("Recommendations:\n\n");
				
				for (RuleResult ruleResult : results) 
				{
					if (ruleResult.getResult() != null)
					{
						sb.append(" - ").append(ruleResult.getResult()).append("\n\n");
					}
				}
				
				writer.print(sb.toString());
			} 
			catch (RuntimeException e) 
			{
				e.printStackTrace();
				writer.println("Error executing the rule. Please check again. \n " + e.getMessage());
			}

		}
		else if (command.equals("runSave")) 
		{
			
			String xml = req.getParameter("xml");
			
			String serverName = req.getParameter("serverName");
			
			String agentType = null;
			
			// A serverName of "SNMP", in any case, becomes the agent type itself; any other name
			// is looked up through JMXMBeanUtils, and a missing serverName leaves agentType null.
			if(serverName!=null && serverName.equalsIgnoreCase("SNMP"))
			{
				agentType = serverName;
			}
			else if(serverName!=null)
			{
			JMXMBeanUtils jMXMBeanUtils = new JMXMBeanUtils();
			agentType = jMXMBeanUtils.getAgentType(serverName);
			}

			
			RuleDef def = new RuleDef(xml);
			knomDao.insert(def,agentType);
			
			writer.print("success");
			Log.logMessage("Successfully saved visual knom...", Log.DEBUG);
		}
		else Log.logMessage("Unknown command in Knoms Controller, Data Service : " + command, Log.ERROR);
		
		// The writer wraps the output stream and buffers it, so without this flush the output may
		// never reach the client.
		writer.flush();
	}
}
