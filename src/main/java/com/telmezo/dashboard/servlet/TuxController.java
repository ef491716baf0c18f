/*
 * Serves the dashboard's Tuxedo monitoring requests. execute reads the q parameter, runs the
 * matching branch and returns straight after writing a plain-text line, key=value lines, a <data>
 * XML fragment, or a stream written by the DAO. Most branches first build a server-name list (all
 * servers from ServerRuntimeService, optionally narrowed by the app parameter) and pass it to the
 * DAO, or gate a single named server or log through isUserServer or isUserLog. Every branch shares
 * the two DAO fields. Any exception is logged and turned into an HTTP 500 status.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.rem.domain.LogLocation;
import com.telmezo.tuxedo.dao.TuxDomainDaoImpl;
import com.telmezo.tuxedo.dao.TuxedoDao;
import com.telmezo.tuxedo.dao.TuxedoDaoImpl;
import com.telmezo.tuxedo.dao.TuxedoDomainDao;
import com.telmezo.tuxedo.domain.QueueMonitorInfo;
import com.telmezo.tuxedo.domain.TuxEntry;
import com.telmezo.tuxedo.domain.TuxQueuePollingStat;
import com.telmezo.tuxedo.domain.TuxQueueStats;
import com.telmezo.tuxedo.domain.TuxSlaCalculation;
import com.telmezo.tuxedo.domain.TuxedoDomain;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

class TuxController<tuxedoDomainDao>  {
	
	/**
	 * Both DAOs are created with the controller and reused by every request it handles; domain
	 * commands use tuxedoDomainDao and all other commands use tuxedoDao.
	 */
	private TuxedoDao tuxedoDao=new TuxedoDaoImpl();
	private TuxedoDomainDao tuxedoDomainDao=new TuxDomainDaoImpl();
	
	public TuxController() {
	}
	
	/**
	 * Handles one request in full: exactly one branch writes the response body and returns, and
	 * nothing is rethrown because every exception is caught below.
	 */
	public void execute(HttpServletRequest req,HttpServletResponse res) throws ServletException {
		// A missing q parameter makes the first equals call throw NullPointerException, which the
		// catch block turns into a 500 status.
		String command=req.getParameter("q");
		
		try {
			if(command.equals("tuxTxnCounts")){
				
				// The time code gives a start date in arr[0]; codes ending in c also give an
				// explicit end date in arr[1], which is passed on, while other codes pass null as
				// the end.
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				Map<String,String> map=new LinkedHashMap<String,String>();
				String serverName = req.getParameter("serverName");
				
				// With no serverName the counts cover every visible server; a named server is
				// queried only if isUserServer allows it, otherwise map stays empty and the
				// response body is empty.
				if(serverName==null){
					
					String app=req.getParameter("app");
					// Only the names are kept, so later contains checks and DAO calls work on
					// plain strings.
					Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
					List<String> loggedInUserServerNameList = new ArrayList<String>();
					for(ServerInfo serverInfo:servers){
						loggedInUserServerNameList.add(serverInfo.getName());
					}
					
					List<String> finalServers = new ArrayList<String>();
					// If no servers are known, finalServers stays empty and the DAO is never
					// called, so the empty map is written.
					if(loggedInUserServerNameList!=null&&loggedInUserServerNameList.size()>0){
						// No app parameter means every known server; otherwise the service returns
						// only the servers of that app visible to the current user.
						if(app==null){
							// all applications				
							finalServers.addAll(loggedInUserServerNameList);
						}else{
							// single/some applications
							finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
						}
						
						if(finalServers.size()>0){
							// The same endsWith check used for the end date is repeated in each
							// date-based call, so a code without the c suffix always gets a null
							// end here.
							map= tuxedoDao.getTxnCountsByServers(arr[0], req.getParameter("time").endsWith("c")?arr[1]:null, finalServers, req.getParameter("txnName"));
						}
					}
				}else if(isUserServer(serverName)){
					
					map=tuxedoDao.getTxnCounts(arr[0], req.getParameter("time").endsWith("c")?arr[1]:null, serverName, req.getParameter("txnName"));
				}
				
				StringBuilder sb=new StringBuilder();
				// Each entry becomes one line, so a count of 12 for svcA is written as svcA=12
				// followed by a newline, in the iteration order of the map the DAO returned.
				for(Map.Entry<String,String> e:map.entrySet()){
					sb.append(e.getKey()).append("=").append(e.getValue()).append("\n");
				}
				
				// getBytes() with no argument encodes with the platform default charset, so
				// non-ASCII names depend on the JVM setting.
				res.getOutputStream().write(sb.toString().getBytes());
				return;
				
			}else if(command.equals("tuxTimeLineReport")){
				
				// Starts empty so that an unauthorized server name or an empty server list yields
				// an empty response body instead of a null write.
				String sb="";
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				String serverName = req.getParameter("serverName");
				if(serverName==null){
					
					String app=req.getParameter("app");
					Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
					List<String> loggedInUserServerNameList = new ArrayList<String>();
					for(ServerInfo serverInfo:servers){
						loggedInUserServerNameList.add(serverInfo.getName());
					}
					
					List<String> finalServers = new ArrayList<String>();
					if(loggedInUserServerNameList!=null&&loggedInUserServerNameList.size()>0){
						if(serverName ==null || !loggedInUserServerNameList.contains(serverName)){
							if(app==null){
								// all applications				
								finalServers.addAll(loggedInUserServerNameList);
							}else{
								// single/some applications
								finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
							}
						}else{
							finalServers.add(serverName);
						}
						
						if(finalServers.size()>0){
							// Returns chart data already formatted as a string, written unchanged
							// below; type selects the chart kind inside the DAO.
							sb=tuxedoDao.getTimelineDataChartByServers(arr[0], req.getParameter("time").endsWith("c")?arr[1]:null,req.getParameter("txnName"), finalServers,req.getParameter("type"));
						}
					}
				}else if(isUserServer(serverName)){
					
					sb=tuxedoDao.getTimelineDataChart(arr[0], req.getParameter("time").endsWith("c")?arr[1]:null,req.getParameter("txnName"), serverName,req.getParameter("type"));
				}
				
				res.getOutputStream().write(sb.getBytes());
				return;
				
			}else if(command.equals("tuxGetServices")){
				
				
				List<String> l=tuxedoDao.getServices();
				StringBuilder sb=new StringBuilder("<data>");
				for(String name:l){
					// Names go into a double-quoted attribute, so escapeXml turns characters such
					// as a quote or ampersand into entities and keeps the fragment well-formed.
					sb.append("<item name=\"").append(StringEscapeUtils.escapeXml(name)).append("\"/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}else if(command.equals("tuxGetLogServers")){

				List<LogLocation> list = new ArrayList<LogLocation>();
				String app=req.getParameter("app");
				Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
				List<String> loggedInUserServerNameList = new ArrayList<String>();
				for(ServerInfo serverInfo:servers){
					loggedInUserServerNameList.add(serverInfo.getName());
				}
				
				List<String> finalServers = new ArrayList<String>();
				if(loggedInUserServerNameList!=null&&loggedInUserServerNameList.size()>0){
					if(app==null){
						// all applications				
						finalServers.addAll(loggedInUserServerNameList);
					}else{
						// single/some applications
						finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
					}
					
					if(finalServers.size()>0){
						// Only log locations tied to the resolved server names are listed; with no
						// servers the list stays empty and just <data></data> is written.
						list = tuxedoDao.getLogLocationsFilterByLoggedInUser(finalServers);
					}
				}
				
				StringBuilder sb=new StringBuilder("<data>");
				for(LogLocation l:list){
					sb.append("<item name=\"").append(StringEscapeUtils.escapeXml(l.getName())).append("\" ");
					// The numeric id is appended without escaping; the text fields around it are
					// escaped.
					sb.append("id=\"").append(l.getId()).append("\" ");
					sb.append("path=\"").append(StringEscapeUtils.escapeXml(l.getPath())).append("\" ");
					sb.append("server=\"").append(StringEscapeUtils.escapeXml(l.getServer())).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}else if(command.equals("tuxSaveLogServers")){
				String path=req.getParameter("path");
				// The path must name an existing regular file on the machine running this code; a
				// directory or missing path fails isFile and nothing is stored.
				File f=new File(path);
				if(f.exists()&&f.isFile()){
					LogLocation l=new LogLocation();
					l.setName(req.getParameter("name"));
					l.setPath(req.getParameter("path"));
					// The owning server is always this instance's own name, never a request value.
					l.setServer(ServerRuntimeService.getApplicareServerName());
					tuxedoDao.insertLogLocation(l);
					res.getOutputStream().write("Successfully saved log file location.".getBytes());
					return;
				}else{
					res.getOutputStream().write("File does not exist.".getBytes());
					return;
				}
			}else if(command.equals("tuxDeleteLogServers")){
				String ids=req.getParameter("ids");
				// Ids are joined with ::, so 3:: ::7 splits into 3, a blank and 7; the blank is
				// skipped after trim and the other two are deleted.
				String[] arr=ids.split("::");
				for(String id:arr){
					// A non-numeric id makes parseInt throw, which gives a 500 status while
					// deletions already made in this loop stay done.
					if(id.trim().length()>0)
						tuxedoDao.deleteLogLocation(Integer.parseInt(id.trim()));
				}
				res.getOutputStream().write("Successfully deleted selected log destinations".getBytes());
				return;
			} else if(command.equals("tuxGetSavedTransactions")){
				Map<String,Object> params=new HashMap<String,Object>();
				// limit is stored as the raw string, including null when absent; the DAO
				// interprets it.
				params.put("limit",req.getParameter("limit"));
				
				String serverName = req.getParameter("server_name");
				
				if(req.getParameter("txnname")!=null) params.put("txnname",req.getParameter("txnname"));
				
				if(req.getParameter("failed")!=null) params.put("failed",req.getParameter("failed"));
				if(req.getParameter("duration")!=null) params.put("duration", req.getParameter("duration"));
				// Optional date filter: startTime is always set from the code, endTime only for
				// codes ending in c.
				if(req.getParameter("date")!=null){
					Date[] dates=DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime",dates[0]);
					if(req.getParameter("date").endsWith("c"))
						params.put("endTime",dates[1]);
				}
				
				List<TuxEntry> list = new ArrayList<TuxEntry>();
				
				// Without server_name the query runs over the resolved server list under the
				// servers key; with one it must pass isUserLog first.
				if(serverName==null){
					
					String app=req.getParameter("app");
					Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
					List<String> loggedInUserServerNameList = new ArrayList<String>();
					for(ServerInfo serverInfo:servers){
						loggedInUserServerNameList.add(serverInfo.getName());
					}
					
					List<String> finalServers = new ArrayList<String>();
					if(loggedInUserServerNameList!=null&&loggedInUserServerNameList.size()>0){
						if(serverName ==null || !loggedInUserServerNameList.contains(serverName)){
						if(app==null){
							// all applications				
							finalServers.addAll(loggedInUserServerNameList);
						}else{
							// single/some applications
							finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
						}
						}else{
							finalServers.add(serverName);
						}
						
						if(finalServers.size()>0){
							params.put("servers", finalServers);
							list= tuxedoDao.getTransactionsByServers(params);
						}
					}
				}else if(isUserLog(serverName)){
					
					// Here server_name holds a log location id, as noted on isUserLog, not a
					// server name.
					params.put("server_name", req.getParameter("server_name"));
					list= tuxedoDao.getTransactions(params);
				}
				
				
				StringBuilder sb=new StringBuilder("<data>");
				for(TuxEntry txn:list){
					sb.append("<i n=\"").append(StringEscapeUtils.escapeXml(txn.getService())).append("\" ");
					sb.append("s=\"").append(StringEscapeUtils.escapeXml(txn.getLogServer())).append("\" ");
					sb.append("Nd=\"").append(txn.getDuration()).append("\" ");
					// Ds is the start time as epoch milliseconds from Date.getTime, while Nd
					// carries the duration as the entry stores it.
					sb.append("Ds=\"").append(txn.getStarted().getTime()).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				
				res.getOutputStream().write(sb.toString().getBytes());
				return;
				
			}else if(command.equals("tuxGetTimelineData")){
				
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				String name=req.getParameter("name");
				String queueID = req.getParameter("qid");
				String domainId= req.getParameter("domainid");
				
				// A queue id wins over a domain id, and both win over name; each of these two
				// calls streams straight to the response and returns.
				if(queueID!=null&&queueID.length()>0){
					tuxedoDao.getTimelineDataByQueue(arr[0], req.getParameter("time").endsWith("c")?arr[1]:null, queueID, res.getOutputStream());
					return;
				}else if(domainId!=null&&domainId.length()>0){
					tuxedoDao.getTimelineDataByDomain(arr[0], req.getParameter("time").endsWith("c")?arr[1]:null, domainId, res.getOutputStream());
					return;
				}
				
				if(name==null){
					
					String app=req.getParameter("app");
					Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
					List<String> loggedInUserServerNameList = new ArrayList<String>();
					for(ServerInfo serverInfo:servers){
						loggedInUserServerNameList.add(serverInfo.getName());
					}
					
					List<String> finalServers = new ArrayList<String>();
					if(loggedInUserServerNameList!=null&&loggedInUserServerNameList.size()>0){
						if(app==null){
							// all applications				
							finalServers.addAll(loggedInUserServerNameList);
						}else{
							// single/some applications
							finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
						}
					}
					
					// Unlike the other branches this call runs even when finalServers is empty,
					// and queueID is null or empty here since a non-empty one returned above.
					tuxedoDao.getTimelineDataByServers(arr[0], req.getParameter("time").endsWith("c")?arr[1]:null, finalServers,queueID,res.getOutputStream());
				}else{
					
					tuxedoDao.getTimelineData(arr[0], req.getParameter("time").endsWith("c")?arr[1]:null, name,queueID,res.getOutputStream());
				}
				return;
				
			}else if(command.equals("tuxGetQueueStats")){
				
				// Queue stats for the given pid; lrp and lsp may be null in the stored rows.
				List<TuxQueueStats> list=tuxedoDao.getQueueStats(req.getParameter("pid"));
				StringBuilder sb=new StringBuilder("<data>");
				
				for(TuxQueueStats s:list){
					sb.append("<i messages=\"").append(s.getMessages()).append("\" ");
					sb.append("size=\"").append(s.getSize()).append("\" ");
					sb.append("qid=\"").append(s.getQid()).append("\" ");
					// Null lrp or lsp is replaced by an empty string so the attribute is written
					// as an empty value.
					sb.append("lrp=\"").append(StringEscapeUtils.escapeXml(s.getLrp()==null?"":s.getLrp())).append("\" ");
					sb.append("lsp=\"").append(StringEscapeUtils.escapeXml(s.getLsp()==null?"":s.getLsp())).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			
			}else if(command.equals("tuxGetQueueServers")){

				List<QueueMonitorInfo> list = new ArrayList<QueueMonitorInfo>();

				String app=req.getParameter("app");
				Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
				List<String> loggedInUserServerNameList = new ArrayList<String>();
				for(ServerInfo serverInfo:servers){
					loggedInUserServerNameList.add(serverInfo.getName());
				}
				
				List<String> finalServers = new ArrayList<String>();
				if(loggedInUserServerNameList!=null&&loggedInUserServerNameList.size()>0){
					if(app==null){
						// all applications				
						finalServers.addAll(loggedInUserServerNameList);
					}else{
						// single/some applications
						finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
					}
					
					if(finalServers.size()>0){
						list = tuxedoDao.getQueueMonitorsFilterByLoggedInUser(finalServers);
					}
				}
				
				StringBuilder sb=new StringBuilder("<data>");
				for(QueueMonitorInfo l:list){
					sb.append("<item name=\"").append(StringEscapeUtils.escapeXml(l.getName())).append("\" ");
					sb.append("id=\"").append(l.getId()).append("\" ");
					sb.append("owner=\"").append(StringEscapeUtils.escapeXml(l.getOwner())).append("\" ");
					sb.append("server=\"").append(StringEscapeUtils.escapeXml(l.getServer())).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}else if(command.equals("tuxGetSavedQueueStats")){
				Map<String,Object> params=new HashMap<String,Object>();
				params.put("limit",req.getParameter("limit"));
				if(req.getParameter("server_name")!=null) params.put("server_name",req.getParameter("server_name"));
				if(req.getParameter("messages")!=null) params.put("messages",req.getParameter("messages"));
				if(req.getParameter("date")!=null){
					Date[] dates=DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime",dates[0]);
					if(req.getParameter("date").endsWith("c"))
						params.put("endTime",dates[1]);
				}
				
				// Maps each visible queue monitor id to its name, used both to label stats and to
				// decide which stats may be shown.
				Map<Integer,String> idMap= new HashMap<Integer,String>();
				List<QueueMonitorInfo> names= new ArrayList<QueueMonitorInfo>();
				
				String app=req.getParameter("app");
				Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
				List<String> loggedInUserServerNameList = new ArrayList<String>();
				for(ServerInfo serverInfo:servers){
					loggedInUserServerNameList.add(serverInfo.getName());
				}
				
				List<String> finalServers = new ArrayList<String>();
				if(loggedInUserServerNameList!=null&&loggedInUserServerNameList.size()>0){
					if(app==null){
						// all applications				
						finalServers.addAll(loggedInUserServerNameList);
					}else{
						// single/some applications
						finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
					}
					
					if(finalServers.size()>0){
						names = tuxedoDao.getQueueMonitorsFilterByLoggedInUser(finalServers);
					}
				}
				
				for(QueueMonitorInfo info:names) idMap.put(info.getId(),info.getName());
				
				// The params carry no server list, so this query is not restricted by server; the
				// idMap check below removes stats from monitors outside the resolved servers.
				List<TuxQueuePollingStat> list=tuxedoDao.getQueuePollingStats(params);
				StringBuilder sb=new StringBuilder("<data>");
				for(TuxQueuePollingStat txn:list){
					// A stat whose monitor id is not in idMap is skipped, so with no visible
					// monitors the output is just <data></data>.
					if(idMap.get(txn.getMid())==null) continue;
					sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(idMap.get(txn.getMid()))).append("\" ");
					sb.append("Nm=\"").append(txn.getMessages()).append("\" ");
					sb.append("Ns=\"").append(txn.getSize()).append("\" ");
					sb.append("Ds=\"").append(txn.getPolled().getTime()).append("\" ");
					sb.append("id=\"").append(txn.getId()).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}else if(command.equals("tuxGetQueueMonitors")){
				List<String> serverNameList=new ArrayList<String>();
				List<QueueMonitorInfo> list = new ArrayList<QueueMonitorInfo>();
				// Unlike the other branches, this one uses the logged-in user's own server list
				// from Utils and has no app filter; users with access to every application get all
				// monitors.
				if(!Utils.loggedInUserCanAccessAllApplication()){
					 serverNameList = Utils.getLoggedInUserServerNameList();
					 list = tuxedoDao.getQueueMonitorsFilterByLoggedInUser(serverNameList);
				}else{
					 list = tuxedoDao.getQueueMonitors();
				}
				StringBuilder sb=new StringBuilder("<data>");
				for(QueueMonitorInfo l:list){
					sb.append("<item name=\"").append(StringEscapeUtils.escapeXml(l.getName())).append("\" ");
					sb.append("id=\"").append(l.getId()).append("\" ");
					sb.append("owner=\"").append(StringEscapeUtils.escapeXml(l.getOwner())).append("\" ");
					sb.append("server=\"").append(StringEscapeUtils.escapeXml(l.getServer())).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}else if(command.equals("tuxSaveQueueMonitors")){
				QueueMonitorInfo l=new QueueMonitorInfo();
				l.setName(req.getParameter("name"));
				l.setOwner(req.getParameter("owner"));
				// As with log locations, a new monitor is always bound to this instance's server
				// name.
				l.setServer(ServerRuntimeService.getApplicareServerName());
				tuxedoDao.insertQueueMonitor(l);
				res.getOutputStream().write("Successfully saved queue monitoring configuration.".getBytes());
				return;
			}else if(command.equals("tuxDeleteQueueMonitors")){
				String ids=req.getParameter("ids");
				// Same :: split and blank-skipping rules as tuxDeleteLogServers, with the same 500
				// status on a non-numeric id.
				String[] arr=ids.split("::");
				for(String id:arr){
					if(id.trim().length()>0)
						tuxedoDao.deleteQueueMonitor(Integer.parseInt(id.trim()));
				}
				res.getOutputStream().write("Successfully deleted queue monitoring configurations".getBytes());
				return;
			}else if(command.equals("tuxGetServiceStats")){
				Map<String,Object> params=new HashMap<String,Object>();
				// limit is parsed to an int for the DAO call and also kept as a string in params;
				// an absent value leaves it 0, a non-numeric one throws and gives a 500 status.
				int limit=0;
				if(req.getParameter("limit")!=null)
				 limit=Integer.parseInt(req.getParameter("limit"));
				params.put("limit",req.getParameter("limit"));
				if(req.getParameter("txnname")!=null) params.put("txnname",req.getParameter("txnname"));
				if(req.getParameter("date")!=null){
					Date[] dates=DateRangeUtil.getDateFromCode(req.getParameter("date"));
					params.put("startTime",dates[0]);
					if(req.getParameter("date").endsWith("c"))
						params.put("endTime",dates[1]);
				}
				
				List<TuxSlaCalculation> list = new ArrayList<TuxSlaCalculation>();
				
				String app=req.getParameter("app");
				Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
				List<String> loggedInUserServerNameList = new ArrayList<String>();
				for(ServerInfo serverInfo:servers){
					loggedInUserServerNameList.add(serverInfo.getName());
				}
				
				List<String> finalServers = new ArrayList<String>();
				if(loggedInUserServerNameList!=null&&loggedInUserServerNameList.size()>0){
					if(app==null){
						// all applications				
						finalServers.addAll(loggedInUserServerNameList);
					}else{
						// single/some applications
						finalServers.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app));
					}
					
					// The servers key is added only when the list is non-empty, yet the DAO below
					// is called either way.
					if(finalServers.size()>0){
						params.put("servers", finalServers);
					}
				}
				
				 // Returns one SLA summary per service, written with its count, min and max times
				 // and the 50th, 90th and 99th percentile times.
				 list = tuxedoDao.getServiceSlasByServers(params,limit);
				
				StringBuilder sb=new StringBuilder("<data>");
				for(TuxSlaCalculation txn:list){
					sb.append("<i s=\"").append(StringEscapeUtils.escapeXml(txn.getName())).append("\" ");
					sb.append("Nc=\"").append(txn.getCount()).append("\" ");
					sb.append("Nmin=\"").append(txn.getMinTime()).append("\" ");
					sb.append("Nmax=\"").append(txn.getMaxTime()).append("\" ");
					sb.append("Nmax50=\"").append(txn.getTime50()).append("\" ");
					sb.append("Nmax90=\"").append(txn.getTime90()).append("\" ");
					sb.append("Nmax99=\"").append(txn.getTime99()).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}else if(command.equals("tuxGetQueueIds")){
				List<String> list=tuxedoDao.getQueueIds();
				StringBuilder sb=new StringBuilder("<data>");
				for(String queueId:list){
					sb.append("<queue name=\"" + StringEscapeUtils.escapeXml(queueId) + "\"/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}else if(command.equals("tuxGetQueueStatsByQueues")){
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				// The whole date array is passed, so the DAO receives arr[1] whatever suffix the
				// code has.
				List<TuxQueueStats> list=tuxedoDao.getQueueStatsByQid(req.getParameter("qid"),arr);
				StringBuilder sb=new StringBuilder("<data>");
				
				for(TuxQueueStats s:list){
					sb.append("<i messages=\"").append(s.getMessages()).append("\" ");
					sb.append("size=\"").append(s.getSize()).append("\" ");
					// In this branch the qid attribute carries the poll time, not the queue id
					// written by tuxGetQueueStats.
					sb.append("qid=\"").append(s.getPollTime()).append("\" ");
					sb.append("lrp=\"").append(StringEscapeUtils.escapeXml(s.getLrp()==null?"":s.getLrp())).append("\" ");
					sb.append("lsp=\"").append(StringEscapeUtils.escapeXml(s.getLsp()==null?"":s.getLsp())).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
				
			}else if(command.equals("tuxGetQueueStatsByDomain")){
				Date[] arr=DateRangeUtil.getDateFromCode(req.getParameter("time"));
				// Filters stats by domain id, date range and pid; here both polltime and qid are
				// written as separate attributes.
				List<TuxQueueStats> list=tuxedoDao.getQueueStatsByDomainId(req.getParameter("domainid"),arr,req.getParameter("pid"));
				StringBuilder sb=new StringBuilder("<data>");
				
				for(TuxQueueStats s:list){
					sb.append("<i messages=\"").append(s.getMessages()).append("\" ");
					sb.append("size=\"").append(s.getSize()).append("\" ");
					sb.append("polltime=\"").append(s.getPollTime()).append("\" ");
					sb.append("qid=\"").append(s.getQid()).append("\" ");
					sb.append("lrp=\"").append(StringEscapeUtils.escapeXml(s.getLrp()==null?"":s.getLrp())).append("\" ");
					sb.append("lsp=\"").append(StringEscapeUtils.escapeXml(s.getLsp()==null?"":s.getLsp())).append("\" ");
					sb.append("/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
				
			}else if(command.equals("tuxGetDomains")){

				List<TuxedoDomain> domains=tuxedoDomainDao.getDomains();
				StringBuilder sb=new StringBuilder("<data>");
								
				for(TuxedoDomain tuxedoDomain:domains){					
					// rl is appended unescaped while every string field is passed through
					// escapeXml before concatenation.
					sb.append("<i rl=\"" + tuxedoDomain.getRl() + "\" ");
					sb.append(" appDir=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getAppDir()) + "\" ");
					sb.append(" bdmConfig=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getBdmConfig()) + "\" ");
					sb.append(" domainId=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getDomainId()) + "\" ");
					sb.append(" domainName=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getDomainName()) + "\" ");
					sb.append(" logPath=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getLogPath()) + "\" ");
					sb.append(" logPattern=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getLogPattern()) + "\" ");
					sb.append(" serverName=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getServerName()) + "\" ");
					sb.append(" tuxConfig=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getTuxConfig()) + "\" ");
					sb.append(" tuxDir=\"" + StringEscapeUtils.escapeXml(tuxedoDomain.getTuxDir()) + "\" ");
					sb.append("/>");
				}
				
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
				return;
			}else if(command.equals("tuxSaveDomain")){
				
				TuxedoDomain domain=new TuxedoDomain();
				// A missing rl stays null and marks a new domain; a non-numeric one throws and
				// gives a 500 status.
				domain.setRl(req.getParameter("rl")==null?null:Integer.parseInt(req.getParameter("rl")));
				domain.setAppDir(req.getParameter("appDir"));
				domain.setBdmConfig(req.getParameter("bdmConfig"));
				domain.setDomainId(req.getParameter("domainId"));
				domain.setDomainName(req.getParameter("domainName"));
				domain.setLogPath(req.getParameter("logPath"));
				domain.setLogPattern(req.getParameter("logPattern"));
				// Without a logPattern parameter the pattern defaults to ULOG.* before the domain
				// is stored.
				if(domain.getLogPattern()==null){
					domain.setLogPattern("ULOG.*");
				}
				domain.setServerName(req.getParameter("serverName"));
				domain.setTuxConfig(req.getParameter("tuxConfig"));
				domain.setTuxDir(req.getParameter("tuxDir"));
				
				// The presence of rl decides the action: null inserts a new domain, any number
				// updates the domain with that rl.
				if(domain.getRl()==null){
					tuxedoDomainDao.addDomain(domain);
					res.getOutputStream().write("Domain Added Successfully".getBytes());
					return;
				}else{
					tuxedoDomainDao.updateDomain(domain);
					res.getOutputStream().write("Domain Updated Successfully".getBytes());
					return;
				}
				
			}else if(command.equals("tuxDeleteDomain")){
				
				// A missing or non-numeric rl makes parseInt throw, so nothing is deleted and the
				// status becomes 500.
				tuxedoDomainDao.deleteDomain(Integer.parseInt(req.getParameter("rl")));
				res.getOutputStream().write("Domain Deleted Successfully".getBytes());
				return;
				
			}
			
			// Reached only when no branch matched; no body is written and the response status is
			// left unchanged.
			Log.logMessage("Error executing TuxController: Unknown command "+command,Log.ERROR);
		} catch(Exception e){
			// Catches failures from every branch, including parse errors and DAO errors, logs the
			// message and stack trace and reports a 500 status.
			Log.logMessage("Error executing TuxController: "+e.getMessage(),Log.ERROR);
			Log.printStacktrace(e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Allows a server if the user may access every application or the name is among all server
	 * names known to ServerRuntimeService.
	 */
	private boolean isUserServer(String serverName){
		return Utils.loggedInUserCanAccessAllApplication() || ServerRuntimeService.getInstance().getAllServerNames().contains(serverName);
	}

	// server_name of the saved transactions is the id of a log location
	private boolean isUserLog(String logId){
		// Users with access to every application may read any log without the lookup below.
		if(Utils.loggedInUserCanAccessAllApplication()) return true;
		// Loads the log locations for all known server names and compares each numeric id as a
		// string, so logId 7 matches only a location whose id is 7.
		for(LogLocation l:tuxedoDao.getLogLocationsFilterByLoggedInUser(ServerRuntimeService.getInstance().getAllServerNames())){
			if(logId.equals(String.valueOf(l.getId()))) return true;
		}
		return false;
	}
}
