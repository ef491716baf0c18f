/*
 * Builds the rows of a report that compares the MBean property values stored in two black boxes of
 * one server, each chosen by a session ID and a date-time. The setters must fill the selection
 * fields, ValueStatus included, before the report engine calls create. create loads both boxes
 * through BlackBoxDBUtils, walks the first box's records for the chosen types and names, and looks
 * up each property's value in the second box with getPropertyValueForSecond. Records come in two
 * encodings: one tagged with the words property&, mtype#, mname$ and pvalue%, and one tagged only
 * by the single characters &, #, $ and %.
 */
package com.telmezo.reports.CustomDataSource;

import com.telmezo.reports.BeanClasses.BlackBoxComparisonBean;
import com.telmezo.reports.utils.BlackBoxDBUtils;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRAbstractBeanDataSourceProvider;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class BlackBoxComparisonDataSourceProvider extends
		JRAbstractBeanDataSourceProvider {

	/**
	 * Passed to both database lookups and copied into every row.
	 */
	private String serverName ;
	/**
	 * Either one type or "All Types". create overwrites this field with each type it iterates, so
	 * afterwards it holds the last type processed, and getBlackBoxMBeanPropertyAndValue writes
	 * that into its rows.
	 */
	private String mbeanType ;
	/**
	 * Either one MBean name, matched without regard to case, or "All MBeans", which keeps every
	 * name under a matching type.
	 */
	private String mbeanName ;
	/**
	 * sessionID and dateTime select the first black box.
	 */
	private String sessionID ;
	private String dateTime ;
	/**
	 * sessionIDSecond and dateTimeSecond select the second black box.
	 */
	private String sessionIDSecond;
	private String dateTimeSecond;
	private String message = " ";
	/**
	 * Starts true, and create only ever sets it to false, when it produced no rows.
	 */
	private boolean flagForCollection=true;
	/**
	 * "0" keeps only rows whose two values differ, ignoring case; any other value keeps every
	 * matching row. It must be set before create, because it is dereferenced for each matching
	 * record.
	 */
	private String ValueStatus = null;

	public BlackBoxComparisonDataSourceProvider() {
		// Hands the bean class to the base provider, which describes the report fields from it.
		super(BlackBoxComparisonBean.class);
	}

	public boolean getFlagForCollection() {
		return flagForCollection;
	}

	/**
	 * Only the first box is iterated and the second box is only searched, so a property present in
	 * the second box alone never produces a row.
	 */
	public JRDataSource create(JasperReport report) throws JRException {

		/**
		 * returning collection of BlackBoxComparison pojo Objects 
		 */
		ArrayList collection = new ArrayList();
		BlackBoxComparisonBean blackBoxComparisonBean = null;

		Set dataStr = null;
		Set dataStrSecond = null;
		TreeSet MbeanTypeSet= null;
		Set MbeanNameSet = null;

		String property = null;
		String value = null;
		String valueSecond = null;

		// get black box info from DB for first black box 
		BlackBoxDBUtils blackBoxDBUtils = new BlackBoxDBUtils();

		// for first black box
		String info1 = blackBoxDBUtils.getBlackBoxInfo(serverName, sessionID, dateTime);
		// check whether the new symbles are used
		boolean isHaveNewSymbleForFirstBlackBox = false;
		// A box counts as using the word markers only when all four appear somewhere in its text.
		// The choice is made per box, so the two boxes may use different encodings.
		if(info1.indexOf("property&")!=-1 
				&& info1.indexOf("mtype#")!=-1 
				&& info1.indexOf("mname$")!=-1 
				&& info1.indexOf("pvalue%")!=-1){
			// if any symbles found 
			isHaveNewSymbleForFirstBlackBox = true;
		}else{
			isHaveNewSymbleForFirstBlackBox = false;
		}
		// get dataSet() containing property,mtype,mname,vallue
		dataStr = blackBoxDBUtils.getDataStr(info1);


		// for second black box
		String info2  = blackBoxDBUtils.getBlackBoxInfo(serverName, sessionIDSecond, dateTimeSecond);
		// check the new symble is coming
		boolean isHaveNewSymbleForSecondBlackBox =false;
		if(info2.indexOf("property&")!=-1 
				&& info2.indexOf("mtype#")!=-1 
				&& info2.indexOf("mname$")!=-1 
				&& info2.indexOf("pvalue%")!=-1){
			// if any symbles found 
			isHaveNewSymbleForSecondBlackBox = true;
		}else{
			isHaveNewSymbleForSecondBlackBox = false;
		}
		// get dataSet containing property,mtype,mname,vallue
		dataStrSecond =  blackBoxDBUtils.getDataStr(info2);
		// create TreeSet for MbeanType
		if(mbeanType.equalsIgnoreCase("All Types")){
			// "All Types" expands to the types getBeanSet finds in the first box only. Being a
			// TreeSet, the types are visited in sorted order.
			MbeanTypeSet = blackBoxDBUtils.getBeanSet(dataStr);
		}else{
			MbeanTypeSet = new TreeSet();
			MbeanTypeSet.add(mbeanType);
		}

		/**
		 * branch for the new symbles 
		 **/
		if(isHaveNewSymbleForFirstBlackBox){

			/**
			 * first black box is containing the newly added symbles
			 */
			Iterator iter = MbeanTypeSet.iterator();
			while(iter.hasNext()){
				// Reuses the mbeanType field as the loop variable.
				mbeanType = (String)iter.next();
				if(mbeanName.equalsIgnoreCase("All MBeans")){
					// branch for all MBeans 
					Iterator itr = dataStr.iterator();
					while(itr.hasNext()){
						try {
							String rec = (String)itr.next();
							// Offsets 6, 9 and 7 are the lengths of "mtype#", "property&" and
							// "pvalue%". For example, in
							// "property&HeapUsedmtype#Memorymname$h1pvalue%512", "mtype#" sits at
							// 17 and "mname$" at 29, so bean is substring(23, 29), which is
							// "Memory".
							String bean = rec.substring(rec.indexOf("mtype#")+6, rec.indexOf("mname$"));
							if(bean.equals(mbeanType)){

								String nameId = rec.substring(rec.indexOf("mname$")+6, rec.indexOf("pvalue%"));
								property = rec.substring(rec.indexOf("property&")+9, rec.indexOf("mtype#"));
								value = rec.substring(rec.indexOf("pvalue%")+7);
								// Returns null when the second box has no record with the same
								// type, name and property. value.equalsIgnoreCase(null) is false,
								// so under ValueStatus "0" such a property is still reported, with
								// a null second value.
								valueSecond = getPropertyValueForSecond(dataStrSecond,bean,nameId,property,isHaveNewSymbleForSecondBlackBox);
								if(ValueStatus.equalsIgnoreCase("0")){
									// only the differing values are reported
									if(!(value.equalsIgnoreCase(valueSecond))){
										collection.add(new BlackBoxComparisonBean(serverName,bean,nameId,property,value,valueSecond));
									}
								}else{
									collection.add(new BlackBoxComparisonBean(serverName,bean,nameId,property,value,valueSecond));
								}
							}
						}catch(Exception e){

							// A record lacking a marker makes indexOf return -1 and substring
							// throw. The exception is logged and only that record is skipped.
							Log.logMessage("Exception "+e.getMessage(),Log.DEBUG);
						}
					}

					MbeanNameSet = blackBoxDBUtils.getNameSet(dataStr,mbeanType);
				}else{
					// branch for particular MBean


					Iterator itr = dataStr.iterator();

					while(itr.hasNext()){
						try{
							String rec = (String)itr.next();

							String bean = rec.substring(rec.indexOf("mtype#")+6, rec.indexOf("mname$"));

							// The type match here is case-sensitive, while
							// getPropertyValueForSecond and getBlackBoxMBeanPropertyAndValue
							// compare types ignoring case.
							if(bean.equals(mbeanType)){

								String nameId = rec.substring(rec.indexOf("mname$")+6, rec.indexOf("pvalue%"));
								property = rec.substring(rec.indexOf("property&")+9, rec.indexOf("mtype#"));
								value = rec.substring(rec.indexOf("pvalue%")+7);


								// Every record of the type is split before the name is checked,
								// and records with other names are then dropped.
								if(nameId.equalsIgnoreCase(mbeanName)){
									valueSecond = getPropertyValueForSecond(dataStrSecond,bean,nameId,property,isHaveNewSymbleForSecondBlackBox);
									if(ValueStatus.equalsIgnoreCase("0")){
										// only the differing values are reported
										if(!(value.equalsIgnoreCase(valueSecond))){
											collection.add(new BlackBoxComparisonBean(serverName,bean,nameId,property,value,valueSecond));
										}
									}else{
										collection.add(new BlackBoxComparisonBean(serverName,bean,nameId,property,value,valueSecond));
									}
								}
							}
						}catch (Exception e){
							Log.logMessage("Exception "+e.getMessage(),Log.DEBUG);
						}				
					}
					MbeanNameSet = new TreeSet();
					MbeanNameSet.add(mbeanName);
				}
			}
		}else{

			/**
			 * above branch is done for newly added symble in 1st black box 
			 * otherwise no need to that branch
			 * because this branch contains code for both :1) without any newly added symbles 
			 * 2) any of the black box containing newly added symble
			 * 
			 */

			Iterator iter = MbeanTypeSet.iterator();

			while(iter.hasNext()){
				mbeanType = (String)iter.next();

				if(mbeanName.equalsIgnoreCase("All MBeans")){

					// Same walk as above, but each field is bounded by the first occurrence of a
					// single character.
					Iterator itr = dataStr.iterator();
					while(itr.hasNext()){
						// Here the record is read outside the try, so only a failure in parsing it
						// is caught.
						String rec = (String)itr.next();
						try{
							// For example, in "&Heap#Memory$h1%512", '#' is at 5 and '$' at 12, so
							// bean is substring(6, 12), which is "Memory".
							String bean = rec.substring(rec.indexOf('#')+1, rec.indexOf('$'));

							if(bean.equals(mbeanType)){
								String nameId = rec.substring(rec.indexOf('$')+1, rec.indexOf('%'));
								property = rec.substring(rec.indexOf('&')+1, rec.indexOf('#'));
								value = rec.substring(rec.indexOf('%')+1);
								valueSecond = getPropertyValueForSecond(dataStrSecond,bean,nameId,property,isHaveNewSymbleForSecondBlackBox);
								if(ValueStatus.equalsIgnoreCase("0")){
									// only the differing values are reported
									if(!(value.equalsIgnoreCase(valueSecond))){
										collection.add(new BlackBoxComparisonBean(serverName,bean,nameId,property,value,valueSecond));
									}
								}else{
									collection.add(new BlackBoxComparisonBean(serverName,bean,nameId,property,value,valueSecond));
								}
							}
						}catch(Exception e){

							Log.logMessage("Exception "+e.getMessage(),Log.DEBUG);
						}

					}
					// The parsed records are dropped before this point, so they make no difference
					// to it.
					MbeanNameSet = blackBoxDBUtils.getNameSet(dataStr,mbeanType);

				}else{

					Iterator itr = dataStr.iterator();

					while(itr.hasNext()){
						String rec = (String)itr.next();
						try{
							String bean = rec.substring(rec.indexOf('#')+1, rec.indexOf('$'));

							if(bean.equals(mbeanType)){

								String nameId = rec.substring(rec.indexOf('$')+1, rec.indexOf('%'));
								property = rec.substring(rec.indexOf('&')+1, rec.indexOf('#'));
								value = rec.substring(rec.indexOf('%')+1);

								if(nameId.equalsIgnoreCase(mbeanName)){
									valueSecond = getPropertyValueForSecond(dataStrSecond,bean,nameId,property,isHaveNewSymbleForSecondBlackBox);
									if(ValueStatus.equalsIgnoreCase("0")){
										// only the differing values are reported
										if(!(value.equalsIgnoreCase(valueSecond))){
											collection.add(new BlackBoxComparisonBean(serverName,bean,nameId,property,value,valueSecond));
										}
									}else{
										collection.add(new BlackBoxComparisonBean(serverName,bean,nameId,property,value,valueSecond));
									}
								}
							}
						}catch (Exception e){
							Log.logMessage("Exception "+e.getMessage(),Log.DEBUG);
						}
					}
					MbeanNameSet = new TreeSet();
					MbeanNameSet.add(mbeanName);
				}

			}
		}
		// Callers can read getFlagForCollection to tell whether any row was produced.
		if(collection.size() ==0 ){
			setFlagForCollection(false);
		}
		return new JRBeanCollectionDataSource(collection);
	}

	/**
	 * The bean collection data source holds no resources, so nothing is released.
	 */
	public void dispose(JRDataSource dataSource) throws JRException {
	}

	/**
	 * To get property and corresponding value corresponding to mbeanType(&property#mbeanType$mbeanName%value) and 
	 * mbeanName from dataStr which is obtained from particular black box information
	 * @param dataStr : set containing property,mtype,mname,value for first black box
	 * @param dataStrSecond : set containing property,mtype,mname,value for second black box
	 * @param type : comparing with mbeanType from dataStr
	 * @param name : comparing with mbeanName from dataStr
	 * @return Colection
	 */
	public Collection getBlackBoxMBeanPropertyAndValue(Set dataStr,Set dataStrSecond,String type, String name){

		// Unlike create, this method rebuilds records by re-splitting the text of
		// dataStr.toString() instead of using the set's elements directly.
		ArrayList collection = new ArrayList();

		String info = null;
		info = dataStr.toString();

		String property = null;
		String value = null;
		String valueSecond = null;
		boolean isHaveNewSymbleForFirstBlackBox =false; 
		boolean isHaveNewSymbleForSecondBlackBox = false;
		String secondtxt = dataStrSecond.toString();

		// The encoding of the second box is judged from the text of its whole set.
		if(secondtxt.indexOf("property&")!=-1 
				&& secondtxt.indexOf("mtype#")!=-1 
				&& secondtxt.indexOf("mname$")!=-1 
				&& secondtxt.indexOf("pvalue%")!=-1){
			// if any symbles found 
			isHaveNewSymbleForSecondBlackBox = true;
		}else{
			isHaveNewSymbleForSecondBlackBox = false;
		}

		// An empty first set yields an empty list.
		if(!(dataStr.isEmpty())){

			TreeSet dataSet = new TreeSet();
			Set data = new TreeSet();

			int iter =0 , end =0 ;
			if(info.indexOf("property&")!=-1 
					&& info.indexOf("mtype#")!=-1 
					&& info.indexOf("mname$")!=-1 
					&& info.indexOf("pvalue%")!=-1){

				isHaveNewSymbleForFirstBlackBox = true;
				// split the text into records, each starting at "property&"
				while (true) {
					// Each slice runs from one marker to the separator before the next. For example,
					// with markers at 1, 30 and 60 in a text of length 90, the slices are [1,28),
					// [30,58) and [60,89).
					iter = info.indexOf("property&", end);
					end = info.indexOf("property&", iter + 9);
					// At the last marker, the slice runs to the closing bracket of the text, and
					// the check below then ends the loop.
					if (iter == info.lastIndexOf("property&")) {
						end = info.length();
					}
					String str = info.substring(iter, end == info.length() ? end - 1 : end - 2);
					// data is a TreeSet, so identical slices collapse into one and records are
					// visited in sorted order.
					data.add(str);
					if(end==info.length()){
						break;
					}

				}					

			}else{

				isHaveNewSymbleForFirstBlackBox = false;
				// split the text into records, each starting at '&'
				while (true) {
					iter = info.indexOf('&', end);
					end = info.indexOf('&', iter + 1);
					if (iter == info.lastIndexOf('&')) {
						end = info.length();
					}
					String str = info.substring(iter, end == info.length() ? end - 1 : end - 2);
					data.add(str);
					if(end==info.length()){
						break;
					}
				}
			}

			String rec = null;
			String bean = null;
			String nameId = null;
			if(isHaveNewSymbleForFirstBlackBox){
				Iterator itr = data.iterator();
				while(itr.hasNext()){
					try {
						rec = (String)itr.next();
						bean = rec.substring(rec.indexOf("mtype#")+6, rec.indexOf("mname$"));

						// Type and name are both compared ignoring case here.
						if(bean.equalsIgnoreCase(type)){

							nameId = rec.substring(rec.indexOf("mname$")+6, rec.indexOf("pvalue%"));

							if(nameId.equalsIgnoreCase(name)){
								property = rec.substring(rec.indexOf("property&")+9, rec.indexOf("mtype#"));
								value = rec.substring(rec.indexOf("pvalue%")+7);
								valueSecond = getPropertyValueForSecond(dataStrSecond,type,name,property,isHaveNewSymbleForSecondBlackBox);
								// The row carries the mbeanType and mbeanName fields rather than
								// the type and name arguments matched above.
								collection.add(new BlackBoxComparisonBean(serverName,mbeanType,mbeanName,property,value,valueSecond));
							}
						}
					}catch(Exception e){
						Log.logMessage("Exception "+e.getMessage(),Log.DEBUG);
					}
				}
				return collection;
			}else{

				Iterator itr = data.iterator();
				while(itr.hasNext()){
					rec = (String)itr.next();
					try{
						bean = rec.substring(rec.indexOf('#')+1, rec.indexOf('$'));

						if(bean.equalsIgnoreCase(type)){									

							nameId = rec.substring(rec.indexOf('$')+1, rec.indexOf('%'));

							if(nameId.equalsIgnoreCase(name)){

								property = rec.substring(rec.indexOf('&')+1, rec.indexOf('#'));
								value = rec.substring(rec.indexOf('%')+1);
								valueSecond = getPropertyValueForSecond(dataStrSecond,type,name,property,isHaveNewSymbleForSecondBlackBox);
								collection.add(new BlackBoxComparisonBean(serverName,mbeanType,mbeanName,property,value,valueSecond));
							}
						}
					}catch(Exception e){
						// As in create, a record that fails to parse is logged and skipped.
						Log.logMessage("Exception "+e.getLocalizedMessage(),Log.DEBUG);}
				}
				return collection;
			}
		}
		return collection;
	}

	/**
	 * To get property value based on that property, mbeanType, mbenaName for second blackbox
	 * @param dataStrSecond : set containing property,mtype,mname,value for second black box
	 * @param type : for corresponding type
	 * @param name : for corresponding name
	 * @param property : for property
	 * @param isHaveNewSymbleForSecondBlackBox : check for newly added highlight symbol
	 * @return the value of the property, or null if it is not found
	 */
	public String getPropertyValueForSecond(Set dataStrSecond, String type, String name, String property,boolean isHaveNewSymbleForSecondBlackBox){
		// Linear scan in set order. The first record whose type, name and property all match,
		// ignoring case, supplies the value, and null means no match.
		String value = null;
		String recProperty = null;
		if(isHaveNewSymbleForSecondBlackBox){
			Iterator itr = dataStrSecond.iterator();
			while(itr.hasNext()){
				try {
					String rec = (String)itr.next();
					String bean = rec.substring(rec.indexOf("mtype#")+6, rec.indexOf("mname$"));
					if(bean.equalsIgnoreCase(type)){
						String nameId = rec.substring(rec.indexOf("mname$")+6, rec.indexOf("pvalue%"));
						if(nameId.equalsIgnoreCase(name)){
							recProperty = rec.substring(rec.indexOf("property&")+9, rec.indexOf("mtype#"));
							if(recProperty.equalsIgnoreCase(property)){	
								value = rec.substring(rec.indexOf("pvalue%")+7);
								// Returning here and the break in the other branch have the same
								// effect: the first match wins.
								return value; 
							}
						}
					}
				}catch (Exception e) {
					Log.logMessage("Exception "+e.getMessage(),Log.DEBUG);
				}
			}
		}else{
			Iterator itr = dataStrSecond.iterator();
			while(itr.hasNext()){
				String rec = (String)itr.next();
				// rec --> & property # mtype $ name % value
				try {
					String bean = rec.substring(rec.indexOf('#')+1, rec.indexOf('$'));
					if(bean.equalsIgnoreCase(type)){

						String nameId = rec.substring(rec.indexOf('$')+1, rec.indexOf('%'));

						if(nameId.equalsIgnoreCase(name)){

							recProperty = rec.substring(rec.indexOf('&')+1, rec.indexOf('#'));	
							if(recProperty.equalsIgnoreCase(property)){
								// The value is everything after the first '%', so any later '%'
								// stays part of it.
								value = rec.substring(rec.indexOf('%')+1);
								break;
							}
						}
					}
				}catch (Exception e) {
					Log.logMessage("Exceptiion "+e.getMessage(),Log.DEBUG);
				}
			}
		}
		// Still null if every record failed to parse or none matched.
		return value; 
	}

	public String getMessage() {
		// create never changes message; it holds a single space unless setMessage is called.
		return message;
	}

	/**
	 * @return the dateTime
	 */
	public String getDateTime() {
		return dateTime;
	}

	/**
	 * @param dateTime the dateTime to set
	 */
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * @return the dateTimeSecond
	 */
	public String getDateTimeSecond() {
		return dateTimeSecond;
	}

	/**
	 * @param dateTimeSecond the dateTimeSecond to set
	 */
	public void setDateTimeSecond(String dateTimeSecond) {
		this.dateTimeSecond = dateTimeSecond;
	}

	/**
	 * @return the mbeanName
	 */
	public String getMbeanName() {
		return mbeanName;
	}

	/**
	 * @param mbeanName the mbeanName to set
	 */
	public void setMbeanName(String mbeanName) {
		this.mbeanName = mbeanName;
	}

	/**
	 * @return the mbeanType
	 */
	public String getMbeanType() {
		return mbeanType;
	}

	/**
	 * @param mbeanType the mbeanType to set
	 */
	public void setMbeanType(String mbeanType) {
		this.mbeanType = mbeanType;
	}

	/**
	 * @return the serverName
	 */
	public String getServerName() {
		return serverName;
	}

	/**
	 * @param serverName the serverName to set
	 */
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * @return the sessionIDSecond
	 */
	public String getSessionIDSecond() {
		return sessionIDSecond;
	}

	/**
	 * @param sessionIDSecond the sessionIDSecond to set
	 */
	public void setSessionIDSecond(String sessionIDSecond) {
		this.sessionIDSecond = sessionIDSecond;
	}

	public void setFlagForCollection(boolean flagForCollection) {
		// create calls this with false only. A caller reusing the provider must reset it to true
		// itself.
		this.flagForCollection = flagForCollection;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return the valueStatus
	 */
	public String getValueStatus() {
		return ValueStatus;
	}

	/**
	 * @param valueStatus the valueStatus to set
	 */
	public void setValueStatus(String valueStatus) {
		ValueStatus = valueStatus;
	}

}
