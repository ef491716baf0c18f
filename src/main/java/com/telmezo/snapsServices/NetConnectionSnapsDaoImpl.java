/*
 * Stores and reads network-connection snapshots in two tables and builds chart and summary data
 * from them. Whole snapshots go into netconnections_snaps as an XML blob with per-type counts,
 * keyed by rl, the capture time in epoch milliseconds. Single connections go into
 * netconnections_snaps_detail. The tree methods list snapshot keys newest first, and
 * getNetConnectionSnapsAttribValues fetches one blob by that key. The map-driven queries build SQL
 * from optional filters, binding values in the same order as their placeholders, and share the
 * vendor setting read once at class load.
 */
package com.telmezo.snapsServices;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.processesSnapsServices.NetConnSnapBean;
import com.telmezo.processesSnapsServices.SnapShotDetail;
import com.telmezo.utils.Log;
import com.telmezo.utils.PaginationUtil;

import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.support.SqlLobValue;

public class NetConnectionSnapsDaoImpl extends BaseSpringJDBCDao implements NetConnectionSnapDao{

	
	
	/**
	 * Mutable holder so the anonymous row mapper in getNetConnectionSnapsSummary can add to the
	 * running totals through a final reference.
	 */
	class ConnCount{
		int tcp=0;
		int udp=0;
		int raw=0;
		int unix=0;
	}
	
	
	
	/**
	 * Names accepted for the groupBy parameter. It is concatenated into SQL, so isGroupByColumn
	 * rejects anything not listed here.
	 */
	private static final String[] GROUP_BY_COLUMNS = {"server", "connectionInfo_time", "rl", "conn_tcp", "conn_udp", "conn_raw", "conn_unix"};
	
	/**
	 * Read once when the class loads and never changed. It selects the SQL dialect in
	 * getIpPortQuery and in the date grouping of getNetConnectionsGroupData.
	 */
	private static String vendor;
	static {
		vendor = ApplicareProperties.get("applicare.dbVendor");
	}
	@Override
	public void updateNetConnectionSnapEnableStatusAndInterval(Boolean enablestatus,
			int interval_in_minutes, String server) {
		// The Boolean is unboxed before the try block, so enablestatus must not be null. The flag
		// is stored as 1 or 0 to match the check in getNetConnectionSnapEnableStatusAndInterval.
		int enableSnapsStatus = enablestatus.booleanValue() ? 1 : 0;
		
		try {
			jdbcTemplate.update("UPDATE server SET  enable_netconnections_snaps=?, network_snaps_interval_minutes=? WHERE name=?", 
					new Object[]{enableSnapsStatus, interval_in_minutes, server});
		} catch (Exception e) {
			// Errors are logged and swallowed, so callers cannot tell whether the update happened.
			e.printStackTrace();
			Log.error("Failed updateNetConnectionSnapEnableStatusAndInterval ", e);
		}
	}

	@Override
	public void insertNetConnectionSnaps(String server, String xml,Date tstamp, int tcpCount, int udpCount, int rawCount, int unixCount) {
		try {
			// rl gets the capture time in milliseconds. That same number is the id that
			// getNetConnectionSnapsAttribValues looks up and that the tree queries sort on. For
			// example, a tstamp of 1000 ms gives rl 1000. The type array must stay aligned with
			// the value array, one entry per placeholder.
			jdbcTemplate.update("INSERT INTO netconnections_snaps(rl, server,  netconnectionInfo_xml, connectionInfo_time, conn_tcp, conn_udp, conn_raw, conn_unix) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 
				new Object[]{
					tstamp.getTime(),
					server, 
					new SqlLobValue(xml), 
					new Timestamp(tstamp.getTime()),
					tcpCount,
					udpCount,
					rawCount,
					unixCount
				},
				new int[]{
					Types.BIGINT, 
					Types.VARCHAR, 
					Types.BLOB, 
					Types.TIMESTAMP,
					Types.INTEGER,
					Types.INTEGER,
					Types.INTEGER,
					Types.INTEGER
				});
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to inser Netconnection Snaps", e);
		}
		
	}

