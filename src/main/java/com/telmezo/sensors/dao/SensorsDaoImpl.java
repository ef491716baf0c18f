/*
 * Stores and reads sensor configuration and sampled values through Spring's JdbcTemplate, and
 * reads live attribute values from MBeans through the MBean service. A sensor row in
 * mbean_prop_identifier points through mbean_prop_rl to a runtime_mbean_properties row, which
 * points through mbean_type_rl to a runtime_mbean_types row. The getters join these three tables,
 * and the insert methods create missing type and property rows first so that the join keys exist.
 * Each sensor also has a twin row in mbean_prop_persisted, matched on property, MBean name, server
 * and, for dashboard sensors, dashboard name. Id lists arrive as comma-separated strings and
 * become SQL IN lists through prepareIntegerValue and prepareInStringValue. Chart output is
 * written as lines of the form "id~epochMillis~value".
 */
package com.telmezo.sensors.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.jmx_persist.beans.SensorsInfoBean;
import com.telmezo.sensors.domain.Sensor;
import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.helper.MBeanHelper;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.Log;

import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.management.ObjectInstance;
import javax.management.ObjectName;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * Sensors Dao Implementation.
 */
public class SensorsDaoImpl extends BaseSpringJDBCDao implements SensorsDao {
	
	final Map<Long, Map<Integer, Double>> date_map = new HashMap<Long, Map<Integer, Double>>();
	boolean filledMissingDates;

	/** {@inheritDoc} */
	public List<Sensor> getConfiguredSensors() {
		// The join with server on server_name_id = name drops sensors whose server has no row in
		// that table. Each row becomes one Sensor, and paused is true only for the exact string
		// "Y", so null or "N" both read as running.
		return jdbcTemplate.query("select " +
				" m.rl, p.property , m.mbean_name, t.mbean_type, m.server_name_id, m.sensor_name, s.apps, m.paused from mbean_prop_identifier m, " +
				"runtime_mbean_properties p, runtime_mbean_types t, server s where " +
				" p.RL = m.mbean_prop_rl and t.rl = p.mbean_type_rl " +
				"AND m.server_name_id = s.name",
		new RowMapper() {
			public Object mapRow(ResultSet rs, int ind) throws SQLException {
				Sensor s = new Sensor();
				s.setRl(rs.getLong("rl"));
				s.setApps(rs.getString("apps"));
				s.setProperty(rs.getString("property"));
				s.setMbean(rs.getString("mbean_name"));
				s.setMbeanType(rs.getString("mbean_type"));
				s.setServer(rs.getString("server_name_id"));
				s.setSensorName(rs.getString("sensor_name"));
				s.setPaused(rs.getString("paused") != null && rs.getString("paused").equals("Y"));
				return s;
			}
		});
	}

	/**
	 * Streams every stored sample for the given sensor ids straight to the writer in ascending
	 * time order, with both bounds inclusive through between. Nothing is buffered or returned. The
	 * rl argument is a comma-separated id list, e.g. "3,7" becomes "in (3,7)".
	 */
	public void getData(Date start, Date end, final String rl, final PrintWriter writer) {
		jdbcTemplate.query("select mpi_rl, dt, prop_value from mbean_property_values where mpi_rl in " +
				prepareIntegerValue(rl.split(",")) + " and dt between ? and ? order by dt asc",
				new Object[] {start, end}, new RowMapper() {
					// The mapper writes as a side effect and returns null, so the list that query
					// builds is thrown away.
					public Object mapRow(ResultSet rs, int ind) throws SQLException {
						writer.write(rs.getInt("mpi_rl") + "~");
						writer.write(rs.getTimestamp("dt").getTime() + "~");
						writer.write(rs.getDouble("prop_value") + "\n");
						return null;
					}
		});		
	}

