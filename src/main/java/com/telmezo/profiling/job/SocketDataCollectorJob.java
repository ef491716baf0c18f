/*
 * A Quartz job that pulls network socket data from agent servers and stores the transactions
 * through MonitorDataDao. execute first builds an ordered map of ServerConfig entries, then walks
 * it to decide which servers to request. The list comes from TransactionsDBService; when that map
 * is null or empty, all running servers from ServerRuntimeService are used instead. If building
 * the list throws, the error is logged and the job continues with the entries added before the
 * failure.
 */
package com.telmezo.profiling.job;

import com.telmezo.aop.proto.NetworkDef;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.config.service.ServerVersionUtils;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.SocketDataCollectorManager;
import com.telmezo.services.TransactionsDBService;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SocketDataCollectorJob implements Job {
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		Collection<ServerInfo> runningServer = null;
		Map<String, String> appServers = TransactionsDBService.getInstance().getServersToPoll();
		// Keyed by server name in the fallback path and by the poll-map key otherwise;
		// LinkedHashMap keeps servers in the order they were added.
		Map<String, ServerConfig> serverSetting = new LinkedHashMap<String, ServerConfig>();
		Set<String> servers = new LinkedHashSet<String>();
		ServerConfig serverConfig = null;
		try {
			if (appServers == null || appServers.size() == 0) {
				runningServer = ServerRuntimeService.getInstance().getRunningServersWithoutFilterByUser();
				for (ServerInfo serverInfo : runningServer) {
					serverConfig = new ServerConfig();
					serverConfig.setServerAvailable(true);
					serverConfig.setUrl(serverInfo.getUrl());
					serverConfig.setServerName(serverInfo.getName());
					serverSetting.put(serverInfo.getName(), serverConfig);
					servers.add(serverInfo.getName());
				}
			} else {
				for (Map.Entry<String, String> entry : appServers.entrySet()) {
					serverConfig = new ServerConfig();
					String serverName = null;
					// Values are parsed as "url,name": for "U,N", index 0 gives the URL U and
					// index 1 the name N. A value without a comma is kept as an unavailable entry
					// whose URL is the whole value and whose server name stays unset.
					if (entry.getValue().split(",") != null && entry.getValue().split(",").length >= 2) {
						serverName = entry.getValue().split(",")[1];
						serverConfig.setServerName(serverName);
						serverConfig.setServerAvailable(true);
						serverConfig.setUrl(entry.getValue().split(",")[0]);
						serverSetting.put(entry.getKey(), serverConfig);
						servers.add(serverName);
					} else {
						serverConfig.setServerAvailable(false);
						serverConfig.setUrl(entry.getValue());
						serverSetting.put(entry.getKey(), serverConfig);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String message = "Error while getting running server in SocketDataCollectorJob";
			Log.debug(message, e);
		}
		NetworkDef.NetworkList networkList = null;
		for (Map.Entry<String, ServerConfig> entry : serverSetting.entrySet()) {
			// Available entries are requested only when SocketDataCollectorManager holds a
			// network-profiling aspect config for their server name. Unavailable entries skip this
			// check.
			if (entry.getValue().isServerAvailable()) {
				if (SocketDataCollectorManager.containsConfig("com.telmezo.aop.aspects.NetworkConnectionProfilingAspect",
						entry.getValue().getServerName()) == null) {
					Log.debug("network server available and config not avilable and do not hit :" + entry.getValue().getUrl());
					continue;
				}
			}
			Log.debug("network hit :" + entry.getValue().getUrl());
			try {
				// The request is made only when compare against 7, 1, 4 returns zero or less. For
				// unavailable entries serverName is null, so compare's handling of null decides
				// whether they are fetched.
				if(ServerVersionUtils.compare(entry.getValue().serverName, 7,1,4)<=0){
				networkList = NetworkDef.NetworkList.parseFrom(URLUtil.getInstance()
						.getInputStream(entry.getValue().getUrl() + "/applicare_agent/dashboard?q=networkSocketData" + "&token="
								+ TokenManager.SERVER_SECRET_TOKEN, 60000, null));
				if (networkList != null) {
					MonitorDataDao monitorDataDao = new MonitorDataDaoImpl();
					monitorDataDao.insertNetworkDataProto(networkList.getTransactionsList());
				}
				}
			} catch (Exception e) {
				// Per-server failures are printed and the loop moves on to the next server.
				e.printStackTrace();
			}
		}
	}
}