	@Override
	public SnapShotDetail getNetConnectionSnapEnableStatusAndInterval(String server) {
		try {
			final List<SnapShotDetail> list = new ArrayList<SnapShotDetail>(); 
			// The mapper collects rows into the outer list and returns null, so the query's own
			// result is ignored.
			jdbcTemplate.query("SELECT name, enable_netconnections_snaps, network_snaps_interval_minutes FROM server  WHERE name = ?", 
					new Object[]{server}, 
					new RowMapper<SnapShotDetail>(){
						public SnapShotDetail mapRow(ResultSet rs, int rowNum) throws SQLException {
							SnapShotDetail s = new SnapShotDetail();
							s.setServer(rs.getString("name"));
							s.setEnableStatus(rs.getInt("enable_netconnections_snaps")==1);
							s.setSnapsInterval(rs.getInt("network_snaps_interval_minutes"));
							list.add(s);
							return null;
						}
					});
			// Returns null when the server name has no row, and also when the query fails.
			if(list.size()<=0)return null;
			return list.get(0);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Error on getNetConnectionSnapEnableStatusAndInterval", e);
		}
		return null;
	}

	public void insertNetConnectionSnapsDetail(NetConnSnapBean bean) {
		try {
			// Values are bound with explicit SQL types, so nulls from the bean are sent as typed
			// nulls. The queue sizes are BIGINT to match the long getters.
			jdbcTemplate.update("INSERT INTO netconnections_snaps_detail(server_name, dt, local_address, remote_address, local_port, remote_port, conn_type, state, send_queue, receive_queue) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", 
				new Object[]{
					bean.getServerName(), 
					bean.getDt(), 
					bean.getLocalAddress(),
					bean.getRemoteAddress(),
					bean.getLocalPort(),
					bean.getRemotePort(),
					bean.getType(),
					bean.getState(),
					bean.getSendQueue(),
					bean.getReceiveQueue()
				},
				new int[]{
					Types.VARCHAR, 
					Types.TIMESTAMP,
					Types.VARCHAR,
					Types.VARCHAR, 
					Types.INTEGER, 
					Types.INTEGER,
					Types.VARCHAR,
					Types.VARCHAR,
					Types.BIGINT,
					Types.BIGINT
				});
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to insert Netconnection Snaps @ NetConnectionSnapsDaoImpl.insertNetConnectionSnapsDetail", e);
		}
	}
	 
	public List<NetConnSnapBean> getNetConnectionSnaps(Map<Object, Object> paramsMap) {
		List<NetConnSnapBean> beans= new ArrayList<NetConnSnapBean>();
		try {
			List<String> servers=(List<String>) paramsMap.get("servers");
			List<String> types=(List<String>) paramsMap.get("types");
			ArrayList<Object> params = new ArrayList<Object>();
			// The from value is always bound as the first parameter. The later filters are
			// optional and each adds its placeholder and value in the same order.
			String sql = "select * from netconnections_snaps_detail where dt >= ?";
			params.add(paramsMap.get("from"));
			if(paramsMap.get("to")!=null){
				sql+=" and dt <= ?";
				params.add(paramsMap.get("to"));
			}
			
			if(paramsMap.get("remoteAddress")!=null){
				sql+=" and remote_address = ?";
				params.add(paramsMap.get("remoteAddress"));
			}
			if(types!=null && types.size()>0){
				// The IN fragment for types is appended after the word "and" and adds no bound
				// parameters, so params still matches the ? placeholders.
				sql+=" and"+PaginationUtil.getInQueryFromStringList("conn_type", types);
			}
			if(servers!=null && servers.size()>0){
				sql+=" and"+PaginationUtil.getInQueryFromStringList("server_name", servers);
			}

			// On success the query's list is returned directly. The empty beans list is returned
			// only when an exception is logged.
			return jdbcTemplate.query(sql, 
				params.toArray(), new RowMapper<NetConnSnapBean>(){
					public NetConnSnapBean mapRow(ResultSet rs, int rowNum) throws SQLException {
						NetConnSnapBean bean = new NetConnSnapBean();
						bean.setDt(rs.getTimestamp("dt"));
						bean.setServerName(rs.getString("server_name"));
						bean.setLocalAddress(rs.getString("local_address"));
						bean.setRemoteAddress(rs.getString("remote_address"));
						bean.setLocalPort(rs.getInt("local_port"));
						bean.setRemotePort(rs.getInt("remote_port"));
						bean.setType(rs.getString("conn_type"));
						bean.setState(rs.getString("state"));
						bean.setSendQueue(rs.getLong("send_queue"));
						bean.setReceiveQueue(rs.getLong("receive_queue"));
						return bean;
					}
				}
			);
			
		} catch (Exception e) {
			Log.error("Failed to get netconnection snaps @ NetConnectionSnapsDaoImpl.getNetConnectionSnaps(map)", e);
		}
		return beans;
	}


