/*
 * Handles dashboard requests about remote commands: execute reads the "q" parameter and branches
 * to save, list, delete or run command definitions, command groups and cron schedules. All of them
 * are stored through one shared DAO. List requests answer with a flat XML document of <i> elements
 * whose text attributes are XML-escaped, while save and delete requests write no body on success.
 * After a schedule changes, signalRemoteServer calls the server that owns it, and that request
 * arrives at the cmdUpdateSchedules branch of this same dispatcher. Any exception in a branch is
 * logged and turned into a 500 status.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.service.helper.RemoteCommandRunHelper;
import com.telmezo.shell.CommandSchedulingManager;
import com.telmezo.shell.ExecutorManager;
import com.telmezo.shell.dao.RemoteProcessDao;
import com.telmezo.shell.dao.RemoteProcessDaoImpl;
import com.telmezo.shell.domain.CmdGroupDefinition;
import com.telmezo.shell.domain.ProcessDefinition;
import com.telmezo.shell.domain.ProcessSchedule;
import com.telmezo.shell.domain.RemoteCmdRun;
import com.telmezo.shell.domain.RemoteCmdRunDetail;
import com.telmezo.utils.Encrypter;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.quartz.CronTrigger;

public class RemoteCommandController {

	/**
	 * Created once per controller and used by every request branch.
	 */
	private RemoteProcessDao dao = new RemoteProcessDaoImpl();

	public RemoteCommandController() {

	}

	/**
	 * Executes remote command requests from the UI, selected by the "q" parameter.
	 * 
	 * @param req
	 * @param res
	 * @throws ServletException
	 */
	public void execute(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		// If "q" is absent, command is null and the first equals call throws; the catch at the end
		// turns that into a 500 status.
		String command = req.getParameter("q");
		try {
			if (command.equals("cmdSave")) {
				ProcessDefinition def = new ProcessDefinition();
				def.setId(req.getParameter("id"));
				def.setName(req.getParameter("name"));
				def.setCommand(req.getParameter("cmd"));
				def.setServer(req.getParameter("sname"));
				def.setUsername(req.getParameter("username"));
				String password = req.getParameter("password");
				def.setPassword(password);
				// A missing or non-numeric timeout makes parseInt throw, so nothing is saved and
				// the response status is 500.
				def.setTimeout(Integer.parseInt(req.getParameter("timeout")));
				dao.saveProcess(def);
			} else if (command.equals("cmdUpdateMbean")) {
			} else if (command.equals("cmdGetProcesses")) {
				String grid = req.getParameter("grid");
				List<ProcessDefinition> list = null;
				// Without a "grid" parameter every process is listed; with one, only the processes
				// of that group are listed.
				if (grid == null)
					list = dao.getProcesses();
				else
					list = dao.getProcessesForGroup(grid);
				// Each definition becomes one self-closing element followed by a newline, e.g.
				// <data><i id="7" name="a &amp; b" ... timeout="30" />\n</data>.
				StringBuilder sb = new StringBuilder("<data>");
				for (ProcessDefinition def : list) {
					sb.append("<i id=\"").append(
							StringEscapeUtils.escapeXml(def.getId()))
							.append("\" ");
					sb.append("name=\"").append(
							StringEscapeUtils.escapeXml(def.getName()))
							.append("\" ");
					sb.append("server=\"").append(
							StringEscapeUtils.escapeXml(def.getServer()))
							.append("\" ");
					sb.append("command=\"").append(
							StringEscapeUtils.escapeXml(def.getCommand()))
							.append("\" ");
					// A null username or password is written as an empty attribute rather than the
					// text "null".
					sb.append("username=\"").append(
							StringEscapeUtils.escapeXml(def.getUsername() == null ? "": def.getUsername()))
							.append("\" ");
					sb.append("password=\"").append(
							StringEscapeUtils.escapeXml(def.getPassword() == null ? "": def.getPassword()))
							.append("\" ");
					sb.append("timeout=\"").append(def.getTimeout())
							.append("\" ");
					sb.append("/>\n");
				}
				sb.append("</data>");
				// getBytes() encodes with the platform default charset and sets no content type.
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("cmdGetCmdsAndGrps")) {
				// Commands and groups share one list, told apart by the type attribute COMMAND or
				// GROUP.
				List<ProcessDefinition> list = dao.getProcesses();
				StringBuilder sb = new StringBuilder("<data>");
				for (ProcessDefinition def : list) {
					sb.append("<i id=\"").append(
							StringEscapeUtils.escapeXml(def.getId()))
							.append("\" ");
					sb.append("name=\"").append(
							StringEscapeUtils.escapeXml(def.getName()))
							.append("\" ");
					sb.append("server=\"").append(
							StringEscapeUtils.escapeXml(def.getServer()))
							.append("\" ");
					sb.append("type=\"").append("COMMAND").append("\" ");
					sb.append("username=\"").append(
							StringEscapeUtils.escapeXml(def.getUsername() == null ? "": def.getUsername()))
							.append("\" ");
					sb.append("/>\n");
				}

				List<CmdGroupDefinition> grps = dao.getGroups();
				for (CmdGroupDefinition def : grps) {
					sb.append("<i id=\"").append(
							StringEscapeUtils.escapeXml(def.getId()))
							.append("\" ");
					sb.append("name=\"").append(
							StringEscapeUtils.escapeXml(def.getName()))
							.append("\" ");
					sb.append("server=\"").append(
							StringEscapeUtils.escapeXml(def.getServer()))
							.append("\" ");
					sb.append("type=\"").append("GROUP").append("\" ");
					sb.append("username=\"").append(
							StringEscapeUtils.escapeXml(def.getUsername() == null ? "": def.getUsername()))
							.append("\" ");
					sb.append("/>\n");
				}

				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("cmdDeleteProcesses")) {
				String ids = req.getParameter("ids");
				// Ids are joined with "::". For example, "3:: ::5" splits into "3", " " and "5",
				// and the blank entry is skipped. Non-blank ids are passed on untrimmed.
				String[] arr = ids.split("::");
				for (String id : arr) {
					if (id.trim().length() > 0)
						dao.deleteProcess(id);
				}
			} else if (command.equals("cmdSaveGroup")) {
				CmdGroupDefinition def = new CmdGroupDefinition();
				def.setId(req.getParameter("id"));
				def.setName(req.getParameter("name"));
				def.setServer(req.getParameter("sname"));
				def.setUsername(req.getParameter("username"));
				String password = req.getParameter("password");
				def.setPassword(password);
				// Only the exact text "true" turns stop-on-error on; an absent value or "TRUE"
				// gives false.
				def.setStopOnError("true".equals(req.getParameter("stopOnError")));
				// Commands of the group are passed as cmd_0, cmd_1, ...
				int i = 0;
				// Reading stops at the first missing index. With cmd_0, cmd_1 and cmd_3 sent, only
				// the first two are read. Each member is added as an id-only definition, in
				// parameter order.
				while (true) {
					String id = req.getParameter("cmd_" + i);
					if (id == null)
						break;
					i++;
					ProcessDefinition d = new ProcessDefinition();
					d.setId(id);
					def.getDefinitions().add(d);
				}
				dao.saveGroup(def);
			} else if (command.equals("cmdGetGroups")) {
				List<CmdGroupDefinition> list = dao.getGroups();
				StringBuilder sb = new StringBuilder("<data>");
				for (CmdGroupDefinition def : list) {
					sb.append("<i id=\"").append(
							StringEscapeUtils.escapeXml(def.getId()))
							.append("\" ");
					sb.append("name=\"").append(
							StringEscapeUtils.escapeXml(def.getName()))
							.append("\" ");
					sb.append("server=\"").append(
							StringEscapeUtils.escapeXml(def.getServer()))
							.append("\" ");
					sb.append("username=\"").append(
							StringEscapeUtils.escapeXml(def.getUsername() == null ? "": def.getUsername()))
							.append("\" ");
					sb.append("password=\"").append(
							StringEscapeUtils.escapeXml(def.getPassword() == null ? "": def.getPassword()))
							.append("\" ");
					sb.append("stopOnError=\"").append(def.isStopOnError())
							.append("\" ");
					sb.append("/>\n");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("cmdDeleteGroup")) {
				String ids = req.getParameter("ids");
				String[] arr = ids.split("::");
				for (String id : arr) {
					if (id.trim().length() > 0)
						dao.deleteGroup(id);
				}
			} else if (command.equals("cmdRunCmd")) {
				String username = null;
				String password = null;
				if (req.getParameter("username") != null)
					username = req.getParameter("username");
				// A non-blank password is encrypted before it overrides the stored one. A blank
				// password is kept unencrypted and still replaces the stored value.
				if (req.getParameter("password") != null) {
					password = req.getParameter("password");
					if (password.trim().length() > 0)
						password = Encrypter.encryptString(password);
				}
				// The id may refer to a single command or to a group
				ProcessDefinition def = dao.getProcess(req.getParameter("id"));
				if (def != null) {
					if (username != null)
						def.setUsername(username);
					if (password != null)
						def.setPassword(password);
					// The username and password overrides are applied to the loaded object just
					// before it is handed to ExecutorManager.
					ExecutorManager.run(def);
				} else {
					CmdGroupDefinition grp = dao.getGroup(req
							.getParameter("id"));
					if (username != null)
						grp.setUsername(username);
					if (password != null)
						grp.setPassword(password);
					ExecutorManager.run(grp);
				}
				res.getOutputStream().write(
						"Command(s) were queued for execution".getBytes());
			} else if (command.equals("cmdGetSavedRuns")) {
				// "limit" is always put into the map, even when it is null. The other filters are
				// added only when their parameter is present.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("limit", req.getParameter("limit"));
				if (req.getParameter("server_name") != null)
					params.put("server_name", req.getParameter("server_name"));
				if (req.getParameter("txnname") != null)
					params.put("txnname", req.getParameter("txnname"));
				if (req.getParameter("failed") != null)
					params.put("failed", req.getParameter("failed"));
				if (req.getParameter("slow") != null)
					params.put("slow", req.getParameter("slow"));
				if (req.getParameter("sla_avg") != null)
					params.put("sla_avg", req.getParameter("sla_avg"));
				if (req.getParameter("sla_max") != null)
					params.put("sla_max", req.getParameter("sla_max"));
				if (req.getParameter("started") != null)
					params.put("started", req.getParameter("started"));

				List<RemoteCmdRun> list = null;
				// Users who can access all applications get the DAO result directly; other users
				// get the helper's list filtered by user.
				if (Utils.loggedInUserCanAccessAllApplication()) {
					list = dao.getRuns(params);
				} else {
					list = (new RemoteCommandRunHelper()).getRunsFilterByUser(params);
				}

				// Attribute names are abbreviated here (n, s, Nd, Ds, i, t, st, u), unlike the
				// other lists, so the reader on the client side must use these names.
				StringBuilder sb = new StringBuilder("<data>");
				for (RemoteCmdRun txn : list) {
					sb.append("<i n=\"").append(
							StringEscapeUtils.escapeXml(txn.getName()))
							.append("\" ");
					sb.append("s=\"").append(
							StringEscapeUtils.escapeXml(txn.getServer()))
							.append("\" ");
					sb.append("Nd=\"").append(txn.getDuration()).append("\" ");
					// Ds holds the getTime() value of the start, not a formatted date.
					sb.append("Ds=\"").append(txn.getStarted().getTime())
							.append("\" ");
					sb.append("i=\"").append(txn.getId()).append("\" ");
					sb.append("t=\"").append(txn.getType()).append("\" ");
					sb.append("st=\"").append(txn.getStatus()).append("\" ");
					sb.append("u=\"").append(
							StringEscapeUtils.escapeXml(txn.getUsername() == null ? "": txn.getUsername()))
							.append("\" ");
					// No newline is written between run elements, unlike the definition lists.
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("cmdGetRunDetails")) {
				List<RemoteCmdRunDetail> list = dao.getRunDetails(req
						.getParameter("id"));
				// as in the run list, a user limited to some servers sees only their runs
				if (!Utils.loggedInUserCanAccessAllApplication()
						&& !Utils.getServerNamesByLoggedInUser().contains(dao.getRunServer(req.getParameter("id"))))
					list.clear();
				StringBuilder sb = new StringBuilder("<data>");
				for (RemoteCmdRunDetail txn : list) {
					sb.append("<i n=\"").append(
							StringEscapeUtils.escapeXml(txn.getName()))
							.append("\" ");
					sb.append("Nd=\"").append(txn.getDuration()).append("\" ");
					sb.append("Ds=\"").append(txn.getStarted().getTime())
							.append("\" ");
					sb.append("st=\"").append(txn.getStatus()).append("\" ");
					sb.append("out=\"").append(
							StringEscapeUtils.escapeXml(txn.getStdout() == null ? "": txn.getStdout())).append(
							"\" ");
					sb.append("err=\"").append(
							StringEscapeUtils.escapeXml(txn.getStderr() == null ? "": txn.getStderr())).append(
							"\" ");
					sb.append("/>");

				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("cmdSaveSchedule")) {
				ProcessSchedule s = new ProcessSchedule();
				s.setId(req.getParameter("id"));
				s.setCmdId(req.getParameter("cmdId"));
				s.setName(req.getParameter("name"));
				s.setServer(req.getParameter("sname"));
				s.setSchedule(req.getParameter("schedule"));
				s.setType(req.getParameter("type"));
				// Build a throwaway trigger to validate the cron expression
				try {
					// The CronTrigger constructor parses the expression and throws if it is
					// invalid. The "test" name and group serve only this check.
					new CronTrigger("test", "test", s.getSchedule());
				} catch (Exception e) {
					e.printStackTrace();
					// An invalid schedule is reported in the body with the normal status, and
					// nothing is stored or signalled.
					res.getOutputStream().write(
							("Invalid schedule: " + e.getMessage()).getBytes());
					return;
				}
				// The schedule is inserted before signalling, so the remote server's reload finds
				// the new row.
				dao.insertSchedule(s);
				signalRemoteServer(s.getServer());
			} else if (command.equals("cmdGetSchedules")) {
				List<ProcessSchedule> list = dao.getSchedules();
				StringBuilder sb = new StringBuilder("<data>");
				for (ProcessSchedule txn : list) {
					sb.append("<i name=\"").append(
							StringEscapeUtils.escapeXml(txn.getName()))
							.append("\" ");
					sb.append("server=\"").append(
							StringEscapeUtils.escapeXml(txn.getServer()))
							.append("\" ");
					sb.append("id=\"").append(StringEscapeUtils.escapeXml(String.valueOf(txn.getId()))).append("\" ");
					sb.append("type=\"").append(StringEscapeUtils.escapeXml(String.valueOf(txn.getType()))).append("\" ");
					sb.append("schedule=\"").append(StringEscapeUtils.escapeXml(String.valueOf(txn.getSchedule())))
							.append("\" ");
					sb.append("/>");

				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			} else if (command.equals("cmdDeleteSchedules")) {
				String ids = req.getParameter("ids");
				String[] arr = ids.split("::");
				// A set makes each affected server get one signal, even when several of its
				// schedules are deleted together.
				HashSet<String> servers = new HashSet<String>();
				for (String id : arr) {
					if (id.trim().length() > 0) {
						// Each schedule is read before its deletion so that its server is still
						// known.
						ProcessSchedule s = dao.getSchedule(id);
						servers.add(s.getServer());
						dao.deleteSchedule(id);
					}
				}
				for (String s : servers)
					signalRemoteServer(s);

			} else if (command.equals("cmdUpdateSchedules")) {
				Log.info("Updating remote command schedules");
				// The request that signalRemoteServer sends to a running server lands here on that
				// server.
				CommandSchedulingManager.getInstance().start();
			} else
				Log.warn("RemoteCommandController -> Invalid command: "
						+ command);

		} catch (Exception e) {
			Log.logMessage("Error executing AlertController: " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
			// The status is set without a body, so the client sees only the 500 code; the details
			// are in the log.
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	private void signalRemoteServer(String server) {
		String url = ServerRuntimeService.getInstance().getRunningServerUrl(server);
		// When no running-server URL is returned, the change is stored but no server is signalled.
		if (url != null) {

			String baseUrl = url + "/applicare_agent/dashboard?q=cmdUpdateSchedules";
			// The token is added only to the URL actually requested; the logged baseUrl leaves it
			// out, which keeps the token out of the log.
			url = baseUrl + "&token=" + TokenManager.getServerSecretTokenByServerName(server);
			Log.info("Signalling URL: " + baseUrl);
			// The page returned by the signal is ignored, so a failed signal does not affect the
			// response to the caller.
			URLUtil.getInstance().getPage(url);
		}
	}
}
