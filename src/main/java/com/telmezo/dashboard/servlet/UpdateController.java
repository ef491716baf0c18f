/*
 * Handles software-update commands by "q" through one UpdateManager per controller. updateStatus
 * writes the manager's status. updateCheck and updateDownload pass the email and password on and
 * write no response. Every error is logged, not returned.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.server.service.UpdateManager;
import com.telmezo.utils.Log;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class UpdateController {

	private UpdateManager manager = new UpdateManager();

	public UpdateController() {
	}

	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException{

		String command = req.getParameter("q");
		try{
			// A missing q throws a NullPointerException here, which the catch below logs.
			if(command.equals("updateStatus")){
				res.getWriter().write(manager.getStatus());
			}

			else if(command.equals("updateCheck")){

				String login = req.getParameter("email");
				String password = req.getParameter("password");
				manager.checkUpdates(login, password);

			}

			else if(command.equals("updateDownload")){

				String login = req.getParameter("email");
				String password = req.getParameter("password");
				manager.update(login, password);

			}
			else {
				Log.logMessage("Error executing UpdateController: Unknown command " + command, Log.ERROR);
			}
		}
		catch (Exception e){
			Log.logMessage("Error executing UpdateController: "+e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}

	}
}
