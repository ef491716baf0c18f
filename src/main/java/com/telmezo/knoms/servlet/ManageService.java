/*
 * Handles the manage commands, which list stored knoms and delete, deploy or undeploy them by id.
 * One XStream, set up in the constructor, writes the full KnomInfo list as XML both for the list
 * command and after each update, so the caller sees the resulting state.
 */
package com.telmezo.knoms.servlet;

import com.telmezo.knoms.dao.KnomDao;
import com.telmezo.knoms.dao.KnomDaoImpl;
import com.telmezo.knoms.domain.KnomInfo;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class ManageService 
{
	private KnomDao knomDao = new KnomDaoImpl();
	
	XStream xstream = new XStream();
	
	public ManageService() 
	{
		xstream.alias("items", List.class);
		xstream.alias("item", KnomInfo.class);
		// String and int fields of KnomInfo are written as XML attributes instead of child
		// elements.
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(int.class);
	}
	
	void service( HttpServletRequest req ,HttpServletResponse res ) throws Exception
	{
		String command = req.getParameter("q");
		
		if (command.equals("manageGetXmls")) 
		{
			List<KnomInfo> knoms = knomDao.getAllKnomInfo();
			xstream.toXML(knoms, res.getOutputStream());
		}
		else if (command.equals("manageUpdate")) 
		{
			// rls is a comma-separated list of ids: "3, ,7" gives ids 3 and 7, because blank
			// entries are skipped after trimming. An unknown op changes nothing, but the list is
			// still returned.
			String[] rls = req.getParameter("rls").split(",");
			String op = req.getParameter("op");
			for (int i = 0; i < rls.length; i++) 
			{
				String rl = rls[i].trim();
				if (rl.trim().length() == 0) continue;
				if (op.equals("delete")) knomDao.delete(Integer.parseInt(rl));
				else if (op.equals("deploy")) knomDao.updateDeployed(Integer.parseInt(rl), "1");
				else if (op.equals("undeploy")) knomDao.updateDeployed(Integer.parseInt(rl), "0");
			}
			
			List<KnomInfo> knoms = knomDao.getAllKnomInfo();
			xstream.toXML(knoms, res.getOutputStream());
		}
		else Log.logMessage("Unknown command in Knoms Controller, Manage Service : " + command, Log.ERROR);
	}
}
