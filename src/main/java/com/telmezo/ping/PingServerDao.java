/*
 * Reads and writes ping targets in icmp_server and ping results in icmp_minute through the
 * inherited jdbcTemplate, and renders targets, agents and result history as XML text. Target rows
 * are keyed by id and tied to a monitoring server through rl_server. Results are matched by
 * rl_server plus ip_adress. Writes branch on the applicare.dbVendor property and quote some column
 * names for Oracle. The value -1 stands for the main server named by APPLICARE in both
 * getAllAgents and getServerByName.
 */
package com.telmezo.ping;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.ServiceLocator;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

public class PingServerDao extends BaseSpringJDBCDao {
	public static final String APPLICARE = "Applicare Server";
	
	/**
	 * Plain holder for one row of the server table, with rl as its id; this class reads its fields
	 * directly.
	 */
	public static class ApplicareAgent implements Serializable{
		
		int id; 
		String name;
	}
	
	public List<PingServer> getAllServers(Integer idServer){
		// A null idServer selects every target; otherwise only rows whose rl_server matches are
		// returned. The mapper builds one new PingServer per row.
		return jdbcTemplate.query(idServer == null ? "select * from icmp_server" : "select * from icmp_server where rl_server=?", idServer == null ? new Object[]{} : new Object[]{idServer}, new RowMapper<PingServer>(){

			@Override
			public PingServer mapRow(ResultSet data, int rowNum) throws SQLException {
				PingServer item = new PingServer();
				item.setName(data.getString("name"));
				item.setSize(data.getInt("size"));
				item.setTimeout(data.getInt("timeout"));
				item.setId(data.getLong("id"));
				item.setIp(data.getString("ip"));
				item.setActive( data.getBoolean("active"));
				item.setActivePort( data.getBoolean("activeport"));
				item.setPingInterval(data.getInt("ping_interval"));
				item.setTtl(data.getInt("ttl"));
				item.setAlert(data.getDouble("alert"));
				item.setIdServer( data.getInt("rl_server"));
				return item;
			}
			
		});
	}

	public List<ApplicareAgent> getAllAgents(){
		ApplicareAgent mainAgent = new ApplicareAgent();
		mainAgent.id = -1;
		mainAgent.name = APPLICARE;
		// Copied into an ArrayList so the main agent can be inserted at index 0 whatever list type
		// the query returns.
		List<ApplicareAgent> list = new ArrayList<ApplicareAgent>(jdbcTemplate.query("select rl , name from server", new RowMapper<ApplicareAgent>(){
			@Override
			public ApplicareAgent mapRow(ResultSet data, int rowNum) throws SQLException {
				ApplicareAgent item = new ApplicareAgent();
				item.name = data.getString("name");
				item.id = data.getInt("rl");
				return item;
			}
			
		}));
		list.add(0, mainAgent);
		return list;
	}
	
	public Long createPingServer(PingServer item){
		new ApplicareProperties();
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		// On Oracle, NAME, SIZE and TIMEOUT are given as quoted column names and only the listed
		// columns are inserted. Otherwise SimpleJdbcInsert reads the table's columns itself and
		// treats id as generated.
		if("Oracle".equals(vendor)){
			SimpleJdbcInsert insert = new SimpleJdbcInsert( ServiceLocator.getInstance().getDataSource())
								.withTableName("icmp_server")
								.usingColumns("\"NAME\"", "\"SIZE\"", "ip", "active", "activeport", "ping_interval",
										"ttl", "\"TIMEOUT\"", "alert", "rl_server");
			Map<String, Object> args = new HashMap<String, Object>();
			// Map keys must match the usingColumns names exactly, quotes included.
			args.put("\"NAME\"", item.getName());
			args.put("\"SIZE\"",item.getSize());
			args.put("ip", item.getIp());
			args.put("active", item.getActive());
			args.put("activeport" , item.getActivePort());
			args.put("ping_interval" ,item.getPingInterval());
			args.put("ttl" , item.getTtl());
			args.put("\"TIMEOUT\"", item.getTimeout());
			args.put("alert", item.getAlert());
			args.put("rl_server",item.getIdServer());
			insert.execute(args);
		}else{
		SimpleJdbcInsert insert = new SimpleJdbcInsert( ServiceLocator.getInstance().getDataSource())
									.withTableName("icmp_server")
									.usingGeneratedKeyColumns("id");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("name", item.getName());
		args.put("size",item.getSize());
		args.put("ip", item.getIp());
		args.put("active", item.getActive());
		args.put("activeport" , item.getActivePort());
		args.put("ping_interval" ,item.getPingInterval());
		args.put("ttl" , item.getTtl());
		args.put("timeout", item.getTimeout());
		args.put("alert", item.getAlert());
		args.put("rl_server",item.getIdServer());
		insert.execute(args );
		}
		return 1L;
	}
	
