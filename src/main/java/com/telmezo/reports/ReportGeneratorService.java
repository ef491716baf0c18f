/*
 * Builds the parameter map that fills a report template, and stores temporary database rows that
 * some reports read while they are filled. execute reads the request values in the attribute map
 * and resolves the date range. It may rename the report, choosing a variant by database vendor,
 * server OS or sensor count, then adds entries for that report to params and returns params. It
 * writes the final report name back into the attribute map and records its session ids and
 * thread-data ids in removeDataMap. clearTemporaryData must therefore run on the same instance
 * after execute, once the report has been filled, to delete what execute stored.
 */
package com.telmezo.reports;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.dao.BlackoutDefinitionDao;
import com.telmezo.alerts.dao.BlackoutDefinitionDaoImpl;
import com.telmezo.alerts.definitions.BlackoutDefinition;
import com.telmezo.aop.proto.TransactionDef.TraceContextProto;
import com.telmezo.aop.proto.TransactionDef.TransactionProto;
import com.telmezo.availability.ServerAvailabilityController;
import com.telmezo.availability.dao.ServerAvailabilityConfigDao;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.config.service.ServerVersionUtils;
import com.telmezo.dashboard.dao.GenericSettingsDaoImpl;
import com.telmezo.dashboard.dao.ThreadDumpDao;
import com.telmezo.dashboard.dao.ThreadDumpDaoImpl;
import com.telmezo.dataPreserve.dao.DataPreserve;
import com.telmezo.dataPreserve.dao.DataPreserveImpl;
import com.telmezo.jvm.ThreadDumpService;
import com.telmezo.login.TokenManager;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.TransactionRepositoryManager;
import com.telmezo.profiling.dao.TransactionDao;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.profiling.dao.TxnReportChart;
import com.telmezo.rem.dao.EUMDao;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.rem.domain.CountryDesc;
import com.telmezo.rem.util.CountryMapHelper;
import com.telmezo.sensors.dao.MultiSensorDaoImpl;
import com.telmezo.sensors.domain.MultiSensorPropValue;
import com.telmezo.sensors.domain.SingleSensorPropValue;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.PercentileHelper;
import com.telmezo.utils.URLUtil;

import java.io.InputStream;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

/**
 * One instance serves one report run, because execute fills params and removeDataMap and
 * clearTemporaryData later reads them back.
 */
public class ReportGeneratorService {
	/**
	 * Orders trace contexts by time, largest first, so writeNode prints the most expensive calls
	 * at the top; equal times compare as 0 and keep no defined order between them.
	 */
	private class CustomComparator  implements Comparator<TraceContextProto> {
		
		@Override
		public int compare(TraceContextProto o1, TraceContextProto o2) {
			// Explicit comparisons avoid casting a long difference to int, which could overflow;
			// for times 5 and 12, compare(5, 12) returns 1, so 12 sorts ahead of 5.
			return (o1.getTime() < o2.getTime() ? 1 : (o1.getTime() > o2.getTime() ? -1 : 0));
		}
	}

	/**
	 * Shared by execute, which inserts the staged transaction and chart rows, and by
	 * clearTemporaryData, which deletes them again by session id.
	 */
	private TransactionDao transactionDao = new TransactionDaoImpl();
	private GenericSettingsDaoImpl genericSettingsDao = new GenericSettingsDaoImpl();
	private PercentileHelper percentileHelper;
	private CustomComparator comparator = new CustomComparator();
	private ServerAvailabilityConfigDao serverAvailabilityConfigDao = new ServerAvailabilityConfigDaoImpl();
	/**
	 * Filled at the end of every execute with the thread-data ids and both session ids; until then
	 * it is empty and clearTemporaryData would read nulls from it.
	 */
	private Map<String, Object> removeDataMap = new HashMap<String, Object>();
	/**
	 * The constructor replaces this initial map with the caller's map, so the caller sees the
	 * report name that execute writes back into it.
	 */
	private Map<String, Object> attribute = new HashMap<String, Object>();
	/**
	 * The same instance is returned by execute and by getParametersMap, so both give the caller
	 * the filled parameters.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	
	/**
	 * Mbean value given to placeholder sensor entries that stand in for a sensor with no reading
	 * at a timestamp or in the whole range.
	 */
	public static final long NON_VALUE = -10000;
	
	public ReportGeneratorService(Map<String, Object> attribute){
		this.percentileHelper = new PercentileHelper();
		this.attribute = attribute;
	}
	
	/**
	 * Returns the live map, which after execute holds the possibly rewritten report name.
	 */
	public Map<String, Object> getAttributeMap(){
		return attribute;
	}
	
	public Map<String, Object> getParametersMap(){
		return params;
	}
	
	
	/**
	 * Every value in attribute must be a String, because the copy loop below casts each one, and
	 * report, timeRange and clientId must be present. Returns null only when an OSAnalyzer report
	 * has no variant for the vendor and server; in every other case it returns params.
	 */
	public Map<String, Object> execute(){
		String report = (String)attribute.get("report");
		String serverName = (String)attribute.get("serverName");
		String app = (String)attribute.get("app");
		String timeRange = (String)attribute.get("timeRange");
		Date[] dates = null;
		
		/*
		 * The timeRange is either a predefined code resolved by DateRangeUtil,
		 * "c" with separate from/to values, or a custom range
		 * "<startOffset>~<endOffset>c" in milliseconds from today's midnight.
		 */
		
		if (timeRange.endsWith("c") && timeRange.length() > 1){
			// A custom range holds two millisecond offsets from local midnight; for example
			// "3600000~7200000c" yields 01:00 to 02:00 today.
			dates = new Date[2];
			try{
				String[] value = timeRange.substring(0, timeRange.length() - 1).split("~");
				// Truncates the current time to local midnight, the base that both offsets are
				// added to.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.MILLISECOND, 0);
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.HOUR_OF_DAY, 0);

				dates[0] = new Date(cal.getTimeInMillis() + Long.parseLong(value[0]));
				dates[1] = new Date(cal.getTimeInMillis() + Long.parseLong(value[1]));
				// From here on the custom range is handled as a fixed "c" range, which is the code
				// passed to getServerAvailPercent below.
				timeRange = "c"; // change the timerange to fixed "c"
			}catch(NumberFormatException nex){}

		} else if (timeRange.equals("c")){
			// Plain "c" takes both bounds from the separate from and to attributes.
			dates = DateRangeUtil.getDateFromCode((String) attribute.get("from"), (String) attribute.get("to"));
		} else{
			dates = DateRangeUtil.getDateFromCode(timeRange);
		}

