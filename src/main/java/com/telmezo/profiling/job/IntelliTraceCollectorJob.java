/*
 * A Quartz job that, on each run, polls agent servers over their dashboard HTTP endpoint and
 * stores the protocol-buffer history packets they return. execute runs three passes in a fixed
 * order: OS, system, memory and app-server history from .Net servers only; then trace history from
 * all servers; then BI trace history from all servers. Each pass builds its server list the same
 * way. It takes the servers from TransactionsDBService and falls back to
 * ServerConnectionInfoWriter when that map is null or empty. Failures are swallowed per request,
 * per server and per pass, so one bad server or endpoint does not stop the others or fail the job.
 */
package com.telmezo.profiling.job;

import com.telmezo.aop.proto.AppServerHistory;
import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.aop.proto.MemHistory;
import com.telmezo.aop.proto.OSHistoryDataProto;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.jvm.dao.MemoryUsageDaoFactory;
import com.telmezo.jvm.dao.MemoryUsageDotNetDaoImpl;
import com.telmezo.jvm.domain.MemoryUsage;
import com.telmezo.jvm.domain.MemoryUsageDotNet;
import com.telmezo.jvm.writer.ServerConnectionInfoWriter;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.osanalyzer.dao.OSHistoryDetailDaoImpl;
import com.telmezo.profiling.IntelliTraceHistroryService;
import com.telmezo.profiling.dao.IntProfilingHist;
import com.telmezo.profiling.dao.IntelliTraceDaoImpl;
import com.telmezo.services.TransactionsDBService;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class IntelliTraceCollectorJob implements Job {


	/**
	 * The three passes are independent: each catches Throwable itself, so a failure in one still
	 * lets the next run.
	 */
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Log.debug("Getting os data . . .");
		getOsData();
		getIntelliTraceData();
		getBIData();	
	}
	
	

	private void getOsData() {
		try {
			// Computed once per pass and appended as the eval parameter to every request URL in
			// that pass.
			boolean isEval = Authorization.getInstance().isAuthorizedForEval();
			Map<String, String> appServers = TransactionsDBService.getInstance().getServersToPoll();
			if (appServers == null || appServers.size() == 0) {
				appServers = ServerConnectionInfoWriter.getServerInfo();
			}
			Log.debug("Server count: " + appServers.size());
			// One timestamp shared by every server in this pass. It becomes the session id on
			// memory rows and the session timestamp on app-server rows, so everything collected in
			// one run groups under the same session.
			Date session = new Date();
			for (Map.Entry<String, String> e : appServers.entrySet()) {
				// Keys are server names, checked against the server configuration; values are
				// agent base URLs that the query path is appended to.
				if (e.getKey() != null && e.getValue() != null && isDotNet(e.getKey())) {
			        Log.debug("Polling server: " + e.getValue());
					try {
						long start = System.currentTimeMillis();
						OSHistoryDataProto.OSHistoryDataList l;
						try {
							// If the OS history fetch or parse fails, continue also skips the
							// system, memory and app-server fetches for this server.
							l = OSHistoryDataProto.OSHistoryDataList.parseFrom(URLUtil.getInstance().getInputStream(
									e.getValue() + "/applicare_agent/dashboard?q=oshistory&eval="+isEval+"&token=" + TokenManager.SERVER_SECRET_TOKEN,
									60000, null));
							// An empty list stores and logs nothing, which also keeps
							// getOSHistoryDatas(0) in the log from being read on an empty list.
							if(l.getOSHistoryDatasList().size()>0) {
								new OSHistoryDetailDaoImpl().insert(l);	
								Log.info("Saved "+l.getOSHistoryDatasCount()+" os history packets in "
										+ (System.currentTimeMillis()-start)+" ms. From server: "
										+l.getOSHistoryDatas(0).getServer());
							}	
						}catch(Exception e1) {
							continue;
						}
						try {
							// System history is stored as raw bytes without parsing. An empty
							// response is skipped, and a failure here does not stop the memory and
							// app-server fetches that follow.
							byte[]systemPackets= URLUtil.getInstance().getInputStream(
									e.getValue() + "/applicare_agent/dashboard?q=systemhistory&eval="+isEval+"&token=" + TokenManager.SERVER_SECRET_TOKEN,
									60000, null);
							if(systemPackets.length>0){
								new OSHistoryDetailDaoImpl().insert(systemPackets);
							}
						} catch (Exception e1) {
							// ignored
						}
						MemHistory.DotNetMemHistoryDataList dotNetMemHistoryDataList;
						// start is reset before each fetch so each log line reports only that
						// fetch's time.
						start = System.currentTimeMillis();
						try {
							dotNetMemHistoryDataList = MemHistory.DotNetMemHistoryDataList.parseFrom(URLUtil.getInstance().getInputStream(
									e.getValue() + "/applicare_agent/dashboard?q=memhistory&eval="+isEval+"&token=" + TokenManager.SERVER_SECRET_TOKEN,
									60000, null));
							if(dotNetMemHistoryDataList.getDotNetMemHistoryDatasList().size()>0) {
								MemoryUsageDotNetDaoImpl usageDao = (MemoryUsageDotNetDaoImpl)MemoryUsageDaoFactory.getMemoryUsageDao(MemoryUsage.DOTNET);
								// Registers the shared session for this server before its rows are
								// inserted, and each converted row is stamped with the same
								// session.
								usageDao.addSession(session, e.getValue());
								List<MemoryUsageDotNet> usageList = MemoryUsageDotNetDaoImpl.toMemoryUsage(dotNetMemHistoryDataList.getDotNetMemHistoryDatasList());
								for(MemoryUsageDotNet memoryUsageDotNet : usageList) {
									memoryUsageDotNet.setSessionId(session);
									usageDao.insert(memoryUsageDotNet);
								}
								Log.info("Saved "+dotNetMemHistoryDataList.getDotNetMemHistoryDatasCount()+" mem history packets in "
										+ (System.currentTimeMillis()-start)+" ms. From server: "+e.getValue());
							}	
						}catch(Exception e1) {
							// ignored
						}	
						AppServerHistory.AppServerHistoryDataList appServerHistoryDataList;
						start = System.currentTimeMillis();
						try {
							appServerHistoryDataList = AppServerHistory.AppServerHistoryDataList.parseFrom(URLUtil.getInstance().getInputStream(
									e.getValue() + "/applicare_agent/dashboard?q=appserverhistory&eval="+isEval+"&token=" + TokenManager.SERVER_SECRET_TOKEN,
									60000, null));
							
							if(appServerHistoryDataList.getAppServerHistoryDatasList().size()>0) {
								MemoryUsageDotNetDaoImpl usageDao = (MemoryUsageDotNetDaoImpl)MemoryUsageDaoFactory.getMemoryUsageDao(MemoryUsage.DOTNET);
								// The session is registered here as well, whether or not the
								// memory block above already added it for this server.
								usageDao.addSession(session, e.getValue());
								MonitorDataDaoImpl monitorDataDaoImpl = new MonitorDataDaoImpl();
								for(AppServerHistory.AppServerHistoryData data : appServerHistoryDataList.getAppServerHistoryDatasList()) {
                                    // Each packet becomes one monitor row keyed by the session
                                    // timestamp and the packet's own time. CPU percent, queue size
                                    // and error count are narrowed to int by cast.
                                    monitorDataDaoImpl.insert(new Timestamp(session.getTime()),new Date(data.getDt()), data.getHeapUsed(), data.getHeapFree(), (int)data.getCpuuserpercent(), (int)data.getQueueSize(), data.getThroughput(), data.getArt(), (int)data.getErrorsCount());
								}
								Log.info("Saved "+appServerHistoryDataList.getAppServerHistoryDatasCount()+" app server packets in "
										+ (System.currentTimeMillis()-start)+" ms. From server: "+e.getValue());
							}	
						}catch(Exception e1) {
							// ignored
						}	
					}catch(Throwable e1) {
						// ignored
					}
				}	
			}
		}catch(Throwable e) {
			// we currently ignore any exceptions we are getting here
		}
	}
	/**
	 * Same server list and request pattern as the OS pass, but with no .Net filter; parsed trace
	 * packets go to IntelliTraceHistroryService.insert.
	 */
	private void getIntelliTraceData() {

		Log.debug("Running intellitrace collector job");

		try {
			boolean isEval = Authorization.getInstance().isAuthorizedForEval();
			Map<String, String> appServers = TransactionsDBService.getInstance().getServersToPoll();
			if (appServers == null || appServers.size() == 0) {
				appServers = ServerConnectionInfoWriter.getServerInfo();
			}
			Log.debug("Server count: " + appServers.size());
			for (Map.Entry<String, String> e : appServers.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
			        Log.debug("Polling server: " + e.getValue());
					try {
						long start = System.currentTimeMillis();
						IntelliTraceData.DataPacketList l;
						try {
							l = IntelliTraceData.DataPacketList.parseFrom(URLUtil.getInstance().getInputStream(
									e.getValue() + "/applicare_agent/dashboard?q=jvmtiHistData&eval="+isEval+"&token=" + TokenManager.SERVER_SECRET_TOKEN,
									60000, null));
							if(l.getListList().size()>0) {
								IntelliTraceHistroryService.getInstance().insert(l);	
							}
						}catch(Exception e1) {
							// A failed fetch skips the server, so the log below runs only after a
							// successful parse. It also runs for an empty list, logging zero
							// packets.
							continue;
						}
					
						
						Log.info("Saved "+l.getListCount()+" intellitrace history packets in "+ (System.currentTimeMillis()-start)+" ms. From server: "+l.getServer());
					}catch(Throwable e1) {
						// ignored
					}
				}	
			}
		}catch(Throwable e) {
			// we currently ignore any exceptions we are getting here
		}
	}

	
	/**
	 * Copies profiling data into history storage. When fetchIntelliTraceProfilingData returns 0,
	 * everything is copied with insertIntProHistDataAll. Otherwise fetchDateRangeNew checks the
	 * range from fetchDateRange, and only when it returns 0 are rows read from the to_time of
	 * fetchProfilingDateRange onward and then inserted.
	 */
	private void getIntelliProfilingData() {
		try {
			IntelliTraceDaoImpl daoimpl= new IntelliTraceDaoImpl();
			List<IntProfilingHist> intProfList = new ArrayList<>();
			IntProfilingHist dataObj = new IntProfilingHist();
			int val;
			val = daoimpl.fetchIntelliTraceProfilingData();
			if(val==0) {
				daoimpl.insertIntProHistDataAll();
				} 
			else{
						dataObj = daoimpl.fetchDateRange();
						int i = daoimpl.fetchDateRangeNew(dataObj.getFrom_time(),dataObj.getTo_time());
						if(i==0){
						IntProfilingHist dataObj2 = daoimpl.fetchProfilingDateRange();
						intProfList = daoimpl.getIntelliTraceProfilingData(new Date( dataObj2.getTo_time()),null);
						} else {intProfList = new ArrayList<>();}
						if(intProfList.size()>0) {
							daoimpl.insertIntProHistData(intProfList);
						}
			}
		}catch(Throwable e) {
			// Failures here go to standard output only, not through Log.
			System.out.println("Failed to insert Data into int_profiling_hist ");
		}
				
	}
	/**
	 * Mirrors getIntelliTraceData but queries the BI history endpoint and stores through biinsert;
	 * its log text is the same as the trace pass.
	 */
	private void getBIData() {

		Log.debug("Running intellitrace collector job");

		try {
			boolean isEval = Authorization.getInstance().isAuthorizedForEval();
			Map<String, String> appServers = TransactionsDBService.getInstance().getServersToPoll();
			if (appServers == null || appServers.size() == 0) {
				appServers = ServerConnectionInfoWriter.getServerInfo();
			}
			Log.debug("Server count: " + appServers.size());
			for (Map.Entry<String, String> e : appServers.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
			        Log.debug("Polling server: " + e.getValue());
					try {
						long start = System.currentTimeMillis();
						IntelliTraceData.DataPacketList l;
						try {
							l = IntelliTraceData.DataPacketList.parseFrom(URLUtil.getInstance().getInputStream(
									e.getValue() + "/applicare_agent/dashboard?q=jvmtibiHistData&eval="+isEval+"&token=" + TokenManager.SERVER_SECRET_TOKEN,
									60000, null));
							if(l.getListList().size()>0) {
								IntelliTraceHistroryService.getInstance().biinsert(l);	
							}
						}catch(Exception e1) {
							continue;
						}
					
						
						Log.info("Saved "+l.getListCount()+" intellitrace history packets in "+ (System.currentTimeMillis()-start)+" ms. From server: "+l.getServer());
					}catch(Throwable e1) {
						// ignored
					}
				}	
			}
		}catch(Throwable e) {
			// we currently ignore any exceptions we are getting here
		}
	}

	/**
	 * The DAO instance that isDotNet uses for server lookups.
	 */
	private ServerDaoImpl serverDao = new ServerDaoImpl();

	/**
	 * Looks up the configured server by name. An unknown server counts as not .Net and is left out
	 * of the OS pass. The type match is exact and case-sensitive.
	 */
	private boolean isDotNet(String serverName) {
		ServerInfo server = serverDao.findServer(serverName);
		if(server!=null){
			return ".Net".equals(server.getType());
		}
		return false;
	}
	

}
