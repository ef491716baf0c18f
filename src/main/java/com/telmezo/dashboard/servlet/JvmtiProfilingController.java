/*
 * Answers dashboard profiling requests: execute reads the "q" parameter and runs the one branch
 * whose command string matches it. Live branches take MethodContext arrays from the three context
 * managers, sort them slowest first with the shared comparator, and build a <nodes> XML string
 * through writeNode, which adds percentile attributes for each node. History branches turn a date
 * code into a from/to pair, work out a server list and hand those values, with the response output
 * stream, to a DAO that writes the body. Any exception is logged and mapped to a 400 or 500
 * status.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.aop.agent.Config;
import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.BIContextManager;
import com.telmezo.aop.shared.DiagnosticContextManager;
import com.telmezo.aop.shared.IntelliTraceHistoryManager;
import com.telmezo.aop.shared.MethodContext;
import com.telmezo.aop.shared.MethodContextManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jvmti.JVMTIDaoImpl;
import com.telmezo.profiling.IntelliTraceHistroryService;
import com.telmezo.profiling.dao.BasicIntelliTraceDaoImpl;
import com.telmezo.profiling.dao.CollectionContextDaoImpl;
import com.telmezo.profiling.dao.IntelliTraceDaoImpl;
import com.telmezo.profiling.dao.IntellitraceErrorsDao;
import com.telmezo.profiling.dao.IntellitraceErrorsDaoImpl;
import com.telmezo.profiling.dao.JNDIExceptionContextDaoImpl;
import com.telmezo.profiling.dao.JdbcConnectionContextDaoImpl;
import com.telmezo.profiling.dao.SQLExceptionContextDaoImpl;
import com.telmezo.user.domain.User;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.PercentileHelper;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds no per-request state: the comparator, the three context managers, percentileHelper and
 * startUpTime are set once per instance and read by every request.
 */
class JvmtiProfilingController {
	/**
	 * Orders contexts by getTime descending, so compare(5, 9) returns 1 and the context with time
	 * 9 is placed first. Comparing with < and > rather than subtracting keeps large long values
	 * from overflowing the int result.
	 */
	private class CustomComparator implements Comparator<MethodContext> {

		public int compare(MethodContext o1, MethodContext o2) {
			return (o1.getTime() < o2.getTime())  ? 1 : 
				   (o1.getTime() > o2.getTime())  ? -1 : 0;
		}
		
	}
	
	/**
	 * Reused by execute and by every level of writeNode's recursion.
	 */
	private CustomComparator comparator = new CustomComparator();
	/**
	 * Taken from the ApplicareAopManager singleton when the controller is built; it serves every
	 * branch whose "trace" parameter is exactly "method".
	 */
	private MethodContextManager contextManager = ApplicareAopManager.getInstance().getMethodContextManager();
	/**
	 * Used when "trace" is anything other than "method", including when it is absent, for the
	 * plain, top-level and leaf views.
	 */
	private DiagnosticContextManager diagnosticContextManager = ApplicareAopManager.getInstance().getDiagnosticContextManager();
	/**
	 * Used only by the jvmtibiProfilingDataTop branch.
	 */
	private BIContextManager biContextManager = ApplicareAopManager.getInstance().getBiContextManager();
	/**
	 * JVM start time in epoch milliseconds; isExpiredEvalLimit measures elapsed time from it.
	 */
	private long startUpTime;
	
	/**
	 * Reads the start time of the whole JVM, not the time this controller was created.
	 */
	public JvmtiProfilingController() {
		RuntimeMXBean mx = ManagementFactory.getRuntimeMXBean();
		startUpTime = mx.getStartTime();
	}
	