		// Timestamp copies feed the DAO queries, while the Date array is kept for Utils.getLevel
		// and the transaction count queries.
		Timestamp fromTimestamp = new Timestamp(dates[0].getTime());
		Timestamp toTimestamp = new Timestamp(dates[1].getTime());
		
		
		// The vendor and the server OS decide the OSAnalyzer variant; "getDefault" means none
		// applies, and the run stops before any parameter is set.
		if(report.startsWith("OSAnalyzer")){
			report = getReportNamesBasedonBD("OSAnalyzer",serverName);
			if(report.equalsIgnoreCase("getDefault")){
				return null;
			}
		}
		
		// Only the vendor decides this variant, and every vendor branch handles this title, so the
		// result here is never "getDefault".
		if(report.equals("ServerAvailabilityDetailHistReport")){
			report = getReportNamesBasedonBD("ServerAvailabilityDetailHistReport",serverName);
			
		}
		
				String userId = (String)attribute.get("userId");
				// parseInt throws NumberFormatException when clientId is not numeric, which ends
				// the run here.
				int clientId = Integer.parseInt((String)attribute.get("clientId"));
				String keyType = null;
				
		        Calendar sCal = Calendar.getInstance();
		        String createdAt = new Timestamp(sCal.getTime().getTime()).toString();
		        // Combines the zone's display name with its ID, so the report shows both the
		        // readable name and the exact zone.
		        String timeZone = sCal.getTimeZone().getDisplayName() + " "	+sCal.getTimeZone().getID();
				
				// Passing the user supplied parameters from front end to reports
				params.put("fromDate", fromTimestamp);
				params.put("toDate", toTimestamp);
				params.put("userId", userId);
				params.put("clientId", clientId);
		        params.put("at", createdAt);
		        params.put("zone", timeZone);
		        // orderBy is put even when absent, so templates always find the key, possibly with
		        // a null value.
		        params.put("orderBy",attribute.get("orderBy") != null ? (String)attribute.get("orderBy") : null);
				// Copies every attribute into params, except app, the webAppComponent flag and,
				// for SensorsAnalyzer, rl, which are handled here. The local serverName ends as
				// whichever of the serverName and webAppComponent entries the loop visits last.
				for(String param : attribute.keySet())
				{

					String val = (String)attribute.get(param);

					// keyType is kept for the percentile query and, since this branch does not
					// continue, is also copied into params.
					if("keyType".equals(param))
					{
						keyType = val;
					}
					else if("webAppComponent".equals(param) && val.equals("true"))
					{
						// A web-app component report is not tied to one server, so serverName is
						// blanked; the flag itself is not copied into params.
						serverName = "";

						if(report.equals("SensorsAnalyzer"))
						{
							// For SensorsAnalyzer the app is exposed under the key application
							// rather than app.
							params.put("application", (String)attribute.get("app"));
						}
						continue;
					}
					else if("serverName".equals(param))
					{
						// This branch does not continue, so serverName is also copied into params
						// unchanged.
						serverName = val;
					}
					else if("app".equals(param))
					{
						// app is used only by the branches below and is never copied into params
						// under its own key.
						app = val;
						continue;
					}
					else if(report.equals("SensorsAnalyzer") && "rl".equals(param))
					{
						// A comma-separated rl such as "3,x,7" gives [3, 7], skipping parts that
						// don't parse; a single value without a comma must parse, or parseInt
						// throws.
						List<Integer> ids = new ArrayList<Integer>();
						
						if(val.indexOf(",") != -1)
						{
							String str[] = val.trim().split(",");
							
							for(int i=0; i<str.length; i++)
							{
								try{
									ids.add(Integer.parseInt(str[i]));
								}catch(NumberFormatException ex){}
							}
						}
						else
						{
							ids.add(Integer.parseInt(val));
						}
						
						
						params.put("rl", ids);
						continue;
					}

					params.put(param, val);
				}
				
				// Exactly one of serverName and application is blanked, so the sensors report
				// filters by the other one.
				if(report.equals("SensorsAnalyzer"))
				{
					if("true".equals((String)attribute.get("webAppComponent")))
					 {
							params.put("serverName", "");
					 }
					 else{
							params.put("application", "");
						}
				}
				
				    // The five percentile maps are always put into params, and stay empty unless
				    // the report is an Intelli report.
				    Map<String,Integer> map95=new HashMap<String,Integer>();
					Map<String,Integer> map75=new HashMap<String,Integer>();
					Map<String,Integer> map50=new HashMap<String,Integer>();
					Map<String,Integer> map25=new HashMap<String,Integer>();
					Map<String,Integer> map5=new HashMap<String,Integer>();
					// Image streams are opened from the classpath for every report;
					// getResourceAsStream yields null when the resource is missing.
					InputStream logo = this.getClass().getClassLoader().getResourceAsStream("images/telmezo_logo_250_250.png");
					InputStream sortDesc = this.getClass().getClassLoader().getResourceAsStream("images/sort-desc.png");
					InputStream sortAsc = this.getClass().getClassLoader().getResourceAsStream("images/sort-asc.png");
					
					 // groups is split on "::", so "a::b" gives [a, b]; checkGroups is the text
					 // "true" only when groups was given.
					 if(report.startsWith("Synth"))
					 {
							List<String> groupList=new ArrayList<String>();
							String checkGroups="false";
							if((String)attribute.get("groups")!=null){
							    // The regex \\:: matches the literal two-colon separator, because
							    // an escaped colon is just a colon.
							    String[] tokens = ((String)attribute.get("groups")).split("\\::");
							    groupList=Arrays.asList(tokens);
							    checkGroups="true";
							}
							
							params.put("groupList", groupList);
							params.put("checkGroups", checkGroups);
								
					 }
					 
					 // Values for each key are collected into per. When the last one is added,
					 // which is when ndx equals the list size, five percentiles are computed,
					 // truncated to int and stored, and per is reset for the next key. A key with
					 // [10.0, 20.0, 30.0] is evaluated once after 30.0, and a key with an empty
					 // list gets no entry.
					 if (report.startsWith("Intelli")){
						 
						Map<String, ArrayList<Double>> valuesByKey = genericSettingsDao.getReportPercentile(fromTimestamp, toTimestamp, keyType, serverName);
						ArrayList<Double> per = new ArrayList<Double>();
						for(String key: valuesByKey.keySet() ){
							int ndx  = 1;
							int siz  = valuesByKey.get(key).size();
							for (Double value: valuesByKey.get(key)) {
								per.add(value);
								if (ndx ==  siz){
									double per95 = percentileHelper.evaluate(per, 95);
									double per75 = percentileHelper.evaluate(per, 75);
									double per50 = percentileHelper.evaluate(per, 50);
									double per25 = percentileHelper.evaluate(per, 25);
									double per5 = percentileHelper.evaluate(per, 5);
									map95.put(key, (int)per95);
									map75.put(key, (int)per75);
									map50.put(key, (int)per50);
									map25.put(key, (int)per25);
									map5.put(key, (int)per5);
									per = new ArrayList<Double>();
								}
								 
								ndx +=1;
							}
						}
					 }
					 
