/*
 * Declares storage for settings definitions keyed by id and type, plus a report of per-name
 * average call times over a range, optionally filtered.
 */
package com.telmezo.dashboard.dao;

import com.telmezo.dashboard.domain.GenericSettings;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface GenericSettingsDao {

	public void insert(GenericSettings settings);
	public void delete(String id, String type);
	public List<GenericSettings> getSettings(String type);
	public Map<String, ArrayList<Double>>  getReportPercentile(Timestamp from, Timestamp to, String keyType, String serverName);

}
