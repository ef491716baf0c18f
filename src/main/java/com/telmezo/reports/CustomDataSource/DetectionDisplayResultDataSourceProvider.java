/*
 * Builds the JasperReports data source for the detector results report by reading detection
 * results and custom detection alert rows and turning each one into a DetectionBean. Callers set
 * the server, MBean type, MBean name and the selected run timestamp strings through the setters,
 * then call create. create hands off to getData, which walks servers and types to collect JMX
 * detection results and then appends MBean-based and general custom detection rows from the
 * database. The literals "All Servers", "All Types" and "All MBeans" widen each filter to every
 * known value. The placeholder helpers build IN and OR clauses, and each query's parameter list is
 * filled in the same order as its placeholders.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.advisor.checks.AdvisorDBUtils;
import com.telmezo.advisor.dynamic.DynamicAdvisorUtils;
import com.telmezo.detection.utils.DetectionUtils;
import com.telmezo.reports.BeanClasses.DetectionBean;
import com.telmezo.reports.utils.JMXDataSource;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.MySQLUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

/**
 * @function  This class  is responsible for generating  data source for Detector Results report .
 */

public class DetectionDisplayResultDataSourceProvider extends
		JRAbstractBeanDataSourceProvider {

	/**
	 * Server filter; the literal "All Servers" (case-insensitive) selects every server. It must be
	 * set before getData runs with a non-empty run list, because equalsIgnoreCase is called on it
	 * without a null check.
	 */
	String serverName = null;

	/**
	 * MBean type filter; "All Types" selects every type. The same null rule as serverName applies.
	 */
	String beanType = null;

	/**
	 * MBean name filter; "All MBeans" selects every name. The same null rule as serverName
	 * applies.
	 */
	String beanName = null;

	/**
	 * Timestamp strings of the runs chosen for the report. When null or empty, getData returns an
	 * empty collection without querying anything.
	 */
	List listForRuns = null;

	/**
	 * Holds the result of the connection test made in the constructor, exposed through getMessage.
	 */
	String message = " ";

	/**
	 * Cleared by create when the collection is empty. Nothing in this class sets it back to true,
	 * so once any create call on this instance finds no rows it stays false.
	 */
	boolean flag = true;

	/**
	 * Database helper used by every query here. Each call passes SQL with a parameter list whose
	 * order must match the placeholders.
	 */
	MySQLUtils msu = new MySQLUtils();

	AdvisorDBUtils advisorDBUtils = new AdvisorDBUtils();

	/**
	 * Registers DetectionBean as the bean class that supplies the report fields, and runs the
	 * connection test once at construction.
	 */
	public DetectionDisplayResultDataSourceProvider() {
		super(DetectionBean.class);
		message = msu.testConnection();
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
	 * Returns false once a create call has produced an empty collection.
	 */
	public boolean getFlagForCollection(){
		return flag;
	}
	
	public String getMessage(){
		return message;
	}
	
	public List getListForRuns(){
		return listForRuns;
	}

	public void setListForRuns(List listForRuns){
		this.listForRuns = listForRuns;
	}

	/**
	 * Wraps the rows from getData in a bean collection data source. The cast holds because getData
	 * always returns an ArrayList.
	 */
	public JRDataSource create(JasperReport report) throws JRException {
		ArrayList collection = new ArrayList();
		collection = (ArrayList) getData();
		if(collection.size()==0){
		    flag = false;
		}
		return new JRBeanCollectionDataSource(collection);
	}

	public void dispose(JRDataSource dataSource) throws JRException {
		dataSource = null;
	}

	/**
	 * Builds a parenthesised list of JDBC placeholders for an IN clause; for example, size 3 gives
	 * "(?,?,?)". With size 0 it returns the literal list ('nothing'), which keeps the SQL valid
	 * and needs no parameter.
	 */
	public String prepareInString(int size) {

		String inString = "('nothing')";
		if (size > 0) {
			inString = "(?";
			for (int i = 1; i < size; i++) {
				inString = inString + ",?";
			}
			inString = inString + ")";
		}
		return inString;
	}
	
	/**
	 * Builds an OR chain of equality tests on the given column, one placeholder per value; column
	 * c.dt with size 2 gives "(c.dt=?or c.dt=?)". With size 0 it returns a single space, but
	 * getData only reaches its callers with a non-empty run list.
	 */
	public String prepareInStringForDates(String column, int size) {

		String inString = " ";
		if (size > 0) {
			inString = "(" + column + "=?";
			for (int i = 1; i < size; i++) {
				inString = inString + "or "+column+"=?";
			}
			inString = inString + ")";
		}
		return inString;
	}
	
	/**
	 * Gets all runs of Custom Detection between the two given timings, filtered by the
	 * selected server, MBean type and MBean name.
	 * @return Sorted runs between the given timings
	 */
	public Vector getDetectorRunsVector(String serverName, String beanType,
			String beanName, String fromDate, String toDate, Vector servers,
			Vector types, Vector names) {
		Vector detector_runs = new Vector();
		// Both bounds must be at least 19 characters after trimming before they are parsed.
		// Otherwise the method returns an empty vector without querying.
		if(fromDate!=null && fromDate.trim().length() > 18 && toDate!=null && toDate.trim().length() > 18){
	    DateParserUtil dateParserUtil = new DateParserUtil();
		Timestamp fdtimestamp = dateParserUtil.parseTimestampString(fromDate);
		Timestamp tdtimestamp = dateParserUtil.parseTimestampString(toDate);
		List checkList = new ArrayList();
		// This first parameter always fills di.flag=?, so every branch appends its values after
		// this "0" in the order its query's placeholders appear.
		checkList.add("0");
		String query = null;
		// Four query shapes follow from whether the server, type and name are a single value bound
		// with =? or an IN list built from the servers, types and names vectors. An empty vector
		// leaves the ('nothing') list in place and adds no parameters.
		if (serverName.equalsIgnoreCase("All Servers")) {
			String serversInString = "('nothing')";
			if (servers.size() > 0) {
				serversInString = prepareInString(servers.size());
				checkList.addAll(servers);
			}

			if (beanType.equalsIgnoreCase("All Types")) {

				String typesInString = "('nothing')";
				if (types.size() > 0) {
					typesInString = prepareInString(types.size());
					checkList.addAll(types);
				}
				if (beanName.equalsIgnoreCase("All MBeans")) {
					String namesInString = "('nothing')";
					if (names.size() > 0) {
						namesInString = prepareInString(names.size());
						checkList.addAll(names);

					}
					query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and server_name_id in "
							+ serversInString
							+ " and btype in "
							+ typesInString
							+ " and bname in "
							+ namesInString
							+ "  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
					// The two timestamps always come last, because they bound c.session_id at the
					// end of the query.
					checkList.add(fdtimestamp);
					checkList.add(tdtimestamp);
				}
				else{
						query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and server_name_id in "
							+ serversInString
							+ " and btype in "
							+ typesInString
							+ " and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
						checkList.add(beanName);	
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);
				}
			}
			else{
				if (beanName.equalsIgnoreCase("All MBeans")) {
						// The single type is added before the names because btype =? comes before
						// the bname IN list in this query.
						checkList.add(beanType);
						String namesInString = "('nothing')";
						if (names.size() > 0) {
							namesInString = prepareInString(names.size());
							checkList.addAll(names);

						}
						query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and server_name_id in "
								+ serversInString
								+ " and btype =? and bname in  "
								+ namesInString
								+ "  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
						checkList.add(fdtimestamp);
						checkList.add(tdtimestamp);
					
				}
				else{
					query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and server_name_id in "
						+ serversInString
						+ " and btype =? and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
					checkList.add(beanType);
					checkList.add(beanName);	
					checkList.add(fdtimestamp);
					checkList.add(tdtimestamp);
				}
			}
		}
		else{

			if (beanType.equalsIgnoreCase("All Types")) {
				// serverName binds server_name_id =?, which comes before the type list, so it is
				// added first.
				checkList.add(serverName);
				String typesInString = "('nothing')";
				if (types.size() > 0) {
					typesInString = prepareInString(types.size());
					checkList.addAll(types);

				}
				if (beanName.equalsIgnoreCase("All MBeans")) {
					String namesInString = "('nothing')";
					if (names.size() > 0) {
						namesInString = prepareInString(names.size());
						checkList.addAll(names);
					}
					query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and server_name_id =? and btype in "
							+ typesInString
							+ " and bname in "
							+ namesInString
							+ "  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
					checkList.add(fdtimestamp);
					checkList.add(tdtimestamp);
				} else {
					query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=? and server_name_id =? and btype in "
							+ typesInString
							+ " and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
					checkList.add(beanName);
					checkList.add(fdtimestamp);
					checkList.add(tdtimestamp);
				}

			} else {
				if (beanName.equalsIgnoreCase("All MBeans")) {
					checkList.add(serverName);
					checkList.add(beanType);
					String namesInString = "('nothing')";
					if (names.size() > 0) {
						namesInString = prepareInString(names.size());
						checkList.addAll(names);

					}
					query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=?  and server_name_id =? and btype =? and bname in "
							+ namesInString
							+ "  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
					checkList.add(fdtimestamp);
					checkList.add(tdtimestamp);
				} else {
					query = "select c.dt from checks c,domain_info di where c.dt=di.dt and di.flag=?  and server_name_id =? and btype =? and bname =?  and c.session_id between ? and ? and checkflag='0' order by c.dt desc";
					checkList.add(serverName);
					checkList.add(beanType);
					checkList.add(beanName);
					checkList.add(fdtimestamp);
					checkList.add(tdtimestamp);
				}
			}
		}
		// Passing the rows through a TreeSet drops duplicates and leaves them in ascending natural
		// order, overriding the descending order of the SQL.
		TreeSet ts= new TreeSet();
		ts.addAll(detector_runs);
		ts.addAll(msu.getSingleColumnStringVector(query, checkList));
		detector_runs.clear();
		detector_runs.addAll(ts);
	}
		return detector_runs;
	}
	
	/**
	 * Gets the Results of Custom Detection Alerts for user's selected runs and prepares
	 * them as rows for the report.
	 * @param serverName
	 * @param beanType
	 * @param beanName
	 * @param listForRuns
	 * Timestamp strings of the selected runs
	 * @return Data for report
	 */
	public ArrayList getDetectorCheckDataForDisplay(String serverName,
			String beanType, String beanName, List listForRuns) {
		
		ArrayList checkResultList = new ArrayList();
		DetectionUtils detectionUtils = new DetectionUtils();
		
		// Parameters in placeholder order: flag "0", then the servers, the optional type, the
		// optional name, and finally one timestamp per selected run.
		List list = new ArrayList();
		list.add("0");
		String sql = null;

		List tempList = new ArrayList();
		sql = "select topic, btype, bname, c.dt, recommendation, server_name_id  from checks c,domain_info di where c.dt=di.dt and di.flag=?  and checkflag='0' and ";
		if (serverName.equalsIgnoreCase("All Servers")) {
			// With "All Servers", every detector server becomes a parameter. tempList only serves
			// to size the IN list.
			tempList.addAll(advisorDBUtils.getServersForDetector());
			list.addAll(tempList);
		} else {
			tempList.add(serverName);
			list.add(serverName);
		}
		String serversInString = prepareInString(tempList.size());
		sql = sql + "server_name_id in " + serversInString;

		if (!beanType.equalsIgnoreCase("All Types")) {
			list.add(beanType);
			sql = sql + " and btype=?";
		}
		
		if (!beanName.equalsIgnoreCase("All MBeans")) {
			list.add(beanName);
			sql = sql + " and bname=?";
		}
        // Each selected run adds one c.dt=? to the OR chain. The matching timestamps are appended
        // just below, after the filters, to keep the parameter order aligned.
        sql= sql+" and "+prepareInStringForDates("c.dt", listForRuns.size()) + " order by c.dt, server_name_id, btype, bname, topic";
		if(listForRuns.size()>0){
			DateParserUtil dateParserUtil = new DateParserUtil();
			Iterator it = listForRuns.iterator();
			while(it.hasNext()){
				String singleRun = (String)it.next();
			    list.add(dateParserUtil.parseTimestampString(singleRun));
			}
		}

		List resultlist = msu.getMultiColumnObjectList(sql, list);
		List rowList= null;
		Iterator resultListIter = resultlist.listIterator();
		DynamicAdvisorUtils dynamicAdvisorUtils= new DynamicAdvisorUtils();
		String rec = null;
		String dateString = null;
		Timestamp timestamp = null;
		// Each row holds topic, btype, bname, c.dt, recommendation and server_name_id, in select
		// order.
		while(resultListIter.hasNext()){
			rowList= (List)resultListIter.next();
			rec = rowList.get(4).toString();
			dateString = rowList.get(3).toString();
			// Rebuilds the timestamp from the text of c.dt by fixed offsets: characters 0-3 year,
			// 5-6 month, 8-9 day, 11-12 hour, 14-15 minute and 17-18 second. The deprecated
			// constructor takes the year minus 1900 and a zero-based month, hence the
			// subtractions. Text shorter than 19 characters throws
			// StringIndexOutOfBoundsException.
			timestamp = new Timestamp(Integer.parseInt(dateString.substring(0,4))-1900,Integer.parseInt(dateString.substring(5,7))-1,Integer.parseInt(dateString.substring(8,10)),Integer.parseInt(dateString.substring(11,13)),Integer.parseInt(dateString.substring(14,16)),Integer.parseInt(dateString.substring(17,19)),0);
			String serv = rowList.get(5).toString();
			// The recommendation fills the fifth bean argument and the topic the sixth, the slots
			// detection results use for property value and problem. The property slot is left
			// empty.
			checkResultList.add(new DetectionBean(serv, detectionUtils.getProperSubSystemName(rowList.get(1).toString()), rowList.get(2).toString(), "", rec , rowList.get(0).toString() , timestamp,"Custom Detection Knowledge"));
		}
        return checkResultList;
	}
	
	
	/**
	 * Gets the results of general (non-MBean) custom alerts for user's selected runs.
	 * @param serverName
	 * Name of server provided by user
	 */
	public ArrayList getGeneralDetectionCheckDataForDisplay(String serverName, List listForRuns){
		
		ArrayList checkResultList = new ArrayList();
		
		Vector v_server = null;
		
		
		String sql = null;
		
		List list = new ArrayList();

		// Unlike the MBean query, the flag here is the literal '0', so the parameter list starts
		// directly with the servers.
		sql = "select topic, d.dt, recommendation, server_name_id  from domain_info d, generalchecks c where d.dt=c.dt and d.flag='0' and checkflag='0' and ";
		if (serverName.equalsIgnoreCase("All Servers")) {
			// The servers come from the general-detection lookup, a separate call from the one the
			// MBean checks use.
			v_server = advisorDBUtils.getServersForGeneralDetection();
			list.addAll(v_server);
		    String serversInString = prepareInString(v_server.size());
		    sql = sql + "server_name_id in " + serversInString;
		} else {
			list.add(serverName);
			sql = sql + "server_name_id =? ";
		}
		 // As in the MBean check method, the run timestamps are appended after the server
		 // parameters to match the OR chain.
		 sql= sql+" and "+prepareInStringForDates("d.dt", listForRuns.size()) + " order by d.dt, server_name_id,  topic";
		if(listForRuns.size()>0){
			DateParserUtil dateParserUtil = new DateParserUtil();
			Iterator it = listForRuns.iterator();
			while(it.hasNext()){
				String singleRun = (String)it.next();
			    list.add(dateParserUtil.parseTimestampString(singleRun));
			}
		}
		
		list.iterator();
		List resultlist = msu.getMultiColumnObjectList(sql, list);
		List rowList= null;
		Iterator resultListIter = resultlist.listIterator();
		DynamicAdvisorUtils dynamicAdvisorUtils = new DynamicAdvisorUtils();
		String rec = null;
		String dateString = null;
		Timestamp timestamp = null;
		// Rows hold topic, d.dt, recommendation and server_name_id, in select order.
		while(resultListIter.hasNext()){
			rowList= (List)resultListIter.next();
			rec = rowList.get(2).toString();
			// Only general check rows pass their recommendation through getStringWithHyperlink
			// before it reaches the report.
			rec = dynamicAdvisorUtils.getStringWithHyperlink(rec);
			dateString = rowList.get(1).toString();
			timestamp = new Timestamp(Integer.parseInt(dateString.substring(0,4))-1900,Integer.parseInt(dateString.substring(5,7))-1,Integer.parseInt(dateString.substring(8,10)),Integer.parseInt(dateString.substring(11,13)),Integer.parseInt(dateString.substring(14,16)),Integer.parseInt(dateString.substring(17,19)),0);
			String serv = rowList.get(3).toString();
			// The subsystem is the fixed label NonMBeanCustomKnoms, and the MBean name and
			// property slots stay empty.
			checkResultList.add(new DetectionBean(serv, "NonMBeanCustomKnoms", "", "", rec , rowList.get(0).toString() , timestamp,"Custom Detection Knowledge"));
		}
		 
        return checkResultList;
	}

	/**
	 * This function gets the result of custom detection alerts and displays data in report.
	 *  
	 * @return Detection results, followed by custom detection knowledge for the selected runs
	 */
	public Collection getData() {
		JMXDataSource jmxDataSource = new JMXDataSource();
		ArrayList collection = new ArrayList();
		DetectionUtils detectionUtils = new DetectionUtils();
		// No selected runs means an empty report. This also means the run OR clauses later in the
		// method are never built with zero terms.
		if (listForRuns == null || listForRuns.size() == 0){
			return collection;
			}
		else {
			Set servers = new TreeSet();
			// A single named server is wrapped in a one-element set, so the same loop handles both
			// cases.
			if (serverName.equalsIgnoreCase("All Servers")){
			servers = jmxDataSource.getServersForDetectorSet();
			}
			else{
				servers.add(serverName);
			}
			Iterator iterator = servers.iterator();
			while (iterator.hasNext()){
			String server = (String)iterator.next();
			List types = new ArrayList();
			// With "All Types", the types come from the given server and are limited to the
			// selected runs.
			if (beanType.equalsIgnoreCase("All Types")){
			types = jmxDataSource.getDetectorBeanTypeList(server ,listForRuns);
			}
			else{
				types.add(beanType);
			}
			Iterator it = types.iterator();
			while (it.hasNext()){
			String type = (String)it.next();			
			List dataList= new ArrayList();
			if (beanName.equalsIgnoreCase("All MBeans")){
				dataList= jmxDataSource.getDetectorAllBeansDataList(server, type ,listForRuns);
			}
			else{
				dataList= jmxDataSource.getDetectorSelectedBeanDataList(server, type, beanName, listForRuns);
			}
			// Each data row is a list read by position: MBean name, property, property value, a
			// numeric problem code and the run time string.
			Iterator iter = dataList.iterator();
			while(iter.hasNext()){
			ArrayList record = new ArrayList();
			record.add(server);
			record.add(type);
			ArrayList arr = (ArrayList)iter.next();
			int i = 0;
			String mbeanname ="";
			String  property ="";
			String property_value ="";
			String problem ="";
			String dateString = "";
			Iterator itr = arr.iterator();
			String string = "";
			itr.hasNext();
			mbeanname = (String)itr.next();
			itr.hasNext();
			property = (String)itr.next();
			itr.hasNext();
			property_value = (String)itr.next(); 
			itr.hasNext();
			string = (String)itr.next();
			// Code 1 maps to VALUE HIGH, 0 to VALUE LOW and 2 to VALUE NOT IN DESIRED RANGE. Any
			// other number leaves the problem empty, and non-numeric text throws
			// NumberFormatException.
			if(Integer.parseInt(string)==1){
				problem = "VALUE HIGH";
			}
			else if(Integer.parseInt(string)==0){
				problem = "VALUE LOW";
			}
			else if(Integer.parseInt(string)==2){
				problem = "VALUE NOT IN DESIRED RANGE";
			}
			itr.hasNext();
			dateString = (String)itr.next();
			// Uses the same fixed-offset parse as the check methods, so the run time text must be
			// at least 19 characters long.
			Timestamp timestamp = new Timestamp(Integer.parseInt(dateString.substring(0,4))-1900,Integer.parseInt(dateString.substring(5,7))-1,Integer.parseInt(dateString.substring(8,10)),Integer.parseInt(dateString.substring(11,13)),Integer.parseInt(dateString.substring(14,16)),Integer.parseInt(dateString.substring(17,19)),0);
			collection.add(new DetectionBean(server,detectionUtils.getProperSubSystemName(type), mbeanname, property, property_value,problem , timestamp,"Detection Result"));
		}}}
			AdvisorDBUtils advisorDBUtils= new AdvisorDBUtils();
			Vector vservers= advisorDBUtils.getServersForDetector();
			Vector vTypes=  advisorDBUtils.getMBeanTypeForDetector(serverName, vservers);
			advisorDBUtils.getMbeanNameForDetector(serverName, beanType, vservers, vTypes);
			if(listForRuns== null || listForRuns.size()==0){
				return collection;
			}
			// Custom detection rows are appended after all JMX detection results, MBean-based
			// checks first and general checks last, so the report lists them in that order.
			collection.addAll(getDetectorCheckDataForDisplay(serverName,beanType,beanName,listForRuns));
			collection.addAll(getGeneralDetectionCheckDataForDisplay(serverName,listForRuns));
		}
		return collection;
	}
	
}
