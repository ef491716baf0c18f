/*
 * Converts between UserApplication objects and "serverId$$application" string keys, checking both
 * directions against the servers from ServerDaoImpl.
 */
package com.telmezo.user.domain;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserApplicationHelper {

	/**
	 * Null or empty input gives an empty list. Otherwise applications are first filtered against
	 * the current servers.
	 */
	public List<String> getApplicationKeys(List<UserApplication> userApplications) {
		List<String> list = new ArrayList<String>();
		if (userApplications != null && userApplications.size() > 0) {
			ServerDao serverDao = new ServerDaoImpl();
			userApplications = Utils.getAllUserApplicationFilterByServers(userApplications, serverDao.getServers());
			for(UserApplication application : userApplications) {
				list.add(new StringBuilder(String.valueOf(application.getServer_id())).append("$$")
						.append(application.getApplication()).toString());
			}
			return list;
		}
		return list;
	}
	
	/**
	 * For key "7$$shop", a server whose getRl() prints "7" and whose apps are "shop$$blog" yields
	 * UserApplication(7, "shop"). Keys matching no server or app are dropped.
	 */
	public List<UserApplication> getUserApplications(List<String> list) {
		if (list == null) {
			return new ArrayList<UserApplication>();
		}
		ServerDaoImpl serverDao = new ServerDaoImpl();
		Collection<ServerInfo> servers = serverDao.getServers();
		List<UserApplication> userApplicationList = new ArrayList<UserApplication>();
		for (String eachStr : list) {
			String[] split = eachStr.split("\\$\\$");
			// A key made only of separators, such as "$$", splits to an empty array, and the whole
			// call then returns null, discarding earlier matches.
			if (split == null || split.length <= 0) {
				return null;
			}
			String serverId = split[0];
			// Only the leading id and separator are removed, so any later "$$" stays in the
			// application name.
			String application = eachStr.replaceFirst(new StringBuilder(String.valueOf(serverId)).append("\\$\\$").toString(), "");
			for(ServerInfo server : servers) {
				if (new StringBuilder().append(server.getRl()).toString().equals(serverId)) {
					String apps = server.getApps();
					String[] array = null;
					if (apps != null && apps.length() > 0) {
						array = apps.split("\\$\\$");
					}
					if (array != null) {
						for(int i = 0; i< array.length; i++) {
							if (application.equals(array[i])) {
								UserApplication app = new UserApplication();
								app.setServer_id(Integer.parseInt(serverId));
								app.setApplication(application);
								userApplicationList.add(app);
								// Stops after the first match, so an app listed twice in one
								// server adds one entry.
								break;
							}
						}
					} 
				}
			}
		}
		return userApplicationList;
	}
}
