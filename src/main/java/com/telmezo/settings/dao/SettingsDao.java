/*
 * Defines the storage operations for global name/value settings and per-user settings that
 * ApplicareSettings delegates to.
 */
package com.telmezo.settings.dao;

import java.util.Map;

public interface SettingsDao
{
	public Map<String, String> findSettings();
	public String findSettings(String key);
	public void updateSettings(Map<String, String> settings);
	public void updateSettings(String key, String value);

	String getUserSettings(String userId, String key);
	void saveUserSettings(String userId, String key, String value);
}