	public void deletePingServer(long id){
		jdbcTemplate.update("delete from icmp_server where id=?", new Object[]{id});
	}

	
	public Integer getServerByName(String name){
		// Checked before the query, so the main server never needs a row in the server table.
		if ( APPLICARE.equals(name))
			return -1;
		
		List<Integer> query = jdbcTemplate.query("select rl from server where name = ?", new Object[]{name}, new RowMapper<Integer>(){

			@Override
			public Integer mapRow(ResultSet rs, int rowNum) throws SQLException {
				return rs.getInt("rl");
			}

			
		});
		// When names repeat only the first match is used; no match gives null.
		return query.size() < 1 ? null : query.get(0);
	}
	
	public void updatePingServer(PingServer item){
		new ApplicareProperties();
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		// Uses the same quoting rule as createPingServer. Every column is overwritten for the row
		// matching id, and an unknown id updates nothing.
		if("Oracle".equals(vendor))
			jdbcTemplate.update("update icmp_server set \"NAME\"= ? ,\"SIZE\"= ? ,ip= ? ,active= ? , activeport=? ,ping_interval= ? ,ttl= ? ,\"TIMEOUT\"= ? ,alert= ? , rl_server=? where id = ? ", new Object[]{item.getName(), item.getSize(), item.getIp(), item.getActive(), item.getActivePort(), item.getPingInterval(), item.getTtl(), item.getTimeout(), item.getAlert(), item.getIdServer(), item.getId()});
		else
			jdbcTemplate.update("update icmp_server set name= ? ,size= ? ,ip= ? ,active= ? , activeport=? ,ping_interval= ? ,ttl= ? ,timeout= ? ,alert= ? , rl_server=? where id = ? ", new Object[]{item.getName(), item.getSize(), item.getIp(), item.getActive(), item.getActivePort(), item.getPingInterval(), item.getTtl(), item.getTimeout(), item.getAlert(), item.getIdServer(), item.getId()});
	}
	
	/**
	 * Values are bound in the INSERT column order, with ttl before size, not in this method's
	 * parameter order.
	 */
	public void savePing(Timestamp currentTimestamp, String ip, int size, int timeout, int ttl, Double time, Double loss, Boolean success, Integer idServer) {
		new ApplicareProperties();
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		// The two statements differ only in whether SIZE is quoted.
		if("Oracle".equals(vendor)){
			jdbcTemplate.update("INSERT INTO icmp_minute(ping_time,ip_adress,ttl,\"SIZE\",rtt,loss,SUCCESS , rl_server)VALUES(?,?,?,?,?,?,? , ?)", 
		    		new Object[]{currentTimestamp,ip,ttl,size,time,loss,success, idServer});
		}else
			jdbcTemplate.update("INSERT INTO icmp_minute(ping_time,ip_adress,ttl,SIZE,rtt,loss,SUCCESS , rl_server)VALUES(?,?,?,?,?,?,? , ?)", 
			    		new Object[]{currentTimestamp,ip,ttl,size,time,loss,success, idServer});
			
	}
	