	/**
	 * Each branch writes its own body and returns or falls through to the end. No exception leaves
	 * this method: the outer catch only sets a status.
	 */
	public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
		String command = req.getParameter("q");
		// A request without a session user is still served, and its client id becomes 0 wherever
		// one is passed on.
		User user = (User)req.getSession().getAttribute("user");
		try {
			// Full call trees: each root is written with every descendant.
			if ( command.equals("jvmtiProfilingData"))  {
				String trace = req.getParameter("trace");
				String count = req.getParameter("count");
				String start = req.getParameter("start");
				String time = req.getParameter("time");
				
				// Defaults apply only when a parameter is absent. A present but non-numeric count
				// or time makes parseInt throw NumberFormatException, which the outer catch turns
				// into 400.
				if ( count == null ) count = "1";
				if ( start == null ) start = "0";
				if ( time == null ) time = "1000";
				
				// The "method" trace ignores count and time and always asks for (0, 0). Only the
				// diagnostic manager receives the parsed values.
				MethodContext[] list = "method".equals(trace) ? contextManager.getMethodContexts(0, 0) : diagnosticContextManager.getMethodContexts(Integer.parseInt(count), Integer.parseInt(time));           
				StringBuilder sb = new StringBuilder("<nodes>");
				// Sorting happens in place on the returned array, so the XML lists the slowest
				// roots first.
				Arrays.sort(list, comparator);
				for (MethodContext c : list) {
	                // writeNode skips contexts with a zero count, so some roots may produce no
	                // element.
	                writeNode(sb, c, true);
	            }
				
				sb.append("</nodes>");
				// Closing the writer flushes the buffered text to the servlet stream. Without
				// close the body could stay in the buffer.
				PrintWriter writer = new PrintWriter(res.getOutputStream());
				writer.write(sb.toString());
				writer.close();
				return;
			} 
			else if ( command.equals("jvmtiProfilingDataTop"))  {
				String trace = req.getParameter("trace");
				
				MethodContext[] list = "method".equals(trace) ? 
						contextManager.getMethodContexts(0, 0) : diagnosticContextManager.getMethodContexts(0, 0);           
				
				StringBuilder sb = new StringBuilder("<nodes>");
				Arrays.sort(list, comparator);
				for (MethodContext c : list) {
					if(c.canDisplay())
						writeNode(sb, c, false);
	            }
				
				sb.append("</nodes>");
				PrintWriter writer = new PrintWriter(res.getOutputStream());
				writer.write(sb.toString());
				writer.close();

				return;
			} 
			else if ( command.equals("jvmtibiProfilingDataTop"))  {
				String trace = req.getParameter("trace");
				
				MethodContext[] list = "method".equals(trace) ? 
						contextManager.getMethodContexts(0, 0) : biContextManager.getMethodContexts(0, 0);           
				
				StringBuilder sb = new StringBuilder("<nodes>");
				Arrays.sort(list, comparator);
				for (MethodContext c : list) {
					writeNode(sb, c, false);
	            }
				
				sb.append("</nodes>");
				PrintWriter writer = new PrintWriter(res.getOutputStream());
				writer.write(sb.toString());
				writer.close();
				return;
			} 
			else if ( command.equals("jvmtiProfilingDataLeaf"))  {
				String trace = req.getParameter("trace");
				String method = req.getParameter("method");
				MethodContext[] list = "method".equals(trace) ? contextManager.getMethodContexts(0, 0) : diagnosticContextManager.getMethodContexts(0, 0);           
				StringBuilder sb = new StringBuilder("<nodes>");
			
			
				for (MethodContext c : list) {
	                // If "method" is missing or matches nothing, the loop ends without output and
	                // the response is just <nodes></nodes>.
	                if ( c.getMethodName().equals(method)) {
	                	sb.append("<main ");
	                	sb.append("t=\"").append( c.getTime() );
	                	sb.append("\" c=\"").append( c.getCount() );
	                	sb.append("\"/>");
	                	MethodContext[] leafs = c.getChildMethods();
	                	// Children are sorted in place, so the slowest is written first.
	                	Arrays.sort(leafs, comparator);
	                	for (MethodContext o : leafs) {
	    	                writeNode(sb, o, true);
	    	            }
	                	// Stops at the first match, so later contexts with the same name are never
	                	// written.
	                	break;
	                }
	            }
				
				sb.append("</nodes>");
				PrintWriter writer = new PrintWriter(res.getOutputStream());
				writer.write(sb.toString());
				writer.close();
				return;
			}
			
			else if ( command.equals("jvmtiHistData"))  {
				// Returns the in-memory history as a protobuf DataPacketList instead of XML.
				IntelliTraceData.DataPacketList d = IntelliTraceHistoryManager.getInstance().getData();
				boolean writeTxns = true;
				
				if (!writeTxns) {
					d = IntelliTraceData.DataPacketList.newBuilder().setServer(Config.serverName).build();
				}
				// toByteArray gives the protobuf wire encoding, which is written as raw bytes with
				// no content type set here.
				res.getOutputStream().write( d.toByteArray());
			}
			
			else if ( command.equals("jvmtibiHistData"))  {
				// BI variant of jvmtiHistData; the body is again a serialized DataPacketList.
				IntelliTraceData.DataPacketList d = IntelliTraceHistoryManager.getInstance().getBiData();
				boolean writeTxns = true;
				
				if (!writeTxns) {
					d = IntelliTraceData.DataPacketList.newBuilder().setServer(Config.serverName).build();
				}
				res.getOutputStream().write( d.toByteArray());
			}
			
			else if ( command.equals("jvmtiHistReport")){
				// getDateFromCode yields a two-element array of range start and range end. The
				// service writes its result straight to the response stream.
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				IntelliTraceHistroryService.getInstance().getData(user == null ? 0 : user.getClientId(), dates[0], dates[1], req.getParameter("sname"), res.getOutputStream());
			}

			else if ( command.equals("jvmtiHistReportTotalCount")){
				// Returns only the number of matching rows, as plain text.
				int totalRows = 0;
				String needDataCount = "false";
				boolean onlyPriority = false;
				Map<String, Object> params = new HashMap<String, Object>();
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				params.put("fromdate", dates[0]);
				params.put("todate", dates[1]);
				String profType = req.getParameter("profType");
				if(profType != null) params.put("profType", profType); 
				// Priority-only counting needs showPriority to equal "true", ignoring case; any
				// other value, or none, counts all rows.
				if( req.getParameter("showPriority") != null && req.getParameter("showPriority").equalsIgnoreCase("true") )
					onlyPriority = true;
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				
				int clientId = 0;
				if(user != null) clientId = user.getClientId();
				params.put("clientId", clientId);
				List<String> finalServers = new ArrayList<String>();
				
				// Server choice: an explicit sname wins alone; otherwise app selects servers
				// through getServersFilterByAppAndUser; otherwise a user without access to every
				// application gets all server names. A user with full access keeps an empty list.
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				// An empty list leaves the "servers" key out of params, so the DAO gets no server
				// filter at all.
				if (finalServers.size() > 0)
					params.put("servers", finalServers);
				
				IntelliTraceDaoImpl daoImpl = new IntelliTraceDaoImpl();
				
				totalRows = daoImpl.getTotalRecordsCount(params, onlyPriority);
				StringBuilder sb =  new StringBuilder(""+totalRows);
				// getBytes uses the platform default charset; the body is a decimal number such as
				// "42".
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if ( command.equals("jvmtiHistPagedReport")){
				int totalRows = 0;
				String needDataCount = "false";
				boolean onlyPriority = false;
				// withErrors must be "true" (case-insensitive) for the DAO to add error counts.
				boolean withErrorsCount = req.getParameter("withErrors") != null && req.getParameter("withErrors").equalsIgnoreCase("true");
				boolean allowTxnStartWithURL = false;
				Map<String, Object> params = new HashMap<String, Object>();
				// Only the text of reqCountVal matters: the count query runs just when it equals
				// "true", ignoring case.
				if(req.getParameter("reqCountVal") != null) needDataCount = req.getParameter("reqCountVal");
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				params.put("fromdate", dates[0]);
				params.put("todate", dates[1]);
				String sortField = req.getParameter("sortField");
				if(sortField != null) params.put("sortField", sortField);
				String profType = req.getParameter("profType");
				// Giving profType also marks the request as allowing transactions that start with
				// a URL.
				if(profType != null) {
					params.put("profType", profType);
					allowTxnStartWithURL = true;
				}
				// The flag is only put when it is false. With profType set, the
				// "allowTxnStartWithURL" key is absent from params rather than true.
				if( !allowTxnStartWithURL)
				params.put("allowTxnStartWithURL", allowTxnStartWithURL);
				if( req.getParameter("showPriority") != null && req.getParameter("showPriority").equalsIgnoreCase("true") )
					onlyPriority = true;
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				
				int clientId = 0;
				if(user != null) clientId = user.getClientId();
				params.put("clientId", clientId);
				List<String> finalServers = new ArrayList<String>();
				
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				if (finalServers.size() > 0)
					params.put("servers", finalServers);
				
				// startVal and limitVal are required: a missing one makes parseInt(null) throw
				// NumberFormatException, which ends as a 400 response.
				int startVal = Integer.parseInt( req.getParameter("startVal"));
				int limitVal = Integer.parseInt( req.getParameter("limitVal"));
				
				IntelliTraceDaoImpl daoImpl = new IntelliTraceDaoImpl();
				
				// Without a count request totalRows stays 0 and no "totalRows" key is added.
				if( needDataCount.equalsIgnoreCase("true")) {
					totalRows = daoImpl.getTotalRecordsCount(params, onlyPriority);
					params.put("totalRows", totalRows);
				}
				// A request of 0/0 picks a default page size: 30 rows gives limit 30, 120 rows
				// gives 25, and 0 rows (or no count asked) gives 1.
				if (startVal == 0 && limitVal == 0 ) {
					if (totalRows > 0)
						limitVal = totalRows > 50 ? 25 : totalRows;
					else
						limitVal = 1;
				}

				params.put("startVal", startVal);
				params.put("limitVal", limitVal);
				daoImpl.getPagedData(params, res.getOutputStream(), onlyPriority, withErrorsCount);
			}
			
			else if ( command.equals("jvmtiHistDataWithServers")) {
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				String app = req.getParameter("app");
				String name = req.getParameter("name");
				String profType = req.getParameter("profType");
				IntelliTraceDaoImpl daoImpl = new IntelliTraceDaoImpl();
				List<String> finalServers = new ArrayList<String>();
				if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				daoImpl.getDataWithServersByURL(user == null ? 0 : user.getClientId(), dates[0], dates[1], finalServers, name, profType, res.getOutputStream());
			}
			
			else if ( command.equals("jvmtibiHistPagedReport")){
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				String serverName = req.getParameter("sname");
				int startVal = Integer.parseInt( req.getParameter("startVal"));
				int limitVal = Integer.parseInt( req.getParameter("limitVal"));
				String sortField = req.getParameter("sortField");
				String profType = "B";
				BasicIntelliTraceDaoImpl daoImpl = new BasicIntelliTraceDaoImpl();
				daoImpl.getPagedData(user == null ? 0 : user.getClientId(), dates[0], dates[1], serverName, startVal, limitVal, profType, sortField, res.getOutputStream());
			}
			
			else if ( command.equals("jvmtiHistBackendChart")){
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				String name = req.getParameter("name");
				String profType = req.getParameter("profType");
				boolean withErrorsCount = req.getParameter("withErrors") != null && req.getParameter("withErrors").equalsIgnoreCase("true");
				IntelliTraceDaoImpl daoImpl = new IntelliTraceDaoImpl();
				List<String> finalServers = new ArrayList<String>();
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				daoImpl.getWebServiceChartData(user == null ? 0 : user.getClientId(), dates[0], dates[1], finalServers, name, profType, serverName, withErrorsCount, res.getOutputStream());
			}
			
			else if ( command.equals("jvmtibiHistReportTotalCount")){
				int totalRows = 0;
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				String serverName = req.getParameter("sname");
				String profType = "B";
				BasicIntelliTraceDaoImpl daoImpl = new BasicIntelliTraceDaoImpl();
				totalRows = daoImpl.getTotalRecordsCount(user == null ? 0 : user.getClientId(), dates[0], dates[1], serverName, profType);
				StringBuilder sb =  new StringBuilder(""+totalRows);
				res.getOutputStream().write(sb.toString().getBytes());
			}
			
			else if ( command.equals("jvmtiHistAllErrors")){
				String range = req.getParameter("d");
				Date[] dates = DateRangeUtil.getDateFromCode(range);
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				boolean isCountRequired = "true".equalsIgnoreCase(req.getParameter("reqCountVal"));
				// paging and reqCountVal each count as true only for the text "true", ignoring
				// case; startVal and limitVal go through as raw strings.
				boolean paging = "true".equalsIgnoreCase(req.getParameter("paging"));
				List<String> finalServers = new ArrayList<String>();
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				IntellitraceErrorsDao dao = new IntellitraceErrorsDaoImpl();
				StringBuilder sb = dao.getErrors(dates[0], range.endsWith("c") ? dates[1] : null, finalServers, req.getParameter("type"), req.getParameter("startVal"), req.getParameter("limitVal"), isCountRequired, paging);
				res.getOutputStream().write(sb.toString().getBytes());

			}
			
			else if ( command.equals("jvmtiHistSqlErrors")){
				String range = req.getParameter("d");
				Date[] dates = DateRangeUtil.getDateFromCode(range);
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				boolean isCountRequired = "true".equalsIgnoreCase(req.getParameter("reqCountVal"));
				boolean paging = "true".equalsIgnoreCase(req.getParameter("paging"));
				List<String> finalServers = new ArrayList<String>();
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				
				SQLExceptionContextDaoImpl daoImpl = new SQLExceptionContextDaoImpl();
				StringBuilder sb = daoImpl.getSqlErrors(dates[0], range.endsWith("c") ? dates[1] : null, finalServers, req.getParameter("startVal"), req.getParameter("limitVal"), isCountRequired, paging);
				res.getOutputStream().write(sb.toString().getBytes());

			}
			
			else if ( command.equals("jvmtiHistJndiErrors")){
				// The inner catch prints the stack trace and rethrows, so the outer catch still
				// logs the error and sets the status.
				try {
					String range = req.getParameter("d");
					Date[] dates = DateRangeUtil.getDateFromCode(range);
					String serverName = req.getParameter("sname");
					String app = req.getParameter("app");
					boolean isCountRequired = "true".equalsIgnoreCase(req.getParameter("reqCountVal"));
					boolean paging = "true".equalsIgnoreCase(req.getParameter("paging"));
					
					List<String> finalServers = new ArrayList<String>();
					if( serverName != null)
						finalServers.add(serverName);
					else if (app != null  ) {
						finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
					} else{
						if( !Utils.loggedInUserCanAccessAllApplication())
							finalServers = ServerRuntimeService.getInstance().getAllServerNames();
					}
					// Uses the JNDI DAO, whose method is named getSqlErrors and takes the same
					// arguments as the SQL variant.
					JNDIExceptionContextDaoImpl daoImpl = new JNDIExceptionContextDaoImpl();
					StringBuilder sb = daoImpl.getSqlErrors(dates[0], range.endsWith("c") ? dates[1] : null, finalServers, req.getParameter("startVal"), req.getParameter("limitVal"), isCountRequired, paging);
					res.getOutputStream().write(sb.toString().getBytes());
				} catch(Exception e) {
					e.printStackTrace();
					throw e;
				}
			}
			
			else if ( command.equals("jvmtiHistJdbcConnections")){
				String range = req.getParameter("d");
				Date[] dates = DateRangeUtil.getDateFromCode(range);
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				boolean isCountRequired = "true".equalsIgnoreCase(req.getParameter("reqCountVal"));
				boolean paging = "true".equalsIgnoreCase(req.getParameter("paging"));
				List<String> finalServers = new ArrayList<String>();
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				JdbcConnectionContextDaoImpl daoImpl = new JdbcConnectionContextDaoImpl();
				StringBuilder sb = daoImpl.getJdbcConnections(dates[0], range.endsWith("c") ? dates[1] : null, finalServers, req.getParameter("startVal"), req.getParameter("limitVal"), isCountRequired, paging);
				res.getOutputStream().write(sb.toString().getBytes());

			}
			
			else if ( command.equals("jvmtiHistCollections")){
				String range = req.getParameter("d");
				Date[] dates = DateRangeUtil.getDateFromCode(range);
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				boolean isCountRequired = "true".equalsIgnoreCase(req.getParameter("reqCountVal"));
				boolean paging = "true".equalsIgnoreCase(req.getParameter("paging"));
				List<String> finalServers = new ArrayList<String>();
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				CollectionContextDaoImpl daoImpl = new CollectionContextDaoImpl();
				StringBuilder sb = daoImpl.getCollections(dates[0], range.endsWith("c") ? dates[1] : null, finalServers, req.getParameter("startVal"), req.getParameter("limitVal"), isCountRequired, paging);
				res.getOutputStream().write(sb.toString().getBytes());

			}
			
			else if ( command.equals("jvmtiHistChartData")){
				String range = req.getParameter("d");
				Date[] dates = DateRangeUtil.getDateFromCode(range);
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				List<String> finalServers = new ArrayList<String>();
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				IntelliTraceDaoImpl daoImpl = new IntelliTraceDaoImpl();
				daoImpl.getHistDataForField(dates[0], range.endsWith("c") ? dates[1] : null, req.getParameter("profType"), req.getParameter("sortField"), finalServers, Integer.parseInt(req.getParameter("limit")), res.getOutputStream());
			}
			
			else if ( command.equals("jvmtiHeapHistData")){
				String needDataCount = "false";
				int totalRows = 0;
				Map<String, Object> params = new HashMap<String, Object>();
				if(req.getParameter("reqCountVal") != null) needDataCount = req.getParameter("reqCountVal");
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				params.put("fromdate", dates[0]);
				params.put("todate", dates[1]);
				
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				
				int clientId = 0;
				if(user != null) clientId = user.getClientId();
				params.put("clientId", clientId);
				List<String> finalServers = new ArrayList<String>();
				
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				if (finalServers.size() > 0)
					params.put("servers", finalServers);
				
				int startVal = Integer.parseInt( req.getParameter("startVal"));
				int limitVal = Integer.parseInt( req.getParameter("limitVal"));
				
				JVMTIDaoImpl daoImpl = new JVMTIDaoImpl();
				
				if( needDataCount.equalsIgnoreCase("true")) {
					totalRows = daoImpl.getHeapProfilingDataCount(params);
					params.put("totalRows", totalRows);
				}
				// Same 0/0 default as the paged report, but with a threshold of 1000: 800 rows
				// gives limit 800, 1500 gives 25, and none gives 1.
				if (startVal == 0 && limitVal == 0 ) {
					if (totalRows > 0)
						limitVal = totalRows > 1000 ? 25 : totalRows;
					else
						limitVal = 1;
				}

				params.put("startVal", startVal);
				params.put("limitVal", limitVal);
				daoImpl.getHeapProfilingData( params, res.getOutputStream());
			}
			
			else if ( command.equals("jvmtiHeapHistChartData")){
				Map<String, Object> params = new HashMap<String, Object>();
				Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("d"));
				params.put("fromdate", dates[0]);
				params.put("todate", dates[1]);
				
				String serverName = req.getParameter("sname");
				String app = req.getParameter("app");
				List<String> finalServers = new ArrayList<String>();
				
				if( serverName != null)
					finalServers.add(serverName);
				else if (app != null  ) {
					finalServers = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				} else{
					if( !Utils.loggedInUserCanAccessAllApplication())
						finalServers = ServerRuntimeService.getInstance().getAllServerNames();
				}
				if (finalServers.size() > 0)
					params.put("servers", finalServers);
				
				JVMTIDaoImpl daoImpl = new JVMTIDaoImpl();
				
				daoImpl.getHeapProfilingChartData( params, res.getOutputStream());
			}
			
			else {
				// An unknown command is only logged: the response keeps its default status and an
				// empty body.
				Log.logMessage ("Error executing JvmtiProfilingController: Unknown command " + command, Log.ERROR);	
			}
		}

