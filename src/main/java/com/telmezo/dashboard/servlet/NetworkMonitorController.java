/*
 * Dispatches network-monitoring dashboard requests on the "q" parameter and writes each result
 * straight to the response as hand-built XML, a plain count, or a protobuf byte array. Session,
 * stats and TCP-summary queries are passed to NetworkMonitorDao, which writes onto the response
 * writer. Saved-transaction queries first build a filter map with startTime, an optional endTime,
 * server_name and limit, then call MonitorDataDao. The socket-data branch merges records cached on
 * disk by getPersisted with the live list from SocketManager. Exceptions from any branch are
 * logged and not rethrown, so the client receives only what was written before the failure.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.proto.NetworkDef;
import com.telmezo.aop.shared.SocketManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.dao.NetworkMonitorDao;
import com.telmezo.dashboard.dao.NetworkMonitorDaoImpl;
import com.telmezo.dashboard.domain.NetworkMonitorSession;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class NetworkMonitorController {
	/**
	 * One DAO instance per controller, shared by every call to execute on that instance.
	 */
	private NetworkMonitorDao dao = new NetworkMonitorDaoImpl();
	private MonitorDataDao monitorDataDao = new MonitorDataDaoImpl();

	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		// A request without q makes command.equals below throw; the outer catch logs it and
		// nothing is written.
		String command = req.getParameter("q");

		try {
			if (command.equals("networkSessions")) {
				
				List<NetworkMonitorSession> list = dao.getSessions();
				StringBuilder sb = new StringBuilder("<data>");

				for (NetworkMonitorSession s : list) {
					sb.append("<i id=\"").append(s.getId()).append("\" ");
					// Times are sent as epoch milliseconds from Date.getTime.
					sb.append("started=\"").append(s.getStarted().getTime()).append("\" ");
					// A session with no end date is sent with ended="0".
					sb.append("ended=\"").append(s.getEnded() != null ? s.getEnded().getTime() : 0).append("\" ");
					sb.append("/>");
				}

				sb.append("</data>");
				// getBytes uses the platform default charset.
				res.getOutputStream().write(sb.toString().getBytes());

			} else if (command.equals("networkGetStats")) {
				int id = Integer.parseInt(req.getParameter("id"));
				dao.getStats(id, res.getWriter());
				
			} else if (command.equals("networkTCPSummary")) {
				int id = Integer.parseInt(req.getParameter("id"));
				dao.getTCPSummary(id, res.getWriter());
				
			} else if (command.equals("networkTCPSummaryDetails")) {
				int id = Integer.parseInt(req.getParameter("id"));
				String ip = req.getParameter("ip");
				// The overload taking ip narrows the TCP summary to that one address.
				dao.getTCPSummary(id, ip, res.getWriter());
				
			}  else if (command.equals("networkGetSavedTransactionsCount")) {
				
				int totalRows = 0;
				Map<String, Object> params = new HashMap<String, Object>();
				if (req.getParameter("date") != null) {
					// dates[0] always becomes startTime.
					Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime", dates[0]);

					// endTime is added only when the date code ends in "c"; any other code leaves
					// the range open after startTime.
					if (req.getParameter("date").endsWith("c")) {
						params.put("endTime", dates[1]);
					}
				}
				
				if (req.getParameter("server_name") != null ) {
					params.put("server_name", req.getParameter("server_name"));
				}

				MonitorDataDaoImpl monitorData = new MonitorDataDaoImpl();
				totalRows = monitorData.getNetworkDataCount(params);

				StringBuilder sb = new StringBuilder("" + totalRows);
				res.getOutputStream().write(sb.toString().getBytes());
				
			} else if (command.equals("networkGetSavedPagedTransactions")) {
				
				// A missing or non-numeric startVal or limit throws NumberFormatException, which
				// the outer catch logs.
				int startVal = Integer.parseInt(req.getParameter("startVal"));
				int limit = Integer.parseInt(req.getParameter("limit"));

				Map<String, Object> params = new HashMap<String, Object>();
				// limit goes into the map as the raw request string and is also passed below as
				// the parsed int.
				params.put("limit", req.getParameter("limit"));
				
				if (req.getParameter("date") != null) {
					Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime", dates[0]);

					if (req.getParameter("date").endsWith("c")) {
						params.put("endTime", dates[1]);
					}
				}
				
				if (req.getParameter("server_name") != null ) {
					params.put("server_name", req.getParameter("server_name"));
				}

				MonitorDataDaoImpl monitorData = new MonitorDataDaoImpl();
				List<SocketManager.SocketData> list = monitorData.getNetworkPagedData(params, startVal, limit);
				
				StringBuilder sb = new StringBuilder("<data>");
				for (SocketManager.SocketData txn : list) {
					// Attribute names are kept short; the system names are XML-escaped, while ids,
					// times and counts are numbers written as they are.
					sb.append("<i i=\"").append(txn.getId()).append("\" ");
					sb.append("f=\"").append(StringEscapeUtils.escapeXml(txn.getFromSys())).append("\" ");
					sb.append("t=\"").append(StringEscapeUtils.escapeXml(txn.getToSys())).append("\" ");
					sb.append("Ds=\"").append(txn.getStartTime()).append("\" ");
					sb.append("Nr=\"").append(txn.getReadCount()).append("\" ");
					sb.append("Nw=\"").append(txn.getWriteCount()).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");

				res.getOutputStream().write(sb.toString().getBytes());
				
			} else if (command.equals("networkGetSavedTransactions")) {

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("limit", req.getParameter("limit"));
				if (req.getParameter("date") != null) {
					Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime", dates[0]);

					if (req.getParameter("date").endsWith("c")) {
						params.put("endTime", dates[1]);
					}
				}
				
				if (req.getParameter("server_name") != null ) {
					params.put("server_name", req.getParameter("server_name"));
				}

				
				// Unlike the paged branch, no offset is passed, so any row cap comes only from the
				// limit entry in params.
				List<SocketManager.SocketData> list = monitorDataDao
						.getNetworkData(params);

				StringBuilder sb = new StringBuilder("<data>");
				for (SocketManager.SocketData txn : list) {
					sb.append("<i i=\"").append(txn.getId()).append("\" ");
					sb.append("f=\"").append(StringEscapeUtils.escapeXml(txn.getFromSys())).append("\" ");
					sb.append("t=\"").append(StringEscapeUtils.escapeXml(txn.getToSys())).append("\" ");
					sb.append("Ds=\"").append(txn.getStartTime()).append("\" ");
					sb.append("Nr=\"").append(txn.getReadCount()).append("\" ");
					sb.append("Nw=\"").append(txn.getWriteCount()).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");

				res.getOutputStream().write(sb.toString().getBytes());

			} else if (command.equals("networkTransactionDetails")) {
				monitorDataDao.getNetworkDataAsXML(Integer.parseInt(req.getParameter("id")), res.getWriter());
				
			} else if (command.equals("networkSocketData")) {

				// This server name is replaced by the setServer call after the loop, so the
				// message carries getCurrentServerName.
				NetworkDef.NetworkList.Builder b = NetworkDef.NetworkList.newBuilder().setServer(
						ServerRuntimeService.getApplicareServerName());
				List<NetworkDef.NetworkProto> list = getPersisted();
				// null means the cache directory does not exist, so only live records are sent.
				if (list == null) {

					list = SocketManager.getNetworkList();

				} else {

					// Persisted records come first and live records are appended after them.
					list.addAll(SocketManager.getNetworkList());

				}

				for (NetworkDef.NetworkProto t : list) {
					b.addTransactions(t);
				}
				b.setServer(ServerRuntimeService.getCurrentServerName());
				// The list is written as a single message with no length prefix, unlike the
				// delimited records in the cache files.
				res.getOutputStream().write(b.build().toByteArray());
			} else {
				// An unknown command produces an empty response.
				Log.warn("NetworkMonitorController -> Invalid command: " + command);
			}
		} catch (Exception e) {
			Log.logMessage("Error executing NetworkMonitorController: " + e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
		}
	}
	
	// Reads the network records cached on disk for this server and deletes each file once read.
	public synchronized static List<NetworkDef.NetworkProto> getPersisted() {

		List<NetworkDef.NetworkProto> list = new ArrayList<NetworkDef.NetworkProto>();
		// Cache path is applicareHome/networkcache/serverName.
		File dir = new File(Config.applicareHome + "/networkcache/" + Config.serverName);
		// Returns null rather than an empty list so that the socket-data branch can tell a missing
		// directory apart from one that holds no records.
		if (!dir.exists()) {
			return null;
		}
		
		for (File f : dir.listFiles()) {
			// Only regular files ending in ".dat" are read.
			if (f.isFile() && f.getName().endsWith(".dat")) {

				FileInputStream in = null;
				NetworkDef.NetworkProto ti = null;
				try {
					in = new FileInputStream(f);
					// Each file holds length-prefixed messages, and parseDelimitedFrom returns
					// null at a clean end of stream.
					while ((ti = NetworkDef.NetworkProto.parseDelimitedFrom(in)) != null)
						list.add(ti);
				} catch (Exception e) {
					// On a parse failure, the records read so far from this file stay in the list,
					// and finally still closes and deletes the file.
					e.printStackTrace();

				} finally {
					if (in != null) {
						try {
							in.close();
							// The file is deleted only after close succeeds.
							f.delete();
						} catch (IOException e) {
							e.printStackTrace();
							// If close fails, the file is kept and the method returns at once, so
							// the remaining files are not read.
							return list;
						}
					}
				}
			}
		}
		return list;
	}
}
