/*
 * Reads advisor and detector results from the database and reshapes them into nested beans and
 * maps for the display layer. The advisor methods walk runs, then servers, then MBean types, then
 * MBean names. At each level they call AdvisorDBUtils for standard, patch (CR) and custom-check
 * recommendations. They fold non-empty results into run/server/type/name bean arrays plus string
 * counts under fixed map keys. The check-point count and detector methods build SQL text with
 * prepareInString and prepareInStringForDates and append bind values to a list in exactly the
 * placeholder order, then run it through the shared MySQLUtils. Several methods overwrite the sql
 * field, so one instance shares that text across concurrent calls.
 */
package com.telmezo.advisor.dynamic;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.dynamic.beans.ListOFRunsAndServerRecommendationbean;
import com.telmezo.advisor.dynamic.beans.ListOFRunsAndServerServerNameAndRecommendationArray;
import com.telmezo.advisor.dynamic.beans.MBeanNameAndRecommendationbean;
import com.telmezo.advisor.dynamic.beans.MbeanTypeAndRecommendationbean;
import com.telmezo.advisor.dynamic.beans.RecommendationDetail;
import com.telmezo.advisor.dynamic.beans.RecommendationSummeryBean;
import com.telmezo.advisor.dynamic.beans.ServerNameAndRecommendationArray;
import com.telmezo.advisor.dynamic.beans.ServerNameAndRecommendationbean;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.ServiceLocator;
import com.telmezo.wltune.WLTuneEngine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

public class DynamicAdvisorDBUtils {
	
