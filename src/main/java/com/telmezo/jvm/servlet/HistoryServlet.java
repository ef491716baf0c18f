/*
 * Serves historical monitoring data for charts: `service` reads request parameters, picks a branch
 * from the "q" command and streams rows from the matching DAO straight into the response output
 * stream. Before dispatch it works out three shared inputs used by several branches: a look-back
 * start date from "date" (such as "2h" or "3d"), an optional compare window from
 * "comparefromdate"/"comparetodate", and the VM kind of the server. The DAO fields are built once
 * per servlet instance and shared by all requests. Any failure is logged and becomes a 500 only if
 * nothing has been committed yet.
 */
package com.telmezo.jvm.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jvm.dao.MemoryUsageDaoFactory;
import com.telmezo.jvm.domain.MemoryUsage;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.osanalyzer.dao.OSHistoryDetailDao;
import com.telmezo.osanalyzer.dao.OSHistoryDetailDaoImpl;
import com.telmezo.profiling.EventsCalendarService;
import com.telmezo.profiling.dao.IntelliTraceDaoImpl;
import com.telmezo.profiling.dao.IntellitraceErrorsDao;
import com.telmezo.profiling.dao.IntellitraceErrorsDaoImpl;
import com.telmezo.settings.ApplicareSettings;
import com.telmezo.user.domain.User;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HistoryServlet extends HttpServlet {

	private MonitorDataDao monitorDataDao = new MonitorDataDaoImpl();
	private IntellitraceErrorsDao errorsDao = new IntellitraceErrorsDaoImpl();
	/**
	 * Held as the concrete class because `getChartProfilingData` and `getCompareData` are called
	 * on it directly.
	 */
	private IntelliTraceDaoImpl intelliTraceDaoImpl  = new IntelliTraceDaoImpl();
	private OSHistoryDetailDao osHistoryDetailDao = new OSHistoryDetailDaoImpl();
	/**
	 * Built in `init` together with `serverDao`, so both exist before the first request reaches
	 * `service`.
	 */
	private SensorsDataController sensorsDataController;
	private ServerDaoImpl serverDao;
	
	/**
	 * VM kind of the JVM running this servlet, read once in `init`; used for servers that have no
	 * "__vm" setting and are not .Net.
	 */
	private String currentVM;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		currentVM = MemoryUsage.getVM();
		sensorsDataController = new SensorsDataController();
		serverDao = new ServerDaoImpl();
	}

	protected void service(HttpServletRequest request,
						HttpServletResponse response) throws ServletException, IOException 
	{
		try {
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			String dateCode = request.getParameter("date");
			String serverName = request.getParameter("serverName");
			String command = request.getParameter("q");
			String graph = request.getParameter("graph");
			String compareGraph = request.getParameter("comparegraph");
			String compareFromDate = request.getParameter("comparefromdate");
			String compareToDate = request.getParameter("comparetodate");
			String app = request.getParameter("app");

			if(dateCode==null) {
				// Default look-back of two hours when "date" is absent.
				dateCode = "2h";
			}

			// The last character is the unit and the rest is the count, e.g. "2h" gives count 2
			// and code "h", "7d" gives 7 and "d". A value with a non-numeric prefix, or an empty
			// one, throws here and ends in the catch block.
			int count=Integer.parseInt(dateCode.substring(0, dateCode.length()-1));
			String code = dateCode.substring(dateCode.length()-1, dateCode.length());
			// count is in hours unless the code ends with "d" for days
			int type = Calendar.HOUR;

			// Any unit other than "d" is treated as hours, so "5m" means five hours.
			if(code.equals("d")) {
				type = Calendar.DATE;
			}

			Calendar calendar = Calendar.getInstance();
			// Moves "now" back by count units, e.g. "3d" at 14:00 gives 14:00 three days earlier.
			calendar.add(type, -count);

			Date startDate = calendar.getTime();
			
			// Per-server settings are read with the key serverName + "__vm" or "__type", bypassing
			// the settings cache.
			String vmName = ApplicareSettings.getInstance().getSettingNonCached(serverName+"__vm");
			String agentType = ApplicareSettings.getInstance().getSettingNonCached(serverName+"__type");
			String vm;
			
			// The VM kind is chosen in this order: the explicit setting, then .Net from the server
			// record, then this JVM's own kind.
			if(vmName==null) {
				if (isDotNet(serverName)) {
					vm = MemoryUsage.DOTNET;
				} else {
					vm = currentVM;
				}
			} else {
				vm = MemoryUsage.getVM(vmName);
			}

			// Both calendars start at the current time; only the fields set below are replaced, so
			// seconds and milliseconds keep the current values. Without compare parameters both
			// stay at "now".
			Calendar compareFromCalendar = Calendar.getInstance();
			Calendar compareToCalendar 	 = Calendar.getInstance();

			// compare dates come as year_month_day_hour_minute
			if(compareFromDate!=null) {
				// A value with fewer than five "_" parts throws an index error here, which the
				// catch block turns into a 500.
				String compareFromArr[] = compareFromDate.split("_");
				String compareFromYear 	= compareFromArr[0];
				String compareFromMonth = compareFromArr[1];
				String compareFromDay  	= compareFromArr[2];
				String compareFromHour 	= compareFromArr[3];
				String compareFromMinute = compareFromArr[4];
				compareFromCalendar.set(Calendar.YEAR, Integer.parseInt(compareFromYear));
				// The number goes straight into Calendar's zero-based MONTH field, so a part of 0
				// means January.
				compareFromCalendar.set(Calendar.MONTH, Integer.parseInt(compareFromMonth));
				compareFromCalendar.set(Calendar.DATE, Integer.parseInt(compareFromDay));
				compareFromCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(compareFromHour));
				compareFromCalendar.set(Calendar.MINUTE, Integer.parseInt(compareFromMinute));
			}

			if(compareToDate!=null) {
				String compareToArr[] = compareToDate.split("_");
				String compareToYear 	= compareToArr[0];
				String compareToMonth = compareToArr[1];
				String compareToDay  	= compareToArr[2];
				String compareToHour 	= compareToArr[3];
				String compareToMinute = compareToArr[4];
				compareToCalendar.set(Calendar.YEAR, Integer.parseInt(compareToYear));
				compareToCalendar.set(Calendar.MONTH, Integer.parseInt(compareToMonth));
				compareToCalendar.set(Calendar.DATE, Integer.parseInt(compareToDay));
				compareToCalendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(compareToHour));
				compareToCalendar.set(Calendar.MINUTE, Integer.parseInt(compareToMinute));
			}

			Date compareFromTime = compareFromCalendar.getTime();
			Date compareToTime 	 = compareToCalendar.getTime();

			Timestamp compareFromTimestamp = new Timestamp(compareFromTime.getTime());
			Timestamp compareToTimestamp = new Timestamp(compareToTime.getTime());

			long compareFromMillis = compareFromTimestamp.getTime();
			long compareToMillis = compareToTimestamp.getTime();

			// Whole days between the two instants plus one, using integer division. Example: from
			// day 1 00:00 to day 3 12:00 is 2.5 days, which becomes 2 + 1 = 3. Equal instants give
			// 1.
			int compareDaysDiff = (int)((compareToMillis - compareFromMillis) / (1000 * 60 * 60 * 24)) + 1;

			// With no command, the first line of the response is the VM kind, followed by the
			// memory rows since the look-back start date.
			if (command == null) {
				
				response.getOutputStream().write((vm+"\n").getBytes());
				
				MemoryUsageDaoFactory.getMemoryUsageDao(vm).findByDate(serverName, 
								startDate, response.getOutputStream()) ;
			
			} else if (command.equals("all")) {
				
				String range = request.getParameter("d");
				// The "d" range code is turned into a [start, end] pair; only the first two
				// entries are used here.
				Date dates[] = DateRangeUtil.getDateFromCode(range);
				
				// The first line is the agent type setting, written as "null" when the setting is
				// missing.
				response.getOutputStream().write((agentType+"\n").getBytes());
				
				// The compare window replaces the "d" range only when both compare dates are
				// given.
				if(compareFromDate!=null && compareToDate!=null) {
					monitorDataDao.findByServerAndDate(serverName,compareFromTime,compareToTime,
							response.getOutputStream());	
				}else {
					monitorDataDao.findByServerAndDate(serverName,dates[0],dates[1],
							response.getOutputStream());
				}

			} else if (command.equals("memory")) {
			
				String range = request.getParameter("d");
				Date dates[] = DateRangeUtil.getDateFromCode(range);

				// A header line of series names matching the VM's memory pools is written before
				// the DAO rows, so the client can label the columns.
				if(vm.equals(MemoryUsage.BEA)) {
					response.getOutputStream().write("Nursery Space,Old Space\n".getBytes()); 
				} else if(vm.equals(MemoryUsage.IBM)) {
					response.getOutputStream().write("Non Heap\n".getBytes());
				} else if(vm.equals(MemoryUsage.DOTNET)) {
					response.getOutputStream().write("Gen 0, Gen 1, Gen 2, Large Object \n".getBytes());	
				} else {
					response.getOutputStream().write("Eden Space,Survivor Space,Tenured Gen,Perm Gen\n".getBytes());
				}
				
				if(compareFromDate!=null && compareToDate!=null) {
					MemoryUsageDaoFactory.getMemoryUsageDao(vm).findByServerAndDate(serverName,compareFromTime,compareToTime,
							response.getOutputStream());
				}else {
					MemoryUsageDaoFactory.getMemoryUsageDao(vm).findByServerAndDate(serverName,dates[0],dates[1],
							response.getOutputStream());
				}
			} else if(command.equals("os")) {
				
				String range = request.getParameter("d");
				Date dates[] = DateRangeUtil.getDateFromCode(range);
				
				if(compareFromDate!=null && compareToDate!=null) {
					osHistoryDetailDao.findByServerAndDate(serverName,compareFromTime,compareToTime,
							response.getOutputStream());
				}else {
					osHistoryDetailDao.findByServerAndDate(serverName,dates[0],dates[1],
							response.getOutputStream());
				}
			} else if (command.startsWith("sensors")) {
				
				// Any command that starts with "sensors" is handed over whole, with the raw
				// request and response.
				sensorsDataController.execute(request, response);
				
			} else if (command.equals("dsstats")) {
				
				String range = request.getParameter("d");
				Date dates[] = DateRangeUtil.getDateFromCode(range);
				// The end date is passed only for range codes ending in "c"; other codes pass null
				// as the end.
				monitorDataDao.getHistReport(response.getOutputStream(),serverName,dates[0],((range.endsWith("c")) ? dates[1] : null));
				
			} else if (command.equals("compare")) {
				
				// The graph name is sent as a header line; when it is absent zero bytes are
				// written, so no line is emitted.
				if (graph != null) {
					response.getOutputStream().write((graph+"\n").getBytes());
				} else {
					response.getOutputStream().write(("").getBytes());
				}
				
				if (compareGraph != null) {
					response.getOutputStream().write((compareGraph+"\n").getBytes());
				} else {
					response.getOutputStream().write(("").getBytes());
				}
				
				// Uses the compare window as timestamps, plus the day count worked out above.
				monitorDataDao.compareByServerAndDate(serverName, compareFromTimestamp, compareToTimestamp, 
						compareDaysDiff, response.getOutputStream());
				
			} else if(command.equals("eventsCalGet")) {
				
				// Year and month come from "y" and "m"; the note calls below also use "d" for the
				// day and "n" for the note text.
				EventsCalendarService.getInstance().getData(request.getParameter("y"), request.getParameter("m"), 
						response.getOutputStream());
				
			} else if(command.equals("eventsCalSetNote")) {
				
				EventsCalendarService.getInstance().setNote(request.getParameter("y"), request.getParameter("m"), 
						request.getParameter("d"), request.getParameter("n"), response.getOutputStream());
				
			} else if(command.equals("eventsCalDelNote")) {
				
				EventsCalendarService.getInstance().delNote(request.getParameter("y"), request.getParameter("m"), 
						request.getParameter("d"), response.getOutputStream());
				
			}else if(command.equals("bthAvgStatus")){
				Date dates[] = DateRangeUtil.getDateFromCode(request.getParameter("d"));
				List<String> appList = ServerRuntimeService.getInstance().getDistinctApps();
				List<String> finalList = new ArrayList<String>();
				// If "app" is given and known, only that app is sent. If it is given but unknown,
				// the list stays empty and nothing is written. If "app" is absent, every app is
				// sent. A null app list writes nothing.
				if(appList != null){
					if(app != null && appList.contains(app))
						finalList.add(app);
					else if(app == null){
						finalList = appList;
					}
					if(finalList != null && finalList.size() >0)
						monitorDataDao.getMonitorAvgData(dates[0], dates[1], finalList, response.getOutputStream());
				}
			}else if(command.equals("bthAvgStatusDetail")){
				Date start, end; 
				// By default the window runs from two minutes ago to one minute ago; a "d" range
				// replaces it.
				end = new Date(System.currentTimeMillis() - 60000); //1 minute less
				start = new Date(end.getTime() - 60000); //1 minute less
				if(request.getParameter("d") != null){
					Date dates[] = DateRangeUtil.getDateFromCode(request.getParameter("d"));
					start = dates[0];
					end = dates[1];
				}
				List<String> appList = ServerRuntimeService.getInstance().getDistinctApps();
				List<String> finalList = new ArrayList<String>();
				if(appList != null){
					if(app != null && appList.contains(app))
						finalList.add(app);
					else if(app == null){
						finalList = appList;
					}
					if(finalList != null && finalList.size() >0)
						monitorDataDao.getMonitorAvgDataDetail(start, end, finalList, response.getOutputStream());	
				}
			}else if(command.equals("appBusinessTxnConfig")){
				boolean result = false;
				// A fresh DAO is created for this check, and the answer goes through the writer
				// instead of the output stream used by the other branches.
				result = new MonitorDataDaoImpl().checkProfilingEnabled(app);
				response.getWriter().write(result ? "true" : "false");
			}else if (command.equals("heap")) {
				
				// This command reads its range code from "date", not "d", and passes only the
				// start of the range to the DAO.
				String range = request.getParameter("date");
				Date dates[] = DateRangeUtil.getDateFromCode(range);
				
				if ( graph != null) {
					response.getOutputStream().write((graph+"\n").getBytes());
				} else {
					response.getOutputStream().write(("").getBytes());
				}
				monitorDataDao.findByServerAndDate(serverName, dates[0], response.getOutputStream());
				
			} else if (command.equals("monitorHistory")) {
				
				String range = request.getParameter("d");
				Date dates[] = DateRangeUtil.getDateFromCode(range);
				String filterField = request.getParameter("filterField");
				List<String> servers = new ArrayList<String>();
				// The server list is one named server, else the servers of "app" filtered for the
				// user, else all server names.
				if(serverName != null)
					servers.add(serverName);
				else if(request.getParameter("app") != null ){
					servers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(request.getParameter("app"));
				}else
					servers = ServerRuntimeService.getInstance().getAllServerNames();
				
				// An empty or null server list skips the query, so the response body stays empty.
				if(servers != null && servers.size()>0)
					monitorDataDao.findByFilterField(dates[0], (range.endsWith("c") ? dates[1] : null), servers , filterField, response.getOutputStream());
				
			} else if(command.equals("artSummary")) {
				Date dates[] = DateRangeUtil.getDateFromCode(request.getParameter("d"));
				monitorDataDao.getARTSummaryByApp(dates[0], dates[1],request.getParameter("app"), response.getOutputStream());
			} else if(command.equals("compareErrors")) {
				
				List<String> serversList = new ArrayList<String>();

				if(serverName != null) {
					serversList.add(serverName);
				} else if(app != null) {
					serversList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else if(!Utils.loggedInUserCanAccessAllApplication()){
					serversList = ServerRuntimeService.getInstance().getAllServerNames();
				}

				errorsDao.getErrorsChartData(compareFromTime, compareToTime, serversList, response.getOutputStream());
			} else if(command.equals("compareProfilingChart")) {
				
				List<String> serversList = new ArrayList<String>();

				if(serverName != null) {
					serversList.add(serverName);
				} else if(app != null) {
					serversList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else if(!Utils.loggedInUserCanAccessAllApplication()){
					serversList = ServerRuntimeService.getInstance().getAllServerNames();
				}

				User user = (User)request.getSession().getAttribute("user");

				// Client id 0 is used when the session holds no user.
				intelliTraceDaoImpl.getChartProfilingData((user == null ? 0 : user.getClientId()), compareFromTime, compareToTime, serversList, request.getParameter("profType"), response.getOutputStream());

			} else if(command.equals("compareProfilingData")) {
				
				List<String> serversList = new ArrayList<String>();

				if(serverName != null) {
					serversList.add(serverName);
				} else if(app != null) {
					serversList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else if(!Utils.loggedInUserCanAccessAllApplication()){
					serversList = ServerRuntimeService.getInstance().getAllServerNames();
				}

				User user = (User)request.getSession().getAttribute("user");

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("fromdate", compareFromTime);
				params.put("todate", compareToTime);
				params.put("clientId", (user == null ? 0 : user.getClientId()));
				
				String profType = request.getParameter("profType");
				// Without "profType", a flag to exclude duplicate transactions is added;
				// "profType" is still stored, as null.
				if(profType == null) {
					params.put("excludeDuplicateTxn", true);	
				}
				params.put("profType", profType);
				params.put("servers", serversList);

				intelliTraceDaoImpl.getCompareData(params, response.getOutputStream());
			} else {
				
				// An unknown command falls back to a graph header line plus the rows since the
				// look-back start date.
				if (graph != null) {
					response.getOutputStream().write((graph+"\n").getBytes());
				} else {
					response.getOutputStream().write(("").getBytes());
				}
				monitorDataDao.findByServerAndDate(serverName, startDate, response.getOutputStream());
			}
		
		} catch(Throwable e) {
			System.out.println("Failed to get data from HistoryServlet : "+e.getMessage());
			e.printStackTrace();
			Log.logMessage("Failed to get data for HistoryServlet: "+e.getMessage(), Log.INFO);
			Log.printStacktrace(e);
			// Once a DAO has streamed part of the data, the response is committed and the error is
			// only logged.
			if (!response.isCommitted()) {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}
	
	/**
	 * Returns true only when a server record is found and its type is exactly ".Net"; unknown
	 * servers count as not .Net.
	 */
	private boolean isDotNet(String serverName) {
		
		ServerInfo server = serverDao.findServer(serverName);
		
		if (server != null) {
			return ".Net".equals(server.getType());
		}
		
		return false;
	}
}
