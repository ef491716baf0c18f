/*
 * Stores batches of profiling packets in three tables (one master row per time window, one detail
 * row per entry with its invocation count and total time, and a key table of name/type pairs) and
 * reads them back as XML fragments, CSV chart points or WebServiceCall lists. Writes go through
 * insert, which turns each entry's name and type into a key id via getKeyId; that method checks an
 * in-memory cache before it queries or inserts into bi_hist_key. Readers that report percentiles
 * first run a per-window query to collect each name's average times, then compute five percentiles
 * per name. They then run an aggregated query and look those percentiles up by escaped name. The
 * per-call holders in getTotalRecordsCount and getWebServiceChartData carry results from row
 * callbacks back to the calling method, and delete clears the key cache after it prunes rows.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.aop.shared.WebServiceCall;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.Log;
import com.telmezo.utils.PercentileHelper;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * jdbcTemplate and getUUID are not declared here; every query and every generated row id in this
 * class depends on them.
 */
public class BasicIntelliTraceDaoImpl extends BaseSpringJDBCDao implements IntelliTraceDao {

	/**
	 * Maps the concatenation of full name and type to a key id. It is filled by getKeyId and
	 * emptied by delete, so its entries always come from bi_hist_key.
	 */
	final private Cache keyCache;
	private PercentileHelper percentileHelper;
	
	public BasicIntelliTraceDaoImpl() {
		// The named cache must be defined in the cache manager's configuration: getCache returns
		// null otherwise, and the next line then fails.
		this.keyCache=CacheManager.create().getCache("intellihistkeys");
		this.keyCache.setStatisticsEnabled(true);
		percentileHelper = new PercentileHelper();
	}
	/**
	 * Each packet becomes one master row with a fresh id, plus one detail row per entry that
	 * points at that master and at the entry's key id.
	 */
	public void insert(final IntelliTraceData.DataPacketList d) {
		List<IntelliTraceData.DataPacket> list=d.getListList();
		// A null or blank client id is stored as 0. Any other value must parse as an int, or
		// NumberFormatException stops the whole batch.
		int clientId=d.getClientId()!=null&&d.getClientId().trim().length()!=0?Integer.parseInt(d.getClientId()):0;
		for(IntelliTraceData.DataPacket p:list) {
		// The lock is taken per packet. A master row, its details and any key rows created for
		// them are written without another insert on this instance running in between. Earlier
		// packets stay written if a later one fails.
		synchronized(this){
			String id=getUUID();
			// Packet from/to values are epoch milliseconds, wrapped as Timestamps for the
			// FROM_TIME and TO_TIME columns.
			jdbcTemplate.update("INSERT INTO bi_hist_master(ID,CLIENT_ID,SERVER,FROM_TIME,TO_TIME) VALUES(?,?,?,?,?)",new Object[]{id,clientId,d.getServer(),new Timestamp(p.getFrom()),new Timestamp(p.getTo())});
			List<IntelliTraceData.Entry>entries=p.getDataList();
			for(IntelliTraceData.Entry e:entries) {
				final String kid=getKeyId(e.getName(),e.getType());
				jdbcTemplate.update("INSERT INTO bi_hist_detail (MID, KID, INVOCATIONS, TOTAL_TIME) VALUES(?,?,?,?)",new Object[]{id,kid,e.getCount(),e.getTime()});
			}
			}
		}
	}
	
	public void insertProfHist(IntelliTraceData.DataPacketList data,String recId) {
		
	}

	/**
	 * Basic IntelliTrace history has a single store, so profiling history goes through insert.
	 */
	public void insertProfHist(IntelliTraceData.DataPacketList data) {
		insert(data);
	}
	/**
	 * Sets a calendar in the default time zone to midnight, 1 January 1970, and returns its epoch
	 * millis, which is minus the zone's offset at that instant. For example, UTC+2 gives -7200000
	 * and UTC-5 gives 18000000.
	 */
	public static long getLocalToUtcDelta() {
		Calendar local=Calendar.getInstance();
		local.clear();
		local.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
		return local.getTimeInMillis();
	}

