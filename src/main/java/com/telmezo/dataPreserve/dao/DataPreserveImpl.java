/*
 * JDBC access to the data_delete_prevention table through the inherited jdbcTemplate. save inserts
 * or updates one row from a DataPreserveContext, depending on whether the context resolves to an
 * id. getAll and getPreservesDateTime read rows into DataPreserve objects. Their row callback
 * appends to a final list and returns null, so the template's own result list is ignored. Read
 * errors are logged, and a possibly partial list is returned instead of an exception.
 */
package com.telmezo.dataPreserve.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.Log;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class DataPreserveImpl extends BaseSpringJDBCDao
{
	public void save(final DataPreserveContext def)
	{
		// getId also consults the XML id attribute, so only a definition with neither an explicit
		// id nor an XML id is inserted.
		if (def.getId() == null) 
		{
			try 
			{
				String id = getUUID();
				// The generated id is written back before the insert, so the caller's context
				// carries it afterward; it is cleared again if the insert fails.
				def.setId(id);
	
				// The nine placeholders match the nine columns and the nine SQL types in order;
				// the created date fills both created_at and modified_at, and the XML goes in as a
				// BLOB value.
				jdbcTemplate.update(
						"INSERT INTO data_delete_prevention ("
								+ "  id, "
								+ "  user_id, "
								+ "  name, "
								+ "  description, "
								+ "  created_at, "
								+ "  data_from, "
								+ "  data_to, "
								+ "  config_xml, "
								+ "  modified_at "
								+ ")"
								+ "  VALUES (?,?,?,?,?,?,?,?,?)",
								new Object[] 
								{
									id, 
									def.getUserId(), 
									def.getConfigName(), 
									def.getConfDesc(), 
									new Timestamp(def.getCreatedDate()), 
									new Timestamp(def.getFromDate()),
									new Timestamp(def.getToDate()),
									new SqlLobValue(def.getXml()),
									new Timestamp(def.getCreatedDate())
								}, 
								new int[] 
								{
									Types.VARCHAR, 	
									Types.INTEGER, 	
									Types.VARCHAR, 	
									Types.VARCHAR, 	 
									Types.TIMESTAMP, 
									Types.TIMESTAMP,
									Types.TIMESTAMP,
									Types.BLOB, 
									Types.TIMESTAMP	
								}
						);
			} catch (Exception e) 
			{
				// Insert failures are printed and passed on to the caller.
				e.printStackTrace();
				def.setId(null);
				throw new RuntimeException(e);
			}
		} 
		else 
		{
			// Updates leave user_id and created_at untouched and stamp modified_at with the
			// current time; failures here are not caught and propagate to the caller.
			jdbcTemplate.update(
					"update data_delete_prevention set name = ?, description = ?, modified_at = ?, data_from = ?, data_to = ?,  config_xml = ? where id = ?",
							new Object[] 
							{
								def.getConfigName(), 
								def.getConfDesc(), 
								new Timestamp(System.currentTimeMillis()), 
								new Timestamp(def.getFromDate()),
								new Timestamp(def.getToDate()),
								new SqlLobValue(def.getXml()), 
								def.getId()
							}, 
								new int[] { 
								Types.VARCHAR, 		
								Types.VARCHAR, 		 
								Types.TIMESTAMP, 
								Types.TIMESTAMP,
								Types.TIMESTAMP,
								Types.BLOB, 
								Types.VARCHAR 
							}
					);
		}
	}

	public List<DataPreserve> getAll(final int userId) 
	{
		final List<DataPreserve> finalDef = new ArrayList<DataPreserve>();
		try 
		{
			StringBuilder xml = new StringBuilder("<data>\n");
			// Rows are filtered by owning user, and each mapRow call adds one DataPreserve to
			// finalDef.
			jdbcTemplate.query("select * from data_delete_prevention where user_id = ?", new Object[] { userId }, new RowMapper()
			{
				public Object mapRow(ResultSet rs, int c) throws SQLException 
				{
					// Text columns are XML-escaped before they are stored on the result, so an id
					// of a&b comes back as a&amp;b.
					String id = StringEscapeUtils.escapeXml(rs.getString("id"));
					int userId = rs.getInt("user_id");
					String name = StringEscapeUtils.escapeXml(rs.getString("name"));
					String desc = StringEscapeUtils.escapeXml(rs.getString("description"));
					long created = rs.getTimestamp("created_at").getTime();
					long from = rs.getTimestamp("data_from").getTime();
					long to = rs.getTimestamp("data_to").getTime();
					long modified = rs.getTimestamp("modified_at").getTime();
					Blob blob = rs.getBlob("config_xml");
					// The whole BLOB is read from position 1, which is the first byte in JDBC, and
					// decoded with the platform default charset; the int cast limits the length to
					// Integer.MAX_VALUE bytes.
					String xml = new String(blob.getBytes(1, (int) blob.length()));
					DataPreserve def = new DataPreserve();
					def.setId(id);
					def.setUserId(userId);
					def.setConfigName(name);
					def.setConfDesc(desc);
					def.setCreatedDate(created);
					def.setFromDate(from);
					def.setToDate(to);
					def.setModifiedDate(modified);
					def.setXml(xml);
					finalDef.add(def);
					return null;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.logMessage("Error executing DadaDeletionPreventionImpl: " + e.getMessage(), Log.ERROR);
		}
		// Empty when the user has no rows or when the query failed before the first row.
		return finalDef;
	}
	
	
	/**
	 * Number of definitions the user owns.
	 */
	public int getCount(int userId)
	{
		return jdbcTemplate.queryForInt("select count(*) from data_delete_prevention where user_id = ?", new Object[] { userId });
	}

	/**
	 * One page of the user's definitions, oldest first: limitVal rows from row startVal (all
	 * remaining rows when limitVal is 0).
	 */
	public List<DataPreserve> getAll(int userId, int startVal, int limitVal)
	{
		String sql = "select * from data_delete_prevention where user_id = ? order by created_at, id";
		if (limitVal > 0)
		{
			return jdbcTemplate.query(sql + " limit ?, ?", new Object[] { userId, startVal, limitVal }, new DataPreserveRowMapper());
		}
		return jdbcTemplate.query(sql + " limit ?, 18446744073709551615", new Object[] { userId, startVal }, new DataPreserveRowMapper());
	}

	/**
	 * Definitions of all users whose preserved period overlaps the range from..to.
	 */
	public List<DataPreserve> getAll(Timestamp from, Timestamp to)
	{
		return jdbcTemplate.query("select * from data_delete_prevention where data_from <= ? and data_to >= ?", new Object[] { to, from }, new DataPreserveRowMapper());
	}

	/**
	 * Reads a whole data_delete_prevention row, config XML included.
	 */
	private static class DataPreserveRowMapper implements RowMapper<DataPreserve>
	{
		public DataPreserve mapRow(ResultSet rs, int c) throws SQLException
		{
			DataPreserve def = new DataPreserve();
			def.setId(rs.getString("id"));
			def.setUserId(rs.getInt("user_id"));
			def.setConfigName(rs.getString("name"));
			def.setConfDesc(rs.getString("description"));
			def.setCreatedDate(rs.getTimestamp("created_at").getTime());
			def.setFromDate(rs.getTimestamp("data_from").getTime());
			def.setToDate(rs.getTimestamp("data_to").getTime());
			def.setModifiedDate(rs.getTimestamp("modified_at").getTime());
			Blob blob = rs.getBlob("config_xml");
			def.setXml(blob == null ? null : new String(blob.getBytes(1, (int) blob.length())));
			return def;
		}
	}

	public void deleteDef(String id)
	{
		try 
		{
			// An unknown id deletes nothing and raises no error.
			jdbcTemplate.update("delete from data_delete_prevention where id = ?", new Object[] {id} );
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public List<DataPreserve> getPreservesDateTime()
	{
		final List<DataPreserve> finalDef = new ArrayList<DataPreserve>();
		try 
		{
			
			// Reads the period bounds of every definition for all users, and only the from and to
			// dates are set on each result.
			jdbcTemplate.query("select data_from, data_to from data_delete_prevention", new Object[] { }, new RowMapper()
			{
				public Object mapRow(ResultSet rs, int c) throws SQLException 
				{
					long from = rs.getTimestamp("data_from").getTime();
					long to = rs.getTimestamp("data_to").getTime();
					DataPreserve def = new DataPreserve();
					def.setFromDate(from);
					def.setToDate(to);
					finalDef.add(def);
					return null;
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.logMessage("Error executing DadaDeletionPreventionImpl: " + e.getMessage(), Log.ERROR);
		}
		return finalDef;
	}
}