	/**
	 * Retrieve all data between given begin and end dates parameters and return in format:
	 * Map<Sensor rl, TreeMap<Date, Value>>
	 */
	public Map<Integer, TreeMap<Long, Double>> getDataMap(Date start, Date end, 
			String rl, List<Integer> id_list) {
		// Every requested id gets an empty TreeMap up front, so callers see an entry even for
		// sensors with no samples in the range. Rows whose id is not in id_list are dropped.
		final Map<Integer, TreeMap<Long, Double>> rl_map = new HashMap<Integer, TreeMap<Long,Double>>();
		for (Integer i : id_list) {
			rl_map.put(i, new TreeMap<Long, Double>());
		}
		try {
			// The bounds are passed as Timestamp values and both ends are inclusive.
			jdbcTemplate.query("select mpi_rl, dt, prop_value from mbean_property_values where mpi_rl in " +
				prepareIntegerValue(rl.split(",")) + " and dt >= ? and dt <=? order by dt asc",
					new Object[] {new Timestamp(start.getTime()), 
						new Timestamp(end.getTime()) },
					new RowMapper() {
						public Object mapRow(ResultSet rs, int ind) throws SQLException {
							// Truncates each timestamp to the whole minute, e.g. 10:15:42.500
							// becomes 10:15:00.000, so samples of different sensors taken in the
							// same minute share a key. Rows arrive in ascending dt order, so a
							// later sample in the same minute overwrites an earlier one for that
							// sensor.
							Calendar sCal = Calendar.getInstance();
							sCal.setTimeInMillis(rs.getTimestamp("dt").getTime());
							sCal.set(Calendar.MILLISECOND, 0);
							sCal.set(Calendar.SECOND, 0);
							long date = sCal.getTimeInMillis();
							int id = rs.getInt("mpi_rl");
							double val = rs.getDouble("prop_value");
							TreeMap<Long, Double> date_val_map = new TreeMap<Long, Double>();
							if (rl_map.containsKey(id)) {
								date_val_map = rl_map.get(id);
								date_val_map.put(date, val);
							}
							return null;
						}
			});
		} catch (Exception e) {
			// Any failure, including a non-numeric id in rl, is only logged, and the caller still
			// gets the map with whatever was filled before the failure.
			Log.logMessage("Failed getDataMap: " + e.getMessage());
		}
		return rl_map;
	}

	/**
	 * Reads the current value of one attribute directly from an MBean that matches the bean's
	 * MBean name, stores it on the bean and writes one line "rl~now~value". If no MBean matches or
	 * the attribute comes back null, the bean keeps whatever property value it already had.
	 */
	public void getRealData(final int rl, final SensorsInfoBean sib, 
			final PrintWriter writer) {
		
		List<SensorsInfoBean> sensorsList = new ArrayList<SensorsInfoBean>();
		sensorsList.add(sib);
		MBeanService service = ServiceFactory.getMBeanService();
		ObjectName objectName  = null;
		Object propertyValue = "";
		Set<ObjectInstance> objectInstanceSet = 
			service.getMBeans(sib.getMbeanName());
		// An empty result leads to one more lookup with the same name. If that is still empty,
		// objectName stays null and no attribute is read.
		if (objectInstanceSet.size() == 0) {
			objectInstanceSet = service.getMBeans(sib.getMbeanName());
		}
		objectName = null;
		propertyValue = null;

		// only the first matching MBean is used
		Iterator iterator = objectInstanceSet.iterator();
		// When several MBeans match, the iteration order of the returned set decides which one is
		// read.
		if (iterator.hasNext()) {
			ObjectInstance objectInstance = (ObjectInstance) iterator.next();
			objectName = objectInstance.getObjectName();			
		}
		
		if(objectName!=null){
			propertyValue =service.getAttribute(objectName, sib.getPropertyName());
			if(propertyValue !=null){
				if(propertyValue =="null"){
					sib.setPropertyValue("-1");
				}else{
					sib.setPropertyValue((propertyValue).toString());
				}
			}
		}
		// The timestamp is the moment of writing, taken on this side after the attribute read.
		writer.write(rl + "~");
		writer.write(new Date().getTime() + "~");
		writer.write(sib.getPropertyValue() + "\n");	
	}

	/**
	 * Writes the same line format as getRealData, but the value comes from the attribute list of
	 * the MBean through the overload below.
	 */
	public void getRealDataFromMBeanService(final int rl, final SensorsInfoBean sib, 
			final PrintWriter writer) {
		getRealDataFromMBeanService(sib);
		
		writer.write(rl + "~");
		writer.write(new Date().getTime() + "~");
		writer.write(sib.getPropertyValue() + "\n");	
	}
	
