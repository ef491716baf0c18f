/*
 * Stores resources and their metric samples through jdbcTemplate across three tables. resources
 * holds each XML definition, resource_metric maps a resource and metric name to a generated id and
 * unit, and metric_values holds timestamped readings keyed by that id. Callers get an id from
 * getMetricId before insertMetricValue, and getChartData looks the id up again to stream readings
 * as text.
 */
package com.telmezo.hq.dao;

import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.hq.domain.Resource;
import com.telmezo.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ResourceDaoImpl extends BaseSpringJDBCDao implements ResourceDao
{
	/**
	 * Keyed as resourceId:metric, e.g. "r1:Connections Current", and shared by all instances;
	 * entries are only ever added, never removed, in this class.
	 */
	private static Map<String, String> metricIdCache = new ConcurrentHashMap<String, String>();
	
	/**
	 * A null id creates a new resource whose XML is stamped with a fresh UUID. A non-null id
	 * replaces only the stored definition, leaving the plugin and name columns unchanged and the
	 * XML as given.
	 */
	public void insert(String id, String xml)
	{
		if(id == null)
		{
			// Attempt budget: success sets it to zero and each failure decrements it, so there are
			// at most two attempts, each with a new UUID.
			int attemptsLeft = 2;
			
			while(attemptsLeft > 0)
			{
				id = getUUID();
	
				try 
				{	
					DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
					docFactory.setNamespaceAware(true);
					// reject DOCTYPE declarations to prevent external entity resolution
					docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
	
					Document doc = docBuilder.parse(new ByteArrayInputStream(xml.getBytes()));
	
					// The document element is taken as the root element; its plugin and name attributes
					// feed the columns below, and a missing one throws, which counts as a failed
					// attempt.
					Node data = doc.getDocumentElement();
					NamedNodeMap dataAttributes = data.getAttributes();
	
					Attr idAttr = doc.createAttribute("id");
					idAttr.setValue(id);
					dataAttributes.setNamedItem(idAttr);
	
					Transformer transformer = TransformerFactory.newInstance().newTransformer();
					transformer.setOutputProperty(OutputKeys.INDENT, "yes");
					transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					StreamResult result = new StreamResult(new StringWriter());
					DOMSource source = new DOMSource(doc);
					transformer.transform(source, result);  
	
					String xmlString = result.getWriter().toString();
	
					jdbcTemplate.update("insert into resources(id, plugin, name, definition) values(?,?,?,?)", 
							new Object[]{
							id,
							dataAttributes.getNamedItem("plugin").getNodeValue(),
							dataAttributes.getNamedItem("name").getNodeValue(),
							new SqlLobValue(xmlString)
						},
						new int[]{
							Types.VARCHAR,
							Types.VARCHAR,
							Types.VARCHAR,
							Types.BLOB
						});
					
					attemptsLeft = 0;
				} 
				catch (Exception e) 
				{	
					attemptsLeft--;
					Log.logMessage("Error inserting to resources table: (trying once more) " + e.getMessage(), Log.ERROR);
					Log.printStacktrace(e);
					if(attemptsLeft == 0)
					{
						throw new IllegalStateException("Error inserting to resources table", e);
					}
				}
			}
		}
		else
		{
			jdbcTemplate.update("update resources set definition = ? where id = ?",
					new Object[]{
					new SqlLobValue(xml),
					id
			},
					new int[]{
					Types.BLOB,
					Types.VARCHAR
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	public List<Resource> getResources()
	{
		return (List<Resource>)jdbcTemplate.query("select * from resources", new RowMapper()
		{
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
			{
				Resource resource = new Resource();
				resource.setId(rs.getString("id"));
				Blob blob = rs.getBlob("definition");
				// Reads the whole definition blob and decodes it with the platform default
				// charset.
				resource.setXml(new String(blob.getBytes(1, (int)blob.length())));

				return resource;
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public List<Resource> getResourceNames()
	{
		return (List<Resource>)jdbcTemplate.query("select id, name from resources", new RowMapper()
		{
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
			{
				Resource resource = new Resource();
				resource.setId(rs.getString("id"));
				resource.setName(rs.getString("name"));

				return resource;
			}
		});
	}
	
	public void delete(String id)
	{
		// Removes only the resources row; resource_metric, metric_values and the id cache are not
		// touched here.
		jdbcTemplate.update("delete from resources where id = ?", new Object[]{id});
	}
	
	@SuppressWarnings("unchecked")
	public String getMetricId(String resId, String metric, String unit)
	{
		// The unit is not part of the key; it is stored only when the metric row is first created.
		String key = resId + ":" + metric;
		String id = metricIdCache.get(key);
		if(id != null)
		{
			return id;
		}
		
		try
		{
			id = jdbcTemplate.queryForObject(
					"select id from resource_metric where res_id = ? and metric = ? ", new Object[]{resId, metric}, String.class);
		}
		catch (IncorrectResultSizeDataAccessException e) 
		{
			id = getUUID();
			
			jdbcTemplate.update("insert into resource_metric(id, res_id, metric, unit) values(?,?,?,?)",
					new Object[]{
					id,
					resId,
					metric,
					(unit == null?"":unit)
			});
		}
		
		metricIdCache.put(key, id);
		return id;
	}
	
	public void insertMetricValue(String id, double value)
	{
		// The timestamp is the current time when this call runs.
		jdbcTemplate.update("insert into metric_values(id, recorded, metric_val) values(?,?,?)", 
				new Object[]{
				id,
				new Date(),
				value
			});
	}
	
	
	@SuppressWarnings("unchecked")
	public void getChartData(String id, String metric, Date start, Date end, final OutputStream out)
	{
		final PrintWriter writer = new PrintWriter(out);
		
		try
		{
			final String mid = (String)jdbcTemplate.queryForObject(
					"select * from resource_metric where res_id = ? and metric = ?", 
					new Object[]{id, metric}, 
					new RowMapper()
					{
						public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
						{
							writer.println(rs.getString("unit"));
							return rs.getString("id");
						}
					});
	
			ArrayList<Object> params = new ArrayList<Object>();
			// Both bounds are exclusive, and a null end leaves the range open. There is no ORDER
			// BY, so lines come in whatever order the database returns them.
			String sql = "select recorded, metric_val from metric_values where id = ? and recorded > ?";
			params.add(mid);
			params.add(start);
			
			if(end != null)
			{
				sql += " and recorded < ? ";
				params.add(end);
			}
	
			jdbcTemplate.query(
					sql, 
				params.toArray(), 
				new RowMapper()
				{
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException 
					{	
						writer.print(rs.getTimestamp("recorded").getTime());
						writer.println("=" + rs.getDouble("metric_val"));
		
						return null;
					}
				});
			
			writer.flush();
		}
		catch (IncorrectResultSizeDataAccessException e) 
		{
			return;
		}
	}
	
	public void deleteMetricValues(Date date)
	{
		// Removes strictly older readings across all metrics; resource_metric rows remain.
		jdbcTemplate.update("delete from metric_values where recorded < ?", new Object[]{date});
	}
}
