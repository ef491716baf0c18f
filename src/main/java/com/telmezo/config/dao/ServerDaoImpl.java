/*
 * Reads and writes rows of the server table through a Spring JdbcTemplate, turning each row into a
 * ServerInfo with one shared row mapper. A server's apps column holds several application names
 * joined by $$, and several methods split it to list distinct apps or to find servers running a
 * given app. Lists of names or ids reach SQL through IN clauses built by helper methods. The
 * update method composes its SET clause from only the fields that carry values.
 */
package com.telmezo.config.dao;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

public class ServerDaoImpl extends BaseSpringJDBCDao implements ServerDao {
	/**
	 * A regex for String.split: $ is a regex metacharacter, so each one is escaped to match a
	 * literal "$$"; for example, "a$$b" splits to a and b.
	 */
	private static final String APP_SEPARATOR="\\$\\$";
	
	@SuppressWarnings("unchecked")
	public List<ServerInfo> getServers() {
		return jdbcTemplate.query("select * from server order by name", new ServerRowMapper());
	}
	
	/**
	 *  Only distinct name
	 */
	public List<String> getDistinctServers() {
		return jdbcTemplate.queryForList("select distinct(name) from server order by name", String.class);
	}
	
	/**
	 * @param serverIds
	 * @return the servers whose rl is in the given list
	 */
	public List<ServerInfo> getServersByIds(List<Integer> serverIds) {
		// Null or empty input returns an empty list without running a query, since an empty IN
		// list would be invalid SQL.
		if (serverIds != null && serverIds.size() > 0) {
			String serversInString = prepareInString(serverIds.size());
			return (List<ServerInfo>)jdbcTemplate.query("SELECT * FROM server WHERE rl IN " + serversInString,
					serverIds.toArray(), new ServerRowMapper());
		} else {
			return new ArrayList<ServerInfo>();
		}
	}
	
	/**
	 * @param size number of placeholders
	 * @return an IN list of placeholders such as (?,?,?), or an empty string
	 */
	public String prepareInString(int size) {
		// Returns "" for a size of 0 or below; for size 3 it yields "(?,?,?)", with one
		// placeholder per value bound by the caller.
		String inString = "";
		if (size > 0) {
			inString = "(?";
			for (int i = 1; i < size; i++) {
				inString = inString + ",?";
			}
			inString = inString + ")";
			return inString;
		} else {
			return inString;
		}
	}

	public List<String> getDistinctApps() {
		List<String> lst = jdbcTemplate.queryForList("select apps from server", String.class);
		List<String> distinctApps = new ArrayList<String>();
		if(lst != null && lst.size() > 0){
			for(String s : lst){
				if(s != null && s.length() > 0){
					// Each apps value splits on $$, and a name is added only if it is not already
					// present, so the result is distinct. Sorting happens only when the table
					// returned rows.
					String[] appNames = s.split(APP_SEPARATOR);
					if(appNames != null && appNames.length > 0){
						for(int i=0;i<appNames.length;i++){
							if(!distinctApps.contains(appNames[i])){
								distinctApps.add(appNames[i]);
							}
						}
					}
				}
			}
			Collections.sort(distinctApps);
		}
		return distinctApps;
	}

	/**
	 * Unlike getDistinctServersByApp, this matches whole app names exactly and adds one name per
	 * matching server row, so duplicate server names in the table appear more than once.
	 */
	public List<String> getServers(String app) {
		if(app == null){
			return new ArrayList<String>();
		}
		List<ServerInfo> lst = jdbcTemplate.query("select * from server", new ServerRowMapper());
		List<ServerInfo> serverInfos = getServerInfoFilterByAppName(lst, app);
		List<String> serverNameList = new ArrayList<String>();
		if (serverInfos != null && serverInfos.size()>0){
			for(ServerInfo serverInfo: serverInfos){
				serverNameList.add(serverInfo.getName());
			}
			Collections.sort(serverNameList);
			return serverNameList;
		}
		return new ArrayList<String>();
	}
	
