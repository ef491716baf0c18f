/*
 * Declares the storage operations for tuning and monitoring data: writing sampled MBean attribute
 * values, database monitoring values, IntelliCheck recommendations and detector outcomes, and
 * registering the runtime types, attributes and identifiers that decide what is sampled. It also
 * declares queries that read sensor definitions, property identifiers and data source names back
 * for a server. The older methods take untyped Object arguments and raw Lists, while the later
 * ones use SensorsInfoBean lists.
 */
package com.telmezo.wltune;

import com.telmezo.jmx_persist.beans.SensorsInfoBean;

import java.util.Date;
import java.util.List;

public interface WLTuneDAO {
	
	public boolean insertMonitorData(Object sessionId, Object MBeanName, Object MBeanAttribute, Object value, Object timeStamp, Object serverName, Object port, Object status);
	
	public boolean insertDBMonioringData(Object sessionId, Object[] ids, Object[] type, Object value) ;

	/**
	 * The five arrays are passed as separate arguments; the interface sets no rule that their
	 * lengths must match.
	 */
	public boolean insertMBeanPropertyValues(Object sessionId, Object timeStamp, Object[] attributes, Object[] values, Object[] ids, Object[] mbeanTypes, Object[] propertyTypes) ;

	/*
	 * insert attributes and recommendation as IntelliCheck data
	 */
	public boolean insertIntelliCheckData(Object MBeanName, Object attName, Object attValue, Object recommendation,
			Object sessionId, Object condition, Object extra1, Object extra2, Object extra3);

	/**
	 * Insert detector data
	 **/
	
	public boolean insertDetectorData(Object sessionId, Object mbeanType, Object MBeanName, Object observedAtt,
			Object observedAttVal, Object detectorAtt, Object detectorAttVal, Object status, Object extra1);

	public List queryForSensorsInfo(String jmxserversName);

	public boolean insertMBean_prop_identifier(Object mbeanType, Object mbeanName, Object mbeanDataType, Object serverName);

	public List queryMBean_prop_identifier(String tuneServerName);

	public List queryDataBaseNameSetFromDataSourceInfo(String tuneServerName);

	public boolean insertDataSourceNameInToDataSourceInfo(List dataSourceNameSet, String serverName);

	public boolean addRuntimeType(String type);

	public boolean adAtributeToRuntime_mbean_properties(String type, String attribute,int extraNumericalvalue);

	public boolean updateAddSensors(String mbeanType);

	/**
	 * A List overload of the single-attribute method above, taking the same type and numeric
	 * value.
	 */
	boolean adAtributeToRuntime_mbean_properties(String type, List attrLst, int extraNumericalvalue);

	boolean insertMbean_prop_persisted(String mbeanType, String attribute,
			String tuneServerName, String host);

	boolean insertMbean_prop_persisted(String mbeanType, List attrLst,
			String tuneServerName, String host);

	boolean insertMBean_prop_identifier(String mbeanType, List attrLst,
			String attributeDataType, String tuneServerName);

	/**
	 * A typed counterpart of queryForSensorsInfo above. It returns List<SensorsInfoBean> rather
	 * than a raw List.
	 */
	List<SensorsInfoBean> queryForSensorsInfoBean(String jmxserversName);

	/**
	 * This overload takes a Date rather than an Object timestamp, plus the bean list that the
	 * query above returns.
	 */
	boolean insertMBeanPropertyValues(Object sessionId, Date timeStamp, String serverName, List<SensorsInfoBean> sensors);

	/**
	 * Takes the same SensorsInfoBean list type as the insert above and returns nothing, so callers
	 * get no success flag.
	 */
	void updateLastcheck(List<SensorsInfoBean> sensors);
}
