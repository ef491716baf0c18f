/*
 * Reads and deletes rows of mbean_prop_persisted, joined to runtime_mbean_properties and
 * runtime_mbean_types, through the jdbcTemplate inherited from BaseSpringJDBCDao. Lookups cascade
 * from server to type to name to property: type lists depend on the persisted servers, name lists
 * on the types, and depersistAll walks that chain down to depersistAttributes, which deletes one
 * row per property. The selectors "All Servers", "All Types" and "All MBeans", matched ignoring
 * case, widen a level to every persisted value through IN lists built by prepareInString. Bound
 * values are collected in a list in the same order as the ? placeholders.
 */
package com.telmezo.jmx_persist.dao;

import com.telmezo.dao.BaseSpringJDBCDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.springframework.jdbc.core.RowMapper;

/**
 * Holds no state of its own, so every call runs fresh queries against the database.
 */
public class SensorsDaoImpl extends BaseSpringJDBCDao implements SensorsDao{
	
	/**
	 * Each distinct server id is returned once; the Vector keeps whatever row order the query
	 * returns, since the SQL has no ORDER BY.
	 */
	public Vector getPersistedServersVector(){
		String sql = "select distinct server_name_id from mbean_prop_persisted";
		Vector servers = new Vector();
		// The mapper reads only the first column, so each row becomes one String.
		List serverList = jdbcTemplate.query(sql, new RowMapper() {
			public Object mapRow (ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});
		servers.addAll(serverList);
		return servers;
	}
	/**
	 * Same query as getPersistedServersVector, but the TreeSet sorts the ids in natural String
	 * order.
	 */
	public Set<String> getPersistedServersSet(){
		String sql = "select distinct server_name_id from mbean_prop_persisted";
		Set<String> servers = new TreeSet<String>();
		List serverList = jdbcTemplate.query(sql, new RowMapper() {
			public Object mapRow (ResultSet rs, int rowNum) throws SQLException {
				return rs.getString(1);
			}
		});
		servers.addAll(serverList);
		return servers;
	}
	/**
	 * Sorted, duplicate-free copy of getPersistedMBeanTypeList for the same server argument.
	 */
	public Set<String> getPersistedMbeanTypeSet(String server_name){
		Set<String> typeSet = new TreeSet<String>();
		List mbeanTypeList = getPersistedMBeanTypeList(server_name);
		typeSet.addAll(mbeanTypeList);
		return typeSet;
	}
	/**
	 * Vector copy of getPersistedMBeanTypeList, keeping its order by mbean_type.
	 */
	public Vector getPersistedMBeanType(String server_name) {
		Vector v_Mbean_type = new Vector();
		List mbeanTypeList = getPersistedMBeanTypeList(server_name);
		v_Mbean_type.addAll(mbeanTypeList);
		return v_Mbean_type;
	}
	/**
	 * Returns the distinct type names that have at least one persisted property on the given
	 * server, or on any persisted server for "All Servers". server_name must not be null, because
	 * equalsIgnoreCase is called on it.
	 */
	public List<String> getPersistedMBeanTypeList(String server_name) {
		
		// Bound values, appended in the same order as the ? placeholders in sql.
		List list = new ArrayList();
		String sql = null;
		
		if (server_name.equalsIgnoreCase("All Servers")) {
			Vector servers = this.getPersistedServersVector();
			// Fallback IN clause with a single literal, used when no server is persisted; the SQL
			// stays well formed and list stays empty.
			String serversInString = "('nothing')";
			
			if (servers.size() > 0) {
				// One placeholder per server: three servers give "(?,?,?)", and their three ids go
				// into list in the same order.
				serversInString = this.prepareInString(servers.size());
				list.addAll(servers);
			}
			
			sql = "select distinct r.mbean_type from "
					+ " runtime_mbean_types r, runtime_mbean_properties t, mbean_prop_persisted m "
					+ " where r.rl=t.mbean_type_rl "
					+ "and t.rl=m.mbean_prop_rl "
					+ " and m.server_name_id in " + serversInString
					+ " order by r.mbean_type";
		} else {
			sql = "select distinct r.mbean_type from "
					+ " runtime_mbean_types r, runtime_mbean_properties t, mbean_prop_persisted m "
					+ "where r.rl=t.mbean_type_rl "
					+ "and t.rl=m.mbean_prop_rl "
					+ "and m.server_name_id=? "
					+ "order by r.mbean_type";
			list.add(server_name);
		}
		// The length of the argument array must match the number of ? placeholders in sql, or the
		// query fails.
		List mbeanTypeList = jdbcTemplate.query(sql,
					list.toArray(),
					new RowMapper() {
						public Object mapRow(ResultSet rs,
								int rowNum) throws SQLException {
							return rs.getString(1);
						}
					});
		return mbeanTypeList;
	}
	// Builds the "(?,?,...)" placeholder list for an IN clause
	public String prepareInString(int size) {
		// Returned unchanged for a size of zero or less, so callers then bind no values.
		String inString = "('nothing')";
		if (size > 0) {
			inString = "(?";
			// Appends ",?" size-1 times after the first "?": size 3 gives "(?" then ",?" twice,
			// closed to "(?,?,?)".
			for (int i = 1; i < size; i++) {
				inString += ",?";
			}
			inString += ")";
			return inString;
		} else {
			return inString;
		}
	}
	/**
	 * Returns the distinct persisted mbean names for a server and type, either of which may be a
	 * selector. Four SQL variants cover the combinations, and each fills list in its own
	 * placeholder order.
	 */
	public Vector getPersistedMbeanName(String server_name, String mbean_type) {
		Vector v_m_bean_name = new Vector();
		List list = new ArrayList();
		String sql = null;
		
		if (server_name.equalsIgnoreCase("All Servers")) {
			Vector servers = this.getPersistedServersVector();
			String serversInString = "('nothing')";
			
			if (servers.size() > 0) {
				serversInString = this.prepareInString(servers.size());
				// Server ids go into list first because the server IN list comes before the type
				// clause in every variant.
				list.addAll(servers);
			}
			
			if (mbean_type.equalsIgnoreCase("All Types")) { 
				// Types are gathered across all persisted servers, which runs the server query a
				// second time.
				Vector types = getPersistedMBeanType("All Servers");
				String typesInString ="('nothing')";
				
				if (types.size() > 0) {
					typesInString = this.prepareInString(types.size());
					// Type values follow the server ids, matching the type IN list that comes
					// after the server IN list.
					list.addAll(types);
				}
				
				sql = "select  distinct m.mbean_name "
						+ "from mbean_prop_persisted m, runtime_mbean_properties r,runtime_mbean_types t "
						+ "where m.mbean_prop_rl=r.rl " 
						+ "and r.mbean_type_rl=t.rl "
						+ "and m.server_name_id in " + serversInString 
						+ " and t.mbean_type in " + typesInString 
						+ " order by m.mbean_name";
			} else {
				sql = "select  distinct m.mbean_name "
						+ "from mbean_prop_persisted m, runtime_mbean_properties r,runtime_mbean_types t "
						+ "where m.mbean_prop_rl=r.rl "
						+ "and r.mbean_type_rl=t.rl "
						+ "and m.server_name_id in " + serversInString
						+ " and t.mbean_type=? "
						+ "order by m.mbean_name";
				// Added after the server ids, since its ? is the last placeholder.
				list.add(mbean_type);
			}
		} else {
			if (mbean_type.equalsIgnoreCase("All Types")) { 
				
				// The server id is added before the types because m.server_name_id=? comes before
				// the type IN list in this SQL.
				list.add(server_name);
				Vector types = getPersistedMBeanType(server_name);
				String typesInString ="('nothing')";
				
				if (types.size() > 0) {
					typesInString = this.prepareInString(types.size());
					list.addAll(types);
				}
				
				sql = "select  distinct m.mbean_name "
						+ "from mbean_prop_persisted m, runtime_mbean_properties r,runtime_mbean_types t "
						+ "where m.mbean_prop_rl=r.rl "
						+ "and r.mbean_type_rl=t.rl "
						+ "and m.server_name_id=? "
						+ "and t.mbean_type in "+ typesInString
						+ " order by m.mbean_name";
			} else {
					sql = "select  distinct m.mbean_name "
						+ "from mbean_prop_persisted m, runtime_mbean_properties r,runtime_mbean_types t "
						+ "where m.mbean_prop_rl=r.rl "
						+ "and r.mbean_type_rl=t.rl "
						+ "and m.server_name_id=? "
						+ "and t.mbean_type=? "
						+ "order by m.mbean_name";
				list.add(server_name);
				list.add(mbean_type);
			}
		}		
		
		final Object[] objectArray = list.toArray();
		List mbeanNameList = jdbcTemplate.query(sql, objectArray,
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							return rs.getString(1);
						}
					});
		// The Vector keeps the query's order by m.mbean_name.
		v_m_bean_name.addAll(mbeanNameList);
		return v_m_bean_name;
		
	}
	/**
	 * Returns (property, mbean_name) pairs for one server and type, narrowed to one mbean unless
	 * beanName is "All MBeans". server and type are bound exactly as given, because only beanName
	 * has a selector case.
	 */
	public Set getPersistedDataSet(String server, String type, String beanName) {
		List list = new ArrayList();
		Set data = new HashSet();
		String sql = null;
		
		if (beanName.equalsIgnoreCase("All MBeans")) {
			sql = "select b.property,a.mbean_name  "
					+ "from mbean_prop_persisted a, runtime_mbean_properties b, runtime_mbean_types c "
					+ "where a.server_name_id=? "
					+ "and a.mbean_prop_rl=b.rl "
					+ "and b.mbean_type_rl=c.rl "
					+ "and c.mbean_type=? order by a.mbean_name";
			list.add(server);
			list.add(type);
		} else {
			sql = "select b.property,a.mbean_name  "
					+ "from mbean_prop_persisted a, runtime_mbean_properties b, runtime_mbean_types c "
					+ "where a.server_name_id=? "
					+ "and a.mbean_prop_rl=b.rl "
					+ "and b.mbean_type_rl=c.rl "
					+ "and c.mbean_type=? "
					+ "and a.mbean_name=? "
					+ "order by a.mbean_name";
			list.add(server);
			list.add(type);
			list.add(beanName);
		}
		
		List datalist = jdbcTemplate.query(sql, list.toArray(),
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
							// Each row becomes a two-element list [property, mbean_name]. The
							// HashSet then merges equal pairs by list equality and drops the SQL
							// ordering: two rows ["state","X"] end up as one element.
							List list = new ArrayList();
							list.add(rs.getString(1));
							list.add(rs.getString(2));
							return list;
						}
					});
		
		data.addAll(datalist);
		return data;
	}
	/**
	 * Deletes persisted rows that match the selection, expanding each selector through the lookup
	 * methods, and returns the summed delete counts. For example, "All Servers", "T", "All MBeans"
	 * with servers s1 and s2, each holding names n1 and n2 under T, calls depersistAttributes four
	 * times.
	 */
	public int depersistAll(String server_name, String mbean_type, String mbean_name) {
		
		int status = 0;
		Vector servers = new Vector();
		
		if (server_name.equalsIgnoreCase("All Servers")) {
			// Only servers that currently have persisted rows are visited.
			servers = this.getPersistedServersVector();
		} else {
			servers.add(server_name);
		}
		// depersist the matching attributes on every selected server
		for (int i = 0; i < servers.size(); i++) {
			String server = (String)servers.get(i);
			if (mbean_type.equalsIgnoreCase("All Types")) {
				// Types are looked up per server, so each server visits only the types it has
				// persisted.
				Vector beanTypes = this.getPersistedMBeanType(server);
				for (int j = 0; j < beanTypes.size(); j++) {
					String beanType = (String)beanTypes.get(j);
					if (mbean_name.equalsIgnoreCase("All MBeans")) {
						// Names for this server and type are fully listed before any of their
						// deletes run.
						Vector beanNames = getPersistedMbeanName(server, beanType);
						for (int k = 0; k < beanNames.size(); k++) {
							String beanName = (String)beanNames.get(k);
							status = status + this.depersistAttributes(server, beanType, beanName);
						}
					} else {
						// A named mbean is tried under every type; a type with no rows for it
						// deletes nothing and adds 0.
						status = status + this.depersistAttributes(server, beanType, mbean_name);
					}
				}
			} else {
				if (mbean_name.equalsIgnoreCase("All MBeans")) {
					Vector beanNames = getPersistedMbeanName(server, mbean_type);
					for (int k = 0; k < beanNames.size(); k++) {
						String beanName = (String)beanNames.get(k);
						status = status +  this.depersistAttributes(server, mbean_type, beanName);
					}
				} else {
					status = status +  this.depersistAttributes(server, mbean_type, mbean_name);
				}
			}
		}
		// Total rows deleted; 0 when nothing matched, including when no server is persisted.
		return status;
	}
	/**
	 * Lists the persisted properties for one server, type and name, then issues one delete per
	 * property and sums the update counts.
	 */
	private int depersistAttributes(String server_name, String mbean_type, String mbean_name) {
		int status = 0;
		Vector persistedProp = getPersistedMbeanProperty(server_name,mbean_type,mbean_name);
		Iterator iter = persistedProp.iterator();		
		while(iter.hasNext()) {
			String property = (String)iter.next();
			// The subquery looks up the property row id from type and property name; under
			// standard SQL it must yield at most one row for the = comparison to succeed.
			String sql = "delete from mbean_prop_persisted " +
					" where mbean_prop_rl=(select a.RL from runtime_mbean_properties a, runtime_mbean_types b where a.mbean_type_rl= b.rl and b.mbean_type=? and a.property=?)" +
					" and mbean_name=? and server_name_id=?"; 
			List list = new ArrayList();
			list = new ArrayList();
			// Values bind in placeholder order: type and property for the subquery, then name and
			// server for the outer filter.
			list.add(mbean_type);
			list.add(property);
			list.add(mbean_name);
			list.add(server_name);		
	
			status = status + jdbcTemplate.update(sql, list.toArray() );
		}
	return status;
	}
	/**
	 * Returns the properties persisted for one exact server, type and name, sorted by property. No
	 * selector values are handled here, so all three are bound literally.
	 */
	public Vector getPersistedMbeanProperty(String server_name, String mbean_type, String mbean_name) {
		Vector v_m_bean_property = new Vector();
		String sql = "select r.property from runtime_mbean_properties r, mbean_prop_persisted m, runtime_mbean_types t where r.rl=m.mbean_prop_rl and r.mbean_type_rl=t.rl and t.mbean_type=? and m.mbean_name=? and m.server_name_id=? order by r.property";
		List list = new ArrayList();
		// Bound as type, name, server to match the SQL, which differs from the method's argument
		// order.
		list.add(mbean_type);
		list.add(mbean_name);
		list.add(server_name);		
	
		List resultList = jdbcTemplate.query(sql, list.toArray(),
				new RowMapper() {
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getString(1);
					}
				});
		v_m_bean_property.addAll(resultList);
	
		return v_m_bean_property;
	}
	
	/**
	 * Same filter as getPersistedDataSet but selects only mbean_name, so the HashSet holds each
	 * matching name once, in no set order.
	 */
	public Set getPersistedMBeanNameDataSet(String server, String type, String beanName) {
		List list = new ArrayList();
		Set data = new HashSet();
		String sql =null;
		if (beanName.equalsIgnoreCase("All MBeans")) {
			sql = "select a.mbean_name  "
					+ "from mbean_prop_persisted a, runtime_mbean_properties b, runtime_mbean_types c "
					+ "where a.server_name_id=? "
					+ "and a.mbean_prop_rl=b.rl " + "and b.mbean_type_rl=c.rl "
					+ "and c.mbean_type=? order by a.mbean_name";
			list.add(server);
			list.add(type);
		} else {
			sql = "select a.mbean_name  "
					+ "from mbean_prop_persisted a, runtime_mbean_properties b, runtime_mbean_types c "
					+ "where a.server_name_id=? "
					+ "and a.mbean_prop_rl=b.rl "
					+ "and b.mbean_type_rl=c.rl "
					+ "and c.mbean_type=? "
					+ "and a.mbean_name=? "
					+ "order by a.mbean_name";
			list.add(server);
			list.add(type);
			list.add(beanName);
		}
		List resultList = jdbcTemplate.query(sql, list.toArray(),
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							return rs.getString(1);
						}
					});
		data.addAll(resultList);
		return data;
	}
	/**
	 * Same filter again, selecting only property, so the set holds each distinct property name for
	 * the server and type, and for the mbean when one is named.
	 */
	public Set getPersistedMBeanPropertyDataSet(String server, String type, String beanName) {
			
			List list = new ArrayList();
			Set data = new HashSet();
			String sql = null;
			if (beanName.equalsIgnoreCase("All MBeans")) {
				sql = "select b.property "
						+ "from mbean_prop_persisted a, runtime_mbean_properties b, runtime_mbean_types c "
						+ "where a.server_name_id=? "
						+ "and a.mbean_prop_rl=b.rl "
						+ "and b.mbean_type_rl=c.rl "
						+ "and c.mbean_type=? order by a.mbean_name";
				list.add(server);
				list.add(type);
			} else {
				sql = "select b.property  "
						+ "from mbean_prop_persisted a, runtime_mbean_properties b, runtime_mbean_types c "
						+ "where a.server_name_id=? "
						+ "and a.mbean_prop_rl=b.rl "
						+ "and b.mbean_type_rl=c.rl "
						+ "and c.mbean_type=? "
						+ "and a.mbean_name=? "
						+ "order by a.mbean_name";
				list.add(server);
				list.add(type);
				list.add(beanName);
			}
			
			List resultList = jdbcTemplate.query(sql, list.toArray(),
					new RowMapper() {
						public Object mapRow(ResultSet rs, int rowNum)
								throws SQLException {
							return rs.getString(1);
						}
					});
			// The HashSet discards both duplicates and the ORDER BY ordering.
			data.addAll(resultList);
			return data;
	}

}