					 params.put("map95",map95);
		 			 params.put("map75",map75);
		 			 params.put("map50",map50);
		 			 params.put("map25",map25);
		 			 params.put("map5",map5);
		 			 params.put("logo",logo);
					 params.put("sortDesc",sortDesc);
		 			 params.put("sortAsc",sortAsc);
					 
					 // The server list uses explicit servers first, then the servers of the listed
					 // apps, then all servers. In the last two cases, servers from the
					 // availability config are merged with the runtime servers.
					 if (report.startsWith("ServerAvailability")){
							Map<String, String> serverTotalHistPercent = new HashMap<String, String>();
							Map<String, String> serverAvailHistPercent = new HashMap<String, String>();
							Map<String, String> serverNotAvailHistPercent = new HashMap<String, String>();
							Map<String, String> serverBlackoutHistPercent=new HashMap<String, String>();
							Map<String, String> serverNotMonitoredHistPercent=new HashMap<String, String>();
							
							List<String> serverList=new ArrayList<String>();
							// If webAppComponent blanked serverName, the split yields a list with
							// one empty name rather than falling through to the app branch.
							if (serverName != null) {
								String[] serversArray=serverName.split("\\::");
								serverList=Arrays.asList(serversArray);
							} 
							else if(app != null){
								String[] appsArray=app.split("\\::");
								for (String aname : appsArray) {
									List<String> appList = ServerAvailabilityController.mergeServers(
																		serverAvailabilityConfigDao.getServerAvailabilityServersByApp(aname), 
																		ServerRuntimeService.getInstance().getServersFilterByAppAndUser(aname)
																	);
									serverList = ServerAvailabilityController.mergeServers(serverList, appList);
								}
							}else {
								serverList = ServerAvailabilityController.mergeServers(
															serverAvailabilityConfigDao.getServerAvailabilityServersByApp(null), 
															ServerRuntimeService.getInstance().getAllServerNames()
														);
							}
							
							// Percentages are fetched only for a non-empty list; otherwise every
							// percentage map stays empty.
							if (serverList != null && serverList.size() > 0) {
								
								serverTotalHistPercent = ServerAvailabilityController.getInstance()
															.getServerAvailPercent(serverList, timeRange,
																	fromTimestamp.getTime(),
																	toTimestamp.getTime());
							}
						
							for(Map.Entry<String, String> ent : serverTotalHistPercent.entrySet()){
								// Each value is four fields separated by "$": available, not
								// available, blackout and not monitored, so "90$5$3$2" splits into
								// those four. Entries with fewer fields are left out of all four
								// maps.
								String [] allPercents  = ent.getValue().split("\\$");
								if(allPercents.length>=4){
									serverAvailHistPercent.put(ent.getKey(),allPercents[0].toString());
									serverNotAvailHistPercent.put(ent.getKey(),allPercents[1].toString());
									serverBlackoutHistPercent.put(ent.getKey(),allPercents[2].toString());
									serverNotMonitoredHistPercent.put(ent.getKey(),allPercents[3].toString());
								}
							}
							
							params.put("serverAvailHistPercent",serverAvailHistPercent);
							params.put("serverNotAvailHistPercent",serverNotAvailHistPercent);
							params.put("serverBlackoutHistPercent",serverBlackoutHistPercent);
							params.put("serverNotMonitoredHistPercent",serverNotMonitoredHistPercent);
							
							// Case-insensitive sort, so "alpha" and "Beta" keep that order.
							Collections.sort(serverList, String.CASE_INSENSITIVE_ORDER);
							
							// finalServerList and positionList stay parallel: each row name pairs
							// with a code, 1 for a server row, 0 for a blank separator, 2 for a
							// blackout row, 3 for a data-preserve row and -10 for a lone blank row
							// when neither section has entries.
							List<String> finalServerList = new LinkedList<String>();
							finalServerList.addAll(serverList);
							List<Integer> positionList=new LinkedList<Integer>();	
							for( @SuppressWarnings("unused") String s: serverList){
								positionList.add(1);
							}
							BlackoutDefinitionDao blackoutDefinitionDao=new BlackoutDefinitionDaoImpl();
							Map<String, BlackoutDefinition> blackoutByServer = new HashMap<String, BlackoutDefinition>();
							// Server-type definitions name servers directly, while other types
							// name apps, whose servers are expanded first. A later definition for
							// the same server overwrites an earlier one, so each server shows at
							// most one blackout.
							List<BlackoutDefinition> blackoutList=blackoutDefinitionDao.getAll(fromTimestamp, toTimestamp);
							for(BlackoutDefinition blackoutDefinition : blackoutList){
								if(blackoutDefinition.getType().equalsIgnoreCase("Server")){
									String[] ServersArray = blackoutDefinition.getServers().split(",");
									for(String server : ServersArray){
										if(serverList.contains(server)){
											blackoutByServer.put(server,blackoutDefinition);
										}
									}
								}
								else{
									String[] appsArray=blackoutDefinition.getApps().split(",");
									Set<String> appServers = getServerList(appsArray);
									for( String server : appServers){
										if(serverList.contains(server)){
											blackoutByServer.put(server,blackoutDefinition);
										}
									}
								}
							}
							Map<String, LinkedList<Object>> blackoutDefintion=new HashMap<String, LinkedList<Object>>();
							boolean blackoutFlag=false;
							for(Entry<String, BlackoutDefinition> entry :blackoutByServer.entrySet()){
								BlackoutDefinition definition=entry.getValue();
								LinkedList<Object> l = new LinkedList<Object>();
								l.add(new Timestamp(definition.getStartDate().getTime()));
								l.add(new Timestamp(definition.getEndDate().getTime()));
								l.add(definition.getFrequency());
								l.add(definition.getDescription());
								// The blank separator row goes in only once, before the first
								// blackout row.
								if(!blackoutFlag){
									positionList.add(0);
									finalServerList.add("");
									blackoutFlag=true;
								}
								positionList.add(2);
								finalServerList.add(entry.getKey());
								blackoutDefintion.put(entry.getKey(), l);
							}
							params.put("blackoutList", blackoutDefintion);
							
							HashMap<String, DataPreserve> dataPreserveByServer = new HashMap<String, DataPreserve>();
							List<DataPreserve> list = new DataPreserveImpl().getAll(fromTimestamp, toTimestamp);
							for(DataPreserve dataPreserve : list){
								// The text "null" counts as no servers, so such entries fall back
								// to their app list.
								if(dataPreserve.getServers() !=null && !dataPreserve.getServers().equalsIgnoreCase("null")){
									String[] ServersArray = dataPreserve.getServers().split(",");
									for(String server : ServersArray){
										if(serverList.contains(server)){
											dataPreserveByServer.put(server, dataPreserve);
										}
									}
								}
								else{
									String[] appsArray=dataPreserve.getApps().split(",");
									Set<String> appServers = getServerList(appsArray);
									for( String server : appServers){
										if(serverList.contains(server)){
											dataPreserveByServer.put(server,dataPreserve);
										}
									}
								}
							}
							boolean tagFlag=false;
							Map<String, LinkedList<Object>> dataPreserveDefintion=new HashMap<String, LinkedList<Object>>();
							for(Entry<String, DataPreserve> entry :dataPreserveByServer.entrySet()){
								DataPreserve dataPreserve=entry.getValue();
								LinkedList<Object> l = new LinkedList<Object>();
								l.add(new Timestamp(dataPreserve.getFromDate()));
								l.add(new Timestamp(dataPreserve.getToDate()));
								// An empty third slot keeps the four-item layout of a blackout
								// row, which holds the frequency there.
								l.add("");
								l.add(dataPreserve.getConfigName());
								// Setting blackoutFlag too means at most one separator ever
								// appears, ahead of the blackout and data-preserve rows together.
								if(!blackoutFlag&&!tagFlag){
									positionList.add(0);
									finalServerList.add("");
									blackoutFlag=true;
									tagFlag=true;
								}
								positionList.add(3);
								finalServerList.add(entry.getKey());
								dataPreserveDefintion.put(entry.getKey(), l);
							}
							// When neither section produced a row, a single -10 marker row closes
							// the list instead of a separator.
							if(!blackoutFlag&&!tagFlag){
								positionList.add(-10);
								finalServerList.add("");
							}
							
							params.put("dataPreserveList", dataPreserveDefintion);
							params.put("positionList",positionList);
							params.put("serverList",finalServerList);
					 }
			
