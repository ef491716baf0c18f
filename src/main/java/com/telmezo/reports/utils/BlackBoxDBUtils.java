/*
 * Reads captured black-box data from a database and parses its stored text into MBean types, names
 * and attribute values. The query methods look up server ids, session ids, dates, the info text
 * and persisted MBean types. Each one opens its own connection through getConnection and closes it
 * before returning. The info text comes in two marker formats. getDataStr cuts it into records,
 * and getBeanSet and getNameSet then pull types and names from those records. getBlackBoxDetails
 * and getBlackBoxAttributes parse the raw text directly. getBlackBoxMBeanName and
 * getBlackBoxMBeanType read an XML form instead.
 */
package com.telmezo.reports.utils;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.utils.DateParserUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.MySQLUtils;
import com.telmezo.utils.ServiceLocator;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Keeps no cached results: the query methods share only the connection-lookup fields and the sql
 * field, and the parsing methods depend on their arguments alone.
 */
public class BlackBoxDBUtils {

	/**
	 * Replaced on every getConnection call.
	 */
	ServiceLocator serviceLocator = null;

	/**
	 * Keeps its previous value when the lookup throws, so a data source found by an earlier call
	 * can still be used.
	 */
	DataSource dataSource = null;

	/**
	 * Set to a fixed failure text whenever the data source or connection can't be obtained; a
	 * later successful call never resets it.
	 */
	String message = " ";

	/**
	 * 
	 * @return a connection from the service locator's data source, or null if
	 *         none could be obtained
	 */

	public Connection getConnection() {
		// Stays null if either step fails, so callers get null instead of an exception.
		Connection conn = null;
		serviceLocator = ServiceLocator.getInstance();
		try {

			dataSource = serviceLocator.getDataSource();

		} catch (Exception e) {

			message = "System is unable to establish the connection with database";

			Log.logMessage("Exception while getting dataSource:" + e.getMessage(), Log.DEBUG);
			e.printStackTrace();

		}

		try {

			// Covers a lookup that failed on the very first call, when dataSource was never set.
			if (this.dataSource != null) {
				conn = this.dataSource.getConnection();
			}

		} catch (SQLException e) {

			this.message = "System is unable to establish the connection with database";

			Log.logMessage("Exception while getting Connection:" + e.getMessage(), Log.DEBUG);
			e.printStackTrace();

		} catch (Exception e) {

			this.message = "System is unable to establish the connection with database";

			Log.logMessage("Exception while getting Connection:" + e.getMessage(), Log.DEBUG);
			e.printStackTrace();

		}

		return conn;

	}

	
	/**
	 * Shared query text, written by getServersForBlackbox and getPersistedMBeanType; see the
	 * call-order note in the latter.
	 */
	String sql = null;