	/**
	 * Fetches all attributes with their values for the bean's MBean name, takes the first one
	 * whose name equals the bean's property name, converts it with MBeanHelper and stores it on
	 * the bean. It returns the same bean it was given, and if no attribute matches, the bean's
	 * value is left unchanged.
	 */
	public SensorsInfoBean getRealDataFromMBeanService(final SensorsInfoBean sib){
		MBeanService mBeanService = ServiceFactory.getMBeanService();
		List<MBeanAttribute> attrs = 
			mBeanService.getMBeanAttibutesAndVals(sib.getMbeanName());
		for (MBeanAttribute attr : attrs) {
			if (attr.getName().equals(sib.getPropertyName())) {
				MBeanHelper helper = new MBeanHelper();
				String value = helper.getbaenValue(attr.getValue());
				sib.setPropertyValue(value);
				break;
			}
		}
		return sib;
	}
	
	/**
	 * Does the same lookup as getRealData but returns the line instead of writing it, so a caller
	 * can collect several readings before output.
	 */
	public String getRealDataNew(final String rl, final SensorsInfoBean sib) {

		MBeanService service = ServiceFactory.getMBeanService();
		ObjectName objectName = null;
		Object propertyValue = "";
		Set<ObjectInstance> objectInstanceSet = service.getMBeans(sib
				.getMbeanName());
		if (objectInstanceSet.size() == 0) {
			objectInstanceSet = service.getMBeans(sib.getMbeanName());
		}
		objectName = null;
		propertyValue = null;

		Iterator iterator = objectInstanceSet.iterator();
		if (iterator.hasNext()) {
			ObjectInstance objectInstance = (ObjectInstance) iterator.next();
			objectName = objectInstance.getObjectName();
		}

		if (objectName != null) {
			propertyValue = service
					.getAttribute(objectName, sib.getPropertyName());
			if (propertyValue != null) {
				if (propertyValue == "null") {
					sib.setPropertyValue("-1");
				} else {
					sib.setPropertyValue((propertyValue).toString());
				}
			}
		}

		// If the bean never got a value, string concatenation puts the text null into the line.
		String resultStr=rl + "~" + System.currentTimeMillis()+"~"+sib.getPropertyValue() + "\n";
		return resultStr;

	}

