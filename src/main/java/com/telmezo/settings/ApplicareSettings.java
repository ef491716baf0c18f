/*
 * Gives one shared access point to global settings and per-user settings, both stored through
 * SettingsDao. Global settings are loaded as a whole map on first read and kept until a save calls
 * clear, so the next read reloads them; getSettingNonCached always goes to the store. User
 * settings are read straight from the store, except through getUserSettingsCached, which keeps
 * found values keyed by user id and name. saveUserSettings evicts the matching cache entry after
 * writing.
 */
package com.telmezo.settings;

import com.telmezo.settings.dao.SettingsDao;
import com.telmezo.settings.dao.SettingsDaoImpl;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

public class ApplicareSettings 
{
	public static final String UEM_NOTIFICATION_CONSEQ_COUNT	= "UEM_NOTIFICATION_CONSEQ_COUNT";
	public static final String EUM_SLOW_TXN_PERC = "EUM_SLOW_TXN_PERC";
	
	private SettingsDao settingsDao = new SettingsDaoImpl();
	private static ApplicareSettings instance;
	private Map<String, String> settings;
	/**
	 * A bounded concurrent map that drops its least recently used entries once it holds more than
	 * 1000. Keys have the form userId + ":" + key, for example "u7:theme".
	 */
	private ConcurrentMap<String, String> userSettingsCache = new ConcurrentLinkedHashMap.Builder<String, String>().maximumWeightedCapacity(1000).build();
	
	private ApplicareSettings()
	{
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static synchronized ApplicareSettings getInstance()
	{
		if(instance == null)
		{
			instance = new ApplicareSettings();
			
		}
		return instance;
	}
	
	public String getSetting(String key)
	{
		return getSettings().get(key);
	}
	
	public String getSettingNonCached(String key)
	{
		return settingsDao.findSettings(key);
	}
	
	/**
	 * Loads the full name/value map only while the cached copy is null. A save or clear sets it
	 * back to null, which forces a reload here.
	 */
	public synchronized Map<String, String> getSettings()
	{
		if(settings == null)
			settings = settingsDao.findSettings();
		
		return settings;
	}	
	
	/**
	 * Writes before clearing, so the reload triggered by the next getSetting already sees the new
	 * values.
	 */
	public void saveSettings(Map<String, String> settings)
	{
		settingsDao.updateSettings(settings);
		clear();
	}

	public void saveSettings(Map<String, String> settings, String serverName)
	{
		settingsDao.updateSettings(settings);
		clear();
	}
	
	public void saveSettings(String key, String value)
	{
		settingsDao.updateSettings(key, value);
		clear();
	}
	
	public synchronized void clear()
	{
		settings = null;
	}
	
	// User settings
	public String getUserSettings(String userId, String key, String def)
	{
		String v = settingsDao.getUserSettings(userId, key);
		String val = def;
		if(v != null)
		{
			val = v;
		}
		
		return val;
	}
	
	/**
	 * Only non-null values are cached, so a setting absent from the store is looked up again on
	 * every call.
	 */
	public String getUserSettingsCached(String userId, String key)
	{
		String cid = userId+":"+key;
		String v = userSettingsCache.get(cid);
		if(v == null)
		{
			v = settingsDao.getUserSettings(userId, key);
			if(v != null)
				userSettingsCache.put(cid, v);
		}
		return v;
	}
	
	/**
	 * Falls back to def both when no row exists and when the stored text is not an integer. For
	 * example, "15" gives 15, while "abc" gives def.
	 */
	public int getInt(String userId, String key, int def)
	{
		String v = settingsDao.getUserSettings(userId, key);
		int val = def;
		if(v != null)
		{
			try
			{
				val = Integer.parseInt(v);
			}catch(NumberFormatException ne)
			{
				// do nothing, work of with default value
			}
		}
		
		return val;
	}

	public double getDouble(String userId, String key, int def)
	{
		String v = settingsDao.getUserSettings(userId, key);
		double val = def;
		if(v != null)
		{
			try
			{
				val = Double.parseDouble(v);
			}catch(NumberFormatException ne)
			{
				// do nothing, work of with default value
			}
		}
		return val;
	}
	
	/**
	 * Evicts the cached value after the write, so the next getUserSettingsCached call reads the
	 * new value from the store.
	 */
	public void saveUserSettings(String userId, String key, String value)
	{
		settingsDao.saveUserSettings(userId, key, value);
		userSettingsCache.remove(userId+":"+key);
	}
	
}