	/**
	 * Returns the id of the bi_hist_key row for this name and type, creating that row on first use
	 * and caching the result.
	 */
	private String getKeyId(String name,String type) {
		// Only the first 2000 characters of a name are looked up or stored in the table. The cache
		// key below still uses the full name.
		String n=name.length()>2000?name.substring(0,2000):name;
		String id="";
		String key=name+type;
		Element ele=keyCache.get(key);
		if(ele!=null) {
			return (String) ele.getObjectValue();
		}
		try {
			// queryForObject throws IncorrectResultSizeDataAccessException whenever the lookup
			// does not yield exactly one row. That exception is the path that creates a new key.
			id=jdbcTemplate.queryForObject("select id from bi_hist_key where name = ? and key_type = ?", new Object[]{n,type}, String.class);
		} catch (IncorrectResultSizeDataAccessException e) {
			try {
				id=getUUID();
			} catch (IncorrectResultSizeDataAccessException e1) {
			}
			jdbcTemplate.update("INSERT INTO bi_hist_key(ID,NAME,KEY_TYPE) VALUES (?,?,?)",new Object[]{id,n,type});
		}
		// Cached on both paths, so later calls for the same name and type never reach the
		// database.
		keyCache.put(new Element(key,id));
		return id;
	}

	/**
	 * Writes <data> holding one <i> element per name and type, with summed invocations and total
	 * time plus the 95/75/50/25/5 percentiles of that name's per-window average time.
	 */
	public void getData(int clientId, Date start, Date end,final String server,final OutputStream os){
		List<Object> p=new ArrayList<Object>();
		p.add(start);
		// A null end means up to now. The same list is bound to both queries, so they cover the
		// same range.
		p.add(end==null?new Date():end);
		p.add(clientId);
		// The server value is added only when the matching "AND m.server = ?" clause is appended,
		// which keeps the bind count equal to the number of placeholders.
		if(server!=null)
			p.add(server);
		String sql=
			new StringBuilder("SELECT k.name name, k.key_type type, d.invocations, d.total_time FROM bi_hist_master m, bi_hist_detail d, bi_hist_key k WHERE m.id = d.mid AND d.kid = k.id AND m.from_time >= ? AND m.to_time <= ? AND m.client_id = ? ")
			.append(server!=null?"AND m.server = ? ":"")
			.append("ORDER BY name, total_time DESC")
			.toString();
		final StringBuilder sb=new StringBuilder();
		final Map<String,ArrayList<Double>> avgTimesByName = new HashMap<String, ArrayList<Double>>();
		final Map<String,Integer> map95 = new HashMap<String,Integer>();
		final Map<String,Integer> map75 = new HashMap<String,Integer>();
		final Map<String,Integer> map50 = new HashMap<String,Integer>();
		final Map<String,Integer> map25 = new HashMap<String,Integer>();
		final Map<String,Integer> map5 = new HashMap<String,Integer>();
		// Each row is one window's detail for one key. Its average time, totalTime/invocations,
		// goes into a list for that name. For example, rows (100, 4) and (90, 3) give [25.0,
		// 30.0].
		jdbcTemplate.query(sql, p.toArray(),new RowMapper(){

			public Object mapRow(ResultSet rs, int c) throws SQLException {
				String name=StringEscapeUtils.escapeXml(rs.getString("name"));
				int totalTime = rs.getInt("total_time");
				int invocations = rs.getInt("invocations");
				boolean present;
				// Lists are keyed by the escaped name, the same form the second query looks them
				// up by. Keys of different types that share a name share one list.
				present = avgTimesByName.get(name) == null ? false : true;
				if(!present){
					avgTimesByName.put(name, new ArrayList<Double>());
					avgTimesByName.get(name).add((double)totalTime/invocations);
				}else{
					avgTimesByName.get(name).add((double)totalTime/invocations);
				}
				return null;
			}
			
		});

		// per collects one name's values. When ndx reaches the list size, the whole list has been
		// copied, so the percentiles cover every window for that name. per is then reset for the
		// next name.
		ArrayList<Double> per = new ArrayList<Double>();
		for(String s : avgTimesByName.keySet()) {
			int ndx = 1;
			int siz = avgTimesByName.get(s).size();
			for(Double i : avgTimesByName.get(s)) {
				per.add(i);
				if(ndx == siz){
					double per95 = percentileHelper.evaluate(per, 95);
					double per75 = percentileHelper.evaluate(per, 75);
					double per50 = percentileHelper.evaluate(per, 50);
					double per25 = percentileHelper.evaluate(per, 25);
					double per5 = percentileHelper.evaluate(per, 5);
					// Math.ceil rounds each percentile up before storing it as an Integer, so 25.2
					// is stored as 26.
					map95.put(s,(int) Math.ceil(per95));
					map75.put(s,(int) Math.ceil(per75));
					map50.put(s,(int) Math.ceil(per50));
					map25.put(s,(int) Math.ceil(per25));
					map5.put(s,(int) Math.ceil(per5));
					per = new ArrayList<Double>();
				}
				ndx++;
			}
		}
		// Groups by name and type and orders by type first, so all rows of one type arrive
		// together. The per-type counter below relies on that order.
		jdbcTemplate.query(
			new StringBuilder("select k.name name, k.key_type type, sum(invocations) invocations, sum(total_time) total_time")
			.append(" from bi_hist_master m, bi_hist_detail d , bi_hist_key k")
			.append(" where m.id = d.mid and d.kid = k.id and m.from_time >= ? and m.to_time <= ? and client_id = ? ")
			.append(server!=null?"and m.server = ? ":"")
			.append("group by k.name, k.key_type order by type, total_time desc")
			.toString(),
			p.toArray(),
					new RowMapper() {
					private String lastType = null;
					private int i=0;
					public Object mapRow(ResultSet rs, int c)
							throws SQLException {
						
						int inv=rs.getInt("invocations");
						int tot=rs.getInt("total_time");
						
						String name=StringEscapeUtils.escapeXml(rs.getString("name"));
						String type=rs.getString("type");
						// The first query had the same filters, so every name here has an entry in
						// the map. The stored Integer widens to double and is printed with a
						// trailing ".0", such as 26.0.
						double np95=map95.get(name);
						double np75=map75.get(name);
						double np50=map50.get(name);
						double np25=map25.get(name);
						double np5=map5.get(name);
						
						// The counter restarts at each new type. Rows are sorted by total time
						// descending within a type, so at most that type's 2000 heaviest names are
						// written.
						if(!type.equals(lastType)) {
							i=0;
							lastType=type;
						}
						i++;
						if (i<=2000) {
						sb.append("<i s=\"").append(name).append("\" ");
						sb.append("t=\"").append(type).append("\" ");
						sb.append("Nc=\"").append(inv).append("\" ");
						sb.append("Nt=\"").append(tot).append("\" ");
						sb.append("Np95=\"").append(np95).append("\" ");
						sb.append("Np75=\"").append(np75).append("\" ");
						sb.append("Np50=\"").append(np50).append("\" ");
						sb.append("Np25=\"").append(np25).append("\" ");
						sb.append("Np5=\"").append(np5).append("\" ");
						sb.append("/>");
						}
						return null;
					}
			
		});
		// Wraps the caller's stream without closing it. The flush pushes the buffered characters
		// out in the platform default charset.
		PrintWriter wr=new PrintWriter(os);
		wr.println("<data>");
		wr.println(sb.toString());
		wr.println("</data>");
		wr.flush();
		
	}
	/**
	 * Counts the distinct names of one key type in the range, which is the total a pager needs
	 * alongside getPagedData.
	 */
	public int getTotalRecordsCount(int clientId, Date start, Date end, String server, String profType) {
		try {
			final int[] count={0};
			String newSQL =
					new StringBuilder("")
				.append("SELECT COUNT(DISTINCT k.name) rl")
				.append(" FROM bi_hist_master m, bi_hist_detail d, bi_hist_key k")
				.append(" WHERE m.id = d.mid AND d.kid = k.id AND m.from_time >= ? AND m.to_time <= ? AND m.client_id = ? AND k.key_type = ? ")
				.append(server!=null?"AND m.server = ? ":"")
				.toString();
			
			// The bind order follows the placeholders: profType comes before the optional server.
			// end is bound as given, with no default.
			Object[] params=server!=null?new Object[]{start,end,clientId,profType,server}:new Object[]{start,end,clientId,profType};
			jdbcTemplate.query(newSQL, params,new RowMapper(){				
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					count[0] = rs.getInt("rl");	
					return null;
				}				
			});	
			return count[0];
			
		} catch (Exception e) {
			Log.logMessage("Error executing PaginationData Count: "+e.getMessage(),Log.ERROR);
			Log.printStacktrace(e);
			return 0;
		} 
	}
	/**
	 * A page of getData restricted to one key type and sorted by sortField, with an Avg attribute
	 * added and no per-type cap. The paging SQL depends on the configured database vendor.
	 */
	public void getPagedData(int clientId, Date start, Date end, final String server, int startVal, int limitVal,String profType,String sortField,final OutputStream os){
		try {
			
			List<Object> p=new ArrayList<Object>();
			p.add(start);
			p.add(end==null?new Date():end);
			p.add(clientId);
			if(server!=null)
				p.add(server);
			final StringBuilder sb=new StringBuilder();			
			final Map<String,ArrayList<Double>> avgTimesByName = new HashMap<String, ArrayList<Double>>();
			final Map<String,Integer> map95 = new HashMap<String,Integer>();
			final Map<String,Integer> map75 = new HashMap<String,Integer>();
			final Map<String,Integer> map50 = new HashMap<String,Integer>();
			final Map<String,Integer> map25 = new HashMap<String,Integer>();
			final Map<String,Integer> map5 = new HashMap<String,Integer>();

			// Collects the per-window averages for the same percentiles as getData, but only for
			// the requested key type. The computed percentile column is not read.
			String newSQL =
				new StringBuilder("")
			.append("SELECT k.name name, k.key_type type, d.invocations, d.total_time, d.total_time/d.invocations percentile")
			.append(" FROM bi_hist_master m, bi_hist_detail d, bi_hist_key k")
			.append(" WHERE m.id = d.mid AND d.kid = k.id AND m.from_time >= ? AND m.to_time <= ? AND m.client_id = ? AND k.key_type = ? ")
			.append(server!=null?"AND m.server = ? ":"")
			.append("ORDER BY name")
			.toString();
			
			Object[] params=server!=null?new Object[]{start,end,clientId,profType,server}:new Object[]{start,end,clientId,profType};
			jdbcTemplate.query(newSQL, params,new RowMapper(){				
				public Object mapRow(ResultSet rs, int c) throws SQLException {
					String name=StringEscapeUtils.escapeXml(rs.getString("name"));
					int totalTime = rs.getInt("total_time");
					int invocations = rs.getInt("invocations");
					boolean present;
					present = avgTimesByName.get(name) == null ? false : true;
					if(!present){
						avgTimesByName.put(name, new ArrayList<Double>());
						avgTimesByName.get(name).add((double)totalTime/invocations);
					}else{
						avgTimesByName.get(name).add((double)totalTime/invocations);
					}
					return null;
				}
				
			});
	
			ArrayList<Double> per = new ArrayList<Double>();
			for(String s : avgTimesByName.keySet()) {
				int ndx = 1;
				int siz = avgTimesByName.get(s).size();
				for(Double i : avgTimesByName.get(s)) {
					per.add(i);
					if(ndx == siz){
						double per95 = percentileHelper.evaluate(per, 95);
						double per75 = percentileHelper.evaluate(per, 75);
						double per50 = percentileHelper.evaluate(per, 50);
						double per25 = percentileHelper.evaluate(per, 25);
						double per5 = percentileHelper.evaluate(per, 5);
						map95.put(s,(int) Math.ceil(per95));
						map75.put(s,(int) Math.ceil(per75));
						map50.put(s,(int) Math.ceil(per50));
						map25.put(s,(int) Math.ceil(per25));
						map5.put(s,(int) Math.ceil(per5));
						per = new ArrayList<Double>();
					}
					ndx++;
				}
			}
			
			// Parameters for the page query. Unlike p, it includes profType and binds end as
			// given. sortField goes last, and each vendor branch adjusts the list.
			List<Object> p2=new ArrayList<Object>();
			p2.add(start);
			p2.add(end);
			p2.add(clientId);
			p2.add(profType);
			if(server!=null)
				p2.add(server);
			p2.add(sortField);
			// The vendor string selects the paging dialect: "Derby" and "Oracle" must match
			// exactly, while "MySql" matches in any letter case.
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			String newSQL2 = null;
			if(vendor.equals("Derby")) {
				// the sort column cannot be bound as a parameter, so only a plain identifier is accepted
				if(sortField==null||!sortField.matches("\\w+"))
					throw new IllegalArgumentException("Invalid sort field: "+sortField);
				// OFFSET/FETCH takes literal numbers. With startVal 20 and limitVal 10, the query
				// skips 20 grouped rows and returns the next 10.
				newSQL2 =
						new StringBuilder("")
					.append("SELECT k.name name, k.key_type type, SUM(d.invocations) invocations, SUM(d.total_time) total_time, (SUM(d.total_time)/SUM(d.invocations)) avgVal")
					.append(" FROM bi_hist_master m, bi_hist_detail d, bi_hist_key k")
					.append(" WHERE m.id = d.mid AND d.kid = k.id AND m.from_time >= ? AND m.to_time <= ? AND m.client_id = ? AND k.key_type = ? ")
					.append(server!=null?"AND m.server = ? ":"")
					.append("GROUP BY name, key_type order by ")
					.append(sortField)
					.append(" desc ")
					.append("offset ").append(startVal).append(" rows ")
					.append("fetch first ").append(limitVal).append(" rows only")
					.toString();
				// Both dates are bound as Timestamps here. This also requires a non-null end.
				p2.set(0, new Timestamp(start.getTime()));
				p2.set(1, new Timestamp(end.getTime()));
				// sortField is already part of the SQL text, so its bind value is dropped to match
				// the placeholder count.
				p2.remove(p2.size()-1);
			} else if(vendor.equals("Oracle")) {
				// The inner query sorts, the middle one keeps rows up to rownum start+limit, and
				// the outer one drops the first startVal. With 20 and 10, rows 21 to 30 are kept.
				newSQL2 =
						new StringBuilder("")
						.append("select * from (")
						.append("select a.*, rownum rnum from (")
						.append("SELECT k.name as name, k.key_type as type, SUM(d.invocations) as invocations, SUM(d.total_time) as total_time, (SUM(d.total_time)/SUM(d.invocations)) as avgVal")
						.append(" FROM bi_hist_master m, bi_hist_detail d, bi_hist_key k")
						.append(" WHERE m.id = d.mid AND d.kid = k.id AND m.from_time >= ? AND m.to_time <= ? AND m.client_id = ? AND k.key_type = ? ")
						.append(server!=null?"AND m.server = ? ":"")
						.append("GROUP BY k.name, k.key_type ORDER BY ? desc) a where rownum <= ?")
						.append(") where rnum > ?")
						.toString();
				// The upper bound comes before the lower one, matching the order of "rownum <= ?"
				// and "rnum > ?".
				int limit = startVal + limitVal;
				p2.add(limit);
				p2.add(startVal);
			} else if(vendor.equalsIgnoreCase("MySql")){
				// LIMIT takes offset then count, so startVal is bound before limitVal.
				newSQL2 =
						new StringBuilder("")
				.append("SELECT k.name name, k.key_type type, SUM(d.invocations) invocations, SUM(d.total_time) total_time, (SUM(d.total_time)/SUM(d.invocations)) avgVal")
				.append(" FROM bi_hist_master m, bi_hist_detail d, bi_hist_key k")
				.append(" WHERE m.id = d.mid AND d.kid = k.id AND m.from_time >= ? AND m.to_time <= ? AND m.client_id = ? AND k.key_type = ? ")
				.append(server!=null?"AND m.server = ? ":"")
				.append("GROUP BY name ")
				.append("ORDER BY ? desc LIMIT ?,?")
				.toString();
				p2.add(startVal);
				p2.add(limitVal);
			}			
			Object[] array = p2.toArray(new Object[p2.size()]);
			// The percentile maps were built from the same type and range filters, so each name
			// returned here has an entry.
			jdbcTemplate.query(newSQL2, array,new RowMapper(){				
				private String lastType = null;
				private int i=0;
				public Object mapRow(ResultSet rs, int c) throws SQLException {
					
					int inv=rs.getInt("invocations");
					int tot=rs.getInt("total_time");
					double avg=rs.getDouble("avgVal");
					
					String name=StringEscapeUtils.escapeXml(rs.getString("name"));
					String type=rs.getString("type");					
					double np95=map95.get(name);
					double np75=map75.get(name);
					double np50=map50.get(name);
					double np25=map25.get(name);
					double np5=map5.get(name);
					
							sb.append("<i s=\"").append(name).append("\" ");
							sb.append("t=\"").append(type).append("\" ");
							sb.append("Nc=\"").append(inv).append("\" ");
							sb.append("Nt=\"").append(tot).append("\" ");
							sb.append("Avg=\"").append(avg).append("\" ");
							sb.append("Np95=\"").append(np95).append("\" ");
							sb.append("Np75=\"").append(np75).append("\" ");
							sb.append("Np50=\"").append(np50).append("\" ");
							sb.append("Np25=\"").append(np25).append("\" ");
							sb.append("Np5=\"").append(np5).append("\" ");
							sb.append("/>");
					
					return null;
				}
				
			});
			PrintWriter wr=new PrintWriter(os);
			wr.println("<data>");
			wr.println(sb.toString());
			wr.println("</data>");
			wr.flush();
		} catch (Exception e) {
			Log.logMessage("Error executing PaginationData: "+e.getMessage(),Log.ERROR);
			throw new RuntimeException(e);
		} 
	}
	
	/**
	 * Writes one CSV line per window for a single key: from millis, to millis and average time per
	 * invocation, thinned to roughly 1440 lines at most.
	 */
	public void getWebServiceChartData(int clientId, final Date start, Date end, String server,String name,String profType,final OutputStream os){
		try {
			List<Object> p=new ArrayList<Object>();
			p.add(start);
			p.add(end==null?new Date():end);
			p.add(clientId);
			p.add(profType);
			// The server is always bound, so the query matches only rows whose server equals this
			// value.
			p.add(server);
			p.add(name);
			final long[] mod={1};
			final StringBuilder sb=new StringBuilder();
			String sql=
			
				new StringBuilder("SELECT count(*) rl FROM bi_hist_master m, bi_hist_detail d, bi_hist_key k WHERE m.id = d.mid AND d.kid = k.id AND m.from_time >= ? AND m.to_time <= ? AND m.client_id = ? AND k.key_type = ? AND m.server = ? AND k.name = ?")
				.toString();
			// Counts the matching rows first, so the sampling step is known before any row is
			// written.
			jdbcTemplate.query(sql,p.toArray(),new RowMapper(){

				public Object mapRow(ResultSet rs, int c) throws SQLException {
					long rl = rs.getLong("rl");
					long dv =1440;
					// sample every mod[0]-th row so that at most about 1440 points are written
						if(rl>dv){
						// Rounds the division up. For 3000 rows, (3000+1439)/1440 = 3, so every
						// third row is kept and 1000 lines are written.
						mod[0]=(rl+dv-1)/dv;
					}else{
						mod[0]=1;
					}

					return null;
				}
				
			});

			String query=
			new StringBuilder("SELECT m.from_time ft, m.to_time tt, d.total_time/d.invocations total_time FROM bi_hist_master m, bi_hist_detail d, bi_hist_key k WHERE m.id = d.mid AND d.kid = k.id AND m.from_time >= ? AND m.to_time <= ? AND m.client_id = ? AND k.key_type = ? AND m.server = ? AND k.name = ? ")
			.toString();
			
			jdbcTemplate
			.query(query,p.toArray(),new RowMapper(){		
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {

					// Spring passes zero-based row numbers, so rows 0, mod[0], 2*mod[0] and so on
					// are kept.
					if ((rowNum % mod[0])==0){
						 sb.append(rs.getTimestamp("ft").getTime()).append(",")
						.append(rs.getTimestamp("tt").getTime()).append(",")
						.append(rs.getInt("total_time")).append("\n");

					}
					return null;
				}

			});
			// Written in one call with the platform default charset. Each line ends with "\n".
			os.write(sb.toString().getBytes());
			
		} catch (Exception e) {
			Log.logMessage("Error executing WebServiceChartData: "+e.getMessage(),Log.ERROR);
			throw new RuntimeException(e);
		} 
	}
	
	/**
	 * Builds one WebServiceCall per key name of type "W", with the requested server as source, the
	 * key name as target, and summed count and time.
	 */
	public List<WebServiceCall> getWebServiceData(int clientId, Date start, Date end, String server) {
		List<WebServiceCall> webServiceCalls = new ArrayList<WebServiceCall>(); 
		List<Object> p=new ArrayList<Object>();
		final String servername=server;
		p.add(start);
		p.add(end==null?new Date():end);
		p.add(clientId);
		if(server!=null)
			p.add(server);
		// "W" is bound last because the key_type clause follows the optional server clause.
		p.add("W");
		jdbcTemplate.query(
				new StringBuilder("select k.name name, k.key_type type, sum(invocations) invocations, sum(total_time) total_time")
				.append(" from bi_hist_master m, bi_hist_detail d , bi_hist_key k")
				.append(" where m.id = d.mid and d.kid = k.ID and m.from_time >= ? and m.to_time <= ? and client_ID = ? ")
				.append(server!=null?"and m.server = ? ":"")
				.append("and k.key_type = ? group by k.name, k.key_type order by type, total_time desc")
				.toString(),
				p.toArray(),new RowMapper(){
			private String lastType = null;
			private int i=0;
			
			public Object mapRow(ResultSet rs, int c)
					throws SQLException {
				
				int inv=rs.getInt("invocations");
				int tot=rs.getInt("total_time");
				
				String name=StringEscapeUtils.escapeXml(rs.getString("name"));
				String type=rs.getString("type");
				
				// Only one type is selected, so this cap limits the whole result to 2000 calls,
				// the ones with the largest total time.
				if(!type.equals(lastType)) {
					i=0;
					lastType=type;
				}
				i++;
				if (i<=2000) {
					
					WebServiceCall webServiceCall = new WebServiceCall();
					webServiceCall.setFromSys(servername);
					webServiceCall.setToSys(name);
					webServiceCall.setCount(inv);
					webServiceCall.setTotal(tot);
					webServiceCalls.add(webServiceCall);
				}
				return null;
			}
		});
		return webServiceCalls;
	}
	/**
	 * Grouping only by key_type yields at most one row: the number of distinct "W" names, with
	 * summed invocations and time.
	 */
	public List<WebServiceCall> getWebServiceSummaryData(int clientId, Date start, Date end, String server) {
		List<Object> p=new ArrayList<Object>();
		final String servername=server;
		p.add(start);
		p.add(end==null?new Date():end);
		p.add(clientId);
		if(server!=null)
			p.add(server);
		p.add("W");
		return jdbcTemplate.query(
				new StringBuilder("select COUNT(DISTINCT(k.name)) toSysCount, k.key_type type, sum(invocations) invocations, sum(total_time) total_time")
				.append(" from bi_hist_master m, bi_hist_detail d , bi_hist_key k")
				.append(" where m.id = d.mid and d.kid = k.id and m.from_time >= ? and m.to_time <= ? and client_id = ? ")
				.append(server!=null?"and m.server = ? ":"")
				.append("and k.key_type = ? group by k.key_type order by type, total_time desc")
				.toString(),
				p.toArray(),new RowMapper(){
					private String lastType = null;
					private int i=0;
					
					public Object mapRow(ResultSet rs, int c)
							throws SQLException {
						int inv=rs.getInt("invocations");
						int tot=rs.getInt("total_time");
						int toSysCount=rs.getInt("toSysCount");
						String type=rs.getString("type");
						
						if(!type.equals(lastType)) {
							i=0;
							lastType=type;
						}
						i++;
						if (i<=2000) {
							WebServiceCall webServiceCall = new WebServiceCall();
							webServiceCall.setFromSys(servername);
							webServiceCall.setCount(inv);
							webServiceCall.setTotal(tot);
							webServiceCall.setToSysGroupCount(toSysCount);
							// Each returned object is collected by jdbcTemplate.query into the
							// list this method returns.
							return webServiceCall;
						} else {
							return null;
						}
					}
				});	
	}

	/**
	 * Deletes in dependency order: first details of old windows, then the old master rows, then
	 * keys that no detail row references any more.
	 */
	public void delete(Date date) {
		synchronized(this){
		jdbcTemplate.update("delete from bi_hist_detail where mid in (select id from bi_hist_master where FROM_TIME < ? )", new Object[]{date});
		jdbcTemplate.update("delete from bi_hist_master where FROM_TIME < ?", new Object[]{date});
		jdbcTemplate.update("delete from bi_hist_key where id not in (select distinct kid from bi_hist_detail)");
		// Cleared because cached ids may belong to keys just deleted. Reusing them would create
		// detail rows that point at missing keys.
		keyCache.removeAll();
		}
	}
	
	/**
	 * Prints the local epoch offset from getLocalToUtcDelta, for example -7200000 in UTC+2.
	 */
	public static void main(String args[]) {
		System.out.println(getLocalToUtcDelta());
	}
	
	public List<String> getDistinctExternalWebServices() {
		return null;
	}
	
	public List<String> getDistinctSQLTxns() {
		return null;
	}
	
}
