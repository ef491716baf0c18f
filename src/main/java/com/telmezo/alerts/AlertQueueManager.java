/*
 * A thin service over the alert queue DAO, reached through one shared instance. Fetching pending
 * or pending-clearance alerts also stamps each one as processed with the current time and saves
 * it, so a later fetch treats them as handled. Other methods decide whether an alert definition
 * should pause, filter unresolved alerts by the servers the logged-in user may see, and mark
 * alerts by id.
 */
package com.telmezo.alerts;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.dao.AlertQueueDao;
import com.telmezo.alerts.dao.AlertQueueDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Handles alert management 
 * 
 * 1) Creates alert
 * 2) Processes alert
 * 
 *
 */
public class AlertQueueManager 
{
	private AlertQueueDao alertQueueDao = new AlertQueueDaoImpl();

	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static AlertQueueManager instance = new AlertQueueManager();

	public static AlertQueueManager getInstance()
	{
		return instance;
	}


	public String create(AlertQueue alert)
	{
		return alertQueueDao.insert(alert);
	}
	
	public String createWithProcessTime(AlertQueue alert)
	{
		return alertQueueDao.insertWithProcessTime(alert);
	}

	
	/**
	 * The processed time is set on the object first so that the DAO update writes it.
	 */
	public void processed(AlertQueue alert)
	{
		//set the time we have processed this alert 
		alert.setProcessed(new Date());
		//set processed in DB
		alertQueueDao.updateProcessed(alert);
	}
	
	public List<AlertQueue> getPending()
	{
		// Each returned alert is marked processed before the list is handed back, so calling this
		// consumes the pending set.
		List<AlertQueue> list =  alertQueueDao.getPending();
		for(AlertQueue alert:list)
		{
			processed(alert);
		}
		return list;		
	}
	
	public List<AlertQueue> getPendingClearance()
	{
		List<AlertQueue> list = alertQueueDao.getPendingClearance();		
		for(AlertQueue alert:list)
		{
			processed(alert);
		}
		return list;
	}

	public boolean shouldPause(AlertDefinition def)
	{

		// Any status other than ACTIVE (case-insensitive) pauses the alert; a null status throws.
		if (!def.getStatus().equalsIgnoreCase("ACTIVE"))
		{
			return true;
		}
			
		//nothing to check, do not pause
		if (!def.getDisAck() && !def.getDisFixed())
		{
			return false;
		}

		return alertQueueDao.shouldPause(def);
	}
	
	
	public List<AlertQueue> getUnresolved(String userid)
	{
		return alertQueueDao.getUnresolved(userid);
	}
	
	public List<AlertQueue> getUnresolvedAlertsByLoggedInUserPermission(Map<String, Object> params)
	{
		List<ServerInfo> loggedInUserServerInfoFromSession = Utils.getLoggedInUserServerInfoFromSession();
		List<String> serverNameList = new ArrayList<String>();
		// Restricted users see only alerts for the servers in their session. Their ids come from
		// getRl, the servers are reloaded through the DAO, and their non-null names are collected.
		// If the session has no servers or no names are found, an empty list is returned without a
		// query. Unrestricted users get all unresolved alerts by date.
		if(!Utils.loggedInUserCanAccessAllApplication())
		{
			if(loggedInUserServerInfoFromSession!=null && loggedInUserServerInfoFromSession.size()>0)
			{
				ServerDao serverDao = new ServerDaoImpl();
				List<ServerInfo> loggedInUserServerInfo = null;
				List<Integer> serverIds = new ArrayList<Integer>();
				for(ServerInfo server:loggedInUserServerInfoFromSession)
				{
					serverIds.add(Integer.valueOf(server.getRl()));
				}
				loggedInUserServerInfo = serverDao.getServersByIds(serverIds);
				if(loggedInUserServerInfo!=null)
				{
					for(ServerInfo serverInfo:loggedInUserServerInfo)
					{
						if(serverInfo.getName()!=null)
						{
							serverNameList.add(serverInfo.getName());
						}
					}
				}
				if(serverNameList.size()<=0)
				{
					return new ArrayList<AlertQueue>();
				}
				// This writes the names into the caller's map, so the params passed in are
				// changed.
				params.put("serverNameList", serverNameList);
				return alertQueueDao.getUnresolvedAlertsByServerNames(params);
			}
			else
			{
				return new ArrayList<AlertQueue>();
			}
		}
		else
		{
			return alertQueueDao.getAllUnresolvedAlertsByDate(params);
		}
	}
	
	public List<AlertQueue> getUncategorizedAlerts(Map<String, Object> params)
	{
		return alertQueueDao.getUncategorizedAlerts(params);
	}
	
	public void markAlerts(String ids,boolean fixed)
	{
		// Ids are separated by "::", so "a::::b" splits into "a", "" and "b", and the blank piece
		// is skipped. Ids are passed on untrimmed.
		for(String id: ids.split("::"))
		{
			if(id.trim().length()>0)
			alertQueueDao.markAlert(id,fixed);
		}
	}
	

	/**
	 * Number of alerts between from and to that mention the search text, on the given servers
	 * (all when null).
	 */
	public long searchRows(Date from, Date to, List<String> servers, String search)
	{
		return alertQueueDao.searchRows(from, to, servers, search);
	}
}