	/**
	 * Returns the distinct server_name_id values in natural string order. A SQLException is
	 * printed, and whatever rows were read before it are returned.
	 */
	public TreeSet getServersForBlackbox() {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		sql = "select distinct server_name_id from blackbox";
		TreeSet servers = new TreeSet();

		Connection conn = getConnection();

		try {

			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {

				servers.add(rs.getString(1));

			}

		}

		catch (SQLException e) {
			e.printStackTrace();

		}

		finally {

			// Closes in reverse order of opening, each in its own try, so a failure closing one
			// resource still lets the others close.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the ResultSet " + sqlException.getMessage());
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the preparedStatement " + sqlException.getMessage());
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the connection " + sqlException.getMessage());
				}
			}

		}

		return servers;
	}

	
	/**
	 * Builds an IN-list of JDBC placeholders: size 3 starts with (?, appends ,? twice and closes,
	 * giving (?,?,?). Size 0 or below gives the literal ('nothing'), which has no placeholders, so
	 * callers must bind no parameters then.
	 */
	public String prepareInString(int size) {
		String inString = "('nothing')";
		if (size > 0) {
			inString = "(?";
			for (int i = 1; i < size; i++) {
				inString = inString + ",?";
			}
			inString = inString + ")";

			return inString;
		}
		return inString;
	}

	/**
	 * Lists distinct MBean type names that have persisted properties for one server. Given All
	 * Servers (compared ignoring case), it covers every server found in blackbox instead.
	 */
	public ArrayList getPersistedMBeanType(String server_name) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ArrayList AL_Mbean_type = new ArrayList();
		List list = new ArrayList();

		if (server_name.equalsIgnoreCase("All Servers")) {
			// Called before sql is assigned below, because getServersForBlackbox writes its own
			// query into the shared sql field.
			TreeSet servers = getServersForBlackbox();
			String serversInString = "('nothing')";
			if (servers.size() > 0) {
				// list receives the servers in the same sorted order as the placeholders, so the
				// bind loop pairs them by position. With no servers, list stays empty and nothing
				// is bound.
				serversInString = prepareInString(servers.size());
				list.addAll(servers);
			}
			sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, mbean_prop_persisted m "
					+ " where r.rl=t.mbean_type_rl and t.rl=m.mbean_prop_rl "
					+ " and m.server_name_id in " + serversInString + " order by r.mbean_type";
		} else {
			sql = "select distinct r.mbean_type from  runtime_mbean_types r, runtime_mbean_properties t, mbean_prop_persisted m "
					+ "where r.rl=t.mbean_type_rl and t.rl=m.mbean_prop_rl "
					+ "and m.server_name_id=? order by r.mbean_type";
			list.add(server_name);
		}
		Connection conn = getConnection();

		try {

			pstmt = conn.prepareStatement(sql);
			// one parameter per placeholder in the query
			for (int i = 0; i < list.size(); i++) {
				pstmt.setString(i + 1, (String) list.get(i));
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {

				AL_Mbean_type.add(rs.getString(1));

			}

		}

		catch (SQLException e) {
			e.printStackTrace();

		}

		finally {

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the ResultSet " + sqlException.getMessage());
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the preparedStatement " + sqlException.getMessage());
				}
			}

			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the connection " + sqlException.getMessage());
				}
			}

		}

		return AL_Mbean_type;
	}

	/* This method returns the Blackbox information for a particular server */

	public String getBlackBoxInfo(String server, String sessionId, String date) {

		// This local hides the shared sql field, so this method leaves that field untouched.
		String sql = null;
		List list = new ArrayList();
		String dbVendor = "";
		String info = "";
		// The configured vendor picks the lookup. MySql runs the three-parameter query through
		// getSingleString, Oracle and Derby both go through getInfFromBlackbox, and any other
		// value returns the empty string.
		dbVendor = ApplicareProperties.get("applicare.dbVendor");
		MySQLUtils mySQLUtils = new MySQLUtils();
		mySQLUtils.testConnection();
		if (dbVendor.equalsIgnoreCase("MySql")) {
			sql = "select info from blackbox where server_name_id=? and session_id=? and dt=?";
			list.add(server);
			list.add(sessionId);
			list.add(date);
			info = mySQLUtils.getSingleString(sql, list);
		} else if (dbVendor.equalsIgnoreCase("Oracle")) {
			info = mySQLUtils.getInfFromBlackbox(server, sessionId, date);
		} else if (dbVendor.equalsIgnoreCase("Derby")) {
			info = mySQLUtils.getInfFromBlackbox(server, sessionId, date);
		}
		return info;
	}

	
	/**
	 * Splits the info text into records, each starting at a record marker and running to the next
	 * one. The TreeSet sorts the records and drops exact duplicates, and any text before the first
	 * marker is discarded.
	 */
	public Set getDataStr(String txt) {

		String str;
		Set dataStr = new TreeSet();

		if (txt != null && txt.indexOf('&') != -1) {
			int start = 0;
			int end = 0;
			// All four markers present selects the newer format, where each record begins with
			// property&; otherwise each record begins with a single &.
			if (txt.indexOf("property&") != -1 && txt.indexOf("mtype#") != -1 && txt.indexOf("mname$") != -1
					&& txt.indexOf("pvalue%") != -1) {
				do {
					start = txt.indexOf("property&", end);
					// The +9 skips past the nine-character marker itself, so the search finds the
					// next record rather than the current one.
					end = txt.indexOf("property&", start + 9);
					// The last marker has no successor, so its record runs to the end of the text,
					// and reaching that end is what stops the loop.
					if (start == txt.lastIndexOf("property&")) {
						end = txt.length();
					}
					str = txt.substring(start, end);
					dataStr.add(str);
				} while (end != txt.length());
			} else {
				do {
					// Example: &x#T$N%1&y#T$M%2 gives start 0 and end 8 for &x#T$N%1. Next, start
					// is 8, which equals the last &, so end becomes 16 and the record is &y#T$M%2.
					start = txt.indexOf('&', end);
					end = txt.indexOf('&', start + 1);
					if (start == txt.lastIndexOf('&')) {
						end = txt.length();
					}
					str = txt.substring(start, end);
					dataStr.add(str);
				} while (end != txt.length());
			}
		}
		return dataStr;
	}

	
	/**
	 * Extracts the distinct MBean type of every record that getDataStr produced, sorted.
	 */
	public TreeSet getBeanSet(Set dataStr) {
		TreeSet beanList = new TreeSet();

		String rec;
		boolean isHaveNewSymbleForBlackBox = false;
		// The format is decided once for the whole set from its combined string form, so every
		// record is parsed by the same rule.
		String txt = dataStr.toString();
		if (txt.indexOf("property&") != -1 && txt.indexOf("mtype#") != -1 && txt.indexOf("mname$") != -1
				&& txt.indexOf("pvalue%") != -1) {
			isHaveNewSymbleForBlackBox = true;
		} else {
			isHaveNewSymbleForBlackBox = false;
		}

		if (isHaveNewSymbleForBlackBox) {
			Iterator iter = dataStr.iterator();
			while (iter.hasNext()) {
				try
				{
				rec = (String) iter.next();
					// The +6 skips the six-character mtype# marker. A record missing a marker
					// throws here and is only logged and skipped.
					String bean = rec.substring(rec.indexOf("mtype#") + 6, rec.indexOf("mname$"));
					beanList.add(bean);
				}
				catch (Exception e) {
					Log.logMessage("Exception " + e.getMessage(), Log.DEBUG);
				}
			}
		}

		else {
			Iterator iter = dataStr.iterator();
			while (iter.hasNext()) {
				try {
					rec = (String) iter.next();

					// Legacy records hold the type between the first # and the first $, so
					// &p#T$N%5 gives T.
					String bean = rec.substring(rec.indexOf('#') + 1, rec.indexOf('$'));
					beanList.add(bean);
				} catch (Exception e) {
					Log.logMessage("Exception " + e.getMessage(), Log.DEBUG);
				}
			}
		}

		return beanList;
	}

	/**
	 * Collects the name attributes of mbean-name elements found under mbean-type elements whose
	 * type attribute equals type, ignoring case. These are searched within each server-name of
	 * each domain_name. All Types collects the names under every type.
	 */
	public TreeSet getBlackBoxMBeanName(String infoxml, String type) {

		TreeSet beanList = new TreeSet();

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(infoxml));

			Document doc = docBuilder.parse(inStream);

			// normalize text representation
			doc.getDocumentElement().normalize();

			String Mbeantype = null;
			String mbeanName = null;
			String propertyValue = null;
			String propertyName = null;

			// getElementsByTagName returns matching descendants at any depth, so each level also
			// sees elements nested further down, not only direct children.
			NodeList listOfPersons = doc.getElementsByTagName("domain_name");
			int totalPeople = listOfPersons.getLength();
			
			  for (int s = 0; s < listOfPersons.getLength(); s++) 
			  {
				  		Node firstPersonNode = listOfPersons.item(s);
						if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) 
				  			{
									Element firstPersonElement = (Element) firstPersonNode;
									
							  		NodeList firstNameList = firstPersonElement.getElementsByTagName("server-name");
								  	String serverName = firstPersonElement.getAttribute("name");
								  	
									int totalServer =  firstNameList.getLength();
									
								  for (int serverCount=0;serverCount<firstNameList.getLength();serverCount++)  	 
								  	{ 
										Node serverNode = firstNameList.item(serverCount); 
										if (serverNode.getNodeType() ==  Node.ELEMENT_NODE) 
											{
												Element serverElement = (Element) serverNode;
												String MbeanserverName = serverElement.getAttribute("name");
												
												  NodeList mbeanTypeList = serverElement.getElementsByTagName("mbean-type");
												  int totalTypes = mbeanTypeList.getLength();	
												  
												  
												  for (int mbeanTypeCount=0;mbeanTypeCount<mbeanTypeList.getLength();mbeanTypeCount++) 
													  {
														
												  			Node mbeanTypeNode = mbeanTypeList.item(mbeanTypeCount);
															if (mbeanTypeNode.getNodeType() ==  Node.ELEMENT_NODE) 
																{
																	Element mbeanElement = (Element) mbeanTypeNode;
																	Mbeantype  = mbeanElement.getAttribute("type");
																	NodeList mbeanNameList = mbeanElement.getElementsByTagName("mbean-name");
																// On a match, the method collects that type's names
																// and then breaks out of this server's type loop
																// only; the outer loops still go on to later
																// servers.
																if(Mbeantype.equalsIgnoreCase(type))
																    
																	{
																		for (int mbeanNameCount=0;mbeanNameCount<mbeanNameList.getLength();mbeanNameCount++) 
																				{
																					Node mbeanNameNode = mbeanNameList.item(mbeanNameCount);
																					if (mbeanNameNode.getNodeType() ==  Node.ELEMENT_NODE) 
																					{
																						Element mbeanNameElement = (Element) mbeanNameNode;
																						mbeanName  = mbeanNameElement.getAttribute("name");
																						beanList.add(mbeanName);
																					}
																				}
																		break;		
																	}
																else if(type.equalsIgnoreCase("All Types"))
																	{
																		// Reached only when no type matched above. A type
																		// attribute that itself equals All Types takes the
																		// first branch and ends the loop there.
																		for (int mbeanNameCount=0;mbeanNameCount<mbeanNameList.getLength();mbeanNameCount++) 
																				{
																					Node mbeanNameNode = mbeanNameList.item(mbeanNameCount);
																					if (mbeanNameNode.getNodeType() ==  Node.ELEMENT_NODE) 
																						{
																							Element mbeanNameElement = (Element) mbeanNameNode;
																							mbeanName  = mbeanNameElement.getAttribute("name");
																							beanList.add(mbeanName);
																						}
																				}
																	}
																	
																}
													  }
										  }
								  	}
				  			}
					}
			}
		catch (SAXParseException err) {

		} catch (SAXException e) {
			// Prints the wrapped cause when the SAXException carries one, else the exception
			// itself.
			Exception x = e.getException();
			((x == null) ? e : x).printStackTrace();

		} catch (Throwable t) {
			t.printStackTrace();
		}
		// On any parse failure nothing has been added yet, so the caller receives an empty set
		// instead of an exception.
		return beanList;
	}

	/**
	 * Collects the type attribute of every mbean-type element under each server-name of each
	 * domain_name, sorted and deduplicated by the TreeSet. An element without a type attribute
	 * adds the empty string.
	 */
	public TreeSet getBlackBoxMBeanType(String infoxml) {

		TreeSet beanList = new TreeSet();

		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(infoxml));

			Document doc = docBuilder.parse(inStream);

			// normalize text representation
			doc.getDocumentElement().normalize();

			String Mbeantype = null;
			String mbeanName = null;
			String propertyValue = null;
			String propertyName = null;

			NodeList listOfPersons = doc.getElementsByTagName("domain_name");
			int totalPeople = listOfPersons.getLength();
			
			 for (int s = 0; s < listOfPersons.getLength(); s++) 
			 {
				 		Node firstPersonNode = listOfPersons.item(s);
						if (firstPersonNode.getNodeType() == Node.ELEMENT_NODE) 
							{
								 	Element firstPersonElement = (Element) firstPersonNode;								 					  
									NodeList firstNameList = firstPersonElement.getElementsByTagName("server-name");
								  	String serverName = firstPersonElement.getAttribute("name");
									int totalServer =  firstNameList.getLength();						
								
								  for (int serverCount=0;serverCount<firstNameList.getLength();serverCount++)  	 
								  	{ 
										Node serverNode = firstNameList.item(serverCount); 
										if (serverNode.getNodeType() ==  Node.ELEMENT_NODE) 
											{
												Element serverElement = (Element) serverNode;
												String MbeanserverName = serverElement.getAttribute("name");
												NodeList mbeanTypeList = serverElement.getElementsByTagName("mbean-type");
												int totalTypes = mbeanTypeList.getLength();	
										
														for (int mbeanTypeCount=0;mbeanTypeCount<mbeanTypeList.getLength();mbeanTypeCount++) 
															{												
												  				Node mbeanTypeNode = mbeanTypeList.item(mbeanTypeCount);
																if (mbeanTypeNode.getNodeType() ==  Node.ELEMENT_NODE) 
																	{
																		Element mbeanElement = (Element) mbeanTypeNode;
																		Mbeantype  = mbeanElement.getAttribute("type");	
																		beanList.add(Mbeantype);
																	}
															}
								  		}													
								  }							
							}
				}
		     } 
		      catch (SAXParseException err) 
		      {

		}
		catch (SAXException e) 
			{
			   Exception x = e.getException();
			   ((x == null) ? e : x).printStackTrace();
			}
		catch (Throwable t) 
			{
			   t.printStackTrace();
			}
		return beanList;
	}




	
	/**
	 * Returns the distinct MBean names in the records, for one type or for all of them.
	 */
	public Set getNameSet(Set dataStr, String beanType) {
		Set nameList = new TreeSet();
		String rec, bean, nameId;
		// A null beanType returns an empty set without examining the records.
		if (beanType != null) {
			boolean isHaveNewSymbleForBlackBox = false;
			String txt = dataStr.toString();
			if (txt.indexOf("property&") != -1 && txt.indexOf("mtype#") != -1 && txt.indexOf("mname$") != -1
					&& txt.indexOf("pvalue%") != -1) {
				isHaveNewSymbleForBlackBox = true;
			} else {
				isHaveNewSymbleForBlackBox = false;
			}

			if (isHaveNewSymbleForBlackBox) {

				// All Types is compared ignoring case, but a specific type is matched with
				// case-sensitive equals in the branches below.
				if (beanType.equalsIgnoreCase("All Types")) {
					Iterator iter = dataStr.iterator();
					while (iter.hasNext()) {
						try {
							rec = (String) iter.next();
							bean = rec.substring(rec.indexOf("mtype#") + 6, rec.indexOf("mname$"));
							// The name spans from after mname$ up to pvalue%, so
							// property&pmtype#Tmname$Npvalue%5 gives N. The TreeSet keeps one copy
							// of a name shared by several properties.
							nameId = rec.substring(rec.indexOf("mname$") + 6, rec.indexOf("pvalue%"));
							
								nameList.add(nameId);
							 
						}
						catch (Exception e) {
							Log.logMessage("Exception " + e.getMessage(), Log.DEBUG);
						}
					}
					return nameList;
				} 
				else {

					Iterator iter = dataStr.iterator();
					while (iter.hasNext()) {
						try {
							rec = (String) iter.next();
							bean = rec.substring(rec.indexOf("mtype#") + 6, rec.indexOf("mname$"));
							if (bean.equals(beanType)) {
								 
								nameId = rec.substring(rec.indexOf("mname$") + 6, rec.indexOf("pvalue%"));
								nameList.add(nameId);
							}
						} catch (Exception e) {
							Log.logMessage("Exception " + e.getMessage(), Log.DEBUG);
						}
					}
					return nameList;
				}
			} else {
				if (beanType.equalsIgnoreCase("All Types")) {
					Iterator iter = dataStr.iterator();
					while (iter.hasNext()) {
						rec = (String) iter.next();
						try {
							bean = rec.substring(rec.indexOf('#') + 1, rec.indexOf('$'));
							// Legacy records use $ and % instead, so &p#T$N%5 gives type T and
							// name N.
							nameId = rec.substring(rec.indexOf('$') + 1, rec.indexOf('%'));
							nameList.add(nameId);
						} catch (Exception e) {
							Log.logMessage("Exception " + e.getMessage(), Log.DEBUG);
						}
					}
					return nameList;
				} else {
					Iterator iter = dataStr.iterator();
					while (iter.hasNext()) {
						rec = (String) iter.next();
						try {
							bean = rec.substring(rec.indexOf('#') + 1, rec.indexOf('$'));
							if (bean.equals(beanType)) {
								nameId = rec.substring(rec.indexOf('$') + 1, rec.indexOf('%'));
								nameList.add(nameId);
							}
						} catch (Exception e) {

							Log.logMessage("Exception " + e.getMessage(), Log.DEBUG);

						}
					}
					return nameList;
				}
			}
		} else {
			return nameList;
		}
	}


	/**
	 * This method returns a collection of Session ID for a particular server
	 */

	public Vector getSessionIDForBlackBox(String server_name) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Returns the distinct session_id values for the server in the order the database returns
		// them.
		Vector sessionIDVector = new Vector();
		Connection conn = this.getConnection();
		String sql;
		sql = "select distinct session_id from blackbox where server_name_id=?";

		// A SQLException is logged, leaving only the rows read before it.
		try {

			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, server_name);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				sessionIDVector.add(rs.getString(1));
			}

		}

		catch (SQLException e) {
			Log.logMessage("Exception while getting session ids for blackbox: " + e.getMessage(), Log.DEBUG);
		}

		finally {

			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the ResultSet " + sqlException.getMessage());
				}
			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the preparedStatement " + sqlException.getMessage());
				}
			}
			if (conn != null) {
				try {
					conn.close();
				} catch (SQLException sqlException) {
					Log.logMessage("Exception while closing the connection " + sqlException.getMessage());
				}
			}

		}

		return sessionIDVector;
	}

	/**
	 * This method returns a collection of date for a particular server and
	 * session
	 */

	public Vector getDateForBlackBox(String server_name, String sessionIDFirstBB) {

		PreparedStatement pstmt = null;
		ResultSet rs = null;

		Vector dateVector = new Vector();

		java.sql.Timestamp sessionIDFirstBBTimestamp = null;

		DateParserUtil dateParserUtil = new DateParserUtil();
		// The session id is parsed as a timestamp and bound with setTimestamp, so it must be in a
		// form parseTimestampString accepts. When that returns null, no query runs and the vector
		// is empty.
		sessionIDFirstBBTimestamp = dateParserUtil.parseTimestampString(sessionIDFirstBB);

		if (sessionIDFirstBBTimestamp != null) {

			Connection conn = null;
			String sql = null;

			try {

				conn = getConnection();
				sql = "select distinct dt from blackbox where server_name_id=? and session_id=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, server_name);

				pstmt.setTimestamp(2, sessionIDFirstBBTimestamp);
				rs = pstmt.executeQuery();

				while (rs.next()) {
					// Dates are read back with getString, so their text form comes from the
					// driver's conversion of the dt column.
					dateVector.add(rs.getString(1));
				}
			}

			catch (SQLException e) {
				Log.logMessage("Exception while getting dates for blackbox: " + e.getMessage(), Log.DEBUG);
			}

			finally {

				if (rs != null) {
					try {
						rs.close();
					} catch (SQLException sqlException) {
						Log.logMessage("Exception while closing the ResultSet " + sqlException.getMessage());
					}
				}

				if (pstmt != null) {
					try {
						pstmt.close();
					} catch (SQLException sqlException) {
						Log.logMessage(
								"Exception while closing the preparedStatement " + sqlException.getMessage());
					}
				}

				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException sqlException) {
						Log.logMessage("Exception while closing the connection " + sqlException.getMessage());
					}
				}
			}

		}

		return dateVector;
	}

	/**
	 * Sample run that chains getBlackBoxInfo, getDataStr, getBeanSet and getNameSet; the results
	 * are only assigned, never printed.
	 */
	public static void main(String[] args) {

		BlackBoxDBUtils blackBoxDBUtils = new BlackBoxDBUtils();

		String txt = blackBoxDBUtils.getBlackBoxInfo("MedRecServer", "2006-05-31 17:33:18", "2006-05-31 17:33:53");

		Set dataStr = null;
		dataStr = blackBoxDBUtils.getDataStr(txt);

		TreeSet beanList = null;
		beanList = blackBoxDBUtils.getBeanSet(dataStr);

		Set nameList = null;
		String beanType = null;
		nameList = new TreeSet();
		beanType = "EJBTransactionRuntime";

		nameList = blackBoxDBUtils.getNameSet(dataStr, beanType);

	}

	/**
	 * Groups MBean names by type straight from the raw text. The TreeMap keeps types sorted, and
	 * each list keeps names in text order, duplicates included.
	 */
	public Map<String, List<String>> getBlackBoxDetails(String infoStr) {
		Map<String, List<String>> map = new TreeMap<String, List<String>>();
		String txt = infoStr.toString();
		if (txt != null) {
			String str;
			String type, name;
			// Only mtype# and mname$ are required here, and segments are cut at each mtype# rather
			// than at property&.
			if (txt.indexOf("mtype#") != -1 && txt.indexOf("mname$") != -1) {
				int start = 0;
				int end = 0;
				do {
					start = txt.indexOf("mtype#", end);
					end = txt.indexOf("mtype#", start + 6);
					if (start == txt.lastIndexOf("mtype#")) {
						end = txt.length();
					}
					str = txt.substring(start, end);
					type = str.substring(str.indexOf("mtype#") + 6, str.indexOf("mname$"));
					// The name runs to pvalue%, or to the segment end without one, and is listed once.
					// Example: property&pmtype#Amname$xpvalue%1property&qmtype#Amname$xpvalue%2
					// gives {A=[x]}, and mtype#Amname$xmtype#Amname$y gives {A=[x, y]}.
					name = str.substring(str.indexOf("mname$") + 6, str.indexOf("pvalue%") != -1 ? str.indexOf("pvalue%") : str.length());

					if (map.get(type) == null) {
						map.put(type, new ArrayList<String>());
					}
					if (!map.get(type).contains(name)) {
						map.get(type).add(name);
					}
				} while (end != txt.length());
			} else {
				int start = 0;
				int end = 0;
				do {
					start = txt.indexOf("#", end);
					end = txt.indexOf("#", start + 1);
					if (start == txt.lastIndexOf("#")) {
						end = txt.length();
					}
					str = txt.substring(start, end);
					// Legacy example: #A$x#B$y is cut into #A$x and #B$y, giving {A=[x], B=[y]}.
					type = str.substring(str.indexOf("#") + 1, str.indexOf("$"));
					name = str.substring(str.indexOf("$") + 1, str.length());

					if (map.get(type) == null) {
						map.put(type, new ArrayList<String>());
					}
					map.get(type).add(name);
				} while (end != txt.length());
			}

		}
		return map;
	}

	/**
	 * Returns the attributes recorded for one MBean name by scanning the raw text segment by
	 * segment. Each matching segment yields its own MBeanAttribute, so one name can produce many.
	 */
	public List<MBeanAttribute> getBlackBoxAttributes(String infoStr, String name) {
		List<MBeanAttribute> list = new ArrayList<MBeanAttribute>();
		String txt = infoStr.toString();
		if (txt != null) {
			String str;
			// Selected by property&, mname$ and pvalue%; mtype# is not required by this method.
			if (txt.indexOf("property&") != -1 && txt.indexOf("mname$") != -1 && txt.indexOf("pvalue%") != -1) {
				int start = 0;
				int end = 0;
				String nameStr;

				do {
					start = txt.indexOf("property&", end);
					end = txt.indexOf("property&", start + 9);
					if (start == txt.lastIndexOf("property&")) {
						end = txt.length();
					}
					str = txt.substring(start, end);
					MBeanAttribute mBeanAttr = new MBeanAttribute();
					nameStr = str.substring(str.indexOf("mname$") + 6, str.indexOf("pvalue%"));
					// The requested name is compared ignoring case.
					if (name.equalsIgnoreCase(nameStr)) {
						// The attribute name runs from after the nine-character property& marker
						// up to mname$, so any mtype# part between them is included. The value
						// runs from after the seven-character pvalue% to the segment end.
						mBeanAttr.setName(str.substring(9, str.indexOf("mname$")));
						mBeanAttr.setValue(str.substring(str.indexOf("pvalue%") + 7, str.length()));
						list.add(mBeanAttr);
					}

				} while (end != txt.length());
			} else {
				int start = 0;
				int end = 0;
				String nameStr;

				do {
					start = txt.indexOf("&", end);
					end = txt.indexOf("&", start + 1);
					if (start == txt.lastIndexOf("&")) {
						end = txt.length();
					}
					str = txt.substring(start, end);
					MBeanAttribute mBeanAttr = new MBeanAttribute();

					nameStr = str.substring(str.indexOf("$") + 1, str.indexOf("%"));
					if (name.equalsIgnoreCase(nameStr)) {
						// Legacy example: &p#T$N%5 has name N; on a match the attribute name is
						// p#T (after & up to $), and the value is 5.
						mBeanAttr.setName(str.substring(1, str.indexOf("$")));
						mBeanAttr.setValue(str.substring(str.indexOf("%") + 1, str.length()));
						list.add(mBeanAttr);
					}

				} while (end != txt.length());
			}
		}

		return list;
	}

}
