/*
 * Keeps one shared, cached list of alert definitions loaded through the DAO. The list reloads when
 * it is older than a refresh interval, which is read from a property and defaults to 15 minutes.
 * On an admin server every getAll call reloads it. Lookups search the cache and may fall back to
 * one DAO query. The update and insert methods change only the cached list and do nothing until
 * getAll has filled it.
 */
package com.telmezo.alerts.service;

import com.telmezo.alerts.dao.AlertDefinitionDao;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.alerts.definitions.AlertDefinition;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.thoughtworks.xstream.XStream;

import java.util.Iterator;
import java.util.List;

public class AlertDefinitionsManager {
	/**
	 * Milliseconds per minute, so interval * MINUTES is the cache age limit in ms; 15 gives
	 * 900000.
	 */
	private static final int MINUTES = 60 * 1000;
	private static AlertDefinitionsManager instance = new AlertDefinitionsManager(); 
	
	private AlertDefinitionDao alertDefinitionDao = new AlertDefinitionDaoImpl();
	private List<AlertDefinition> cache = null;
	private long lastChek = 0;
	private XStream stream = new XStream();

	public static AlertDefinitionsManager getInstance() {
		return instance;
	}
	
	public List<AlertDefinition> getAll() {
		if (ServerRuntimeService.getInstance().isAdmin()) {
			cache = alertDefinitionDao.getAll();
			return cache;
		}

		int minutes = getInterval();
		
		// Reload when nothing is cached or the last load is too old; with 15, a load 16 minutes
		// ago (960000 > 900000) triggers it.
		if (cache == null || (System.currentTimeMillis() - lastChek) > minutes * MINUTES) {
			cache = alertDefinitionDao.getAll();
			lastChek = System.currentTimeMillis();
		}
			
		return cache;
	}

	private int getInterval() {
		String interval = ApplicareProperties.get("applicare.alertRefreshDuration");

		// A missing property is written back as 15 and flushed, yet this call still returns the
		// default because interval stays null; a non-numeric value makes parseInt throw
		// NumberFormatException.
		if (interval == null) {
			ApplicareProperties.set("applicare.alertRefreshDuration", "15");
			ApplicareProperties.flushChanges();
		}
		
		int minutes = 15;
		
		if (interval != null)
			minutes = Integer.parseInt(interval);
		return minutes;
	} 
	
	public AlertDefinition getAlertByNameUserSubSubSystem(String userId, String name, String subsystem) {
		List<AlertDefinition> all = getAll();
		
		for (AlertDefinition def : all) {
			if (def.getUserId().equals(userId) 
					&& def.getServer().equals(ServerRuntimeService.getApplicareServerName())
					&& def.getName().equals(name)
					&& def.getSubSystem().equals(subsystem)) {
				return def;
			}
		}

		// A cache miss queries the DAO only once the interval has passed, and the hit is appended
		// without resetting lastChek.
		if (System.currentTimeMillis() - lastChek > getInterval() * MINUTES) {
			AlertDefinition def = alertDefinitionDao.getAlertByNameUserSubSubSystem(userId, name, subsystem);
			if (def != null) {
				cache.add(def);
				
				return def;
			}
		}
		
		return null;
	}

	public void updateAlert(AlertDefinition def) {
		if (cache != null) {
			// The last matching index wins; no match appends def as a new entry.
			int index = -1;
			for (int i = 0; i < cache.size(); i++) {
				if (cache.get(i).getId().equals(def.getId()))
					index = i;
			}
			
			if (index > -1) {
				cache.set(index, def);
			} else {
				insertAlert(def);
			}
		}
	}

	public void updateAutoclearCount(String id,Integer autoclear_count) {
		if (cache != null) {
			for (int i = 0; i < cache.size(); i++) {
				if (cache.get(i).getId().equals(id))
					cache.get(i).setAuto_clear_count(autoclear_count);
			}
		}
	}

	public void updateSuccessfulChecksValue(String id,Integer successful_checks) {
		if (cache != null) {
			for (int i = 0; i < cache.size(); i++) {
				if (cache.get(i).getId().equals(id))
					cache.get(i).setSuccessful_checks(successful_checks);
			}
		}
	}

	
	public void insertAlert(AlertDefinition def) {
		if (cache != null && def != null) 
			cache.add(def);
	}
	
}
