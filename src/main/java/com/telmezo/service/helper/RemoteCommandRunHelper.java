/*
 * Returns the remote command runs that match the query parameters, limited to runs on servers the
 * current user may see. Runs are loaded through the DAO and pruned in place against the
 * user-filtered server list, which is read without the cache.
 */
package com.telmezo.service.helper;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.shell.dao.RemoteProcessDao;
import com.telmezo.shell.dao.RemoteProcessDaoImpl;
import com.telmezo.shell.domain.RemoteCmdRun;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RemoteCommandRunHelper {

	/**
	 * Returns the DAO's own list (null or empty) when there are no runs, and a new empty list when
	 * the user sees no servers. Otherwise it returns the same list with runs removed if their
	 * server has a null name or matches no listed server exactly, case-sensitively.
	 */
	public List<RemoteCmdRun> getRunsFilterByUser(Map<String, Object> params) {
		
		RemoteProcessDao remoteProcessDao = new RemoteProcessDaoImpl();
		remoteProcessDao.getRuns(params);
		List<RemoteCmdRun> runs = remoteProcessDao.getRuns(params);
		
		if(runs != null && runs.size() > 0){
			
			ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();
			List<ServerInfo> servers = serverRuntimeService.getAllServersFilterByUserWithoutCache();
			if(servers != null && servers.size() > 0){
				
				Iterator<RemoteCmdRun> iteratorRemoteCommandRun = runs.iterator();
				while(iteratorRemoteCommandRun.hasNext()){
					
					RemoteCmdRun remoteCmdRun = iteratorRemoteCommandRun.next();
					boolean isRemoteCommandRunExist = false;
					Iterator<ServerInfo> iteratorServerInfo = servers.iterator();
					while(iteratorServerInfo.hasNext()){
						
						ServerInfo serverInfo = iteratorServerInfo.next();
						
						if(remoteCmdRun.getServer()!=null && serverInfo.getName()!= null && remoteCmdRun.getServer().equals(serverInfo.getName())){
							
							isRemoteCommandRunExist = true;
							break;
						}
					}
					
					if(isRemoteCommandRunExist == false){
						
						// Removing through the iterator changes the DAO's list during the loop
						// without breaking the iteration.
						iteratorRemoteCommandRun.remove();
					}
				}
				return runs;
			}
			else{
				
				return new ArrayList<RemoteCmdRun>();
			}
		}
		else{
		
			return runs;
		}
	}
}