	/**
	 * Filled by getCurrentSessionDateTime from ServiceLocator.getInstance() on every call; nothing
	 * else here reads it.
	 */
	ServiceLocator  sl = null ;
	DataSource  ds = null;
	/**
	 * Query text reassigned by getCurrentSessionDateTime and both detector methods just before
	 * they execute it; getAdvisorMBeanCheckPointCount uses its own local sql instead.
	 */
	String sql = null;
	/**
	 * Created once per instance and used for every parameterised query that is built from a
	 * bind-value list.
	 */
	MySQLUtils msu = new MySQLUtils();
	/**
	 * This method returns the current session Date and Time string
	 * @return
	 */
	public String getCurrentSessionDateTime(){
		// Stays null when no row matches or the query throws SQLException, so callers must handle
		// a null result.
		String currentSessionDt = null;
		Timestamp ts1 = null;
	    Timestamp ts2 = null;
		sl = ServiceLocator.getInstance();
		// This local shadows the ds field, so the field is never set by this method.
		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			// A failure here is only logged, which leaves ds null; the ds.getConnection() call
			// below then throws NullPointerException, which the SQLException handler does not
			// catch.
			ds = sl.getDataSource();
		} catch (Exception ex) {
			Log.logMessage("Exception in getting Data Source: " + ex,
					Log.FATAL);
			Log.logMessage("Error Message      :  " + ex.getMessage(),
					Log.FATAL);
			Log.logMessage(
					"Fatal Error in getting Data Source in Applicare Engine. Applicare can't proceed.",
					Log.FATAL);
		}
		// Picks the latest dt among flag '1' rows of the engine's current session; flag '1' is the
		// value the check-point count also filters on, while the detector queries use '0'.
		sql = "select max(dt) from domain_info where flag=? and session_id=?";
		WLTuneEngine wlTuneEngine = WLTuneEngine.getInstance();
		ResultSet rs = null;
		try {
			conn = ds.getConnection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1,"1");
			// The session id is itself a Timestamp, bound as the second placeholder.
			pstmt.setTimestamp(2,wlTuneEngine.getSessionID());
			rs = pstmt.executeQuery();
			if(rs.next()){
				ts1 = rs.getTimestamp(1);
			}
			rs.close();
			pstmt.close();
			if (ts1 != null) {
                 // Timestamp.toString yields date, time and a fractional-seconds part; keeping the
                 // first 19 characters leaves date and time to the second.
                 currentSessionDt =  ts1.toString().substring(0, 19);
            }
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
		return currentSessionDt ;
	}
	/**
	 * This method iterates through the listOfRuns and Servers and gets the recommendations for standard & patch
	 * MBeans Checks.
	 * It returns a collection of ServerName->(RecommendationName1...RecommendationNameN) for each run
	 * @param listOFRuns
	 * @return - collection
	 */
	public  HashMap getAdvisorDataForDisplays(String serverName, String beanType, String beanName, ArrayList listOFRuns) {
		// Result map keys are NORMAL_RULE, CR_RULE and CUSTOMMBEAN_RULE (run bean lists), their
		// three counts as strings, RUNCOUNT_MAP and RUNSUMMERYBEAN.
		HashMap collection = new HashMap();
		// Keyed by run string; each value is a map of NORMAL_RULE_COUNT, CR_RULE_COUNT and
		// CUSTOM_RULE_COUNT for that run only.
		HashMap recommenationCountMap = new HashMap();
		HashMap runmapcount = null;
		AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
		Vector currentRunServerRecommendationNames = new Vector();
		String currentRun = null;
		// crRuleCount, nonCRRuleCount and customCheckRuleCount restart at zero for each run, so
		// after the loop they hold the last run's figures.
		int crRuleCount = 0; // Patch rule Recommendation Count
		int nonCRRuleCount = 0; // Standard rule Recommendation Count
		// Never reset, so this totals standard recommendations over all runs; for runs with 3 and
		// then 2, NORMAL_RULE_COUNT is "5".
		int normalRuleCount = 0 ;
		int customCheckRuleCount = 0 ;
		
		// Per-type counters restart for every MBean type and feed the type-to-count summary maps.
		int standardmbeanTypeMbeanCount =0;
		int patchmbeanTypeMbeanCount=0;
		
		int customMbeanCheckRuleCount = 0 ;
		// Like normalRuleCount, this keeps adding across all runs.
		int customMbeanRuleCount = 0 ;
		
		// Each list gets one ListOFRunsAndServerRecommendationbean per run that produced at least
		// one recommendation of that kind.
		ArrayList runAndSeverNameList = new ArrayList();
		ArrayList custom_runAndSeverNameList = new ArrayList();
		ArrayList cRrunAndSeverNameList = new ArrayList();
		/**
		 * For Recommendation summery List
		 */
		ArrayList recommendationSummeryBeanArray = new ArrayList();
		RecommendationSummeryBean recommendationSummeryBean =null;
		// Recreated per run and keyed by type alone; when two servers in one run share a type, their
		// counts are added together.
		HashMap typeAndStandatRecCountMap = null;
		HashMap typeAndPathRecCountMap = null;
		
		/**
		 * To Iterate through each run
		 */
		for (int index = 0; index < listOFRuns.size(); index++) {
			nonCRRuleCount = 0 ;
			crRuleCount = 0;
			customCheckRuleCount= 0;
			// get the next run
			currentRun = listOFRuns.get(index).toString();
			/**
			 * get list of servers for the current run
			 */
			ArrayList serverNameList = new ArrayList();
			// "All Servers" (any case) means every server recorded for the run; any other value is
			// used as the only server, whether or not the run has data for it.
			if (serverName.equalsIgnoreCase("All Servers")) {
				serverNameList.addAll(advisorDBUtils.getServersForAdvisor(currentRun));
			}
			else{
	            	serverNameList.add(serverName);
	            }
			// Per-run server-level beans for the three recommendation kinds, filled by the server
			// loop below.
			ArrayList runAndServerNamelist = new ArrayList();
			ArrayList custom_runAndServerNamelist = new ArrayList();
			ArrayList cRrunAndServerNamelist = new ArrayList();
			
			typeAndStandatRecCountMap = new HashMap();
			typeAndPathRecCountMap = new HashMap();
           /**
            * Iterate through each server
            */
			for (int serverindex = 0; serverindex < serverNameList.size(); serverindex++) {
				String server_name = serverNameList.get(serverindex).toString();
				// get all types ie Items,Topics,JDBCHistory etc
				
				/**
				 * Get the list of MBeans Types
				 */
				
				ArrayList mbeanTypeList = new ArrayList();
				
				// "All Types" (any case) expands to the types recorded for this run and server;
				// otherwise only the given type is queried.
				if (beanType.equalsIgnoreCase("All Types")) {
					mbeanTypeList.addAll(advisorDBUtils.getMBeanTypeForAdvisor(currentRun, server_name));
				}
				else{
					mbeanTypeList.add(beanType);
				}
				/**
				 * iterate and get the recommendations of each MBean Type
				 */
				ArrayList serverNameAndTypeList = new ArrayList();
				ArrayList cRserverNameAndTypeList = new ArrayList();
				ArrayList customMBeanCheckserverNameAndTypeList = new ArrayList();
				
				for (int typeindex = 0; typeindex < mbeanTypeList.size(); typeindex++) {
					standardmbeanTypeMbeanCount =0;
					patchmbeanTypeMbeanCount =0;
					customMbeanCheckRuleCount = 0;
					
					String mbean_type = mbeanTypeList.get(typeindex).toString();
					// get all MBean Names under each mbean type
					ArrayList bnameList = new ArrayList();
					
					// Here "Show All" selects every MBean name, whereas
					// getDetectorCheckDataForDisplay uses "All MBeans" for the same purpose.
					if (beanName.equalsIgnoreCase("Show All")) {
						bnameList.addAll(advisorDBUtils.getMbeanNameForAdvisor(currentRun, server_name, mbean_type));
					}
					else{
						bnameList.add(beanName);
					}
					ArrayList nameAndRecList = new ArrayList();
					ArrayList cRnameAndRecList = new ArrayList();
					ArrayList customCheckNameAndRecList = new ArrayList();
					/**
					 * Iterate through each mbean names and get the recommendation of each
					 */
					for (int nameindex = 0; nameindex < bnameList.size(); nameindex++) {
						String mbean_name = bnameList.get(nameindex)
								.toString();
						// Each name is looked up three times (standard, patch, custom check), and
						// each non-empty result becomes its own name bean, so one name can appear
						// in up to three lists.
						ArrayList beanList = advisorDBUtils.getRecommendationMbean(currentRun, server_name,
								mbean_type, mbean_name);
	
						if (beanList.size() > 0) {
							// A standard hit adds to the all-runs total, the per-run count and the
							// per-type count at once.
							normalRuleCount = normalRuleCount + beanList.size();
							nonCRRuleCount = nonCRRuleCount + beanList.size(); // rule Recommendation Count
							standardmbeanTypeMbeanCount = standardmbeanTypeMbeanCount + beanList.size(); // For Type Based
							
							// The list is copied into a typed array; an element that is not a
							// RecommendationDetail throws ClassCastException here.
							RecommendationDetail[] RecArray = new RecommendationDetail[beanList.size()];
							
							for (int count = 0; count < beanList.size(); count++) {
								RecArray[count] = (RecommendationDetail) beanList.get(count);
							}
							// set into MBean based bean
							MBeanNameAndRecommendationbean nameAndRec = new MBeanNameAndRecommendationbean();
							nameAndRec.setMbeanName(mbean_name);
							nameAndRec.setRecommendationDetail(RecArray);
							nameAndRecList.add(nameAndRec);
						}
						beanList = advisorDBUtils.getCRRecommendationMbean(currentRun, server_name,mbean_type, mbean_name);
	
						if (beanList.size() > 0) {
							crRuleCount = crRuleCount + beanList.size();
							patchmbeanTypeMbeanCount = patchmbeanTypeMbeanCount + beanList.size();
							
							RecommendationDetail[] RecArray = new RecommendationDetail[beanList.size()];
							
							for (int count = 0; count < beanList.size(); count++) {
								RecArray[count] = (RecommendationDetail) beanList.get(count);
							}
							// set into MBean based bean
							MBeanNameAndRecommendationbean nameAndRec = new MBeanNameAndRecommendationbean();
							nameAndRec.setMbeanName(mbean_name);
							// Patch details go through setCRrecommendationDetail, while standard
							// and custom details both use setRecommendationDetail.
							nameAndRec.setCRrecommendationDetail(RecArray);
							cRnameAndRecList.add(nameAndRec);
						}
						beanList = advisorDBUtils.getCustomCheckMBeanRecommendationMbean(currentRun, server_name,mbean_type, mbean_name);
	
						if (beanList.size() > 0) {
							// Custom-check hits add to the per-run and all-runs custom counts but
							// feed no per-type summary map.
							customCheckRuleCount = customCheckRuleCount + beanList.size();
							customMbeanRuleCount = customMbeanRuleCount +beanList.size();
							
							RecommendationDetail[] RecArray = new RecommendationDetail[beanList.size()];
							
							for (int count = 0; count < beanList.size(); count++) {
								RecArray[count] = (RecommendationDetail) beanList.get(count);
							}
							// set into MBean based bean
							MBeanNameAndRecommendationbean nameAndRec = new MBeanNameAndRecommendationbean();
							nameAndRec.setMbeanName(mbean_name);
							nameAndRec.setRecommendationDetail(RecArray);
							customCheckNameAndRecList.add(nameAndRec);
						}
					}
					// A type bean is made only when at least one name under it had standard
					// results, so empty types never reach the display.
					if (nameAndRecList.size() > 0) {
						MBeanNameAndRecommendationbean[] nameAndRecArray = new MBeanNameAndRecommendationbean[nameAndRecList.size()];
						for (int count = 0; count < nameAndRecList.size(); count++) {
							nameAndRecArray[count] = (MBeanNameAndRecommendationbean) nameAndRecList.get(count);
						}
						MbeanTypeAndRecommendationbean typeAndName = new MbeanTypeAndRecommendationbean();
						typeAndName.setMbeanType(mbean_type);
						typeAndName.setMbeanNameAndRecommendationbean(nameAndRecArray);
						// The anchor joins run, server and type with no separator, e.g. run "R1",
						// server "S1", type "T" gives "R1S1T".
						typeAndName.setRunServerNameMbeanTypeAnchar(currentRun + server_name + mbean_type);
						
						serverNameAndTypeList.add(typeAndName);
						
						// The count is stored as a String, e.g. 4 standard hits under one type
						// give "4".
						typeAndStandatRecCountMap.put(mbean_type , new String(""+(standardmbeanTypeMbeanCount + (typeAndStandatRecCountMap.containsKey(mbean_type) ? Integer.parseInt(typeAndStandatRecCountMap.get(mbean_type).toString()) : 0))));
					}
					if (cRnameAndRecList.size() > 0) {
						MBeanNameAndRecommendationbean[] nameAndRecArray = new MBeanNameAndRecommendationbean[cRnameAndRecList.size()];
						for (int count = 0; count < cRnameAndRecList.size(); count++) {
							nameAndRecArray[count] = (MBeanNameAndRecommendationbean) cRnameAndRecList.get(count);
						}
						MbeanTypeAndRecommendationbean typeAndName = new MbeanTypeAndRecommendationbean();
						typeAndName.setMbeanType(mbean_type);
						typeAndName.setCRmbeanNameAndRecommendationbean(nameAndRecArray);
						typeAndName.setRunServerNameMbeanTypeAnchar(currentRun + server_name + mbean_type);
						cRserverNameAndTypeList.add(typeAndName);
						
						// Patch counts per type go into a separate map from the standard counts.
						typeAndPathRecCountMap.put(mbean_type , new String(""+(patchmbeanTypeMbeanCount + (typeAndPathRecCountMap.containsKey(mbean_type) ? Integer.parseInt(typeAndPathRecCountMap.get(mbean_type).toString()) : 0))));
					}
					if (customCheckNameAndRecList.size() > 0) {
						MBeanNameAndRecommendationbean[] nameAndRecArray = new MBeanNameAndRecommendationbean[customCheckNameAndRecList.size()];
						for (int count = 0; count < customCheckNameAndRecList.size(); count++) {
							nameAndRecArray[count] = (MBeanNameAndRecommendationbean) customCheckNameAndRecList.get(count);
						}
						MbeanTypeAndRecommendationbean typeAndName = new MbeanTypeAndRecommendationbean();
						typeAndName.setMbeanType(mbean_type);
						typeAndName.setMbeanNameAndRecommendationbean(nameAndRecArray);
						typeAndName.setRunServerNameMbeanTypeAnchar(currentRun + server_name + mbean_type);
						customMBeanCheckserverNameAndTypeList.add(typeAndName);
					}
	
				}
				// A server bean is made only if some type produced entries, so one server yields
				// at most three beans, one per kind.
				if (serverNameAndTypeList.size() > 0) {
					MbeanTypeAndRecommendationbean[] typeAndName = new MbeanTypeAndRecommendationbean[serverNameAndTypeList.size()];
					for (int count = 0; count < serverNameAndTypeList.size(); count++) {
						typeAndName[count] = (MbeanTypeAndRecommendationbean) serverNameAndTypeList.get(count);
					}
					ServerNameAndRecommendationbean serverNameAndType = new ServerNameAndRecommendationbean();
					serverNameAndType.setServerName(server_name);
					serverNameAndType
							.setMbeanTypeAndRecommendationbean(typeAndName);
					// The server anchor is run plus server name, one level shorter than the type
					// anchor.
					serverNameAndType.setRunServerNameAnchar(currentRun + server_name);
					runAndServerNamelist.add(serverNameAndType);
				}
				if (cRserverNameAndTypeList.size() > 0) {
					MbeanTypeAndRecommendationbean[] typeAndName = new MbeanTypeAndRecommendationbean[cRserverNameAndTypeList.size()];
					for (int count = 0; count < cRserverNameAndTypeList.size(); count++) {
						typeAndName[count] = (MbeanTypeAndRecommendationbean) cRserverNameAndTypeList.get(count);
					}
					ServerNameAndRecommendationbean serverNameAndType = new ServerNameAndRecommendationbean();
					serverNameAndType.setServerName(server_name);
					serverNameAndType
							.setCRmbeanTypeAndRecommendationbean(typeAndName);
					serverNameAndType.setRunServerNameAnchar(currentRun + server_name);
					cRrunAndServerNamelist.add(serverNameAndType);
				}
				if (customMBeanCheckserverNameAndTypeList.size() > 0) {
					MbeanTypeAndRecommendationbean[] typeAndName = new MbeanTypeAndRecommendationbean[customMBeanCheckserverNameAndTypeList.size()];
					for (int count = 0; count < customMBeanCheckserverNameAndTypeList.size(); count++) {
						typeAndName[count] = (MbeanTypeAndRecommendationbean) customMBeanCheckserverNameAndTypeList.get(count);
					}
					ServerNameAndRecommendationbean serverNameAndType = new ServerNameAndRecommendationbean();
					serverNameAndType.setServerName(server_name);
					serverNameAndType
							.setMbeanTypeAndRecommendationbean(typeAndName);
					serverNameAndType.setRunServerNameAnchar(currentRun + server_name);
					custom_runAndServerNamelist.add(serverNameAndType);
				}

			}
			// The run bean is added only when some server had standard results.
			if (runAndServerNamelist.size() > 0) {
				ServerNameAndRecommendationbean[] serverNameAndTypearray = new ServerNameAndRecommendationbean[runAndServerNamelist.size()];
				for (int count = 0; count < runAndServerNamelist.size(); count++) {
					serverNameAndTypearray[count] = (ServerNameAndRecommendationbean) runAndServerNamelist.get(count);
				}
				ListOFRunsAndServerRecommendationbean listOFRunsAndServer = new ListOFRunsAndServerRecommendationbean();
				listOFRunsAndServer.setRun(currentRun);
				listOFRunsAndServer.setServerNameAndRecommendationbean(serverNameAndTypearray);
				listOFRunsAndServer.setRunAnchar(currentRun);
				/**
				 * Insert the Recom count for the run
				 */
				listOFRunsAndServer.setTotalRecommendation(nonCRRuleCount); // Standard Runs & Server RecommendationCount
				runAndSeverNameList.add(listOFRunsAndServer);
			}
			if (cRrunAndServerNamelist.size() > 0) {
				ServerNameAndRecommendationbean[] serverNameAndTypearray = new ServerNameAndRecommendationbean[cRrunAndServerNamelist.size()];
				for (int count = 0; count < cRrunAndServerNamelist.size(); count++) {
					serverNameAndTypearray[count] = (ServerNameAndRecommendationbean) cRrunAndServerNamelist.get(count);
				}
				ListOFRunsAndServerRecommendationbean listOFRunsAndServer = new ListOFRunsAndServerRecommendationbean();
				listOFRunsAndServer.setRun(currentRun);
				listOFRunsAndServer.setCRserverNameAndRecommendationbean(serverNameAndTypearray);
				listOFRunsAndServer.setRunAnchar(currentRun);
				// Patch run beans carry crRuleCount, which covers this run only.
				listOFRunsAndServer.setTotalRecommendation(crRuleCount); // CR Runs & Server RecommendationCount
				cRrunAndSeverNameList.add(listOFRunsAndServer);
			}
			if (custom_runAndServerNamelist.size() > 0) {
				ServerNameAndRecommendationbean[] serverNameAndTypearray = new ServerNameAndRecommendationbean[custom_runAndServerNamelist.size()];
				for (int count = 0; count < custom_runAndServerNamelist.size(); count++) {
					serverNameAndTypearray[count] = (ServerNameAndRecommendationbean) custom_runAndServerNamelist.get(count);
				}
				ListOFRunsAndServerRecommendationbean listOFRunsAndServer = new ListOFRunsAndServerRecommendationbean();
				listOFRunsAndServer.setRun(currentRun);
				listOFRunsAndServer.setServerNameAndRecommendationbean(serverNameAndTypearray);
				listOFRunsAndServer.setRunAnchar(currentRun);
				// Custom run beans record this run's custom-check count.
				listOFRunsAndServer.setTotalRecommendation(customCheckRuleCount); // Custom Runs & Server RecommendationCount
				custom_runAndSeverNameList.add(listOFRunsAndServer);
			}
			
			// Built for every run, even one with no recommendations, so RUNCOUNT_MAP has an entry
			// of "0" counts for each run.
			runmapcount = new HashMap();
			runmapcount.put("NORMAL_RULE_COUNT" , new String(nonCRRuleCount + ""));
			runmapcount.put("CR_RULE_COUNT" , new String(crRuleCount+ ""));
			runmapcount.put("CUSTOM_RULE_COUNT", new String(customCheckRuleCount+ ""));
			recommenationCountMap.put(currentRun, runmapcount);
			/**
			 * Set the Recommendation Summery details
			 */
			recommendationSummeryBean =new RecommendationSummeryBean();
			recommendationSummeryBean.setAdvisorRun(currentRun);
			recommendationSummeryBean.setPatchMBeanTypeSummery(typeAndPathRecCountMap);
			recommendationSummeryBean.setPatchRecommendationCount(crRuleCount);
			recommendationSummeryBean.setServerName(serverNameList);
			recommendationSummeryBean.setStandardMBeanTypeSummery(typeAndStandatRecCountMap);
			recommendationSummeryBean.setStandardRecommendationCount(nonCRRuleCount);
			
			recommendationSummeryBeanArray.add(recommendationSummeryBean);
		}

		/**
		 * Return the collection
		 */
		collection.put("NORMAL_RULE", runAndSeverNameList);
		// Each list is in the order runs were given.
		collection.put("CR_RULE", cRrunAndSeverNameList);
		collection.put("CUSTOMMBEAN_RULE", custom_runAndSeverNameList);
		/**
		 * This is to send the Total Number of Non CR Recommendations
		 */
		collection.put("NORMAL_RULE_COUNT", new String(normalRuleCount+ ""));
		/**
		 * This is to send the Number of CR Recommendations of the last run
		 */
		collection.put("CR_RULE_COUNT", new String(crRuleCount+ ""));
		
		// Like NORMAL_RULE_COUNT, the custom count totals all runs.
		collection.put("CUSTOMMBEAN_RULE_COUNT", new String(customMbeanRuleCount+ ""));
		
		// Per-run breakdown; use this instead of the top-level counts when each run's own numbers
		// are needed.
		collection.put("RUNCOUNT_MAP", recommenationCountMap);
		
		// One RecommendationSummeryBean per input run, in input order.
		collection.put("RUNSUMMERYBEAN", recommendationSummeryBeanArray);

		return collection;
	}
	  /**
	   * Collects server-level custom checks that belong to no MBean, per run and per server, into
	   * run beans under CUSTOM_NON_MBEN_CHECK with a count under CUSTOM_NON_MBEN_CHECK_COUNT.
	   */
	  public  HashMap getAdvisorDataForNonMBeanChecksDisplays(String serverName, ArrayList listOFRuns) {
		  HashMap collection = new HashMap();
		  String currentRun = null;
		  AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
		  String server_name = null;
		  ArrayList beanList = null;
		  ArrayList servernameAndRecList =null;
		  // Summed over every lookup; servers with 4 then 2 hits give 6.
		  int checkCount = 0;
		  ArrayList runList = new ArrayList();
		  for (int index = 0; index < listOFRuns.size(); index++) {
			  currentRun = listOFRuns.get(index).toString();
			     ArrayList serverNameList = new ArrayList();
				 if (serverName.equalsIgnoreCase("All Servers")) {
						serverNameList.addAll(advisorDBUtils.getServersForAdvisor(currentRun));
					}
					else{
			            	serverNameList.add(serverName);
			            }
				 // beanList is nulled here and again after every server, so the null check below
				 // always passes and every server is queried.
				 beanList = null;
				 servernameAndRecList =new ArrayList();
				 for (int serverindex = 0; serverindex < serverNameList.size(); serverindex++) {
					 server_name = serverNameList.get(serverindex).toString();
					 if (beanList == null || beanList.size() == 0) {
						 /**
						  * Get the recommendation for the server
						  */
						 beanList = advisorDBUtils.getCustomNonMbeanCheckMBeanRecommendationMbean(currentRun, server_name);
						 // Servers with no results are skipped, so a run's array lists only
						 // servers that have hits.
						 if (beanList.size() > 0) {
							 checkCount = checkCount + beanList.size();
								RecommendationDetail[] RecArray = new RecommendationDetail[beanList.size()];
								for (int count = 0; count < beanList.size(); count++) {
									RecArray[count] = (RecommendationDetail) beanList.get(count);
								}
								// set into server based bean
								ServerNameAndRecommendationArray servernameAndRec = new ServerNameAndRecommendationArray();
								servernameAndRec.setServerName(server_name);
								servernameAndRec.setRecommendationDetail(RecArray);
								servernameAndRecList.add(servernameAndRec);
						 }
						 
					 }
					 beanList = null;
				 }
				 // A run appears in the result only if at least one of its servers had results.
				 if (servernameAndRecList.size() > 0) {
					 ServerNameAndRecommendationArray[] nameAndRecArray = new ServerNameAndRecommendationArray[servernameAndRecList.size()];
						for (int count = 0; count < servernameAndRecList.size(); count++) {
							nameAndRecArray[count] = (ServerNameAndRecommendationArray) servernameAndRecList.get(count);
						}
						ListOFRunsAndServerServerNameAndRecommendationArray runAndServerAndRec = new ListOFRunsAndServerServerNameAndRecommendationArray();
						runAndServerAndRec.setRun(currentRun);
						runAndServerAndRec.setServerNameAndRecommendationArray(nameAndRecArray);
						// Unlike the MBean anchors, this anchor is the run string alone.
						runAndServerAndRec.setRunAndServerNameAnchar(currentRun);
						runList.add(runAndServerAndRec);
				 }
		  }
		  collection.put("CUSTOM_NON_MBEN_CHECK" ,runList);
		  // The count is an Integer here, while getAdvisorDataForDisplays stores its counts as
		  // Strings.
		  collection.put("CUSTOM_NON_MBEN_CHECK_COUNT" ,new Integer(checkCount));
		return collection; 
	  }
	  /**
	   * 
	   * @param listOFRuns
	   * @return
	   */
	  public String getAdvisorMBeanCheckPointCount(List listOFRuns){
		  // Sums the check_points column of flag '1' domain_info rows whose dt equals one of the
		  // given runs, returned as a decimal string.
		  String mbeanCheckCount = null;
		  // For two runs the condition is "(dt=?or dt=?)"; with no runs the clause is a single
		  // space, so the text ends right after "and".
		  String sql = "select check_points from domain_info where flag='1' and "+prepareInStringForDates(dateString("dt"), listOFRuns.size());
		  DateParserUtil dateParserUtil = new DateParserUtil();
		  List listrun = new ArrayList(); 
		  for (int i=0;i<listOFRuns.size();i++){
              // Run strings are parsed to timestamps in list order, matching the dt placeholders
              // one to one.
              listrun.add(dateParserUtil.parseTimestampString(listOFRuns.get(i).toString()));
		  }
		  
		  List resultlist = msu.getSingleColumnStringList(sql, listrun);
		  int count = 0;
		  for (int i=0;i<resultlist.size();i++){
             // Each value must parse as an int or NumberFormatException escapes; rows of 10 and 15
             // give "25", and no rows give "0".
             count = count+Integer.parseInt(resultlist.get(i).toString()) ;
		  }
		  mbeanCheckCount = count+"";
		  return mbeanCheckCount;
	  }
	
	  /**
	   * Returns the column name unchanged; it is what both date-clause builders receive as their
	   * column.
	   */
	  public String dateString(String column){
		  String value = "";
		  value= column;
		  return value;
	  }
	
      /**
       * Builds an OR chain with one placeholder per run, e.g. size 3 with "c.dt" gives "(c.dt=?or
       * c.dt=?or c.dt=?)"; size 0 or less gives a single space and needs no bind values.
       */
      public String prepareInStringForDates(String column, int size){
		  String inString = " ";
		  if (size>0){
			  inString = "("+column+"=?";
			  for (int i=1;i<size;i++){
				  inString = inString+"or "+column+"=?";
			  }
			  inString = inString+")";
			  return inString;
		   }
		  else{
			  return inString;
		  }
	  }
	  /**
	   * Size 3 gives "(?,?,?)" for an IN clause; size 0 gives "('nothing')", which keeps the SQL
	   * parseable, needs no bind value and matches only that literal.
	   */
	  public String prepareInString(int size){
		  String inString = "('nothing')";
		  if (size>0){
			  inString = "(?";
			  for (int i=1;i<size;i++){
				  inString = inString+",?";
			  }
			  inString = inString+")";
			  return inString;
		   }
		  else{
			  return inString;
		  }
	  }
	  
		  
	  /**
	   * Returns one AdviosrRecommendation per detector check row matching the server, type, name
	   * and run filters, ordered by dt, server, type, name and topic.
	   */
	  public ArrayList getDetectorCheckDataForDisplay(String serverName,String beanType, String beanName, List listForRuns){
          ArrayList checkResultList = new ArrayList();
          AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
          DateParserUtil dateParserUtil = new DateParserUtil();
          // Bind values must follow placeholder order exactly: flag, then servers, then optional
          // type, optional name, then run timestamps.
          List list = new ArrayList();
          // Value for the di.flag parameter
          list.add("0");
          List chosenServers  = new ArrayList();
          // Flag value '0' marks detector rows, against '1' in the advisor queries.
          sql = "select topic, btype, bname, c.dt, recommendation, server_name_id  from checks c,domain_info di where c.dt=di.dt and di.flag=?  and  checkflag='0' and ";
          if (serverName.equalsIgnoreCase("All Servers")) {
        	      // "All Servers" expands to the detector's server list, added both to the bind
        	      // values and to chosenServers so that the IN clause size matches.
        	      chosenServers.addAll(advisorDBUtils.getServersForDetector());
        	      list.addAll(chosenServers);
          }else{
          	    chosenServers.add(serverName);
          	    list.add(serverName);
          }
          // The placeholder count comes from chosenServers, the same servers just added to the bind
          // list.
          String serversInString = prepareInString(chosenServers.size());
          sql = sql +"server_name_id in "+serversInString;
          // "All Types" and "All MBeans" (any case) skip their filters; other values add both a
          // placeholder and its bind value.
          if (!beanType.equalsIgnoreCase("All Types")){
          	    list.add(beanType);
        	    sql = sql + " and btype=?" ;
		    }
          if (!beanName.equalsIgnoreCase("All MBeans")){
        	    list.add(beanName);
        	    sql = sql + " and bname=?" ;
          }
          
          /**
           * Create Clause String for the Dates
           */
          sql = sql + " and "+prepareInStringForDates(dateString("c.dt"), listForRuns.size())+
          " order by c.dt, server_name_id, btype, bname, topic";
          // Each run must be a String or the cast throws ClassCastException; the parsed timestamps
          // fill the date placeholders in order.
          if(listForRuns.size()>0){
        	  Iterator it = listForRuns.iterator(); 
        	  while(it.hasNext()){
        		  String singleRun = (String) it.next();
        		  list.add(dateParserUtil.parseTimestampString(singleRun));
        	  }
          }
          
          Iterator it = list.iterator(); 
          // Each row is a list in select order: topic, btype, bname, dt, recommendation,
          // server_name_id.
          List resultlist = msu.getMultiColumnObjectList(sql, list);
          List rowList = null;
          Iterator resultListIter = resultlist.listIterator();
          Iterator rowListter = null;
          DynamicAdvisorUtils dynamicAdvisorUtils = new DynamicAdvisorUtils();
          String rec = null;
        	 while (resultListIter.hasNext()){
        		rowList = (List) resultListIter.next();
        		// The raw recommendation text goes through getStringWithHyperlink before it is
        		// stored; a null column throws NullPointerException on toString().
        		rec = rowList.get(4).toString();
        		rec = dynamicAdvisorUtils.getStringWithHyperlink(rec);
        		// Constructor arguments are server, bean type, bean name, hyperlinked text, topic
        		// and dt.
        		checkResultList.add(new AdviosrRecommendation( rowList.get(5).toString(), rowList.get(1).toString(), rowList.get(2).toString(), rec, rowList.get(0).toString(), rowList.get(3).toString() ));

        	 }
        	 
          	 return checkResultList;
	  }
	  /**
	   * 
	   * @param serverName
	   * @param listForRuns
	   * @param v_server
	   * @return
	   */
	  public ArrayList getGeneralDetectionCheckDataForDisplay(String serverName,
			List listForRuns,Vector v_server ) {
          // Same shape as getDetectorCheckDataForDisplay but reads generalchecks, which have no
          // bean type or name.
          ArrayList checkResultList = new ArrayList();
          DateParserUtil dateParserUtil = new DateParserUtil();
          List list = new ArrayList();
          // Rows are restricted to detector runs (flag '0') and checkflag '0', both as literals,
          // so only server and date values are bound.
          sql = "select topic, d.dt, recommendation, server_name_id  from domain_info d, generalchecks c where d.dt=c.dt and d.flag='0' and checkflag='0' and ";
          // For "All Servers" the servers come from the caller's v_server rather than the
          // database; the IN clause size follows v_server.size().
          if (serverName.equalsIgnoreCase("All Servers")) {
        	  list.addAll(v_server);
        	  String serversInString = prepareInString(v_server.size());
        	  sql = sql +"server_name_id in "+serversInString;
          }else{
          	  list.add(serverName);
        	  // A single server is compared with "=?", taking one bind value.
        	  sql = sql + "server_name_id =? ";
          }
          /**
           * Create Clause String for the Dates
           */
          sql = sql + " and "+prepareInStringForDates(dateString("d.dt"), listForRuns.size())+
          " order by d.dt, server_name_id,  topic";
          // Run strings are parsed in order after the server values, matching the date
          // placeholders that follow the server clause.
          if(listForRuns.size()>0){
        	  Iterator it = listForRuns.iterator(); 
        	  while(it.hasNext()){
        		  String singleRun = (String) it.next();
        		  list.add(dateParserUtil.parseTimestampString(singleRun));
        	  }
          }
          
          Iterator it = list.iterator(); 
          // Each row holds topic, dt, recommendation and server_name_id in that order.
          List resultlist = msu.getMultiColumnObjectList(sql, list);
          List rowList = null;
          Iterator resultListIter = resultlist.listIterator();
          Iterator rowListter = null;
          DynamicAdvisorUtils dynamicAdvisorUtils = new DynamicAdvisorUtils();
          String rec = null;
        	 while (resultListIter.hasNext()){
        		rowList = (List) resultListIter.next();
        		rec = rowList.get(2).toString();
        		rec = dynamicAdvisorUtils.getStringWithHyperlink(rec);
        		// Having no type or name, the constructor gets server, dt, raw recommendation
        		// text, hyperlinked text, topic and dt again.
        		checkResultList.add(new AdviosrRecommendation( rowList.get(3).toString(), rowList.get(1).toString(), rowList.get(2).toString(), rec, rowList.get(0).toString() , rowList.get(1).toString()));
        	 }
        	 
          	 return checkResultList;
	}
}
