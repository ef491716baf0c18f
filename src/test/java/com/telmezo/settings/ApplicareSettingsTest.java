/*
 * The settings store: settings are cached until saved, saving inserts then updates, and user
 * settings are replaced, cached and read as numbers with defaults.
 */
package com.telmezo.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telmezo.TestHome;
import com.telmezo.utils.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ApplicareSettingsTest
{
	/**
	 * One settings singleton and one template are shared by both tests. The tests use different
	 * tables (settings and user_settings), so neither depends on the other's writes.
	 */
	private static ApplicareSettings settings;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		settings = ApplicareSettings.getInstance();
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	@Test
	public void settingsAreCachedUntilSaved() throws Exception
	{
		settings.saveSettings("agent1__type", "Tomcat");
		assertEquals("Tomcat", settings.getSetting("agent1__type"));

		// The row changes behind the store's back. The cached read still returns the old value,
		// while getSettingNonCached reads the row again.
		jdbc.update("update settings set value = 'changed' where name = 'agent1__type'");
		assertEquals("Tomcat", settings.getSetting("agent1__type"));
		assertEquals("changed", settings.getSettingNonCached("agent1__type"));

		Map<String, String> map = new HashMap<String, String>();
		map.put("agent1__type", "WebLogic");
		map.put("agent1__vm", "OpenJDK");
		// agent1__type already has a row and is updated, while agent1__vm is new and is inserted.
		// The count of 1 at 257 shows that no duplicate row was made.
		settings.saveSettings(map);
		assertEquals("WebLogic", settings.getSetting("agent1__type"));
		assertEquals("OpenJDK", settings.getSetting("agent1__vm"));
		assertEquals(1, jdbc.queryForInt("select count(*) from settings where name = 'agent1__type'"));
	}

	@Test
	public void userSettingsAreReplacedAndReadWithDefaults() throws Exception
	{
		// With no saved value, the cached read gives null and getInt falls back to the default of
		// 25.
		assertNull(settings.getUserSettingsCached("admin", "rows"));
		assertEquals(25, settings.getInt("admin", "rows", 25));

		settings.saveUserSettings("admin", "rows", "50");
		assertEquals("50", settings.getUserSettingsCached("admin", "rows"));
		// "abc" replaces "50", both in the cache and in the single row. It is not a number, so
		// getInt gives the default of 25 again.
		settings.saveUserSettings("admin", "rows", "abc");
		assertEquals("abc", settings.getUserSettingsCached("admin", "rows"));
		assertEquals(25, settings.getInt("admin", "rows", 25));
		assertEquals(1, jdbc.queryForInt("select count(*) from user_settings where user_id = 'admin' and name = 'rows'"));

		settings.saveUserSettings("admin", "ratio", "0.5");
		// "0.5" is parsed as a double and compared exactly with a delta of 0.0. A name that was
		// never saved returns the given default, "x".
		assertEquals(0.5, settings.getDouble("admin", "ratio", 1), 0.0);
		assertEquals("x", settings.getUserSettings("admin", "none", "x"));
	}
}
