/*
 * Runs the shell command named by an alert. The name is looked up both as a single process
 * definition and as a command group, and the process is run when both exist. Execution goes
 * through ExecutorManager; a failure is logged and nothing is reported back to the caller.
 */
package com.telmezo.alerts.notifications;

import com.telmezo.alerts.domain.AlertQueue;
import com.telmezo.shell.ExecutorManager;
import com.telmezo.shell.dao.RemoteProcessDao;
import com.telmezo.shell.dao.RemoteProcessDaoImpl;
import com.telmezo.shell.domain.CmdGroupDefinition;
import com.telmezo.shell.domain.ProcessDefinition;
import com.telmezo.utils.Log;

public class CommandAction implements AlertAction {

	private RemoteProcessDao dao = new RemoteProcessDaoImpl();
	
	
	public void processAlert(AlertQueue alert) {
		String username = null;
		String password = null;
		
		ProcessDefinition def = dao.getProcess(alert.getCommand());
		CmdGroupDefinition grp = dao.getGroup(alert.getCommand());
		
		// Both lookups have already run, so a group is fetched even when a process matches.
		if (def != null) {
			if (username != null) def.setUsername(username);
			if (password != null) def.setPassword(password);
			
			try {
				ExecutorManager.run(def);
			} catch (Exception e) {
				Log.error("Failed to run the command of alert " + alert.getCommand(), e);
			}
			
		} else if (grp != null) {
			if (username != null) grp.setUsername(username);
			if (password != null) grp.setPassword(password);
			
			try {
				ExecutorManager.run(grp);
			} catch (Exception e) {
				Log.error("Failed to run the command group of alert " + alert.getCommand(), e);
			}
		}
	}

}