	public PingServer getServerById(Integer id) {
		List <PingServer> list = jdbcTemplate.query("select * from icmp_server where id = ?",new Object[]{id},
				new RowMapper<PingServer>(){
					@Override
					public PingServer mapRow(ResultSet data, int rowNum) throws SQLException {
						PingServer item = new PingServer();
						item.setName(data.getString("name"));
						item.setSize(data.getInt("size"));
						item.setTimeout(data.getInt("timeout"));
						item.setId(data.getLong("id"));
						item.setIp(data.getString("ip"));
						item.setActive(data.getBoolean("active"));
						item.setActivePort(data.getBoolean("activePort"));
						item.setPingInterval(data.getInt("ping_interval"));
						item.setTtl(data.getInt("ttl"));
						item.setAlert(data.getDouble("alert"));
						item.setIdServer(data.getInt("rl_server"));
						return item;
					}
		});
		// Returns null when no row has this id.
		return (list.size() > 0) ? list.get(0) : null;
	}

	/**
	 * Writes a pings element with one ping per icmp_minute row for this server and ip between
	 * dates[0] and dates[1], oldest first. dates must hold at least two entries. The text is built
	 * in a StringBuilder and written to w only after the query completes, so a failing query
	 * writes nothing.
	 */
	public void getPingDataAsXML(final Integer id, final String ip, final PrintWriter out, final Date [] dates) {
		final StringBuilder xml = new StringBuilder("");
		xml.append("<pings>\n");
		jdbcTemplate.query("select ping_time , rtt , loss , success from icmp_minute  where rl_server=? and ip_adress=? and ping_time between ? and ? order by ping_time asc",
				new Object[]{id, ip,dates[0],dates[1]},
				new RowMapper<Object>(){
					// Hour of the last row that changed the label state, -1 until the first row.
					// It lives on the mapper, so it carries across the rows of one query.
					int lastHour = -1;
					@Override
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						DateFormat timeFormat = new SimpleDateFormat("HH:mm"); 
						// Span of the requested range, recomputed for each row but the same for
						// the whole query. For example, a 30-hour range gives diff 108,000,000 ms
						// and hours 30.
						Long diff = Math.abs(dates[1].getTime() - dates[0].getTime());
						long hours = diff / (60*60*1000);
						DateFormat hourFormat = new SimpleDateFormat("HH"); 
						DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy"); 
					
						xml.append("<ping ");
						Timestamp date =  rs.getTimestamp(1);
						Calendar c = Calendar.getInstance();
						c.setTime(date);
						int hour = c.get(Calendar.HOUR_OF_DAY) ;
						
						int gap = hours < 25 ? 0 : hours < 48 ? 1 : 2;  // longer spans need a bigger hour jump before a new hour label
 						// Ranges of an hour or less label every row with HH:mm. In longer ranges
 						// the first row is labelled with its hour. A row whose hour wraps below
 						// the previous one is labelled with its date. A later hour is labelled
 						// only when it exceeds the previous one by more than gap. Because lastHour
 						// changes on every hour change, with gap 1 a step from 10 to 11 gets no
 						// label while 10 to 12 does.
 						if ( diff > 60 * 60 * 1000){
							if ( lastHour == -1){
								lastHour = hour;
								xml.append(" label = \"" + hourFormat.format(date) +":00" + "\"");
							}else if ( hour != lastHour){
								if ( lastHour > hour ){		//midnight change
									xml.append(" label = \"" + dateFormat.format(date) + "\"");
								}else if (hour - lastHour > gap){
									xml.append(" label = \"" + hourFormat.format(date) +":00" + "\"");
								}
								lastHour = hour;
							}
						}else
							xml.append(" label = \"" + timeFormat.format(date) + "\"");
						
						// Every row carries its HH:mm time even when it has no label.
						xml.append(" time = \"" + timeFormat.format(date) + "\"");
						xml.append(" rtt = \"" + rs.getDouble(2) + "\"");
						xml.append(" loss = \"" + rs.getDouble(3) + "\"");
						// success is read with getDouble, so it is written in the numeric form
						// that call returns.
						xml.append(" sucess = \"" + rs.getDouble(4) + "\"");
						xml.append(" />\n");
						// Rows are used only for what they append to xml; the list of nulls the
						// query returns is discarded.
						return null;
					}
					
				});
		xml.append("</pings>");
		out.write(xml.toString());
		
	}


	/**
	 * Writes a servers element for the targets getAllServers returns. Only name and ip are
	 * escaped, and a null one prints as the text null.
	 */
	public void getAllServers(Integer idServer, PrintWriter writer) {
		List<PingServer> allServers = getAllServers(idServer);
		writer.append("<servers>");
		for (PingServer pingServer:allServers){
			writer.append("<server ");
				writer.append(" id = \"" + pingServer.getId() + "\"");
				writer.append(" name = \"" + escapeXml(pingServer.getName()) + "\"");
				writer.append(" ip = \"" + escapeXml(pingServer.getIp()) + "\"");
				writer.append(" alert = \"" + pingServer.getAlert() + "\"");
				writer.append(" interval = \"" + pingServer.getPingInterval() + "\"");
				writer.append(" ttl = \"" + pingServer.getTtl() + "\"");
				writer.append(" size = \"" + pingServer.getSize() + "\"");
				writer.append(" timeout = \"" + pingServer.getTimeout() + "\"");
				writer.append(" active = \"" + pingServer.getActive()+ "\"");
				writer.append(" activePort = \"" + pingServer.getActivePort()+ "\"");
				writer.append(" idServer = \"" + pingServer.getIdServer()+ "\"");
			    writer.append("> </server>");
			}
		writer.append("</servers>");
		
	}


	/**
	 * Same element shape as the target listing but with only id and name, starting with the
	 * APPLICARE entry of id -1.
	 */
	public void getAllAgents(PrintWriter writer) {
		List<ApplicareAgent> allServers = getAllAgents();
		writer.append("<servers>");
		for (ApplicareAgent pingServer:allServers){
			writer.append("<server ");
				writer.append(" id = \"" + pingServer.id+ "\"");
				writer.append(" name = \"" + escapeXml(pingServer.name) + "\"");
			    writer.append("> </server>");
			}
		writer.append("</servers>");
	}

	// escapes text for use inside an XML attribute value; null stays null
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// & is replaced first so the & in entities added by later steps is not escaped again; a<b
		// becomes a&lt;b, not a&amp;lt;b.
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}


	/**
	 * Reads the rtt of the newest row for this server and ip. With no rows it returns 0, the same
	 * value as a measured zero.
	 */
	public Double getLastPing(Integer idServer, String ip) {
		List<Double> list = jdbcTemplate.query("select  rtt  from icmp_minute  where rl_server=? and ip_adress=? order by ping_time desc limit 1",
				new Object[]{idServer, ip},
				new RowMapper<Double>(){
					@Override
					public Double mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getDouble("rtt");
					}
				});
		if ( list.size() == 0)
			return 0D;
		
		return list.get(0);
	}


	/**
	 * Same query shape for loss, and also 0 when no row exists.
	 */
	public Object getLastPacketLoss(Integer idServer, String ip) {
		List<Double> list = jdbcTemplate.query("select  loss  from icmp_minute  where rl_server=? and ip_adress=? order by ping_time desc limit 1",
				new Object[]{idServer, ip},
				new RowMapper<Double>(){
					@Override
					public Double mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getDouble("loss");
					}
				});
		if ( list.size() == 0)
			return 0D;
		
		return list.get(0);
	}


	/**
	 * Returns the newest success flag as 1 or 0. No rows also gives 0, so a target with no results
	 * and a failed check look alike.
	 */
	public Object getLastPortAvailibility(Integer idServer, String ip) {
		List<Boolean> list = jdbcTemplate.query("select  success  from icmp_minute  where rl_server=? and ip_adress=? order by ping_time desc limit 1",
				new Object[]{idServer, ip},
				new RowMapper<Boolean>(){
					@Override
					public Boolean mapRow(ResultSet rs, int rowNum) throws SQLException {
						return rs.getBoolean("success");
					}
				});
		if ( list.size() == 0)
			return 0;
		
		return list.get(0) ? 1:0;
	}



}