			// Collecting all Multiple Sensor Analyzer Values
			String session1 = UUID.randomUUID().toString().replaceAll("-", ""); 
			
			// session1 keys the temporary rows of the sensor, transaction and city reports, and is
			// recorded for clearTemporaryData.
			if (report.startsWith("MultipleSensorAnalyzerReport")) {
				String sensorId = (String) attribute.get("sensorId");
				
				Map<Integer, Integer> mpiidSetWithPos = new MultiSensorDaoImpl()
						.getSensorMPIIDSetWithPos(sensorId);
				
				int sensorCount = mpiidSetWithPos.size();
				// Reset to empty, so a report with fewer than two sensors stores no rows. With two
				// or more, the session id comes back from the DAO insert.
				session1 ="" ;
				
				if (sensorCount >= 2) {
					session1 = processMultipleSensorsValue(sensorId, mpiidSetWithPos,
							fromTimestamp, toTimestamp);
					
					// The suffix is the sensor count capped at 4: three sensors give
					// "MultipleSensorAnalyzerReport-3", six give "-4".
					report = report + "-" + ((sensorCount >= 4) ? "4" : sensorCount);	
				}
				
				params.put("sensorId", sensorId);
				params.put("session", session1);
				// printDetails is true only when showDetails is exactly "true"; an absent or other
				// value gives false.
				params.put("printDetails",((String) attribute.get("showDetails")!= null) ? ((String) attribute.get("showDetails")).equals("true") : false);
			}
			
			if(report.equals("UEMTransactionStatsByCity")){
				// City rows are staged under session1, which the template receives as session.
				writeEUMCityData(attribute, params, clientId, session1);
				params.put("session", session1);
			}
			else if(report.startsWith("UserExperience")){
				
				if(report.equals("UserExperienceReport")){
					// A missing city or ip filter shows as "all" in the report header.
					String city = (String)attribute.get("city") == null ? "all" : (String)attribute.get("city");
					params.put("cityStr", city);
					
					String ip = (String)attribute.get("ip") == null ? "all" : (String)attribute.get("ip");
					params.put("ipStr", ip);
				}
				
				String url = (String)attribute.get("url") == null ? "all" : (String)attribute.get("url");
				params.put("urlStr", url);
				
				// Unlike the availability branch, no servers from the availability config are
				// merged in here, and only an explicit server list is sorted.
				List<String> serverList=new ArrayList<String>();
				if (serverName != null) {
					String[] serversArray=serverName.split("\\::");
					serverList=Arrays.asList(serversArray);
					Collections.sort(serverList);
				}
				else if(app != null) {
					String[] appsArray=app.split("\\::");
					for (String aname : appsArray) {
						List<String> appList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(aname);
						serverList = ServerAvailabilityController.mergeServers(serverList, appList);
					}
				} else {
					serverList = ServerRuntimeService.getInstance().getAllServerNames();
				}
				params.put("serverList", serverList);
				setServerAppStr(params, serverName, app);
			}
			
			if(report.equals("PerformanceReportByCountry") || report.equals("PerformanceReportByCity")){
				params.put("countryMap", CountryMapHelper.getReverseCountryMap());
				params.put("serverList", getServerList(serverName, app));
				setServerAppStr(params, serverName, app);
			}
			
