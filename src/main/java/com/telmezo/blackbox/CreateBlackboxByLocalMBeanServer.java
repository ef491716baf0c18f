/*
 * Takes a black box (a snapshot of the MBeans of this server) through the local MBeanService and
 * stores it: one blackbox row whose info lists every attribute value as
 * "property&<attribute>mtype#<type>mname$<name>pvalue%<value>" (the form every reader of it
 * parses), and per MBean type one blackbox_detail row whose info lists them as
 * "property&<attribute>mname$<name>pvalue%<value>". With applicare.blackboxSaveType=numeric only
 * numeric attributes are kept. runBlackbox returns whether a snapshot was stored.
 */
package com.telmezo.blackbox;

import com.telmezo.blackbox.dao.BlackBoxDao;
import com.telmezo.blackbox.dao.BlackBoxDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.wltune.WLTuneEngine;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.management.ObjectName;

public class CreateBlackboxByLocalMBeanServer {
	String serverName;

	public CreateBlackboxByLocalMBeanServer(String serverName) {
		this.serverName = serverName;

	}

	public boolean runBlackbox() {
		MBeanService service = ServiceFactory.getMBeanService();
		boolean numericOnly = "numeric".equalsIgnoreCase(ApplicareProperties.get("applicare.blackboxSaveType"));
		StringBuilder info = new StringBuilder();
		Map<String, Set<String>> properties = new HashMap<String, Set<String>>();
		Map<String, StringBuilder> details = new TreeMap<String, StringBuilder>();

		for (ObjectName objectName : service.getMBeansObjectNames("*:*")) {
			try {
				String type = service.getMBeanType(objectName);
				String name = service.getMBeanName(objectName);
				if (!properties.containsKey(type)) {
					properties.put(type, numericOnly ? service.getNumericProperties(type) : service.getReturnsProperties(type));
				}
				StringBuilder detail = details.get(type);
				if (detail == null) {
					detail = new StringBuilder();
					details.put(type, detail);
				}
				for (String property : properties.get(type)) {
					Object value;
					try {
						value = service.getAttribute(objectName, property);
					} catch (Exception e) {
						Log.logMessage("BLACKBOX_LOG_MESAGE Exception while reading attribute " + property + " of mbean " + objectName + ": " + e.getMessage(), Log.INFO);
						continue;
					}
					if (value != null) {
						detail.append("property&").append(property).append("mname$").append(name)
								.append("pvalue%").append(value);
						info.append("property&").append(property).append("mtype#").append(type).append("mname$").append(name)
								.append("pvalue%").append(value);
					}
				}
			} catch (Exception e) {
				Log.logMessage("BLACKBOX_LOG_MESAGE Exception while reading mbean " + objectName + ": " + e.getMessage(), Log.INFO);
			}
		}
		if (info.length() == 0) {
			Log.logMessage("BLACKBOX_LOG_MESAGE No MBeans found for black box of " + serverName, Log.INFO);
			return false;
		}

		Timestamp dt = new DateParserUtil().getTimestamp(System.currentTimeMillis());
		BlackBoxDao dao = new BlackBoxDaoImpl();
		int bbId = dao.insertBlackBox(WLTuneEngine.getInstance().getSessionID(), dt, serverName, info.toString());
		for (Map.Entry<String, StringBuilder> entry : details.entrySet()) {
			if (entry.getValue().length() > 0) {
				dao.insertBlackBoxDetail(bbId, entry.getKey(), entry.getValue().toString());
			}
		}
		Log.logMessage("BLACKBOX_LOG_MESAGE Black box of " + serverName + " saved with " + details.size() + " MBean types", Log.INFO);
		return true;
	}

	public static void main(String[] args) {
	
	}

}