	/**
	 * Loads sensor metadata for a comma-separated id list, keyed by numeric id. Rows are ordered
	 * by id and only the first row per id is kept, so one id always maps to a single bean. Errors,
	 * including a non-numeric id, are logged at level 3, and an empty or partial map is returned.
	 */
	public Map<Integer, SensorsInfoBean> getSensorsInfo(String ids) {		
		final Map<Integer, SensorsInfoBean> result = new HashMap<Integer, SensorsInfoBean>();		
		
		try{
			String sql = "select i.rl MB_ID, i.mbean_name MB_Name, i.server_name_id MB_Server, " +
				"p.property MB_Property, t.mbean_type MB_Type, i.paused from mbean_prop_identifier i,"+
				"runtime_mbean_properties p,runtime_mbean_types t where i.mbean_prop_rl=p.rl and "+
				"p.mbean_type_rl=t.rl and i.rl in"+prepareIntegerValue(ids.split(","))+" order by i.rl";
			
			jdbcTemplate.query(sql, new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					// MB_ID is read as a string and parsed for the map key, and the same string is
					// stored on the bean as its rl.
					int rl = Integer.parseInt(rs.getString("MB_ID"));
					if(!result.containsKey(rl)){
						SensorsInfoBean sib = new SensorsInfoBean();
						sib.setRl(rs.getString("MB_ID"));
						sib.setMbeanName(rs.getString("MB_Name"));
						sib.setServerName(rs.getString("MB_Server"));
						sib.setPropertyName(rs.getString("MB_Property"));
						sib.setMbeanType(rs.getString("MB_Type"));
						sib.setPaused(rs.getString("paused") != null && rs.getString("paused").equals("Y"));
						result.put(rl, sib);
					}
					return null;
				}
			});
		}catch(Exception e){
			Log.logMessage("Failed to get SensorsInfo from DB: " + e.getMessage(),
					Log.ERROR);
		}		
		return result;		
	}

	/**
	 * Registers a sensor for one server without a dashboard. It finds or creates the type row,
	 * then the property row under that type, then adds identifier and persisted rows unless a row
	 * with the same property, MBean name and server already exists. A second call with the same
	 * arguments adds nothing.
	 */
	public void insertSensor(String attribute, String name, String type, 
			String server) {
		int typeRl = -1;
		int propRl = -1;
		try {
			// queryForInt throws IncorrectResultSizeDataAccessException when no single row
			// matches. That case inserts the type with persisted 0 and existed 1 and then reads
			// back the rl the database assigned.
			typeRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_types where " +
				"mbean_type = ? ", new Object[] {type});
		} catch (IncorrectResultSizeDataAccessException e) {
			jdbcTemplate.update("insert into runtime_mbean_types (mbean_type, persisted, " +
					"existed) values (?, 0, 1)", new Object[] {type});
			typeRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_types where " +
					"mbean_type = ? ", new Object[] {type});
		}
		
		try {
			// The property lookup is scoped by type, so the same attribute name under two types
			// gives two property rows. A new property is flagged numeric_val 1.
			propRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_properties where " +
					"property = ? and mbean_type_rl = ?", new Object[] {attribute, typeRl});
		} catch (IncorrectResultSizeDataAccessException e) {
			jdbcTemplate.update("insert into runtime_mbean_properties (mbean_type_rl, " +
					"property, numeric_val) values (?, ?, 1)", new Object[] {typeRl, attribute});
			propRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_properties where " +
					"property = ? and mbean_type_rl = ?", new Object[] {attribute, typeRl});
		}

		int count = jdbcTemplate.queryForInt("select count(*) from mbean_prop_identifier where " +
				"MBEAN_PROP_RL = ? and MBEAN_NAME = ? and SERVER_NAME_ID = ? ", new Object[] {propRl, name, server});
		if (count == 0) {
			jdbcTemplate.update("insert into mbean_prop_identifier (MBEAN_PROP_RL, MBEAN_NAME, "+
					"SERVER_NAME_ID) values (?,?,?) ", new Object[] {propRl, name, server});
		}
		
		// The persisted table is checked on its own, so a missing persisted row is recreated even
		// when the identifier row already exists.
		count = jdbcTemplate.queryForInt("select count(*) from mbean_prop_persisted where " +
				"MBEAN_PROP_RL = ? and MBEAN_NAME = ? and SERVER_NAME_ID = ? ", new Object[] {propRl, name, server});
		if (count == 0) {
			jdbcTemplate.update("insert into mbean_prop_persisted (MBEAN_PROP_RL, MBEAN_NAME, "+
					"SERVER_NAME_ID) values (?,?,?) ", new Object[] {propRl, name, server});
		}
	}
	
	
	/**
	 * Works like insertSensor, but the duplicate checks also match the dashboard name. The
	 * identifier row stores sensor name, load interval and paused as "Y" or "N", while the
	 * persisted row stores interval and paused but no sensor name.
	 */
	public void insertSensorDashboard(String attribute, String name, String type, 
			String server, String dashboard, String sensorName, String intervals, boolean paused) {
		int typeRl = -1;
		int propRl = -1;
		try {
			typeRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_types where " +
				"mbean_type = ? ", new Object[] {type});
		} catch (IncorrectResultSizeDataAccessException e) {
			jdbcTemplate.update("insert into runtime_mbean_types (mbean_type, persisted, " +
					"existed) values (?, 0, 1)", new Object[] {type});
			typeRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_types where " +
					"mbean_type = ? ", new Object[] {type});
		}
		
		try {
			propRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_properties where " +
					"property = ? and mbean_type_rl = ?", new Object[] {attribute, typeRl});
		} catch (IncorrectResultSizeDataAccessException e) {
			jdbcTemplate.update("insert into runtime_mbean_properties (mbean_type_rl, " +
					"property, numeric_val) values (?, ?, 1)", new Object[] {typeRl, attribute});
			propRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_properties where " +
					"property = ? and mbean_type_rl = ?", new Object[] {attribute, typeRl});
		}

		int count = jdbcTemplate.queryForInt("select count(*) from mbean_prop_identifier where " +
				"mbean_prop_rl = ? and mbean_name = ? and server_name_id = ? and dashboard_name = ? ", 
				new Object[] {propRl, name, server, dashboard});
		if (count == 0) {
			jdbcTemplate.update("insert into mbean_prop_identifier (mbean_prop_rl, MBEAN_NAME, "+
					"server_name_id, dashboard_name, sensor_name, load_interval, paused) values (?,?,?,?,?,?,?) ", 
					new Object[] {propRl, name, server, dashboard, sensorName, intervals, paused ? "Y" : "N"});
		}
		
		count = jdbcTemplate.queryForInt("select count(*) from mbean_prop_persisted where " +
				"mbean_prop_rl = ? and MBEAN_NAME = ? and server_name_id = ? and dashboard_name = ? ", 
				new Object[] {propRl, name, server, dashboard});
		if (count == 0) {
			jdbcTemplate.update("insert into mbean_prop_persisted (mbean_prop_rl, MBEAN_NAME, "+
					"server_name_id, dashboard_name, load_interval, paused) values (?,?,?,?,?,?) ", 
					new Object[] {propRl, name, server, dashboard, intervals, paused ? "Y" : "N"});
		}		
	}
	
	
	/**
	 * The dashboard form of the sensor screens. A private dashboard carries its owner in its name
	 * ("<userId>.<dashboard>", made by the caller), so isPrivate and userId add nothing here. A new
	 * dashboard may not take the name of one that already holds sensors of another MBean or server:
	 * then nothing is stored and false is returned (the attributes of one MBean, stored one call
	 * each, all go into the new dashboard). Sensors created automatically (autoCreated) always join
	 * the named dashboard.
	 */
	public boolean insertSensorDashboard(String attribute, String name, String type, String server, String dashboard,
			String sensorName, String intervals, boolean isNew, String userId, boolean isPrivate, boolean paused, boolean autoCreated) {
		if (isNew && !autoCreated && jdbcTemplate.queryForInt("select count(*) from mbean_prop_identifier where " +
				"dashboard_name = ? and (mbean_name <> ? or server_name_id <> ?)", new Object[] {dashboard, name, server}) > 0) {
			return false;
		}
		insertSensorDashboard(attribute, name, type, server, dashboard, sensorName, intervals, paused);
		return true;
	}

	/**
	 * Copies into the user's own private dashboard of that name ("<userId>.<dashboard>") when the
	 * user has one, else into the named dashboard.
	 */
	public void copyDashboardSensor(String[] ids, String server, String dashboard, String userId) {
		String privateName = userId + "." + dashboard;
		if (jdbcTemplate.queryForInt("select count(*) from mbean_prop_identifier where dashboard_name = ?", new Object[] {privateName}) > 0) {
			dashboard = privateName;
		}
		copyDashboardSensor(ids, server, dashboard);
	}

	/**
	 * Works like insertSensorDashboard for many servers at once. Type and property are resolved
	 * once, then each entry of servers (server name to MBean name) gets one identifier row and one
	 * persisted row for this dashboard unless they already exist. An empty map only makes sure the
	 * type and property rows exist.
	 */
	public void insertSensorData(String attribute, String type, Map<String, String> servers, 
			String dashboard, String sensorName, String intervals, boolean paused) {
		int typeRl = -1;
		int propRl = -1;
		try {
			typeRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_types where " +
				"mbean_type = ? ", new Object[] {type});
		} catch (IncorrectResultSizeDataAccessException e) {
			jdbcTemplate.update("insert into runtime_mbean_types (mbean_type, persisted, " +
					"existed) values (?, 0, 1)", new Object[] {type});
			typeRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_types where " +
					"mbean_type = ? ", new Object[] {type});
		}
		
		try {
			propRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_properties where " +
					"property = ? and mbean_type_rl = ?", new Object[] {attribute, typeRl});
		} catch (IncorrectResultSizeDataAccessException e) {
			jdbcTemplate.update("insert into runtime_mbean_properties (mbean_type_rl, " +
					"property, numeric_val) values (?, ?, 1)", new Object[] {typeRl, attribute});
			propRl = jdbcTemplate.queryForInt("select rl from runtime_mbean_properties where " +
					"property = ? and mbean_type_rl = ?", new Object[] {attribute, typeRl});
		}
		
		for (Map.Entry<String, String> e : servers.entrySet()) {
			String server = e.getKey();
			String name = e.getValue();
			
			int count = jdbcTemplate.queryForInt("select count(*) from mbean_prop_identifier where " +
					"mbean_prop_rl = ? and mbean_name = ? and server_name_id = ? and dashboard_name = ? ", 
					new Object[] {propRl, name, server, dashboard});

			if (count == 0) { 
				jdbcTemplate.update("insert into mbean_prop_identifier (mbean_prop_rl, mbean_name, "+
						"server_name_id, dashboard_name, sensor_name, load_interval, paused) values " +
						"(?,?,?,?,?,?,?) ", new Object[] {propRl, name, server, dashboard, sensorName, 
						intervals, paused ? "Y" : "N"});
			}
			count = jdbcTemplate.queryForInt("select count(*) from mbean_prop_persisted where " +
					"mbean_prop_rl = ? and mbean_name = ? and server_name_id = ? and dashboard_name = ? ", 
					new Object[] {propRl, name, server, dashboard});

			if (count == 0) {
				jdbcTemplate.update("insert into mbean_prop_persisted (mbean_prop_rl, mbean_name, "+
						"server_name_id, dashboard_name, load_interval, paused) values (?,?,?,?,?,?) ", 
						new Object[] {propRl, name, server, dashboard, intervals, paused ? "Y" : "N"});
			}	
		}
	}
	
	/**
	 * Maps a sensor id to the rl of its mbean_prop_persisted row by matching property, MBean name
	 * and server. The bean is only a holder here: MbeanType carries the server name and
	 * PropertyName carries the property rl as text. The method returns -1 when no single persisted
	 * row matches, while a missing identifier row makes queryForObject throw.
	 */
	private int getPropPersistedId(int rl) {
		SensorsInfoBean s = (SensorsInfoBean) jdbcTemplate.queryForObject("select * from mbean_prop_identifier "+
				"where rl = ?", new Object[] {rl}, new RowMapper(){

			public Object mapRow(ResultSet rs, int i) throws SQLException {
				SensorsInfoBean s = new SensorsInfoBean();
				s.setMbeanName(rs.getString("mbean_name"));
				s.setMbeanType(rs.getString("server_name_id"));
				s.setPropertyName(rs.getInt("mbean_prop_rl") + "");
				return s;
			}
			
		});
		
		try {
			return jdbcTemplate.queryForInt("select rl from mbean_prop_persisted where " +
					"mbean_prop_rl = ? and mbean_name = ? and server_name_id = ? ", new Object[] {
					Integer.parseInt(s.getPropertyName()), s.getMbeanName(), s.getMbeanType()});
		} catch (IncorrectResultSizeDataAccessException e) {
			return -1;
		}
		
	}
	
	/**
	 * Works like getPropPersistedId, with the dashboard name added to both the identifier lookup
	 * and the persisted lookup.
	 */
	private int getDashboardPropPersistedId(int rl, final String dashboard) {
		SensorsInfoBean s = (SensorsInfoBean) jdbcTemplate.queryForObject("select * from mbean_prop_identifier "+
				"where rl = ? and dashboard_name = ?", new Object[] {rl, dashboard}, new RowMapper(){

			public Object mapRow(ResultSet rs, int i) throws SQLException {
				SensorsInfoBean s = new SensorsInfoBean();
				s.setMbeanName(rs.getString("mbean_name"));
				s.setMbeanType(rs.getString("server_name_id"));
				s.setPropertyName(rs.getInt("mbean_prop_rl") + "");
				s.setDashboard(rs.getString("dashboard_name"));
				return s;
			}
			
		});
		
		try {
			return jdbcTemplate.queryForInt("select rl from mbean_prop_persisted where " +
					"mbean_prop_rl = ? and mbean_name = ? and server_name_id = ? and dashboard_name = ? ", 
					new Object[] {Integer.parseInt(s.getPropertyName()), s.getMbeanName(), 
					s.getMbeanType(), s.getDashboard()});
		} catch (IncorrectResultSizeDataAccessException e) {
			return -1;
		}		
	}

	/**
	 * Renames a sensor. It returns "1" once the update runs without an exception, even if no row
	 * has that id, and "0" otherwise. The exception itself is dropped.
	 */
	public String updateSensor(int id, String sensorName) {
		String flag = "0";
		try {
			jdbcTemplate.update("update mbean_prop_identifier set sensor_name = ? where rl = ?", 
					new Object[] { sensorName, id });
			flag = "1"; 
		} catch (Exception e) {
			
		}
		return flag;
	}
	
	/**
	 * Sets paused to "Y" or "N" on identifier rows whose rl is in ids and on their twin persisted
	 * rows. An exception in either update makes the method return "0".
	 */
	public String updateSensor(String[] ids, boolean paused) {
		String flag = "0";
		try {
			jdbcTemplate.update("update mbean_prop_identifier set paused = ? where rl in " + 
					prepareIntegerValue(ids), new Object[] { paused ? "Y" : "N" });
			jdbcTemplate.update("update mbean_prop_persisted set paused = ? where exists (select 1 from " +
					"mbean_prop_identifier i where i.rl in " + prepareIntegerValue(ids) +
					" and i.mbean_prop_rl = mbean_prop_persisted.mbean_prop_rl" +
					" and i.mbean_name = mbean_prop_persisted.mbean_name" +
					" and i.server_name_id = mbean_prop_persisted.server_name_id" +
					" and (i.dashboard_name = mbean_prop_persisted.dashboard_name" +
					" or (i.dashboard_name is null and mbean_prop_persisted.dashboard_name is null)))",
					new Object[] { paused ? "Y" : "N" });
			flag = "1"; 
		} catch (Exception e) {
			
		}
		return flag;
	}
	
	/**
	 * The order matters. Samples go first, then the persisted id is looked up while the identifier
	 * row still exists, since that lookup reads it. Only then are the identifier row and the
	 * persisted row deleted. With no persisted match, per_id is -1 and the last delete targets rl
	 * -1.
	 */
	public void deleteSensor(int id) {
		jdbcTemplate.update("delete from mbean_property_values where mpi_rl = ?", new Object[] {id});
		int per_id = getPropPersistedId(id);
		jdbcTemplate.update("delete from mbean_prop_identifier where rl = ?", new Object[] {id});
		jdbcTemplate.update("delete from mbean_prop_persisted where rl = ?", new Object[] {per_id});
	}
	
	public void deleteDashboardSensor(int id, String dashboard) {
		// The sample delete is keyed only by sensor id, while the identifier and persisted deletes
		// are also scoped to the dashboard.
		jdbcTemplate.update("delete from mbean_property_values where mpi_rl = ?", new Object[] {id});
		int per_id = getDashboardPropPersistedId(id, dashboard);
		jdbcTemplate.update("delete from mbean_prop_identifier where rl = ? and dashboard_name = ?", 
				new Object[] {id, dashboard});
		jdbcTemplate.update("delete from mbean_prop_persisted where rl = ? and dashboard_name = ?", 
				new Object[] {per_id, dashboard});		
	}

	/**
	 * Copies each listed sensor to another server through insertSensor, reusing its property,
	 * MBean name and type. Blank ids are skipped, ids that match no sensor are ignored, and a
	 * non-numeric id throws NumberFormatException. Existing copies are not doubled because
	 * insertSensor checks first.
	 */
	public void copySensor(String[] ids, String server) {
		List<Sensor> list = getConfiguredSensors();
		for (String id : ids) {
			if (id.trim().length() == 0) {
				continue;
			}
			for (Sensor s : list) {
				if (s.getRl() == Long.parseLong(id)) {
					insertSensor(s.getProperty(), s.getMbean(), s.getMbeanType(), server);
				}
			}
		}			
	} 
	
	/**
	 * This dashboard variant also carries the sensor name, load interval and paused state into the
	 * target dashboard.
	 */
	public void copyDashboardSensor(String[] ids, String server, String dashboard) {
		List<Sensor> list = getConfiguredSensorsDashboard();
		for (String id : ids) {
			if (id.trim().length() == 0) {
				continue;
			}
			for (Sensor s : list) {
				if (s.getRl() == Long.parseLong(id)) {
					insertSensorDashboard(s.getProperty(), s.getMbean(), s.getMbeanType(), server,
							dashboard, s.getSensorName(), s.getLoadInterval(), s.isPaused());
				}
			}
		}			
	}
	
	/**
	 * Unlike getConfiguredSensors, there is no join to the server table, so sensors are returned
	 * whether or not their server has a row. Dashboard name and load interval are included.
	 */
	public List<Sensor> getConfiguredSensorsDashboard() {
		return jdbcTemplate.query("select " +
				" m.rl, p.property , m.mbean_name, t.mbean_type, m.server_name_id, m.dashboard_name, " +
						"m.sensor_name, m.load_interval, m.paused from mbean_prop_identifier m, " +
				"runtime_mbean_properties p, runtime_mbean_types t where " +
				" p.rl = m.mbean_prop_rl and t.rl = p.mbean_type_rl",
		new RowMapper() {
			public Object mapRow(ResultSet rs, int ind) throws SQLException {
				Sensor s = new Sensor();
				s.setRl(rs.getLong("rl"));
				s.setProperty(rs.getString("property"));
				s.setMbean(rs.getString("mbean_name"));
				s.setMbeanType(rs.getString("mbean_type"));
				s.setServer(rs.getString("server_name_id"));
				s.setDashboard(rs.getString("dashboard_name"));
				s.setSensorName(rs.getString("sensor_name"));
				s.setLoadInterval(rs.getString("load_interval"));
				s.setPaused(rs.getString("paused") != null && rs.getString("paused").equals("Y"));
				return s;
			}
		});
	}
	
	public List<Sensor> getRealTimeConfiguredSensorsDashboard(List<String> serverList) {
		String sql = "select " +
				" m.rl, p.property , m.mbean_name, t.mbean_type, m.server_name_id, m.dashboard_name, " +
						"m.sensor_name, m.paused from mbean_prop_identifier m, " +
				"runtime_mbean_properties p, runtime_mbean_types t where " +
				" p.rl = m.mbean_prop_rl and t.rl = p.mbean_type_rl";
		// A null or empty list returns every sensor. Otherwise an IN clause of quoted names is
		// added, e.g. [a, b] gives " AND m.server_name_id IN ('a','b') ". Load interval is not
		// selected in this query.
		if (serverList != null && serverList.size() > 0) {
			String inString = prepareInStringValue(serverList);
			sql += " AND m.server_name_id IN " + inString + " ";			
		}
		
		return jdbcTemplate.query(sql, new RowMapper() {
			public Object mapRow(ResultSet rs, int ind) throws SQLException {
				Sensor s = new Sensor();
				s.setRl(rs.getLong("rl"));
				s.setProperty(rs.getString("property"));
				s.setMbean(rs.getString("mbean_name"));
				s.setMbeanType(rs.getString("mbean_type"));
				s.setServer(rs.getString("server_name_id"));
				s.setDashboard(rs.getString("dashboard_name"));
				s.setSensorName(rs.getString("sensor_name"));
				s.setPaused(rs.getString("paused") != null && rs.getString("paused").equals("Y"));
				return s;
			}
		});
	}
	
	/**
	 * Counts identifier rows on the dashboard, so a sensor set up for three servers counts three
	 * times.
	 */
	public int getDashboardsCount(String dashboard) {
		return jdbcTemplate.queryForInt("select count(*) from mbean_prop_identifier where dashboard_name = ?",
				new Object[] {dashboard});
	}
	
	/**
	 * Returns a map from sensor id to load_interval. Ids missing from the table get no entry, and
	 * any failure is swallowed, leaving whatever was collected, possibly nothing.
	 */
	public Map<Integer, String> getIntervalsMap(String[] rlList) {
		final Map<Integer, String> map = new HashMap<Integer, String>();
		try {
			jdbcTemplate.query("select rl, load_interval from mbean_prop_identifier where " + 
					"rl in " + prepareIntegerValue(rlList), new Object[] {}, new RowMapper() {
				public Object mapRow(ResultSet rs, int ind) throws SQLException {
					map.put(rs.getInt("rl"), rs.getString("load_interval"));
					return null;
				}
			});
		} catch (Exception e) {
		}
		return map;		
	}
	
	/**
	 * Builds a parenthesized, comma-separated list of single-quoted literals with each embedded
	 * quote doubled, e.g. O'Neil becomes 'O''Neil'. A null or empty list yields "", and
	 * String.valueOf turns a null element into the text null.
	 */
	public String prepareInStringValue(List<String> serverList) {
		String inString = "";
		if (serverList != null && serverList.size() > 0) {
			inString = "(";			
			int i = 0;
			for (String s : serverList) {
				// escape single quotes inside the SQL literal
				String quoted = String.valueOf(s).replace("'", "''");
				if (i == 0) {
					i++;
					inString += "'" + quoted + "'";
					continue;
				}
				inString += ",'" + quoted + "'";
			}			
			inString += ")";
		} else {
			return inString;
		}
		
		return inString;
	}		
	
	/**
	 * Builds an IN list such as "(1,2,3)" from number strings, skipping null or blank entries,
	 * e.g. {" 4", "", "9"} gives "(4,9)". Each entry goes through Long.parseLong, so a non-numeric
	 * entry throws NumberFormatException and only parsed numbers reach the SQL. A null or empty
	 * array yields "".
	 */
	public String prepareIntegerValue(String[] list) {
		String inString = "";
		if (list != null && list.length > 0) {
			inString = "(";			
			int i = 0;
			for (String s : list) {
				if (s == null || s.trim().length() == 0) {
					continue;
				}
				long value = Long.parseLong(s.trim());
				// i only flags whether a value has been written yet. Skipped entries don't set it,
				// so a leading blank entry doesn't produce a leading comma.
				if (i == 0) {
					i++;
					inString += value;
					continue;
				}
				inString += "," + value;
			}			
			inString += ")";
		} else {
			return inString;
		}
		
		return inString;
	}
}
