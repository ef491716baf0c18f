/*
 * Moves settings between the admin server and agents over HTTP. getSettings returns the properties
 * file contents for type "properties" and null for any other type. deploySettingsFromAdmin fetches
 * the settings from the admin server and replaces the local file. deployToRemoteServers sends a
 * settingsDeploy request to each known app server URL.
 */
package com.telmezo.server.service;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.jvm.writer.ServerConnectionInfoWriter;
import com.telmezo.login.TokenManager;
import com.telmezo.utils.FileUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.util.Map;

public class SyncService {
	
	public static String TYPE_PROPERTIES = "properties";
	
	public String getSettings(String type) {
		
		if(TYPE_PROPERTIES.equals(type)) {
			
			return FileUtil.getContents(ApplicareProperties.FILE_NAME);
		
		}
		
		return null;
	}
	
	public void deploySettingsFromAdmin(String type) {
		
		String conf = null;
		// Plain http URL built from the applicare.serverIP and applicare.serverPort properties.
		String serverUrl = "http://"+ApplicareProperties.get("applicare.serverIP")+":"+ApplicareProperties.get("applicare.serverPort");
		try {
			// On failure the error is logged at INFO level and conf stays null, so nothing is
			// written.
			conf = URLUtil.getInstance().getPage(serverUrl+"/applicare/dashboard?q=settingsGetSettingsFile&type="+type);
		} catch (Exception e1) {
			Log.printStacktrace(e1);
			Log.logMessage("Failed to get settings from Applicare server "+serverUrl, Log.INFO);
		}
		
		if(conf!=null) {
			
			Log.debug("Settings file contents: "+conf);
			// The local file is replaced only for the properties type, and only when the content
			// contains applicare.serverIP. Reload then makes the new values take effect.
			if(TYPE_PROPERTIES.equals(type) && conf.indexOf("applicare.serverIP")>-1) {
			
				FileUtil.writeContents(ApplicareProperties.FILE_NAME, conf);
				ApplicareProperties.reload();
			
			}
		}
	}
	
	public void deployToRemoteServers(String type) {
		
		Map<String, String> appServers = ServerConnectionInfoWriter.getServerInfo();
		for(  Map.Entry<String, String> e : appServers.entrySet()) {
			
			// Entries with a null name or URL are skipped, and each failed request is logged while
			// the loop goes on.
			if(e.getKey()==null || e.getValue()==null) continue;
			
			try {
				URLUtil.getInstance().getPage(e.getValue()+"/applicare_agent/dashboard?q=settingsDeploy&type="+type+"&token="+TokenManager.SERVER_SECRET_TOKEN);
			} catch (Exception e1) {
				Log.printStacktrace(e1);
				Log.logMessage("Failed to notify aspect configuration changes to "+e.getKey(), Log.ERROR);
			}
		}
	}
}
