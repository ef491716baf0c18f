/*
 * Declares the storage operations for end-user monitoring entries: inserting entries, listing
 * recent and slow ones, and rolling entries into minute, hour and day summaries. It also covers
 * writing reports, aggregating by country and city, managing custom IP locations, and deleting by
 * date. Several queries come in two forms, one of which also takes a userAccess list.
 */
package com.telmezo.rem.dao;

import com.telmezo.rem.domain.CountryDesc;
import com.telmezo.rem.domain.EUMAVGDesc;
import com.telmezo.rem.domain.CustomIPLocation;
import com.telmezo.rem.domain.EUMEntry;

import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface EUMDao {

	void insert(EUMEntry e);
	
	void insert(EUMEntry e, boolean summaryOnly);
	
	/**
	 * The plain and the BasedOnUserAccess forms share every parameter except the trailing
	 * userAccess list.
	 */
	List<EUMEntry> getRealtimeList(int clientId, int limit, Date startDate, Date endDate, String server, String url, String browser);

	List<EUMEntry> getRealtimeListBasedOnUserAccess(int clientId, int limit, Date startDate, Date endDate, String server,
			String url, String browser, List<String> userAccess);

	List<EUMEntry> getSlowList(int clientId, int limit, Date startDate, Date endDate, String server, String url, String browser);

	List<EUMEntry> getSlowListBasedOnUserAccess(int clientId, int limit, Date startDate, Date endDate, String server, String url, String browser, List<String> userAccess);

	Date getMaxDateForEntries();
	Date getMaxDateForSummary(String table);
	
	/**
	 * The minute summary returns nothing, while the hour and day versions return a boolean, so
	 * only those two report an outcome to their caller.
	 */
	void generateMinuteSummary(Date startDate, Date endDate);
	boolean generateHourSummary(Date startDate, Date endDate);
	boolean generateDaySummary(Date startDate, Date endDate);
	
	/**
	 * Report methods write their output to the given PrintWriter instead of returning it, so the
	 * caller supplies the stream the report lands in.
	 */
	void getPagePerformanceReport(int clientId, Date startDate, Date endDate, int limit, String server, PrintWriter out, String type, String browser);

	void getPagePerformanceReportBasedOnUserAccess(int clientId, Date startDate, Date endDate, int limit, String server, PrintWriter out, String type, String browser, List<String> userAccess);
	
	/**
	 * Unlike the other page performance report forms, this one takes no limit parameter.
	 */
	void getPagePerformanceReportBasedOnUserAccessNew(int clientId, Date startDate, Date endDate, String server, PrintWriter out, String type, String browser, List<String> userAccess);
	
	void getTopPagesReport(int clientId, Date startDate, Date endDate, int limit, PrintWriter out, String type, String browser);

	void getTopPagesReportBasedOnUserAccess(int clientId, Date startDate, Date endDate, int limit, PrintWriter out, String type, String browser, List<String> userAccess);

	void getTopTransactionsReport(int clientId, Date startDate, Date endDate, int limit, PrintWriter out, String type, String browser);
	
	void getAspectData(int clientId, Date startDate, Date endDate, int limit, String server, String url, PrintWriter out);
	
	void getAspectDataBasedOnUserAccess(int clientId, Date startDate, Date endDate, int limit, String server, String url, PrintWriter out, List<String> userAccess);
	
	Map<String, CountryDesc> getCountryDesc(int clientId, Date startDate, Date endDate, int limit);

	Map<String, CountryDesc> getCountryDescBasedOnUserAccess(int clientId, Date startDate, Date endDate, int limit, List<String> userAccess);
	
	Map<String, Integer> getUsageStats(Date startDate, Date endDate);	
	
	void delete(Date before);
	
	List<CustomIPLocation> getCustomIPLocations();

	void setCustomIPLocation(CustomIPLocation e);

	void deleteCustomIPLocation(int id);
	
	/**
	 * The only method here declared to throw a checked exception, UnknownHostException, which
	 * callers must handle or rethrow.
	 */
	CustomIPLocation getCustomIPLocation(String ip) throws UnknownHostException;

	/**
	 * Returns a map of maps keyed by strings, and takes a list of servers rather than a single
	 * server.
	 */
	Map<String, Map<String, CountryDesc>> getCityDescBasedOnUserAccess(int clientId, Date startDate, Date endDate, int level, List<String> servers, String countryCode, String url);

	long searchRows(Date from, Date to, List<String> servers, String search);

	EUMAVGDesc getUEMAVGPerformanceDesc(List<String> servers, Date from, Date to, String city, String countryCode, String region, List<String> urls);

	Long getRealtimeTxnCount(Date from, Date to, String city, String countryCode, String region, List<String> servers, List<String> urls, float minTotalTime);
}