			// session2 keys the pie chart rows written for business transaction reports.
			String session2= UUID.randomUUID().toString().replaceAll("-", "");
			// Collecting all Business Transactions
			if (report.startsWith("BusinessTransaction")) {
				
				List<String> serverNameList = new ArrayList<String>();
				
				// A missing app or "All" selects every server.
				if (app != null && !app.equals("All"))
				{
					serverNameList = ServerRuntimeService.getInstance().getServersFilterByAppAndUser(app);
				}else
					serverNameList = ServerRuntimeService.getInstance().getAllServerNames();
				
				String failed 	= (String)attribute.get("failed");
				String slow 	= (String)attribute.get("slow");
				String slamax 	= (String)attribute.get("slamax");
				String slaavg	= (String)attribute.get("slaavg");
				String trace	= (String)attribute.get("trace");
				String limit	= (String)attribute.get("limit");

				// A missing or non-numeric limit is passed on as 0.
				int limitVal = 0;
				if(limit != null){
					try{
						limitVal = Integer.parseInt(limit);
					}catch (NumberFormatException e) {}
				}
				
				Map<String,TransactionProto> resultMap = transactionDao.filterTxnReportData(fromTimestamp,toTimestamp,
						serverNameList, failed, slow, slamax, slaavg, trace, limitVal);
				
				// A trace text is built only when trace was requested; otherwise an empty string
				// is stored. Each row carries session1 so it can be deleted later.
				for(Entry<String,TransactionProto> e : resultMap.entrySet()){
					
					StringBuilder sb = new StringBuilder("");
					// "Trace not available" marks a result whose context tree produced no lines.
					if(trace != null && e.getValue() != null)
					{
						writeNode(e.getValue().getContextsList(),sb);
						if(sb.length() == 0)
							sb.append("Trace not available");
					}
					transactionDao.insertTxnReportData(userId, e.getKey(), sb.toString(),session1);
				}
				
				
				// The chart granularity level follows from the span between the two dates.
				int level = Utils.getLevel(dates[0],dates[1]);		
				
				List<String> appList = ServerRuntimeService.getInstance().getDistinctApps();
				List<String> finalAppList = new ArrayList<String>();
				
				// A named app that is not among the distinct apps leaves finalAppList empty.
				if (app != null && !app.equals("All")) {
					if (appList.contains(app))
						finalAppList.add(app);
				} else
					finalAppList = appList;
				
				List<TxnReportChart> list = new MonitorDataDaoImpl().getTxnMonitorAvgDataDetail(dates[0]
						,dates[1], finalAppList, level, session1);
				transactionDao.insertTxnReportChartData(list);
				
				params.put("session1", session1);
				
				Map<String,String> txnMap = new LinkedHashMap<String,String>();
				// Each value is "total,success"; an "Others" entry is then added for the same
				// servers.
				txnMap = TransactionRepositoryManager.getTxnCountsBasedOnUserAccess(dates[0],dates[1], serverNameList, clientId);
				txnMap.put("Others", TransactionRepositoryManager.getOtherTxnCountsBasedOnUserAccess(dates[0],dates[1], serverNameList));

				double total = 0;

				// The grand total sums the first field of every entry, and entries that fail to
				// parse are skipped.
				for(Entry<String, String> entry : txnMap.entrySet()){
					try{
						String str[] = entry.getValue().split(",");
						total += Integer.parseInt(str[0]);
					}catch(Exception e){}
				}

				double percentage = 0;
				DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
				for(Entry<String, String> entry : txnMap.entrySet()){
					try{
						String str[] = entry.getValue().split(",");
						// error is total minus success, and both are clamped at 0. The percentage
						// is the entry's share of the grand total, rounded to two decimals by the
						// format and then parsed back: 25 of 300 gives 8.333, stored as 8.33.
						int error	 = Integer.parseInt(str[0]) - Integer.parseInt(str[1]);
						int success = Integer.parseInt(str[1]);
						if(error < 0){error = 0;}
						if(success < 0){success = 0;}

						percentage = 0;
						if(total > 0){
							percentage = (Integer.parseInt(str[0]) * 100)/total;
							percentage = Float.parseFloat(df.format(percentage));
						}
						transactionDao.insertTxnReportPieChartData(session2,entry.getKey(), success, error, percentage);
					}catch(Exception e){Log.error("Error in Report controller", e);}
				}
				params.put("session2", session2);
			}
			
			// Stays empty for every other report, which clearTemporaryData checks before deleting
			// thread data.
			Map<String, String> threadDetails = new HashMap<String, String>();

			if(report.equals("ThreadDumpReport")){
				try{
					ThreadDumpDao dumpDaoImpl = new ThreadDumpDaoImpl();
					// The same id also serves as epoch milliseconds for the dumpAt time shown in
					// the report.
					long id = Long.parseLong((String)attribute.get("id"));
					String xmlSTR = ThreadDumpService.getInstance().getDump(id);
					// Returns the ids under which the stuck, dead and all-thread data were stored;
					// the template gets them, and clearTemporaryData uses them to delete the rows.
					threadDetails = dumpDaoImpl.insertAllThreadDetailsTemp(xmlSTR , serverName);
					params.put("dumpAt", new Timestamp(id));
				}catch(NumberFormatException e){
					Log.error("Invalid Thread dump id ",e);
				}
				// If id was not numeric, threadDetails stays empty and all three ids go into
				// params as null.
				params.put("StuckDataID", threadDetails.get("StuckDataID"));
				params.put("DeadThreadDataID", threadDetails.get("DeadThreadDataID"));
				params.put("ThreadDataID", threadDetails.get("ThreadDataID"));

				List<String> keys = new ArrayList<String>();
				keys.add(threadDetails.get("StuckDataID"));
				keys.add(threadDetails.get("DeadThreadDataID"));
				
				keys.add(threadDetails.get("ThreadDataID"));

				params.put("DataIDList", keys );
				
				// The agent's time zone is put under agentTimezone, and is null when the request
				// fails.
				params.put("agentTimezone", getAgentServerTimezone(serverName));
			}
			
			// Recorded for every report type, and clearTemporaryData decides from the report name
			// which of these to use.
			removeDataMap.put("threadDetails", threadDetails);
			removeDataMap.put("session1", session1);
			removeDataMap.put("session2", session2);
		
		// Writing the report name back lets the caller pick the renamed template, and lets
		// clearTemporaryData match on it.
		attribute.put("report", report);
		
