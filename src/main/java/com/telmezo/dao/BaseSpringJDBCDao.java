/*
 * Base for DAOs that use Spring JdbcTemplate against the data source from ServiceLocator.
 * Subclasses store maps as JSON text in LOB columns and read them back. They can also look up a
 * table's column names and run named SQL statements loaded once from sqls.xml, getting rows back
 * as column-name maps. The column cache and the statement map are static, so every subclass
 * instance shares them.
 */
package com.telmezo.dao;

import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.HierarchicalConfiguration;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

/**
 * Base class for Spring JdbcTemplate based Dao implementations
 *
 */
public abstract class BaseSpringJDBCDao {
	
	protected JdbcTemplate jdbcTemplate;
	private DataSource dataSource;
	/**
	 * Keyed by the table name exactly as passed in, so "users" and "USERS" get separate entries
	 * even though both query the same upper-cased name.
	 */
	private static Map<String, Set<String>> columnCache = new ConcurrentHashMap<String, Set<String>>();
	/**
	 * Filled on the first call to getSqlStatment and never reloaded afterwards.
	 */
	private static Map<String, String> sqlStatements = null;

	public BaseSpringJDBCDao() {
		dataSource = ServiceLocator.getInstance().getDataSource();
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	public void setDataSource(DataSource dataSource) {
		// Only the template is rebuilt; getColumns still reads metadata through the data source
		// obtained in the constructor.
		jdbcTemplate = new JdbcTemplate(dataSource);
	}
	
	public static String getUUID(){
		// Yields 32 hex characters: the 36-character UUID text with its four hyphens removed.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}
	
	/**
	 * Convert a Map to a BLOB
	 */
	protected SqlLobValue getBlob(Map<String,String> map) {
		Gson gson = new Gson();
		String serializedMap = gson.toJson(map);
		return new SqlLobValue(serializedMap);
	}
	
	/**
	 * Convert a Map to a BLOB
	 */
	protected SqlLobValue getBlob_obj(Map<String,Object> map) {
		Gson gson = new Gson();
		String serializedMap = gson.toJson(map);
		return new SqlLobValue(serializedMap);
	}
	
	/**
	 * Convert a BLOB to a Map
	 */
	@SuppressWarnings("unchecked")
	protected Map<String,String> getMap(Blob b) {
		Gson gson = new Gson();
		Type mapType = new TypeToken<Map<String, String>>() {}.getType();
		Map<String,String> parsedMap = null;
		try {
			// Blob positions start at 1, so reading length bytes from position 1 covers the whole
			// blob; bytes are decoded with the platform default charset, and on any failure the
			// error is logged and null is returned.
			parsedMap = gson.fromJson(new String(b.getBytes(1,(int) b.length())), mapType);
		} catch (Exception e) {
			Log.error("Error parsing Blob to Map", e);
			e.printStackTrace();
		}
		return parsedMap;
	}
	
	/**
	 * Convert a BLOB to a Map
	 */
	@SuppressWarnings("unchecked")
	protected Map<String,Object> getMap_Obj(Blob b) {
		Gson gson = new Gson();
		Type mapType = new TypeToken<Map<String, Object>>() {}.getType();
		Map<String,Object> parsedMap = null;
		try {
			parsedMap = gson.fromJson(new String(b.getBytes(1,(int) b.length())), mapType);
		} catch (Exception e) {
			Log.error("Error parsing Blob to Map", e);
			e.printStackTrace();
		}
		return parsedMap;
	}
	
	/**
	 * Get a list of columns for a table from the database
	 * @param table
	 * @return table columns
	 */
	protected Set<String> getColumns(String table){
		if(columnCache.containsKey(table)){
			return columnCache.get(table);
		}
		
		Set<String> columns = new HashSet<String>();
		Connection c = null;
		try {
			c = dataSource.getConnection();
			DatabaseMetaData dm = c.getMetaData();
		    // The table name is upper-cased where the database stores names that way (Oracle) and
		    // searched in the connection's own catalog, while returned column names are
		    // lower-cased, so callers must compare against lower-case names.
		    ResultSet rs = dm.getColumns(c.getCatalog(), null, dm.storesUpperCaseIdentifiers() ? table.toUpperCase() : table, null);
		    while(rs.next()){
		    	  columns.add(rs.getString("COLUMN_NAME").toLowerCase());
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(c != null){
				try { c.close(); } catch (SQLException e) {e.printStackTrace();}
			}
		}
		// An empty result, from an unknown table or a failed lookup, is not cached, so the next
		// call queries the metadata again.
		if(columns.size()>0){
			columnCache.put(table, columns);
		}
		return columns;
	}
	
	private static synchronized String getSqlStatment(String key){
		//Lazy loading!
		if(sqlStatements==null){
			// The map is assigned before loading, so if sqls.xml fails to load it stays empty and
			// every key returns null from then on.
			sqlStatements = new HashMap<String, String>();
			try {
				XMLConfiguration config = new XMLConfiguration();
				// Both kinds of splitting are disabled so SQL text containing commas stays one
				// string instead of becoming a list.
				config.setAttributeSplittingDisabled(true);
				config.setDelimiterParsingDisabled(true);
				config.load("sqls.xml");
				List<HierarchicalConfiguration> fields = config.configurationsAt("sql");
				for ( HierarchicalConfiguration sub : fields){
					sub.setDelimiterParsingDisabled(true);
					// Each sql element contributes its key attribute and statement child text;
					// when a key repeats, the later statement wins.
					sqlStatements.put(sub.getString("[@key]"), sub.getString("statement"));
				} 
			} catch (ConfigurationException e) {
				e.printStackTrace();
			}
		}
		return sqlStatements.get(key); 
	}
	
	/**
	 * Get data based on the SQL in sqls.xml
	 * @param key
	 * @param params
	 * @return Result of the query
	 */
	public List<Map<String, Object>> getData(String key, Object[] params){
		String sql = getSqlStatment(key);
		// Each row becomes a HashMap keyed by column name; result set metadata is captured from
		// the first row and reused for the rest of this query.
		List<Map<String,Object>> list = jdbcTemplate.query(sql, params, new RowMapper(){
			private ResultSetMetaData md = null;
			@Override
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				if(md==null){
					md = rs.getMetaData();
				}
				Map<String, Object> map = new HashMap<String, Object>();  
				for( int i=1;i<=md.getColumnCount();i++){
					Object val = null; 
					// TIMESTAMP columns are read with getTimestamp, while all other types use the
					// driver's default object mapping.
					if("TIMESTAMP".equalsIgnoreCase(md.getColumnTypeName( i ))){
						val = rs.getTimestamp(i);
					}else{
						val = rs.getObject(i);
					}
					// Trailing underscores are stripped from column names, e.g. "DATE_" becomes
					// key "DATE".
					map.put(StringUtils.stripEnd(md.getColumnName( i ), "_"), val);
				}
				return map;
				
			}});
		return list;
	}

}