		catch(Exception e) {
			Log.logMessage ("Error executing JvmtiProfilingController: "+ e.getMessage(), Log.ERROR);
			// Only bad numbers become 400; everything else becomes 500. If the DAO has already
			// committed output, the new status may not reach the client.
			res.setStatus(e instanceof NumberFormatException ? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

	}
	
	/**
	 * Shared by all writeNode calls for percentile math over a context's end times.
	 */
	PercentileHelper percentileHelper = new PercentileHelper();
	
	/**
	 * Appends one <n> element for c with total time, count and five percentiles. In recursive mode
	 * it nests every descendant, sorted slowest first; otherwise it adds top="true" and one
	 * placeholder child.
	 */
	private void writeNode(StringBuilder sb, MethodContext c, boolean recursive) {
		// A zero-count context is dropped with its whole subtree, since the recursion never
		// reaches its children.
		if ( c.getCount() == 0) return ;          
	    // Only the method name is XML-escaped; the other attributes are numbers and need no
	    // escaping.
	    sb.append("<n l=\"").append( StringEscapeUtils.escapeXml(c.getMethodName()));
	    sb.append("\" t=\"").append( c.getTime() );
	    sb.append("\" c=\"").append( c.getCount() );
	    ArrayList<Double> per = new ArrayList<Double>(); 
	    // End times are widened to doubles because the helper takes a List<Double>.
	    for( Long l : c.getEndTimes()){
	    	per.add((double)l);
	    }
	    double per95 = percentileHelper.evaluate(per, 95);
	    double per75 = percentileHelper.evaluate(per, 75);
	    double per50 = percentileHelper.evaluate(per, 50);
	    double per25 = percentileHelper.evaluate(per, 25);
	    double per5 = percentileHelper.evaluate(per, 5);
	    // Each percentile is rounded up before truncation, so 12.2 is written as 13 and 12.0 as
	    // 12.
	    sb.append("\" per95=\"").append( (int)Math.ceil(per95) );
	    sb.append("\" per75=\"").append( (int)Math.ceil(per75) );
	    sb.append("\" per50=\"").append( (int)Math.ceil(per50) );
	    sb.append("\" per25=\"").append( (int)Math.ceil(per25) );
	    sb.append("\" per5=\"").append( (int)Math.ceil(per5) );
	    
	    if (!recursive) sb.append("\" top=\"").append( "true" );
	    // The start tag stays open so that child elements nest inside it until the closing </n>.
	    sb.append("\" >");                      
	    if (recursive) {
	    	MethodContext[] arr = c.getChildMethods();
	    	// Child arrays are sorted in place at each level, so siblings always appear slowest
	    	// first.
	    	Arrays.sort(arr, comparator);
	    	for (int i = 0; i < arr.length; i++) {
	    		writeNode(sb, arr[i], recursive);
	    	}
	    } else {
	        // The placeholder gives a top-level node one child element, so the node is written
	        // with a child instead of empty.
	        sb.append("<n l=\"").append("Loading....").append("\" />");
	    }                
	    sb.append("</n>");
	}
	/**
	 * Whole minutes since JVM start, using integer division: 70 min 59 s counts as 70 and gives
	 * false, while 71 min gives true.
	 */
	private boolean isExpiredEvalLimit() {
		int minutes = (int)((System.currentTimeMillis() - startUpTime) / (1000 * 60));
		if (minutes > 70)
			return true;
		return false;
	}
}