	/**
	 * 
	 * @param app
	 * @return distinct names of the servers whose apps contain the given text
	 */
	public List<String> getDistinctServersByApp(String app) {
		List<String> serverNameList = new ArrayList<String>();
		try {
			// LIKE with % on both sides matches the text anywhere in apps, so "app" also matches
			// "myapp". Any failure is logged and an empty list is returned.
			List<String> lst = jdbcTemplate.queryForList("select distinct(name) from server where apps like ?",
					new Object[]{"%" + app + "%"}, String.class);
			if (lst != null && lst.size() > 0) {
				serverNameList.addAll(lst);
			}
		} catch (Exception e) { 
			Log.error("Failed at getDistinctServersByApp -  " + e.getMessage());
		}
		return serverNameList;
	}
	
	public List<ServerInfo> getServerNameAndId(String app) {
		if (app == null){
			return new ArrayList<ServerInfo>();
		}
		List<ServerInfo> serverInfos = jdbcTemplate.query("select * from server", new ServerRowMapper());
		return getServerInfoFilterByAppName(serverInfos, app);
	}

	/**
	 * A server is kept when one of its $$-separated names equals app exactly; break stops after
	 * the first hit so each server is added once.
	 */
	private List<ServerInfo> getServerInfoFilterByAppName(List<ServerInfo> serverInfos, String app) {
		if (serverInfos == null || serverInfos.size() <= 0 || app == null){
			return new ArrayList<ServerInfo>();
		}
		List<ServerInfo> finalServerInfoList = new ArrayList<ServerInfo>();
		if(serverInfos != null && serverInfos.size() > 0){
			for(ServerInfo serverInfo: serverInfos){
				if (serverInfo.getApps() != null && serverInfo.getApps().length()>0){
					String[] apps = serverInfo.getApps().split(APP_SEPARATOR);
					String appName = null;
					for(int i=0;i<apps.length;i++){
						appName = apps[i];
						if(appName.equals(app)){
							finalServerInfoList.add(serverInfo);
							break;
						}
					}
				}
			}
		}
		return finalServerInfoList;
	}