		return params;
		
	}
	
	/**
	 * Must run after execute on the same instance, because it reads the ids and session ids that
	 * execute recorded and the report name that execute wrote back.
	 */
	public void clearTemporaryData(){
		

		Map<String, String> threadDetails = (Map<String, String>)removeDataMap.get("threadDetails");
		String session1 = (String)removeDataMap.get("session1");
		String session2 = (String)removeDataMap.get("session2");
		
		String report = (String)attribute.get("report");
		

		// Deletes the stored thread rows by the id values, not by their keys.
		if(report.equals("ThreadDumpReport") && threadDetails.size() > 0){
			ThreadDumpDao dumpDaoImpl = new ThreadDumpDaoImpl();
			List<String> list = new ArrayList<String>();
			for (String key : threadDetails.keySet()) {
				list.add(threadDetails.get(key));
			}
			dumpDaoImpl.clearStuckThreadDetails((String)attribute.get("serverName"),list);
			
		}
		// Deletes transaction rows under session1 and chart rows under both sessions; the city
		// report stages its chart rows under session1 too.
		if(report.startsWith("BusinessTransaction") || report.equals("UserExperienceReportByCity") || report.equals("UEMTransactionStatsByCity")){
			transactionDao.deleteTxnReportData(session1);
			List<String> sessions = new ArrayList<String>();
			sessions.add(session1);
			sessions.add(session2);
			transactionDao.deleteTxnReportChartData(sessions);
		}		
		if(report.startsWith("MultipleSensorAnalyzerReport")){
			// session1 here is the id returned when the rows were stored, or empty when fewer than
			// two sensors were present.
			new MultiSensorDaoImpl().deletetMultiSensorPropValueTemp((String)attribute.get("sensorId"), session1);
		}
	}
	
	/**
	 * Merges the readings of up to four sensors, keyed by position 1 to 4, into one row per
	 * timestamp. It fills missing slots with placeholders, stores the rows and returns the session
	 * id the DAO gives back.
	 */
	private String processMultipleSensorsValue(String sensorId, Map<Integer, Integer> mpiidSetWithPos,
			Timestamp fromDate, Timestamp toDate){
		MultiSensorDaoImpl multiSensorDao = new MultiSensorDaoImpl();
		
		SingleSensorPropValue s1 = null;
		SingleSensorPropValue s2 = null;
		SingleSensorPropValue s3 = null;
		SingleSensorPropValue s4 = null;

		Map<Integer, Map<Timestamp, SingleSensorPropValue>> map = new HashMap<Integer, Map<Timestamp, SingleSensorPropValue>>();

		for(Entry<Integer, Integer> entry : mpiidSetWithPos.entrySet()) {

			Integer mpiId = entry.getKey();
			Integer pos = entry.getValue();

			Map<Timestamp, SingleSensorPropValue> sensorPropValue = multiSensorDao.getSensorPropValue(mpiId, fromDate, toDate);

			// no values in range: use the sensor property itself as placeholder
			if(sensorPropValue.size() == 0) {
				SingleSensorPropValue sensorProperty = multiSensorDao.getSensorProperty(mpiId);
				// Positions outside 1 to 4 get no placeholder; the empty map is still stored, so
				// the position stays in map.
				sensorProperty.setMbeanValue(NON_VALUE);
				if(pos == 1) {
					s1 = sensorProperty;
				}
				else if(pos == 2){
					s2 = sensorProperty;
				}
				else if(pos == 3){
					s3 = sensorProperty;
				}
				else if(pos == 4){
					s4 = sensorProperty;
				}
					
			}
						
			map.put(pos, sensorPropValue);			
		}
		
		// One merged row per timestamp, shared across all positions, so readings at the same time
		// land in the same row.
		Map<Timestamp, MultiSensorPropValue> multiSensorByTime = new HashMap<Timestamp, MultiSensorPropValue>();

		for (Entry<Integer, Map<Timestamp, SingleSensorPropValue>> entry : map.entrySet()) {
			Integer pos = entry.getKey();
			Map<Timestamp, SingleSensorPropValue> val = entry.getValue();

			// A new row is stored under sSensor.getDt() but looked up by the entry key, so
			// positions share a row only when the two timestamps agree.
			if(pos == 1) {
				for (Entry<Timestamp, SingleSensorPropValue> i: val.entrySet()) {
					SingleSensorPropValue sSensor = i.getValue();
					MultiSensorPropValue mSensor = multiSensorByTime.get(i.getKey());
					if(mSensor == null) {
						MultiSensorPropValue ms = new MultiSensorPropValue(i.getKey());
						ms.setSensor1Property(sSensor);
						multiSensorByTime.put(sSensor.getDt(), ms);
					}
					else
						mSensor.setSensor1Property(sSensor);
					// The first reading at this position seeds placeholder s1 with the same server
					// and mbean identity and the value NON_VALUE. It stands in wherever this
					// sensor has no reading at another sensor's timestamp.
					if(s1 == null){
						s1 = new SingleSensorPropValue();
						s1.setServer(sSensor.getServer());
						s1.setMbeanType(sSensor.getMbeanType());
						s1.setMbeanName(sSensor.getMbeanName());
						s1.setMbeanProperty(sSensor.getMbeanProperty());
						s1.setMbeanValue(NON_VALUE);
					}
				}
			}

			// Positions 2 to 4 repeat the steps of position 1, each with its own setter and
			// placeholder.
			if(pos == 2){
				for (Entry<Timestamp, SingleSensorPropValue> i: val.entrySet()) {
					SingleSensorPropValue sSensor = i.getValue();
					MultiSensorPropValue mSensor = multiSensorByTime.get(i.getKey());
					if(mSensor == null) {
						MultiSensorPropValue ms = new MultiSensorPropValue(i.getKey());
						ms.setSensor2Property(sSensor);
						multiSensorByTime.put(sSensor.getDt(), ms);
					}
					else
						mSensor.setSensor2Property(sSensor);
					if(s2 == null){
						s2 = new SingleSensorPropValue();
						s2.setServer(sSensor.getServer());
						s2.setMbeanType(sSensor.getMbeanType());
						s2.setMbeanName(sSensor.getMbeanName());
						s2.setMbeanProperty(sSensor.getMbeanProperty());
						s2.setMbeanValue(NON_VALUE);
					}
				}
			}

			if(pos == 3){
				for (Entry<Timestamp, SingleSensorPropValue> i: val.entrySet()) {
					SingleSensorPropValue sSensor = i.getValue();
					MultiSensorPropValue mSensor = multiSensorByTime.get(i.getKey());
					if(mSensor == null) {
						MultiSensorPropValue ms = new MultiSensorPropValue(i.getKey());
						ms.setSensor3Property(sSensor);
						multiSensorByTime.put(sSensor.getDt(), ms);
					}
					else
						mSensor.setSensor3Property(sSensor);
					if(s3 == null){
						s3 = new SingleSensorPropValue();
						s3.setServer(sSensor.getServer());
						s3.setMbeanType(sSensor.getMbeanType());
						s3.setMbeanName(sSensor.getMbeanName());
						s3.setMbeanProperty(sSensor.getMbeanProperty());
						s3.setMbeanValue(NON_VALUE);
					}
				}
			}

			if(pos == 4){
				for(Entry<Timestamp, SingleSensorPropValue> i: val.entrySet()) {
					SingleSensorPropValue sSensor = i.getValue();
					MultiSensorPropValue mSensor = multiSensorByTime.get(i.getKey());
					if(mSensor == null) {
						MultiSensorPropValue ms = new MultiSensorPropValue(i.getKey());
						ms.setSensor4Property(sSensor);
						multiSensorByTime.put(sSensor.getDt(), ms);
					}
					else
						mSensor.setSensor4Property(sSensor);
					
					if(s4 == null){
						s4 = new SingleSensorPropValue();
						s4.setServer(sSensor.getServer());
						s4.setMbeanType(sSensor.getMbeanType());
						s4.setMbeanName(sSensor.getMbeanName());
						s4.setMbeanProperty(sSensor.getMbeanProperty());
						s4.setMbeanValue(NON_VALUE);
					}
				}
			}
		}
		
		// fill in the sensors missing at a timestamp from the s1, s2, s3, s4 placeholders (value NON_VALUE)
		Map<Timestamp, MultiSensorPropValue> multiSensorPropValue = validateMultiSensorData(mpiidSetWithPos, 
								multiSensorByTime, s1, s2, s3, s4);
		List<MultiSensorPropValue> list = new ArrayList<MultiSensorPropValue>(multiSensorPropValue.values());
		
		// The DAO returns the session id under which the rows were stored; execute keeps it as
		// session1 for the template and for deletion.
		return multiSensorDao.insertMultiSensorPropValueTemp(sensorId, list);
	}
	
	
	/**
	 * Fills empty slots in place and returns the same map. Slots 1 and 2 are always filled, slot 3
	 * only with three or more sensors, and slot 4 only with four or more. With three sensors, a
	 * timestamp seen only at position 2 gets the s1 and s3 placeholders.
	 */
	private Map<Timestamp, MultiSensorPropValue> validateMultiSensorData(Map<Integer, Integer> mpiidSetWithPos,
																			Map<Timestamp, MultiSensorPropValue> multiSensorByTime,
																			SingleSensorPropValue s1,
																			SingleSensorPropValue s2,
																			SingleSensorPropValue s3,
																			SingleSensorPropValue s4)
	{
		int size = mpiidSetWithPos.size();
		for(Entry<Timestamp, MultiSensorPropValue> e:multiSensorByTime.entrySet()){
			
			MultiSensorPropValue value = e.getValue();
		 	
			if(!value.sensor1HasProperty())
				value.setSensor1Property(s1);
			if(!value.sensor2HasProperty())
				value.setSensor2Property(s2);
			if(size >= 3 && !value.sensor3HasProperty())
				value.setSensor3Property(s3);
			if(size >= 4 && !value.sensor4HasProperty())
				value.setSensor4Property(s4);
			
		}
		return multiSensorByTime;
	}
	
	/**
	 * The configured vendor is compared case-insensitively with two known vendors, and any other
	 * value uses the plain names. If the OS lookup gives "error", an OSAnalyzer title falls
	 * through to "getDefault".
	 */
	private String getReportNamesBasedonBD(String reportTitle, String serverName){
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		if(vendor.equalsIgnoreCase("derby")){
				
			if(reportTitle.startsWith("OSAnalyzer")){
				
				String isWindows = isWindows(serverName);
				// Identity comparison works here because isWindows only returns string literals,
				// which the language interns.
				if(isWindows == "true"){
					return "OSAnalyzerWinDerby";
				}
				else if(isWindows == "false"){
					return "OSAnalyzerNonWinDerby";
				}
			}
			if(reportTitle.equals("ServerAvailabilityDetailHistReport")){
				return "ServerAvailabilityDetailHistReportD";	
			}
		}
		else if(vendor.equalsIgnoreCase("oracle")){
			
			if(reportTitle.startsWith("OSAnalyzer")){
				
				String isWindows = isWindows(serverName);
				if(isWindows == "true"){
					return "OSAnalyzerWinOracle";
				}
				else if(isWindows == "false"){
					return "OSAnalyzerNonWinOracle";
				}
			}
			if(reportTitle.equals("ServerAvailabilityDetailHistReport")){
				return "ServerAvailabilityDetailHistReportO";
			}
		}
		else{
			if(reportTitle.startsWith("OSAnalyzer")){
				
				String isWindows = isWindows(serverName);
				if(isWindows == "true"){
					return "OSAnalyzerWin";
				}
				else if(isWindows == "false"){
					return "OSAnalyzerNonWin";
				}
			}
			if(reportTitle.equals("ServerAvailabilityDetailHistReport")){
				return "ServerAvailabilityDetailHistReport";	
			}
		}
		return "getDefault";
		
	}
	
	/**
	 * Returns "true", "false" or "error". Unknown servers and servers below the version threshold
	 * give "error" without any OS check. With no stored OS, the agent is asked over HTTP with a 10000 timeout: "Y"
	 * means Windows, any other reply means not, and a failed request gives "error". Otherwise a
	 * stored OS name starting with "windows", in any case, means Windows.
	 */
	private String isWindows(String serverName){
		ServerDaoImpl dao = new ServerDaoImpl();
		ServerInfo server = dao.findServer(serverName);
		if (server != null && ServerVersionUtils.compareServerVersion(serverName, "7.1.8") >= 0) {
			if (server == null || server.getServerOS() == null || server.getServerOS().length() == 0) {		
				// The request is authorised by a server secret token derived from the server's
				// version.
				String agentURL = server.getUrl() +"/applicare_agent/dashboard?q=dataIsWin"+"&token="+TokenManager.getServerSecretToken(server.getVersion());
				try {
					String isWin = URLUtil.getInstance().getPage(agentURL, 10000, null).trim();
					return isWin.equals("Y")?"true":"false";
				} catch (Exception e) {
					Log.logMessage("Failed to get serverOS in ReportController" + e.getMessage(), Log.ERROR);
					return "error"; 				
				}
			}
			if (server.getServerOS() != null && server.getServerOS().toLowerCase().startsWith("windows")) {
				return "true";
			}
				return "false";
		}
		 return "error";
	}
	
	/**
	 * Asks the server's agent for its time zone and returns null when the request throws.
	 */
	private String getAgentServerTimezone(String serverName) {

		ServerInfo server = ServerRuntimeService.getInstance().getServerInfo(serverName);
		String url =  server.getUrl() + "/applicare_agent/dashboard?q=getAgentTimezone" +
				"&token="+TokenManager.getServerSecretToken(server.getVersion());
		String timeZone = null;
		try{
			timeZone = ServerRuntimeService.getName(url, 5000);
		}catch(Exception e){
			Log.error("Failed to get Agent timezone",e);
		}		
		return timeZone;
	}
	/**
	 * The server list uses explicit servers first, sorted case-sensitively, then the servers of
	 * the listed apps, then all servers. For apps, servers from the availability config are merged
	 * with the user's runtime servers.
	 */
	public static List<String> getServerList(String serverName, String app)
	{
		List<String> serverList=new ArrayList<String>();
		
		ServerAvailabilityConfigDao serverAvailabilityConfigDao = new ServerAvailabilityConfigDaoImpl();
		
		if (serverName != null) {
			String[] serversArray=serverName.split("\\::");
			serverList=Arrays.asList(serversArray);
			Collections.sort(serverList);
		}
		else if(app != null){
			String[] appsArray=app.split("\\::");
			for (String aname : appsArray) {
				List<String> appList = ServerAvailabilityController.mergeServers(
									serverAvailabilityConfigDao.getServerAvailabilityServersByApp(aname),
									ServerRuntimeService.getInstance().getServersFilterByAppAndUser(aname));
								
				serverList = ServerAvailabilityController.mergeServers(serverList, appList);
			}
		}
		else {
			serverList = ServerAvailabilityController.mergeServers(
											serverAvailabilityConfigDao.getServerAvailabilityServersByApp(null),
											ServerRuntimeService.getInstance().getAllServerNames());
		}
		
		return serverList;
	}
	
	/**
	 * A set, so a server shared by several of the listed apps appears once.
	 */
	private Set<String> getServerList(String[] appsArray)
	{		
		Set<String> appList=new HashSet<String>();
		for (String aname : appsArray) {
			appList.addAll(ServerRuntimeService.getInstance().getServersFilterByAppAndUser(aname));
		}	
		 
		return appList;
	}
	
	/**
	 * App takes precedence over server. "a::b" as app gives "Apps: a, b", and the single server
	 * "s1" gives "Server: s1". Text longer than 72 characters is cut to its first 70 plus "...",
	 * and with neither input the text is empty.
	 */
	private void setServerAppStr(Map<String, Object> params, String serverName, String app)
	{
		StringBuffer serverAppStr = new StringBuffer();
		
		if(app != null){
			String[] split = app.split("\\::");
			serverAppStr.append("App").append(split.length > 1 ? "s: ":": ").append(Arrays.toString(split));
		}
		else if(serverName != null)
		{
			String[] split = serverName.split("\\::");
			serverAppStr.append("Server").append(split.length > 1 ? "s: " : ": ").append(Arrays.toString(split));
		}

		// Strips the brackets that Arrays.toString adds, which also removes any bracket inside a
		// name.
		String tempStr = serverAppStr.toString().replace("[", "").replace("]", "");
		
		params.put("serverAppStr", tempStr.length()>72? tempStr.substring(0,70)+"...":tempStr);
	}
	
	
	
	private void writeEUMCityData(Map<String, Object> definition,
			Map<String, Object> params, int clientId, String session) {
		// The level follows the time-range suffix: "n" gives 1, "h" 2 and "d" 3, and anything
		// else, including custom "c" ranges, keeps 4.
		int level = 4;
		String dt = (String) definition.get("timeRange");
		Date[] range = null;
		if(dt != null){
			if (dt.endsWith("n"))
				level = 1;
			else if (dt.endsWith("h"))
				level = 2;
			else if (dt.endsWith("d"))
				level = 3;
			

			// Resolves the date range the same way execute does, because this method reads
			// timeRange straight from the definition map.
			if (dt.endsWith("c") && dt.length() > 1){
				range = new Date[2];
				try{
					String[] value = dt.substring(0, dt.length() - 1).split("~");
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.MILLISECOND, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.HOUR_OF_DAY, 0);

					range[0] = new Date(cal.getTimeInMillis() + Long.parseLong(value[0]));
					range[1] = new Date(cal.getTimeInMillis() + Long.parseLong(value[1]));
					dt = "c"; // change the timerange to fixed "c"
				}catch(NumberFormatException nex){}

			} else if (dt.equals("c")){
				range = DateRangeUtil.getDateFromCode((String) definition.get("from"), (String) definition.get("to"));
			} else {
				range = DateRangeUtil.getDateFromCode(dt);
			}	
		}
			
		
		String app = (String) definition.get("app");
		String serverName = (String) definition.get("serverName");
		
		List<String> servers = getServerList(serverName, app);
		
		setServerAppStr(params, serverName, app);
		  EUMDao eumDao = new EUMDaoImpl();
			Map<String, Map<String, CountryDesc>> vmap = eumDao.getCityDescBasedOnUserAccess(
				clientId, range[0], range[1],level, servers, null, null);
			// Each city becomes one chart row: success is pages minus failures, and slow and error
			// counts are copied.
			List<TxnReportChart> list = new ArrayList<TxnReportChart>();  
			for (Entry<String, Map<String, CountryDesc>> e : vmap.entrySet()) {
				for (Entry<String, CountryDesc> ec : e.getValue().entrySet()) {
					CountryDesc c = ec.getValue();
					TxnReportChart txnReport = new TxnReportChart();
					txnReport.setSession(session);
					txnReport.setCity(c.getCity());
					txnReport.setSuccessCont(c.getPages()-c.getFailureCount());
					txnReport.setErrorcount(c.getFailureCount());
					txnReport.setSlowCount(c.getSlowCount());
					// The row time is the moment of staging, not a time within the report range.
					txnReport.setDt(new Date());
					list.add(txnReport);
				}
			}	
			// Rows are stored under the given session, and execute hands that session to the
			// template.
			transactionDao.insertTxnReportChartData(list);
		
	}
	/**
	 * Appends one line per trace context, depth-first with each child directly under its parent,
	 * and siblings sorted by time, largest first. A line reads, for example, "(120ms) 3 inv name".
	 * Nothing marks depth, so nesting is visible only from the order of the lines.
	 */
	private void writeNode(List<TraceContextProto> list, StringBuilder sb){
		if(list == null) return;
		// Sorting a copied array leaves the list from the proto getter untouched; protobuf getters
		// return unmodifiable lists.
		TraceContextProto[] arr  = list.toArray(new TraceContextProto[list.size()]);
		Arrays.sort(arr, comparator);
		for(TraceContextProto txn : arr){
			sb.append("(").append(txn.getTime()).append("ms) ");
			sb.append(txn.getCount()).append(" inv ");
			sb.append(txn.getName()).append("\n");
			writeNode(txn.getChildrenList(), sb);
		}
	}
	

}
