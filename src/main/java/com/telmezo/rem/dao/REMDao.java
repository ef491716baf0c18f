/*
 * Declares storage operations for monitored entries and their URLs: inserting entries, looking up
 * a URL, and listing sites and transactions. It also covers counts and timeline data over a date
 * range, log locations overall or per server, and deleting before a date.
 */
package com.telmezo.rem.dao;

import com.telmezo.rem.domain.LogLocation;
import com.telmezo.rem.domain.REMEntry;
import com.telmezo.rem.domain.REMUrl;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface REMDao {
	
	REMUrl getUrl(String url);

	void insert(REMEntry e);

	List<String> getSites();
	
	void insertLogLocation(LogLocation loc);
	
	void deleteLogLocation(int id);
	
	List<LogLocation> getLogLocations();
	
	List<LogLocation> getLogLocations(String server);
	
	Map<String, String> getTxnCounts(Date startDate, Date endDate, String server, String type);
	
	String getTimelineData(Date startDate, Date endDate, String server, String url, String type);
	
	List<REMEntry> getTransactions(Map<String, Object> params);
	
	void delete(Date before);
	
}