	public ServerInfo findServer(String name) {
		try {
			// If several rows share the name, the first one returned is used; no match gives null.
			List<ServerInfo> list = jdbcTemplate.query("select * from server where name=?", new Object[]{name}, new ServerRowMapper());
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (EmptyResultDataAccessException erdae) {
			// ignore
		}
		return null;
	}
	
	/**
	 * @param serversName
	 * @return the servers with the given names
	 */
	public List<ServerInfo> getServersByName(List<String> serversName) {
		try {
			// Null or empty input gives an empty list, but an EmptyResultDataAccessException gives
			// null, so callers must handle both.
			if (serversName == null || serversName.size() <= 0) {
				return new ArrayList<ServerInfo>();
			}
			return (List<ServerInfo>) jdbcTemplate.query("SELECT * FROM server WHERE name IN "
					+ prepareInString(serversName.size()), serversName.toArray(), new ServerRowMapper());
		} catch (EmptyResultDataAccessException e) {
			// ignore
		}
		return null;
	}
	
	/**
	 * @param serverList
	 * @return an IN list of quoted values such as ('a','b'), or an empty string
	 */
	public String prepareInStringValue(List<String> serverList) {
		// Builds a quoted IN list such as ('a','b') from [a, b], with the values inlined into the
		// text rather than bound; a null or empty list gives "".
		String inString = "";
		if ((serverList != null) && (serverList.size() > 0)) {
			inString = "(";
			int i = 0;
			for (String s : serverList) {
				if (i == 0) {
					i++;
					inString = inString + "'" + s + "'";
				} else {
					inString = inString + ",'" + s + "'";
				}
			}
			inString = inString + ")";
			return inString;
		} else {
			return inString;
		}
	}

	public ServerInfo findServerByIP(String ip, int port) {
		try {
			List<ServerInfo> list = jdbcTemplate.query("select * from server where address=? and port=?", new Object[]{ip, port}, new ServerRowMapper());
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
		} catch (EmptyResultDataAccessException erdae) {
			// ignore
		}
		return null;
	}

	public void insert(ServerInfo server) {
		// The rl column is not supplied here; ServerRowMapper reads it back on later queries.
		jdbcTemplate.update("insert into server(name, address,apps, port, protocol, soap_port, s_type, s_os, s_version) values (?,?,?,?,?,?,?,?,?)", new Object[]{
				server.getName(), 
				server.getAddress(),
				server.getApps(),
				server.getPort(),
				server.getProtocol(),
				server.getSoapPort(),
				server.getType(),
				server.getServerOS(),
				server.getVersion()
				});
	}

	public void update(ServerInfo server) {
		// Only non-empty strings and ports above zero are written, so this method cannot clear a
		// field to empty or zero.
		String updateQuery = "update server set ";
		// Ten slots cover the nine optional columns plus the WHERE value.
		Object[] params = new Object[10];
		int i=0;
		if(server.getName() != null && server.getName().length() > 0){
			updateQuery += "name=? ";
			params[i] = server.getName();
			i++;
		}

		if(server.getAddress() != null && server.getAddress().length() > 0){
			if(i>0){
				updateQuery += ",";
			}
			updateQuery += "address=? ";
			params[i] = server.getAddress();
			i++;
		}
		
		if(server.getApps() != null && server.getApps().length() > 0){
			if(i>0){
				updateQuery += ",";
			}
			updateQuery += "apps=? ";
			params[i] = server.getApps();
			i++;
		}
		
		if(server.getPort() > 0){
			if(i>0){
				updateQuery += ",";
			}
			updateQuery += "port=? ";
			params[i] = server.getPort();
			i++;
		}
		
		if(server.getProtocol() != null && server.getProtocol().length() > 0){
			if(i>0){
				updateQuery += ",";
			}
			updateQuery += "protocol=? ";
			params[i] = server.getProtocol();
			i++;
		}

		if(server.getSoapPort() > 0){
			if(i>0){
				updateQuery += ",";
			}
			updateQuery += "soap_port=? ";
			params[i] = server.getSoapPort();
			i++;
		}
		
		if(server.getType() != null && server.getType().length() > 0){
			if(i>0){
				updateQuery += ",";
			}
			updateQuery += "s_type=? ";
			params[i] = server.getType();
			i++;
		}
		
		if(server.getServerOS() != null && server.getServerOS().length() > 0){
			if(i>0){
				updateQuery += ",";
			}
			updateQuery += "s_os=? ";
			params[i] = server.getServerOS();
			i++;
		}
		if(server.getVersion() != null && server.getVersion().length() > 0){
			if(i>0){
				updateQuery += ",";
			}
			updateQuery += "s_version=? ";
			params[i] = server.getVersion();
			i++;
		}
		
		// The row is found by the server's name, so a new address or port is written to it. For
		// example, with only name and port given, the SQL is set name=? ,port=? where name=?,
		// and the params are name, port, name.
		updateQuery += " where name=?";
		params[i] = server.getName();
		i++;

		// Copies only the filled slots so the parameter count matches the placeholders; passing
		// all 10 would leave trailing nulls.
		Object ar[] = new Object[i];
		for (int ofs = 0; ofs < i; ofs++) {
			ar[ofs] = params[ofs];
		}
		jdbcTemplate.update(updateQuery, ar);
	}

	public void delete(String name) {
		jdbcTemplate.update("delete from server where name = ?", new Object[]{name});
	}

	/**
	 * Maps every server column to a ServerInfo and is used by all the row-returning queries here.
	 */
	private static class ServerRowMapper implements RowMapper {
		public Object mapRow(ResultSet rs, int count) throws SQLException {
			ServerInfo info = new ServerInfo();
			info.setRl(rs.getInt("rl"));
			info.setName(rs.getString("name"));
			info.setAddress(rs.getString("address"));
			info.setApps(rs.getString("apps"));
			info.setPort(rs.getInt("port"));
			info.setProtocol(rs.getString("protocol"));
			info.setType(rs.getString("s_type"));
			info.setServerOS(rs.getString("s_os"));
			info.setVersion(rs.getString("s_version"));
			// soap_port is read last inside its own try, so a failure there leaves the default and
			// still returns the other fields.
			try {
				info.setSoapPort(rs.getInt("soap_port"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}
	}
}