	public String getNetConnectionSnapsSummary(final Map<Object, Object> paramsMap) {
		final StringBuilder sb = new StringBuilder("<data>");
		final ConnCount c = new ConnCount();
		try {
			List<String> servers=(List<String>) paramsMap.get("servers");
			List<String> types=(List<String>) paramsMap.get("types");
			ArrayList<Object> params = new ArrayList<Object>();
			// Each conditional sum counts one connection type per local/remote address pair, so
			// every grouped row gives per-type counts for that pair.
			String sql = "select local_address, remote_address, sum(case when conn_type='TCP' then 1 else 0 end) tcp, sum(case when conn_type='UDP' then 1 else 0 end) udp, sum(case when conn_type='RAW' then 1 else 0 end) raw, sum(case when conn_type='UNIX' then 1 else 0 end) unix from netconnections_snaps_detail where dt >= ?";
			params.add(paramsMap.get("from"));
			if(paramsMap.get("to")!=null){
				sql+=" and dt <= ?";
				params.add(paramsMap.get("to"));
			}
			if(types!=null && types.size()>0){
				sql+=" and"+PaginationUtil.getInQueryFromStringList("conn_type", types);
			}
			if(servers!=null && servers.size()>0){
				sql+=" and"+PaginationUtil.getInQueryFromStringList("server_name", servers);
			}
			sql+=" group by local_address, remote_address";
			
			
			jdbcTemplate.query(sql, 
				params.toArray(), new RowMapper<Object>(){
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						// Emits one element per address pair. Its attributes are the pair and its
						// four counts as returned by the database.
						sb.append("<i la=\"").append(rs.getString("local_address")).append("\"")
							.append(" ra=\"").append(rs.getString("remote_address")).append("\"")
							.append(" Ntcp=\"").append(rs.getString("tcp")).append("\"")
							.append(" Nudp=\"").append(rs.getString("udp")).append("\"")
							.append(" Nraw=\"").append(rs.getString("raw")).append("\"")
							.append(" Nunix=\"").append(rs.getString("unix")).append("\"")
							.append("/>");
						// Running totals across all pairs feed the closing count element. For
						// example, rows with tcp 2, udp 1 and then tcp 3 give Ntcp 5, Nudp 1 and
						// Nc 6.
						c.tcp+=rs.getInt("tcp");
						c.udp+=rs.getInt("udp");
						c.raw+=rs.getInt("raw");
						c.unix+=rs.getInt("unix");
						return null;
					}
				}
			);
			
		} catch (Exception e) {
			Log.error("Failed to get netconnection snaps @ NetConnectionSnapsDaoImpl.getNetConnectionSnapsSummary(map)", e);
		}
		// Added even when the query failed, so the result is always a complete data element. On
		// failure the counts are zero, or cover only the rows read before the error.
		sb.append("<count Nc=\"").append(c.tcp+c.udp+c.raw+c.unix).append("\"")
			.append(" Ntcp=\"").append(c.tcp).append("\"")
			.append(" Nudp=\"").append(c.udp).append("\"")
			.append(" Nraw=\"").append(c.raw).append("\"")
			.append(" Nunix=\"").append(c.unix).append("\"")
			.append("/>");
		sb.append("</data>");
		return sb.toString();
	}
	
	
	
	
	public List<SnapShotDetail> getNetConnectionSnapsTreeBasedOnServer(String server) {
		try {
			// Sorting by rl descending lists the newest snapshots first, because rl is the capture
			// time in milliseconds.
			return jdbcTemplate.query("select rl, server,  connectionInfo_time from netconnections_snaps where server = ? order by rl desc",
					new Object[]{server}, 
					new RowMapper<SnapShotDetail>(){
						public SnapShotDetail mapRow(ResultSet rs, int rowNum) throws SQLException {
							SnapShotDetail processesSnaps = new SnapShotDetail();
							processesSnaps.setId(rs.getLong("rl"));
							processesSnaps.setServer(rs.getString("server"));
							processesSnaps.setInfoTime(rs.getTimestamp("connectionInfo_time"));
							return processesSnaps;
						}
					});
		} catch (Exception e) {
			Log.error("Failed to getNetConnectionSnapsTreeBasedOnServer", e);
			return new ArrayList<SnapShotDetail>();
		}
	}

	public List<SnapShotDetail> getNetConnectionSnapsTreeBasedOnDateRange(Date[] dates) {
		// Returns null unless exactly two non-null dates are given. Both bounds are exclusive in
		// the query.
		if(dates== null || dates.length != 2  || dates[0]==null || dates[1]==null) return null;
		Timestamp from = new Timestamp(dates[0].getTime());
		Timestamp to = new Timestamp(dates[1].getTime());
		try {
			return jdbcTemplate.query("select rl, server,  connectionInfo_time from netconnections_snaps where connectionInfo_time > ? and connectionInfo_time < ? order by rl desc",
					new Object[]{from, to}, 
					new RowMapper<SnapShotDetail>(){
						public SnapShotDetail mapRow(ResultSet rs, int rowNum) throws SQLException {
							SnapShotDetail processesSnaps = new SnapShotDetail();
							processesSnaps.setId(rs.getLong("rl"));
							processesSnaps.setServer(rs.getString("server"));
							processesSnaps.setInfoTime(rs.getTimestamp("connectionInfo_time"));
							return processesSnaps;
						}
					});
		} catch (Exception e) {
			Log.error("Failed to getNetConnectionSnapsTreeBasedOnDateRange", e);
			return new ArrayList<SnapShotDetail>();
		}
	}

	public List<SnapShotDetail> getNetConnectionSnapsTreeBasedOnServerAndDateRange(String server, Date[] dates) {
		// Same input rule as the date-only variant. Unlike the other tree queries, this one
		// returns null rather than an empty list when the query fails.
		if(dates== null || dates.length != 2  || dates[0]==null || dates[1]==null) return null;
		Timestamp from = new Timestamp(dates[0].getTime());
		Timestamp to = new Timestamp(dates[1].getTime());
		try {
			return jdbcTemplate.query("select rl, server,  connectionInfo_time from netconnections_snaps where server = ? and connectionInfo_time > ? and connectionInfo_time < ? order by rl desc",
					new Object[]{server,from, to}, 
					new RowMapper<SnapShotDetail>(){
						public SnapShotDetail mapRow(ResultSet rs, int rowNum) throws SQLException {
							SnapShotDetail processesSnaps = new SnapShotDetail();
							processesSnaps.setId(rs.getLong("rl"));
							processesSnaps.setServer(rs.getString("server"));
							processesSnaps.setInfoTime(rs.getTimestamp("connectionInfo_time"));
							return processesSnaps;
						}
					});
		} catch (Exception e) {
			Log.error("Failes to getNetConnectionSnapsTreeBasedOnServerAndDateRange", e);
			return null;
		}	
	}

	public List<SnapShotDetail> getNetConnectionSnapsTree() {
		try {
			return jdbcTemplate.query("select rl, server,  connectionInfo_time from netconnections_snaps order by rl desc",
					new RowMapper<SnapShotDetail>(){
						public SnapShotDetail mapRow(ResultSet rs, int rowNum) throws SQLException {
							SnapShotDetail processesSnaps = new SnapShotDetail();
							processesSnaps.setId(rs.getLong("rl"));
							processesSnaps.setServer(rs.getString("server"));
							processesSnaps.setInfoTime(rs.getTimestamp("connectionInfo_time"));
							return processesSnaps;
						}
					});
		} catch (Exception e) {
			Log.error("Failed to getNetConnectionSnapsTree", e);
			return new ArrayList<SnapShotDetail>();
		}		
	}

	public String getNetConnectionSnapsAttribValues(long id) { 
		// There is no try block here, so database errors reach the caller.
		List<String> lst = jdbcTemplate.query("select netconnectionInfo_xml from netconnections_snaps where rl = ?", 
				new Object[]{id}, 
				new RowMapper<String>(){
					public String mapRow(ResultSet rs, int rowNum) throws SQLException {
						Blob b = rs.getBlob("netconnectionInfo_xml");
						// JDBC blob positions start at 1, so this reads the whole blob. The bytes
						// are decoded with the platform default charset, and the length is cast to
						// int.
						return new String(b.getBytes(1, (int)b.length()));
					}
				});
		if(lst!=null && lst.size()>0) return lst.get(0);
		// An unknown id gives an empty string rather than null.
		return "";
	}

	
	/***************chart data**************************************/
	public Map<String, Map<String, String>> getNetConnectionsCount(final Map<Object, Object> paramsMap) {
		final Map<String, Map<String, String>> map = new HashMap<String, Map<String, String>>(); 
		try {
			List<String> servers=(List<String>) paramsMap.get("servers");
			List<String> remoteIpPorts=(List<String>) paramsMap.get("remoteIpPorts");
			ArrayList<Object> params = new ArrayList<Object>();
			// The remote address and port are combined into one "address:port" text through the
			// vendor-specific expression. It serves both as an output column and, below, as the
			// filter operand.
			String sql = "select server_name, "+getIpPortQuery()+" remoteIpPort, conn_type, state, count(*) count from netconnections_snaps_detail where dt >= ?";
			params.add(paramsMap.get("from"));
			if(paramsMap.get("to")!=null){
				sql+=" and dt <= ?";
				params.add(paramsMap.get("to"));
			}
			if(remoteIpPorts!=null && remoteIpPorts.size()>0){
				sql+=" and"+PaginationUtil.getInQueryFromStringList(getIpPortQuery(), remoteIpPorts);
			}
			if(servers!=null && servers.size()>0){
				sql+=" and"+PaginationUtil.getInQueryFromStringList("server_name", servers);
			}
			// Grouping by the address and port columns yields one row per server, endpoint, type
			// and state. Several rows can therefore share the same server and endpoint.
			sql+=" group by server_name, remote_address, remote_port, conn_type, state";
			
			jdbcTemplate.query(sql, params.toArray(), 
				new RowMapper<Object>(){
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						// The result maps each server name to a map from "address:port" to display
						// text. For an endpoint with two type/state rows, the second row is
						// appended below the first after a newline, for example "Count: 3  Type:
						// TCP  State: ESTABLISHED" followed by a second line.
						String value = "Count: " +rs.getInt("count")+"  Type: " +rs.getString("conn_type")+"  State: " +rs.getString("state");
						if(!map.containsKey(rs.getString("server_name"))){
							map.put(rs.getString("server_name"), new HashMap<String, String>());
						}
						if(map.get(rs.getString("server_name")).containsKey(rs.getString("remoteIpPort"))){
							value = map.get(rs.getString("server_name")).get(rs.getString("remoteIpPort"))+"\n" +value;
						}
						map.get(rs.getString("server_name")).put(rs.getString("remoteIpPort"), value);
						return null;
					}
				}
			);
			
		} catch (Exception e) {
			Log.error("Failed to get netconnection snaps @ NetConnectionSnapsDaoImpl.getNetConnectionsCount(map)", e);
		}
		return map;
	}
	
	public String getNetConnectionsGroupData(final Map<Object, Object> paramsMap) {
		final StringBuilder sb = new StringBuilder("<data>");
		try {
			List<String> servers=(List<String>) paramsMap.get("servers");
			ArrayList<Object> params = new ArrayList<Object>();
			String dateString = (String) paramsMap.get("groupBy"); 
			// The check ignores case, but only the exact name connectionInfo_time takes the
			// date-string path below. Another casing passes the check and groups by the raw
			// column.
			if(!isGroupByColumn(dateString)){
				throw new IllegalArgumentException("Unsupported groupBy column: " + dateString);
			}
			// Grouping on the formatted date string puts snapshots from the same time bucket in
			// one group instead of one group per exact timestamp.
			if("connectionInfo_time".equals(dateString)){
				// group by a vendor-specific date string instead of the raw timestamp
				dateString = PaginationUtil.getDateStringByLevel(0, "connectionInfo_time", vendor);
			}
			String sql = "select "+dateString+" groupField, sum(conn_tcp) conn_tcp, sum(conn_udp) conn_udp, sum(conn_raw) conn_raw, sum(conn_unix) conn_unix from netconnections_snaps where connectionInfo_time >= ?";
			params.add(paramsMap.get("from"));
			if(paramsMap.get("to")!=null){
				// The upper bound here is exclusive, while the detail-table queries use an
				// inclusive upper bound.
				sql+=" and connectionInfo_time < ?";
				params.add(paramsMap.get("to"));
			}
			if(servers!=null && servers.size()>0){
				sql+=" and"+PaginationUtil.getInQueryFromStringList("server", servers);
			}
			sql+=" group by "+dateString;
			
			jdbcTemplate.query(sql, params.toArray(), 
				new RowMapper<Object>(){
					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						
						// This repeats the exact-name comparison, so the output attribute always
						// matches the grouping chosen above. Date groups give Dt in epoch
						// milliseconds, and other groups give s with the raw value.
						if("connectionInfo_time".equals((String)paramsMap.get("groupBy"))){
							Date dt = getDateFromString(rs.getString("groupField"));
							// A group label that does not parse with the minute pattern is skipped
							// and produces no element.
							if(dt==null) return null;
							sb.append("<i Dt=\"").append(dt.getTime());
						}else{
							sb.append("<i s=\"").append(rs.getString("groupField"));
						}
						
						
						
						int tcpCount = rs.getInt("conn_tcp");
						int udpCount = rs.getInt("conn_udp");
						int rawCount = rs.getInt("conn_raw");
						int unixCount = rs.getInt("conn_unix");
						// Nc is the sum of the four per-type totals. For example, tcp 4, udp 2,
						// raw 0 and unix 1 give Nc 7.
						sb.append("\" ").append("Nc=\"").append(tcpCount+udpCount+rawCount+unixCount).append("\" ")
								.append("Ntcp=\"").append(tcpCount).append("\" ").append("Nudp=\"").append(udpCount).append("\" ")
								.append("Nraw=\"").append(rawCount).append("\" ").append("Nunix=\"").append(unixCount)
								.append("\" />");
						return null;
					}
				}
			);
			
		} catch (Exception e) {
			Log.error("Failed to get netconnection snaps @ NetConnectionSnapsDaoImpl.getNetConnectionsChartData(map)", e);
		}
		// The data element is always closed, even when the query or the groupBy check failed. A
		// rejected groupBy therefore yields an empty data element.
		sb.append("</data>");
		return sb.toString();
	}
	

	private static boolean isGroupByColumn(String column) {
		if(column==null) return false;
		for(String c : GROUP_BY_COLUMNS){
			// Comparison ignores case, so any casing of a listed name is accepted.
			if(c.equalsIgnoreCase(column)) return true;
		}
		return false;
	}

	private String getIpPortQuery() {
		// Each dialect builds the same "address:port" text. For example, address host and port 443
		// give "host:443". Derby needs the explicit cast because the port column is numeric.
		if("MySql".equalsIgnoreCase(vendor)) return "CONCAT(remote_address,':',remote_port)";
		if("Derby".equalsIgnoreCase(vendor)) return "(remote_address||':'||cast(remote_port as CHAR(10)))";
		return "(remote_address||':'||remote_port)";
	}
	
	/**
	 * Parses group labels to minute precision. It is an instance field shared by every call on
	 * this object.
	 */
	SimpleDateFormat minDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	/**
	 * Returns null when the text does not match the minute pattern. The failure is logged rather
	 * than thrown.
	 */
	private Date getDateFromString(String date) {
		Date res = null;
		try {
			synchronized (minDateFormat) {
				res = minDateFormat.parse(date);
			}
		} catch (ParseException e) {
			Log.error("Error in NetConnectionSnapsDaoImpl.getDateFromString - ", e);
		}
		return res;
	}
	
	
}
