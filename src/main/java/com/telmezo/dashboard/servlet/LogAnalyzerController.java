/*
 * Handles log-analyzer requests chosen by the q parameter, each through the LogAnalyzerDao:
 * listing saved log locations as JSON or XML, saving a new file or directory location, and marking
 * entries deleted. Every response body is written as bytes in the platform default charset, and
 * any exception ends in status 500 with the error logged.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.json.JSONArray;
import com.telmezo.json.JSONObject;
import com.telmezo.loganalyzer.LogFollower;
import com.telmezo.loganalyzer.dao.LogAnalyzerDao;
import com.telmezo.loganalyzer.dao.LogAnalyzerDaoImpl;
import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.utils.Log;

import java.io.File;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class LogAnalyzerController {

	/**
	 * One DAO per controller instance, shared by all of its requests.
	 */
	LogAnalyzerDao logAnalyzerDao = new LogAnalyzerDaoImpl();	

	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {

		String command = req.getParameter("q");		
		try {

			// A missing q makes this call throw, which the catch below turns into status 500.
			if (command.equals("logJSONMap")) {

				List<LogFile> list = logAnalyzerDao.getLogs();
				JSONArray jsonArray = new JSONArray();
				for (LogFile logFile : list) {
					JSONObject jsonObject = new JSONObject();
					// The id is sent as a string; every stored entry is listed here, deleted and
					// AUTO ones included.
					jsonObject.put("id", "" + logFile.getId());
					jsonObject.put("server", logFile.getServer());
					jsonObject.put("path", logFile.getPath());
					jsonObject.put("name", logFile.getName());
					jsonArray.put(jsonObject);
				}
			
				String json = new JSONObject().put("items", jsonArray).toString();
				res.getOutputStream().write(json.getBytes());

			} else if (command.equals("logSavedList")) {
			
				StringBuilder sb = new StringBuilder("<data>");

				List<LogFile> list = logAnalyzerDao.getLogs();
				for (LogFile logFile : list) {
					// AUTO entries and those with status deleted, in any letter case, are left
					// out; the type check is case-sensitive.
					if (logFile.getType().equals("AUTO")
							|| logFile.getStatus().equalsIgnoreCase("deleted")) {
						continue;
					}
					sb.append("<i ");
					sb.append("id=\"").append(logFile.getId()).append("\" ");
					sb.append("name=\"").append(StringEscapeUtils.escapeXml(logFile.getName())).append("\" ");
					sb.append("server=\"").append(StringEscapeUtils.escapeXml(logFile.getServer())).append("\" ");
					sb.append("path=\"").append(StringEscapeUtils.escapeXml(logFile.getPath())).append("\" ");
					sb.append("type=\"").append(StringEscapeUtils.escapeXml(logFile.getType())).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("logSave")) {
			
				String path = req.getParameter("path");
				File file = new File(path);
				// Nothing is stored for a path that does not exist; the message goes out with
				// normal status.
				if (!file.exists()) {
					res.getOutputStream().write("File or directory does not exist.".getBytes());
					return;
				}
				LogFile newLog = new LogFile();
				newLog.setPath(path);			
				newLog.setServer(ServerRuntimeService.getApplicareServerName());			
				newLog.setName(file.getName());
				// Files are saved only with a recognizable date pattern and are stored as FILE
				// with it; directories are stored as DIR with no pattern.
				if (file.isFile()) {
					String pattern = LogFollower.detectDatePattern(path);
					if (pattern == null) {
						res.getOutputStream().write("Applicare was unable to parse date/time values in the log file.".getBytes());
						return;
					}
					newLog.setPattern(pattern);
					newLog.setType("FILE");
				} else {
					newLog.setType("DIR");
				}
				logAnalyzerDao.insert(newLog);
				res.getOutputStream().write(("Successfully saved log file / directory location.").getBytes());
			
			} else if (command.equals("logDelete")) {
			
				String ids = req.getParameter("ids");
				// Ids are joined with ::, and blank pieces are skipped, so 3:: ::7 marks 3 and 7.
				// A non-numeric piece throws after earlier ids were already marked, giving status
				// 500.
				String[] arr = ids.split("::");
				
				for (String id : arr) {
					if (id.trim().length() > 0) {
						logAnalyzerDao.updateAsDeleted(Integer.parseInt(id));
					}
				}
				res.getOutputStream().write("Deleted selected log destinations".getBytes());
			
			} else {

				// Unknown commands are only logged; the response stays empty with normal status.
				Log.warn("LogAnalyzerController -> Invalid command: " + command);

			}

		} catch (Exception ex) {

			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			Log.logMessage("Error executing LogAnalyzerController: " + ex.getMessage(), Log.ERROR);
			Log.printStacktrace(ex);
		}

	}
}
