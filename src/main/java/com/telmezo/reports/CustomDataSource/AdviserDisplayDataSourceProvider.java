/*
 * Turns stored advisor recommendations into a flat list of AdviserBean rows for a JasperReports
 * report, one row per recommendation. Callers set the server, bean type, bean name, date range and
 * run list through the setters, then the report engine calls create, which calls getData. getData
 * asks DynamicAdvisorDBUtils for nested per-run result trees, walks each tree down to single
 * recommendations and stamps every row with a category label. The constructor tests the database
 * connection and keeps the result in message, which getMessage later reports. flag tells callers
 * whether the last create produced any rows.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.dynamic.DynamicAdvisorDBUtils;
import com.telmezo.advisor.dynamic.DynamicAdvisorUtils;
import com.telmezo.advisor.dynamic.beans.ListOFRunsAndServerRecommendationbean;
import com.telmezo.advisor.dynamic.beans.ListOFRunsAndServerServerNameAndRecommendationArray;
import com.telmezo.advisor.dynamic.beans.MBeanNameAndRecommendationbean;
import com.telmezo.advisor.dynamic.beans.MbeanTypeAndRecommendationbean;
import com.telmezo.advisor.dynamic.beans.RecommendationDetail;
import com.telmezo.advisor.dynamic.beans.ServerNameAndRecommendationArray;
import com.telmezo.advisor.dynamic.beans.ServerNameAndRecommendationbean;
import com.telmezo.reports.BeanClasses.AdviserBean;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.NewCalendar;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class AdviserDisplayDataSourceProvider extends
		JRAbstractBeanDataSourceProvider {
	/**
	 * Filter state shared by the setters, getData and getAdvisorCheckDataForDisplay; serverName,
	 * beanType and beanName are compared with equalsIgnoreCase in getAdvisorCheckDataForDisplay,
	 * so they must be set before it runs or a NullPointerException follows.
	 */
	String serverName = null;
	String beanType = null;
	String beanName = null;
	String fromDate = null;
	String toDate = null;
	/**
	 * Set from NewCalendar from the string passed to setFromDate and setToDate, even when that
	 * string is "Current Session"; nothing shown here reads these values.
	 */
	String fromInMillis = null;
	String toInMillis = null;
	public ArrayList getListForRuns() {
		return listForRuns;
	}

	public void setListForRuns(ArrayList listForRuns) {
		this.listForRuns = listForRuns;
	}

	/**
	 * A single space means the connection test reported nothing; getMessage treats any other value
	 * as an error text.
	 */
	String message = " ";//Message denotes exception message.
	/**
	 * Run selection passed unchanged to both DynamicAdvisorDBUtils queries in getData.
	 */
	ArrayList listForRuns = null;
	public boolean isCurrentSessionFlag() {
		return currentSessionFlag;
	}

	/**
	 * Starts true and is only ever set to false, by create when getData returns no rows, so after
	 * one empty result it stays false for this instance.
	 */
	boolean flag = true;
	/**
	 * Reflects whichever of setFromDate or setToDate ran last, so one call with "Current Session"
	 * and the other with an explicit date leaves it matching the later call.
	 */
	boolean currentSessionFlag = false;
	MySQLUtils msu = new MySQLUtils();
	DynamicAdvisorDBUtils dynamicAdvisorDBUtils = new DynamicAdvisorDBUtils();
	AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();
	/**
	 * The bean class given to the base provider is the type of every element that getData returns;
	 * the connection test runs once per instance here, not per report fill.
	 */
	public AdviserDisplayDataSourceProvider() {
		super(AdviserBean.class);
		message=msu.testConnection();
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public void setBeanType(String beanType) {
		this.beanType = beanType;
	}

	public void setBeanName(String beanName) {
		this.beanName = beanName;
	}
	
	/**
	 * "Current Session", in any case, replaces the given value with the session date and time from
	 * DynamicAdvisorDBUtils; any other value is stored as given. A null argument throws a
	 * NullPointerException.
	 */
	public void setFromDate(String fromDate) {
		if(fromDate.equalsIgnoreCase("Current Session")){
			this.currentSessionFlag=true;
			this.fromDate =  dynamicAdvisorDBUtils.getCurrentSessionDateTime(); 
			NewCalendar calendar= new NewCalendar();
			this.fromInMillis = calendar.getFromInMillis(fromDate)+"";
		}else{
			this.currentSessionFlag=false;
			this.fromDate = fromDate; 
			NewCalendar calendar= new NewCalendar();
			this.fromInMillis = calendar.getFromInMillis(fromDate)+"";
		}
	}

	/**
	 * Mirrors setFromDate for the end of the range, using NewCalendar.getToInMillis instead of
	 * getFromInMillis.
	 */
	public void setToDate(String toDate) {
		if(toDate.equalsIgnoreCase("Current Session")){
			this.currentSessionFlag=true;
			this.toDate = dynamicAdvisorDBUtils.getCurrentSessionDateTime(); 
			NewCalendar calendar= new NewCalendar();
			this.toInMillis = calendar.getToInMillis(toDate)+"";
		}else{
			this.currentSessionFlag=false;
			this.toDate = toDate; 
			NewCalendar calendar= new NewCalendar();
			this.toInMillis = calendar.getToInMillis(toDate)+"";
		}
	}

	public boolean getFlagForCollection() {
		return flag;
	}
	
	/**
	 * getData always builds an ArrayList, so the cast holds; the bean data source hands the
	 * AdviserBean objects to the report in list order.
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		ArrayList collection = new ArrayList();
		collection = (ArrayList) getData();
		if (collection.size() == 0) {
			flag = false;
		}
		return new JRBeanCollectionDataSource(collection);
	}

	/**
	 * Nothing is held open between create and dispose, so there is nothing to release.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
	}

	
	/**
	 * Builds the placeholder list for an SQL IN clause, one "?" per value: size 3 gives "(?,?,?)".
	 * For zero or a negative size it returns a literal one-item list, so the statement stays valid
	 * and needs no bound values.
	 */
	public String prepareInString(int size ){
		String inString="('nothing')";
		if(size>0){
			inString="(?";
			for(int i=1;i<size;i++){
				inString=inString+",?";
			}
			inString=inString+")";
			return inString;	
		}
		else {
			return inString;
		}
	}
	
	/**
	 * Reads the checks table directly instead of the nested trees used by getData and labels every
	 * row "Knoms Recommendations". Values are added to list in the same order as their
	 * placeholders appear in sql (servers, then type, then name, then dates), so both must be
	 * extended together.
	 */
	public ArrayList getAdvisorCheckDataForDisplay(){
		
		String dateTime=null;
		String sql=null;
		
		HashMap dateMap=new HashMap();
	
		ArrayList arrayNormalRuleList=new ArrayList();
		ArrayList arrayRules=new ArrayList();
		int noOfRec=0;
			List list = new ArrayList();
			DateParserUtil dateParserUtil = new DateParserUtil();
			// Only checks whose dt matches a domain_info row with flag '1' are returned; the
			// server, type, name and date conditions are appended after the trailing "and".
			sql="select topic, btype, bname, ac.dt, recommendation, server_name_id from domain_info d,checks ac where" +
			" d.dt=ac.dt and d.flag='1' and  ";
			// "All Servers" expands to every server that AdvisorDBUtils knows, so the IN clause
			// gets one placeholder per server; any other value gives a single placeholder.
			if(serverName.equalsIgnoreCase("All Servers")){
				list.addAll(advisorDBUtils.getServersForAdvisor());
			}else{
				list.add(serverName);			
			}
			String serversInString=prepareInString(list.size());
			
			sql=sql+"server_name_id in "+serversInString;
			// The "All Types" and "Show All" sentinels drop that condition entirely rather than
			// binding a wildcard.
			if(!beanType.equalsIgnoreCase("All Types")){
				list.add(beanType);
				sql=sql+" and btype=?";
			}
	
			if(!beanName.equalsIgnoreCase("Show All")) {
				list.add(beanName);
				sql=sql+" and bname=?";
			}
			// Without a date range the query matches a single dt value exactly; otherwise it uses
			// an inclusive BETWEEN on the two parsed timestamps.
			if(fromDate==null && toDate==null){
				dateTime=dynamicAdvisorDBUtils.getCurrentSessionDateTime();
				list.add(dateParserUtil.parseTimestampString(dateTime));
				sql=sql+" and ac.dt=? order by ac.dt, server_name_id, btype, bname, topic";
			}else{
				list.add(dateParserUtil.parseTimestampString(fromDate));
				list.add(dateParserUtil.parseTimestampString(toDate));
				sql=sql+" and ac.dt between ? and ?  order by ac.dt, server_name_id, btype, bname, topic";
			}
			// Each result row is a List in select-column order: 0 topic, 1 btype, 2 bname, 3 dt, 4
			// recommendation, 5 server_name_id.
			List resultlist=msu.getMultiColumnObjectList(sql, list);
			List rowList=null;
			Iterator resultListIter = resultlist.listIterator();
			DynamicAdvisorUtils dau=new DynamicAdvisorUtils();
			String rec=null;
			String runDate=null;
		while (resultListIter.hasNext()){
 			String serv=null;
			rowList = (List)resultListIter.next();
			rec=rowList.get(4).toString();
			runDate=rowList.get(3).toString();
			// Reads fixed character positions of the dt text (year 0–3, month 5–6, day 8–9, hour
			// 11–12, minute 14–15, second 17–18); the deprecated Timestamp constructor wants the
			// year minus 1900 and a zero-based month, so year 2000 is passed as 100 and month 01
			// as 0. Fractional seconds are dropped, and a shorter string throws
			// StringIndexOutOfBoundsException.
			Timestamp runTimestamp = new Timestamp(Integer.parseInt(runDate.substring(0, 4))
					- 1900, Integer.parseInt(runDate
							.substring(5, 7)) - 1, Integer
							.parseInt(runDate.substring(8, 10)),
							Integer.parseInt(runDate.substring(11, 13)),
							Integer.parseInt(runDate
									.substring(14, 16)), Integer
									.parseInt(runDate.substring(17, 19)),
									0);
			serv=rowList.get(5).toString();
			// AdviserBean arguments are server, type, name, topic, recommendation, run time and
			// category label.
			arrayNormalRuleList.add(new AdviserBean(serv,rowList.get(1).toString(),rowList.get(2).toString(),
					rowList.get(0).toString(),rec,runTimestamp,"Knoms Recommendations"));
				
			
		}	
		return arrayNormalRuleList;
	}
	/**
	 * Combines four sources in a fixed order: normal rules, CR rules, custom MBean rules, then
	 * non-MBean checks. The date fields are not passed to either query; only server, type, name
	 * and listForRuns filter the results. The map must hold all three keys used below, or the loop
	 * over a null list throws a NullPointerException.
	 */
	public Collection getData() {
		
		ArrayList collection = new ArrayList();
		HashMap collectionmap = null;
		collectionmap = dynamicAdvisorDBUtils.getAdvisorDataForDisplays(
				this.serverName, beanType, beanName,  listForRuns);
		/*
		 * collection of checkRuleList
		 */
	
		ArrayList normalRuleList = null;
		ArrayList cRRuleList = null;
		ArrayList checkRuleList = new ArrayList();
		normalRuleList = (ArrayList) collectionmap.get("NORMAL_RULE");
		HashMap runCountMap = null;
		cRRuleList = (ArrayList) collectionmap.get("CR_RULE");
		checkRuleList = (ArrayList) collectionmap.get("CUSTOMMBEAN_RULE");
		/*
		 * beans for NORMAL_RULE
		 */
		ListOFRunsAndServerRecommendationbean runBean = null;
		ServerNameAndRecommendationbean serverNameAndRecommendationbean = null;
		MbeanTypeAndRecommendationbean mbeanTypeAndRecommendationbean = null;
		MBeanNameAndRecommendationbean mbeanNameAndRecommendationbean = null;
		RecommendationDetail recommendationDetail = null;

		ServerNameAndRecommendationbean[] serverNameAndRecarray = null;
		MbeanTypeAndRecommendationbean[] MbeanTypembeanArray = null;
		MBeanNameAndRecommendationbean[] mbeanNameAndRecommendationbeanArray = null;
		RecommendationDetail[] recommendationDetailArray = null;
		
		String runDate=null;
		Timestamp runTimestamp=null;
		// Each run bean nests servers, then MBean types, then MBean names, then recommendation
		// details; one AdviserBean is added per detail, so the row count is the total number of
		// leaf details.
		for (int i = 0; i < normalRuleList.size(); i++) {
			runBean = (ListOFRunsAndServerRecommendationbean) normalRuleList
					.get(i);
			String runAnchar = runBean.getRunAnchar();
			String run = runBean.getRun();
			serverNameAndRecarray = runBean
					.getServerNameAndRecommendationbean();
			for (int j = 0; j < serverNameAndRecarray.length; j++) {
				serverNameAndRecommendationbean = serverNameAndRecarray[j];
				
				String serverName = serverNameAndRecommendationbean
						.getServerName();
				String runServerNameAnchar = serverNameAndRecommendationbean
						.getRunServerNameAnchar();
				MbeanTypembeanArray = serverNameAndRecommendationbean
						.getMbeanTypeAndRecommendationbean();
				for (int k = 0; k < MbeanTypembeanArray.length; k++) {
					mbeanTypeAndRecommendationbean = MbeanTypembeanArray[k];
					String mbeanType = mbeanTypeAndRecommendationbean
							.getMbeanType();
					
					String runServerNameMbeanTypeAnchar = mbeanTypeAndRecommendationbean
							.getRunServerNameMbeanTypeAnchar();
					mbeanNameAndRecommendationbeanArray = mbeanTypeAndRecommendationbean
							.getMbeanNameAndRecommendationbean();
					for (int m = 0; m < mbeanNameAndRecommendationbeanArray.length; m++) {
						mbeanNameAndRecommendationbean = mbeanNameAndRecommendationbeanArray[m];
						String mbeanName = mbeanNameAndRecommendationbean
								.getMbeanName();
						
						recommendationDetailArray = mbeanNameAndRecommendationbean
								.getRecommendationDetail();
						for (int n = 0; n < recommendationDetailArray.length; n++) {
							recommendationDetail = recommendationDetailArray[n];
							String topic = recommendationDetail.getTopic();
							String recom = recommendationDetail
									.getRecommendation();
							// The run string is the same for every detail under this run bean, so
							// each row carries its run's time, parsed with the same fixed-position
							// layout as in getAdvisorCheckDataForDisplay.
							runDate=runBean.getRun();
							 runTimestamp = new Timestamp(Integer.parseInt(runDate.substring(0, 4))
								- 1900, Integer.parseInt(runDate
									.substring(5, 7)) - 1, Integer
									.parseInt(runDate.substring(8, 10)),
									Integer.parseInt(runDate.substring(11, 13)),
									Integer.parseInt(runDate
											.substring(14, 16)), Integer
											.parseInt(runDate.substring(17, 19)),
											0);
								String serv=serverNameAndRecommendationbean.getServerName();
							collection.add(new AdviserBean(serv,mbeanTypeAndRecommendationbean.getMbeanType(),mbeanNameAndRecommendationbean.getMbeanName(),
									recommendationDetail.getTopic(),recommendationDetail.getRecommendation(),runTimestamp,"Advisor Recommendations"));
						}
					}
				}
			}
		}
		/*
		 * data for CR_RULES;
		 */

		for (int i = 0; i < cRRuleList.size(); i++) {
			// CR entries use the same bean types as normal rules but are read through the getCR…
			// accessors at every level, and their rows are labelled "Patch Recommendations".
			runBean = (ListOFRunsAndServerRecommendationbean) cRRuleList.get(i);
			String runAnchar = runBean.getRunAnchar();
			String run = runBean.getRun();
			serverNameAndRecarray = runBean
					.getCRserverNameAndRecommendationbean();
			for (int j = 0; j < serverNameAndRecarray.length; j++) {
				serverNameAndRecommendationbean = serverNameAndRecarray[j];
				
				String serverName = serverNameAndRecommendationbean
						.getServerName();
				String runServerNameAnchar = serverNameAndRecommendationbean
						.getRunServerNameAnchar();
				MbeanTypembeanArray = serverNameAndRecommendationbean
						.getCRmbeanTypeAndRecommendationbean();
				for (int k = 0; k < MbeanTypembeanArray.length; k++) {
					mbeanTypeAndRecommendationbean = MbeanTypembeanArray[k];
					
					String mbeanType = mbeanTypeAndRecommendationbean
							.getMbeanType();
					
					String runServerNameMbeanTypeAnchar = mbeanTypeAndRecommendationbean
							.getRunServerNameMbeanTypeAnchar();
					mbeanNameAndRecommendationbeanArray = mbeanTypeAndRecommendationbean
							.getCRmbeanNameAndRecommendationbean();
					for (int m = 0; m < mbeanNameAndRecommendationbeanArray.length; m++) {
						mbeanNameAndRecommendationbean = mbeanNameAndRecommendationbeanArray[m];
						String mbeanName = mbeanNameAndRecommendationbean
								.getMbeanName();
						recommendationDetailArray = mbeanNameAndRecommendationbean
								.getCRrecommendationDetail();
						for (int n = 0; n < recommendationDetailArray.length; n++) {
							recommendationDetail = recommendationDetailArray[n];
							String topic = recommendationDetail.getTopic();
							String recom = recommendationDetail
									.getRecommendation();
							runDate=runBean.getRun();
							 runTimestamp = new Timestamp(Integer.parseInt(runDate.substring(0, 4))
								- 1900, Integer.parseInt(runDate
									.substring(5, 7)) - 1, Integer
									.parseInt(runDate.substring(8, 10)),
									Integer.parseInt(runDate.substring(11, 13)),
									Integer.parseInt(runDate
											.substring(14, 16)), Integer
											.parseInt(runDate.substring(17, 19)),
											0);
								String serv=serverNameAndRecommendationbean.getServerName();
							collection.add(new AdviserBean(serv,mbeanTypeAndRecommendationbean.getMbeanType(),mbeanNameAndRecommendationbean.getMbeanName(),
									recommendationDetail.getTopic(),recommendationDetail.getRecommendation(),runTimestamp,"Patch Recommendations"));
						}
					}
				}
			}
		}
		
		/*
		 * data for CUSTOMMBEAN_RULE
		 */
		
		
		for (int i = 0; i < checkRuleList.size(); i++) {
			// Custom MBean entries are walked with the same non-CR accessors as normal rules; only
			// the category label differs.
			runBean = (ListOFRunsAndServerRecommendationbean) checkRuleList
					.get(i);
			String runAnchar = runBean.getRunAnchar();
			String run = runBean.getRun();
			serverNameAndRecarray = runBean
					.getServerNameAndRecommendationbean();
			for (int j = 0; j < serverNameAndRecarray.length; j++) {
				serverNameAndRecommendationbean = serverNameAndRecarray[j];
				
				String serverName = serverNameAndRecommendationbean
						.getServerName();
				String runServerNameAnchar = serverNameAndRecommendationbean
						.getRunServerNameAnchar();
				MbeanTypembeanArray = serverNameAndRecommendationbean
						.getMbeanTypeAndRecommendationbean();
				for (int k = 0; k < MbeanTypembeanArray.length; k++) {
					mbeanTypeAndRecommendationbean = MbeanTypembeanArray[k];
					
					String mbeanType = mbeanTypeAndRecommendationbean
							.getMbeanType();
				
					String runServerNameMbeanTypeAnchar = mbeanTypeAndRecommendationbean
							.getRunServerNameMbeanTypeAnchar();
					mbeanNameAndRecommendationbeanArray = mbeanTypeAndRecommendationbean
							.getMbeanNameAndRecommendationbean();
					for (int m = 0; m < mbeanNameAndRecommendationbeanArray.length; m++) {
						mbeanNameAndRecommendationbean = mbeanNameAndRecommendationbeanArray[m];
						String mbeanName = mbeanNameAndRecommendationbean
								.getMbeanName();
						
						recommendationDetailArray = mbeanNameAndRecommendationbean
								.getRecommendationDetail();
						for (int n = 0; n < recommendationDetailArray.length; n++) {
							recommendationDetail = recommendationDetailArray[n];
							String topic = recommendationDetail.getTopic();
							String recom = recommendationDetail
									.getRecommendation();
							runDate=runBean.getRun();
							 runTimestamp = new Timestamp(Integer.parseInt(runDate.substring(0, 4))
								- 1900, Integer.parseInt(runDate
									.substring(5, 7)) - 1, Integer
									.parseInt(runDate.substring(8, 10)),
									Integer.parseInt(runDate.substring(11, 13)),
									Integer.parseInt(runDate
											.substring(14, 16)), Integer
											.parseInt(runDate.substring(17, 19)),
											0);
								String serv=serverNameAndRecommendationbean.getServerName();
							collection.add(new AdviserBean(serv,mbeanTypeAndRecommendationbean.getMbeanType(),mbeanNameAndRecommendationbean.getMbeanName(),
									recommendationDetail.getTopic(),recommendationDetail.getRecommendation(),runTimestamp,"Knoms Recommendations"));
						}
					}
				}
			}
		}
	
		/*
		 * NonMBeanCheck/CustomKnoms data for Display collection 
		 */
		HashMap collectionnonMbeanCheck = null;

		// Non-MBean checks are filtered only by server and run list, so the type and name filters
		// do not limit these rows.
		collectionnonMbeanCheck = dynamicAdvisorDBUtils
				.getAdvisorDataForNonMBeanChecksDisplays(this.serverName,
						listForRuns);
		ArrayList nonMbeanCheckRuleList = null;
		nonMbeanCheckRuleList = (ArrayList) collectionnonMbeanCheck
				.get("CUSTOM_NON_MBEN_CHECK");

		ListOFRunsAndServerServerNameAndRecommendationArray listRunsServerNameAndRecArray = null;
		RecommendationDetail[] recdetailsarray = null;
		RecommendationDetail recdetail = null;

		// Non-MBean results have only two levels, run then server, with details directly under
		// each server.
		for (int i = 0; i < nonMbeanCheckRuleList.size(); i++) {
			
			listRunsServerNameAndRecArray = (ListOFRunsAndServerServerNameAndRecommendationArray) nonMbeanCheckRuleList
					.get(i);
			 String run = listRunsServerNameAndRecArray.getRun();
			String runAndServerNameAnchar = listRunsServerNameAndRecArray.getRunAndServerNameAnchar();
			ServerNameAndRecommendationArray[] serverNameAndRecommendationArray = listRunsServerNameAndRecArray
					.getServerNameAndRecommendationArray();
			ServerNameAndRecommendationArray serverNameAndRecommendationArrayobj=null;
			for (int index = 0; index < serverNameAndRecommendationArray.length; index++) {
				serverNameAndRecommendationArrayobj = serverNameAndRecommendationArray[index];
				recdetailsarray = serverNameAndRecommendationArrayobj
						.getRecommendationDetail();
				String serverName = serverNameAndRecommendationArrayobj
						.getServerName();
				
				for (int k = 0; k < recdetailsarray.length; k++) {
					recdetail = recdetailsarray[k];
					String topic = recdetail.getTopic();
					String recom = recdetail.getRecommendation();
					runDate=listRunsServerNameAndRecArray.getRun();
					 runTimestamp = new Timestamp(Integer.parseInt(runDate.substring(0, 4))
						- 1900, Integer.parseInt(runDate
							.substring(5, 7)) - 1, Integer
							.parseInt(runDate.substring(8, 10)),
							Integer.parseInt(runDate.substring(11, 13)),
							Integer.parseInt(runDate
									.substring(14, 16)), Integer
									.parseInt(runDate.substring(17, 19)),
									0);
						String serv=serverNameAndRecommendationArrayobj.getServerName();
					// With no MBean involved, the type column gets a fixed marker and the name
					// column an empty string, so these rows still fill every bean field.
					collection.add(new AdviserBean(serv,"NonMBeanCustomKnoms","",
							recdetail.getTopic(),recdetail.getRecommendation(),runTimestamp,"Knoms Recommendations"));
				}
			}

		}

		/*
		 * end of NonMBeanCheck Data
		 */
		return collection;
	}
	/**
	 * Logs on every call while message holds anything other than the single-space default, then
	 * returns the message to the caller either way.
	 */
	public String getMessage() {
		if(!message.equals(" ")){
			Log.logMessage("Exception while getting collection of bean for AdvisorDataSourceProvider.java :using msu here",Log.DEBUG);
		}
		return message;
	}

	/**
	 * After the setter resolves "Current Session", this returns the session date and time instead
	 * of the text that was passed in; the same holds for getToDate.
	 */
	public String getFromDate() {
		return fromDate;
	}

	public String getToDate() {
		return toDate;
	}
}
