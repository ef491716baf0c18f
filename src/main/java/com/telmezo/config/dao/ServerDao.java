/*
 * Data-access contract for stored server records, covering lookups by name, by address and port or
 * by id, writes, and queries over the application names each server carries.
 */
package com.telmezo.config.dao;

import com.telmezo.config.domain.ServerInfo;

import java.util.List;

public interface ServerDao {
	List<ServerInfo> getServers();
	
	ServerInfo findServer(String name);
	
	ServerInfo findServerByIP(String address, int port);
	
	void insert(ServerInfo server);
	
	void update(ServerInfo server);
	
	void delete(String name);
	
	public List<ServerInfo> getServersByIds(List<Integer> serverIds);

	public List<String> getDistinctApps();

	public List<String> getServers(String app);
	
	public List<String> getDistinctServers();
	
	public List<ServerInfo> getServerNameAndId(String app);

	public List<ServerInfo> getServersByName(List<String> serversName);
}
