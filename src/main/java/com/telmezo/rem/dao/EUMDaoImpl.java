/*
 * Stores browser-side page timings in eum_entry or eum_entry_slow, keyed to URLs held in eum_url,
 * and reads them back as lists, counts, maps and report text. The generate*Summary methods roll
 * raw rows up into the minute, hour and day tables (eum_summary_*). Most report methods then read
 * those tables for whole past periods and raw rows for the stretch after the last period boundary,
 * and merge the two by page-weighted averages. Reports go to a PrintWriter either as
 * colon-separated lines or as small XML strings. SQL text is assembled with StringBuilder while
 * bound values go into a parallel argument list whose order must match the placeholders, and
 * vendor-specific row limits and date grouping are picked from the applicare.dbVendor property
 * (Derby, Oracle, MySql). The only state kept in the instance is a bounded URL-to-page-id cache.
 */
package com.telmezo.rem.dao;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.rem.domain.CountryDesc;
import com.telmezo.rem.domain.CustomIPLocation;
import com.telmezo.rem.domain.EUMAVGDesc;
import com.telmezo.rem.domain.EUMEntry;
import com.telmezo.utils.Log;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.lang.StringEscapeUtils;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.simple.ParameterizedSingleColumnRowMapper;

public class EUMDaoImpl extends BaseSpringJDBCDao implements EUMDao {
    /**
     * Maps a URL to its eum_url id so repeated inserts for the same page skip the lookup query.
     * The ConcurrentLinkedHashMap builder caps it at 1000 entries and evicts the least recently
     * used ones beyond that. Only ids that were actually found are stored, so a URL missing from
     * eum_url is queried again on the next call.
     */
    private ConcurrentMap<String, Long> pageIdCache = new ConcurrentLinkedHashMap.Builder<String, Long>().maximumWeightedCapacity(1000).build();
	/**
	 * Rolls the raw entries of one half-open period [start, end) into one row per client, URL,
	 * server, browser and country, holding the mean times and the entry count. SummaryInserter
	 * writes each result row into the chosen summary table.
	 */
	private static final String SUMMARY_SQL = 
		 "SELECT CLIENT_ID, URL, SERVER, BROWSER, COUNTRY_CODE, " +
         "avg(TOTAL_TIME) TOTAL_TIME, avg(BACKEND_TIME) BACKEND_TIME, avg(RENDERING_TIME) RENDERING_TIME, " +
         "count(*) PAGES FROM eum_entry e, eum_url u where e.page_id = u.id and e.recorded >= ? and e.recorded < ? " +
         "group by CLIENT_ID, URL, SERVER, BROWSER, COUNTRY_CODE";
	
	/**
	 * Writes into the regular eum_entry table.
	 */
	public void insert(EUMEntry e) {
		insert(e, false);
	}
	
	/**
	 * Resolves or creates the URL's page id, applies the server time offset, then writes the entry
	 * into eum_entry or, when slow is true, into eum_entry_slow, which has the extra slow_desc
	 * column.
	 */
	public void insert(EUMEntry e, boolean slow) {
		long id = getPageId(e.getUrl());
		if (id < 0) {
		    // A URL not yet known is added to eum_url and looked up again, and that second lookup
		    // also caches the new id. insertUrl supplies no id, so this relies on the database
		    // generating one on insert.
		    insertUrl(e.getUrl());
		    // Get the page id again
		    id = getPageId(e.getUrl());
		}
		
		// Exception if id = -1
		if (id < 0)
		        throw new RuntimeException("Failed to get page id from url");
		
        // A non-zero runtime offset shifts the recorded time by that many milliseconds before
        // storing; an offset of 3600000 moves 10:00:00 to 11:00:00. The shifted date is set back
        // on the caller's EUMEntry, so the object carries the shifted time after the call.
        if(ServerRuntimeService.getInstance().getOffset() != 0){
            Calendar d = Calendar.getInstance();
            d.setTime(e.getRecorded());
            d.add(Calendar.MILLISECOND, ServerRuntimeService.getInstance().getOffset()); // instead of time, load with offsetted time
            e.setRecorded(d.getTime());
        }
            
		
		// The value array and the int[] of SQL types are positional: the n-th type belongs to the
		// n-th value and the n-th column. Adding a column means inserting it at the same position
		// in the column list, the placeholders, the values and the types. Slow rows carry 20
		// columns, regular rows 19.
		if (slow) {
		    jdbcTemplate.update("insert into eum_entry_slow(client_id, recorded, page_id, total_time, backend_time, " +
			"rendering_time, trace_id, server, ip, country_code, browser, browser_ver, region, city, " +
			"str_total_time, str_backend_time, str_rendering_time, str_network_time, code, slow_desc) " +
			"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", new Object [] {
				e.getClientId(),
				e.getRecorded(),
				id,
				e.getTotalTime(),
				e.getBackendTime(),
				e.getRenderingTime(),
				e.getTraceId(),
				e.getServer(),
				e.getIp(),
				e.getCountryCode(),
				e.getBrowser(),
				e.getBrowserVersion(),
				e.getRegion(),
				e.getCity(),
				e.getStrTotalTime(),
				e.getStrBackendTime(),
				e.getStrRenderingTime(),
				e.getStrNetworkTime(),
				e.getCode(),
				e.getSlowDesc()
				}, new int[] {
				Types.INTEGER,
				Types.TIMESTAMP,
				Types.BIGINT,
				Types.INTEGER,
				Types.INTEGER,
				Types.INTEGER,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.INTEGER,
				Types.VARCHAR
				});
			}
			else {
			    // Same column set and order as the slow insert, minus slow_desc.
			    jdbcTemplate.update("insert into eum_entry(client_id, recorded, page_id, total_time, backend_time, " +
	            "rendering_time, trace_id, server, ip, country_code, browser, browser_ver, region, city, " +
	            "str_total_time, str_backend_time, str_rendering_time, str_network_time, code) " +
	            "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ", new Object [] {
	                e.getClientId(),
	                e.getRecorded(),
	                id,
	                e.getTotalTime(),
	                e.getBackendTime(),
	                e.getRenderingTime(),
	                e.getTraceId(),
	                e.getServer(),
	                e.getIp(),
	                e.getCountryCode(),
	                e.getBrowser(),
	                e.getBrowserVersion(),
	                e.getRegion(),
	                e.getCity(),
	                e.getStrTotalTime(),
	                e.getStrBackendTime(),
	                e.getStrRenderingTime(),
	                e.getStrNetworkTime(),
	                e.getCode()
	                }, new int[] {
	                Types.INTEGER,
	                Types.TIMESTAMP,
	                Types.BIGINT,
	                Types.INTEGER,
	                Types.INTEGER,
	                Types.INTEGER,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.VARCHAR,
	                Types.INTEGER,
	                });
			}
	}

	/**
	 * Newest slow entries, capped at count, with no server restriction.
	 */
	public List<EUMEntry> getSlowList(int clientId, int count, Date start,
			Date end, String city, String ip, String url) {
		return getTxnList(clientId, count, start, end, true, city, ip, url,null);
	}

	/**
	 * Newest regular entries, capped at count, with no server restriction.
	 */
	public List<EUMEntry> getRealtimeList(int clientId, int count, Date start,
			Date end, String city, String ip, String url) {
	   
		return getTxnList(clientId, count, start, end, false, city, ip, url,null);
	}
	
	/**
	 * Like getSlowList, but only rows whose server is in servers; a null or empty list means no
	 * restriction.
	 */
	public List<EUMEntry> getSlowListBasedOnUserAccess(int clientId, int count, Date start,
            Date end, String city, String ip, String url, List<String> servers) {
        return getTxnList(clientId, count, start, end, true, city, ip, url,servers);
    }

    /**
     * Like getRealtimeList, but restricted to the given servers when the list is non-empty.
     */
    public List<EUMEntry> getRealtimeListBasedOnUserAccess(int clientId, int count, Date start,
            Date end, String city, String ip, String url, List<String> servers) {
       
        return getTxnList(clientId, count, start, end, false, city, ip, url,servers);
    }
	

	/**
	 * Selects from eum_entry or eum_entry_slow joined to eum_url, newest first, capped at count
	 * rows. Both time bounds are exclusive. City, ip and url are substring matches and are left
	 * out only when equal to the empty string. servers restricts the result to exact server names
	 * when the list is non-empty.
	 */
	public List<EUMEntry> getTxnList(int clientId, int count, Date start,
			Date end, boolean slow, String city, String ip, String url, List<String> servers) {
        String citySql = "AND city LIKE ?";
        String ipSql = "AND ip LIKE ?";
        String urlSql = "AND url LIKE ?";

		// The single spaces appended between the optional fragments keep the clauses apart
		// whatever combination of filters is present.
		String sql = new StringBuilder("select e.*, u.url from eum_entry")
		.append(slow ? "_slow" : "")
		.append(" e, eum_url u where e.page_id = u.id and recorded > ? and recorded < ? and client_id = ? ")
		.append(!"".equals(city) ? citySql : "")
		.append(" ")
		.append(!"".equals(ip) ? ipSql : "")
		.append(" ")
		.append(!"".equals(url) ? urlSql : "")
		.toString();
		
		// Bind values in the order of the placeholders above
		List<Object> args = new ArrayList<Object>();
		args.add(start);
		args.add(end);
		args.add(clientId);
		// The wildcards go on the bound value, not into the SQL; city "Par" binds "%Par%".
		if (!"".equals(city)) args.add("%" + city + "%");
		if (!"".equals(ip)) args.add("%" + ip + "%");
		if (!"".equals(url)) args.add("%" + url + "%");
		
		// The server placeholders come after the LIKE filters in the SQL, so inPlaceholders must
		// run after those values are added to args for the positions to line up.
		if(servers != null && servers.size()>0){
		    sql = new StringBuilder(sql).append(" and e.server IN ").append(inPlaceholders(servers, args)).toString();
		}
		
        // The trailing space lets the vendor limit clause below be appended directly.
        sql = new StringBuilder(sql).append(" order by recorded desc ").toString();

        
        // The row-cap syntax depends on the vendor. Derby takes FETCH FIRST, Oracle wraps the
        // ordered query and filters on ROWNUM so the cap applies after sorting, and MySQL takes
        // LIMIT 0,count. Derby and Oracle are matched case-sensitively, MySql ignoring case, and
        // any other vendor value gets no cap.
        String vendor = ApplicareProperties.get("applicare.dbVendor");
        if(vendor.equals("Derby")) {
            sql = new StringBuilder(sql).append("fetch first ").append(count).append(" rows only").toString();
        }
        else if(vendor.equals("Oracle")) {
            sql = new StringBuilder("select * from (").append(sql).append(") where rownum <= ").append(count).toString();
        }
        else if (vendor.equalsIgnoreCase("MySql")) { 
            sql = new StringBuilder(sql).append("limit 0,").append(count).toString();
        }
		
		// The row mapper captures this to decide whether slow_desc is read, because eum_entry has
		// no such column.
		final boolean isSlow = slow;
		
        return jdbcTemplate.query(sql, args.toArray(), new RowMapper() { 
			// Timing and code columns are read with getInt, so a SQL NULL becomes 0. Client id,
			// page id and the str_* columns are not read back.
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				EUMEntry e = new EUMEntry();
				e.setRecorded(rs.getTimestamp("recorded"));

				e.setUrl(rs.getString("url"));
				e.setIp(rs.getString("ip"));
				e.setServer(rs.getString("server"));
				e.setBrowser(rs.getString("browser"));
				e.setBrowserVersion(rs.getString("browser_ver"));
				e.setCountryCode(rs.getString("country_code"));
				e.setRegion(rs.getString("region"));
				e.setCity(rs.getString("city"));
				e.setTraceId(rs.getString("trace_id"));

				e.setTotalTime(rs.getInt("total_time"));
				e.setBackendTime(rs.getInt("backend_time"));
				e.setRenderingTime(rs.getInt("rendering_time"));
				e.setCode(rs.getInt("code"));
				// Regular rows get an empty description rather than null.
				e.setSlowDesc(isSlow ? rs.getString("slow_desc") : "");
				return e; 
			}
        }); 
	}
	
	
	/**
	 * Counts the rows that getTxnPagedList pages through, using the same table choice and filters,
	 * for use as a paging total. Any exception, including failed SQL, returns 0, so an error reads
	 * the same as an empty result.
	 */
	public int getPagedTxnListCount(int clientId, Date start,
            Date end, boolean slow, String city, String ip, String url, List<String> servers) {
	    try{
	        String citySql = "AND city LIKE ?";
	        String ipSql = "AND ip LIKE ?";
	        String urlSql = "AND url LIKE ?";
	        
	        String sql = new StringBuilder("select count(*) from eum_entry")
	        .append(slow ? "_slow" : "")
	        .append(" e, eum_url u where e.page_id = u.id and recorded > ? and recorded < ? and client_id = ? ")
	        .append(!"".equals(city) ? citySql : "")
	        .append(" ")
	        .append(!"".equals(ip) ? ipSql : "")
	        .append(" ")
	        .append(!"".equals(url) ? urlSql : "")
	        .toString();
	        
	        List<Object> args = new ArrayList<Object>();
	        args.add(start);
	        args.add(end);
	        args.add(clientId);
	        if (!"".equals(city)) args.add("%" + city + "%");
	        if (!"".equals(ip)) args.add("%" + ip + "%");
	        if (!"".equals(url)) args.add("%" + url + "%");
	        
	        if(servers != null && servers.size()>0){
	            sql = new StringBuilder(sql).append(" and e.server IN ").append(inPlaceholders(servers, args)).toString();
	        }
	        
	        ApplicareProperties.get("applicare.dbVendor");
	
	        // count(*) always returns exactly one row, so get(0) holds the total.
	        return jdbcTemplate.query(sql, args.toArray(),ParameterizedSingleColumnRowMapper.newInstance(Integer.class)).get(0);
	    }
	    catch (Exception e) {
	        return 0;
	    }
	}
	
	/**
	 * Same query and filters as getTxnList, but returns one page: it skips the startVal newest
	 * rows and returns up to limit rows. slow_desc is not read here even for the slow table.
	 */
	public List<EUMEntry> getTxnPagedList(int clientId, int limit, int startVal, Date start,
            Date end, boolean slow, String city, String ip, String url, List<String> servers) {
        String citySql = "AND city LIKE ?";
        String ipSql = "AND ip LIKE ?";
        String urlSql = "AND url LIKE ?";
        
        String sql = new StringBuilder("select e.*, u.url from eum_entry")
        .append(slow ? "_slow" : "")
        .append(" e, eum_url u where e.page_id = u.id and recorded > ? and recorded < ? and client_id = ? ")
        .append(!"".equals(city) ? citySql : "")
        .append(" ")
        .append(!"".equals(ip) ? ipSql : "")
        .append(" ")
        .append(!"".equals(url) ? urlSql : "")
        .toString();
        
        List<Object> args = new ArrayList<Object>();
        args.add(start);
        args.add(end);
        args.add(clientId);
        if (!"".equals(city)) args.add("%" + city + "%");
        if (!"".equals(ip)) args.add("%" + ip + "%");
        if (!"".equals(url)) args.add("%" + url + "%");
        
        if(servers != null && servers.size()>0){
            sql = new StringBuilder(sql).append(" and e.server IN ").append(inPlaceholders(servers, args)).toString();
        }
        
        sql = new StringBuilder(sql).append(" order by recorded desc ").toString();
        
        // Paging clause per vendor: Derby uses OFFSET ... FETCH FIRST, Oracle nested ROWNUM
        // filters, MySQL LIMIT offset,count; any other vendor returns all matching rows.
        String vendor = ApplicareProperties.get("applicare.dbVendor");
        if(vendor.equals("Derby")) {
            sql = new StringBuilder(sql).append("offset ").append(startVal).append(" rows fetch first ").append(limit).append(" rows only").toString();
        }
        else if(vendor.equals("Oracle")) {
            // The inner query numbers the sorted rows with ROWNUM up to startVal + limit, and the
            // outer query keeps those numbered above startVal. For startVal 20 and limit 10 it
            // keeps rows 21 through 30.
            int offset = startVal + limit;
            sql = new StringBuilder("select * from (select a.*, rownum rnum from (").append(sql).append(") a where rownum <= ").append(offset).append(") where rnum > ").append(startVal).toString();
        }
        else if (vendor.equalsIgnoreCase("MySql")) { 
            // For startVal 20 and limit 10 this appends "limit 20,10".
            sql = new StringBuilder(sql).append("limit ").append(startVal).append(",").append(limit).toString();
        }
        

        return jdbcTemplate.query(sql, args.toArray(), new RowMapper() { 
            public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                EUMEntry e = new EUMEntry();
                e.setRecorded(rs.getTimestamp("recorded"));

                e.setUrl(rs.getString("url"));
                e.setIp(rs.getString("ip"));
                e.setServer(rs.getString("server"));
                e.setBrowser(rs.getString("browser"));
                e.setBrowserVersion(rs.getString("browser_ver"));
                e.setCountryCode(rs.getString("country_code"));
                e.setRegion(rs.getString("region"));
                e.setCity(rs.getString("city"));
                e.setTraceId(rs.getString("trace_id"));

                e.setTotalTime(rs.getInt("total_time"));
                e.setBackendTime(rs.getInt("backend_time"));
                e.setRenderingTime(rs.getInt("rendering_time"));
                e.setCode(rs.getInt("code"));
                return e; 
            }
        }); 
    }

	/**
	 * Returns the eum_url id for url, or -1 when there is none, with a cache hit skipping the
	 * query. queryForLong throws IncorrectResultSizeDataAccessException on zero rows and also on
	 * several rows with the same url, and both cases leave -1.
	 */
	private long getPageId(String url) {
	    Long cid = pageIdCache.get(url);
	    if (cid != null) return cid;
	    
		long id = -1;
		try {
			id = jdbcTemplate.queryForLong("select id from eum_url where url = ?", new Object [] {url});
		    pageIdCache.put(url, id);
		}
		catch (IncorrectResultSizeDataAccessException ex) {
			// ignore
		}
		return id;
	}
	
	/**
	 * Only the url column is supplied, so the id comes from the database.
	 */
	private void insertUrl(String url) {
		jdbcTemplate.update("insert into eum_url(url) values(?) ", new Object [] { url});
	}	
	
	/**
	 * max() over an empty table yields NULL, so this returns null when no entries exist.
	 */
	public Date getMaxDateForEntries() {
		Date d = null;
		try {
			d = (Date)jdbcTemplate.queryForObject("select max(RECORDED) from eum_entry", Timestamp.class);
		}
		catch (IncorrectResultSizeDataAccessException ex) {
			// ignore
		}
		return d;
	}
	
	/**
	 * Returns the latest RECORDED in eum_summary_<summary>. When that table is empty it falls back
	 * to the earliest raw entry minus one unit, so summarising can begin before the first entry;
	 * for "hour" with the earliest entry at 09:15 it returns 08:15. Any other name returns the
	 * earliest entry unchanged. It returns null when both tables are empty.
	 */
	public Date getMaxDateForSummary(final String summary) {
		Date d = null;
		try {
			// The name becomes part of the table name, so it must be minute, hour or day.
			d = (Date)jdbcTemplate.queryForObject("select max(RECORDED) from eum_summary_" + summary.toLowerCase(), Timestamp.class);
		}
		catch (IncorrectResultSizeDataAccessException ex) {
			// ignore
		}
		
		if (d == null) {
			try {
				d = (Date)jdbcTemplate.queryForObject("select min(RECORDED) from eum_entry", Timestamp.class);
				if (d == null) return null;
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				if (summary.equalsIgnoreCase("minute"))
					c.add(Calendar.MINUTE, -1);
				else if (summary.equalsIgnoreCase("hour"))
						c.add(Calendar.HOUR, -1);
				else if (summary.equalsIgnoreCase("day"))
					c.add(Calendar.DATE, -1);
				return c.getTime();
			}
			catch (IncorrectResultSizeDataAccessException ex) {
				// ignore
			}
		}
		return d;
	}	
	
	/**
	 * Writes the minute summary for [startMinute, endMinute) unless a row already has RECORDED
	 * equal to startMinute, so running the same minute twice does not duplicate rows.
	 */
	public void generateMinuteSummary(Date startMinute, Date endMinute) {
		int count = jdbcTemplate.queryForInt("select count(*) from eum_summary_minute where RECORDED = ? ",
				new Object [] {startMinute} );

		if (count > 0) return;
		
		SummaryInserter inserter = new SummaryInserter("MINUTE", startMinute);
		// The query is used only for its per-row callback; each grouped row triggers an insert and
		// the returned list is thrown away.
		jdbcTemplate.query(SUMMARY_SQL, new Object [] { startMinute, endMinute }, inserter);
	}
	
	/**
	 * Like generateMinuteSummary for eum_summary_hour. Returns false only when rows for startHour
	 * already exist, and true otherwise, even if no raw entries fell in the period.
	 */
	public boolean generateHourSummary(Date startHour, Date endHour) {
		int count = jdbcTemplate.queryForInt("select count(*) from eum_summary_hour where RECORDED = ? ",
				new Object [] {startHour} );

		if (count > 0) return false;
		
		SummaryInserter inserter = new SummaryInserter("HOUR", startHour);
		jdbcTemplate.query(SUMMARY_SQL, new Object [] { startHour, endHour }, inserter);
		return true;
	}
    
	/**
	 * Like generateHourSummary for eum_summary_day, with the same meaning of the returned flag.
	 */
	public boolean generateDaySummary(Date startDay, Date endDay) {
		int count = jdbcTemplate.queryForInt("select count(*) from eum_summary_day where RECORDED = ? ",
				new Object [] {startDay} );

		if (count > 0) return false;

		SummaryInserter inserter = new SummaryInserter("DAY", startDay);

		jdbcTemplate.query(SUMMARY_SQL, new Object [] { startDay, endDay }, inserter);
		
		return true;
	}
	
	/**
	 * A RowMapper used as a per-row callback. Instead of building an object, it inserts the row
	 * into eum_summary_<suffix> and stamps it with a fixed RECORDED equal to the period start, so
	 * every summary row is keyed by the start of its bucket rather than by entry times.
	 */
	private class SummaryInserter implements RowMapper {
		private String tableSuffix;
		private Date recordTime;
		
		public SummaryInserter(String tableSuffix, Date recordTime) {
			this.tableSuffix = tableSuffix;
			this.recordTime = recordTime;
		}

		/**
		 * Returns null because the results are never collected; the work is the insert itself.
		 * Averages and counts are read as int.
		 */
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			jdbcTemplate.update(new StringBuilder("INSERT INTO eum_summary_").append(tableSuffix.toLowerCase()).append("(")
					.append("CLIENT_ID, RECORDED, URL, TOTAL_TIME, BACKEND_TIME, RENDERING_TIME, PAGES, ")
					.append("SERVER, BROWSER, COUNTRY_CODE) ")
					.append("values(?,?,?,?,?,?,?,?,?,?)")
					.toString(), new Object [] {
						rs.getInt("CLIENT_ID"),
						recordTime,
						rs.getString("URL"),
						rs.getInt("TOTAL_TIME"),
						rs.getInt("BACKEND_TIME"),
						rs.getInt("RENDERING_TIME"),
						rs.getInt("PAGES"),
						rs.getString("SERVER"),
						rs.getString("BROWSER"),
						rs.getString("COUNTRY_CODE")
						});
			return null;
		}
	}
	
	
    /**
     * Same report with no server restriction.
     */
    public void getPagePerformanceReport(int clientId, Date start, Date end, int level,
                                         String url, final PrintWriter out, String filterField,
                                         String filterValue) {
        
        getPagePerformanceReportBasedOnUserAccess(clientId, start, end, level, url, out, filterField, filterValue, null);
    }
    
    /**
     * Writes one line per time bucket as
     * "bucketStartMillis:totalTime:backendTime:renderingTime:pagesPerMinute:bucketEndMillis".
     * Levels 1 to 3 first print the stored buckets from the matching summary table, then a single
     * line for raw entries from the level boundary before end. Level 4 and above reads only raw
     * entries, bucketed by minute, hour, day or month according to the length of the span.
     */
    public void getPagePerformanceReportBasedOnUserAccess(int clientId, Date start, Date end, int level,
            String url, final PrintWriter out, String filterField,
            String filterValue, List<String> servers) {
    	
    	String urlSql = "AND url LIKE ?";
        
        // getTableSuffix picks the summary table from the level: 1 minute, 2 hour, 3 day.
        if (level < 4) {
            String sql = new StringBuilder("SELECT ")
            	.append("RECORDED,")
            	.append("avg(TOTAL_TIME) TOTAL_TIME, avg(BACKEND_TIME) BACKEND_TIME, avg(RENDERING_TIME) RENDERING_TIME, ")
            	.append("sum(PAGES) PAGES FROM eum_summary_")
            	.append(getTableSuffix(level).toLowerCase()).append(" ")
            	.append("where RECORDED >= ? and RECORDED < ? and CLIENT_ID = ? ")
            	.append((filterField!= null) ? " and "+filterField+" = ? " : "")
            	.append(!"".equals(url) ? urlSql : "")
            	.toString();
            
            List<Object> summaryArgs = new ArrayList<Object>();
            summaryArgs.add(start);
            summaryArgs.add(end);
            summaryArgs.add(clientId);
            if (filterField != null) summaryArgs.add(filterValue);
            if (!"".equals(url)) summaryArgs.add("%" + url + "%");
            
            if(servers != null && servers.size()>0){
                sql = new StringBuilder(sql).append(" and server IN ").append(inPlaceholders(servers, summaryArgs)).toString();
            }
            // Grouping by RECORDED alone merges all URLs, servers and browsers of a bucket into
            // one line. The avg() of the stored averages gives each stored row equal weight
            // regardless of its PAGES.
            sql = new StringBuilder(sql).append(" group by RECORDED ").toString();

            jdbcTemplate.query(sql,
            		summaryArgs.toArray(), 
            		new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    java.util.Date recorded = rs.getTimestamp("RECORDED");

                    out.print(recorded.getTime());
                    out.print(":");
                    out.print(rs.getInt("TOTAL_TIME"));
                    out.print(":");
                    out.print(rs.getInt("BACKEND_TIME"));
                    out.print(":");
                    out.print(rs.getInt("RENDERING_TIME"));
                    out.print(":");
                    // Pages per minute uses float division; an hourly bucket with 120 pages prints
                    // 2.0.
                    out.print(rs.getInt("PAGES")/getPPMDivision(level));
                    
                    // The bucket end is its start plus one unit of the level.
                    Calendar c = Calendar.getInstance();
                    c.setTime(recorded);
                    if (level == 1)
                    	c.add(Calendar.MINUTE, 1);
                    else if (level == 2)
                    	c.add(Calendar.HOUR_OF_DAY, 1);
                    else if (level == 3)
                    	c.add(Calendar.DATE, 1);
                    
                	out.print(":");
                    out.print(c.getTimeInMillis());
                    out.println();
                    return null;
                }
            });
            
            // Raw rows are then read from end truncated to the level's boundary. At level 2 an end
            // of 10:37 gives 10:00, so the hour containing end comes from raw entries.
            start = getStartDateFromEndDate(end, level);
        }
        
        // The inner query groups raw rows the way the summary tables do, with both time bounds
        // inclusive.
        String query = new StringBuilder("SELECT e.RECORDED, CLIENT_ID, URL, SERVER, BROWSER, COUNTRY_CODE, ")
        	.append("avg(TOTAL_TIME) TOTAL_TIME, avg(BACKEND_TIME) BACKEND_TIME, avg(RENDERING_TIME) RENDERING_TIME, ")
        	.append("count(*) PAGES FROM eum_entry e, eum_url u where e.page_id = u.id ")
        	.append("and e.recorded >= ? and e.recorded <= ? and CLIENT_ID = ? ")
        	.append((filterField!= null) ? " and "+filterField+" = ? ": "")
        	.append(!"".equals(url) ? urlSql : "")
        	.toString();
        
        List<Object> args = new ArrayList<Object>();
        args.add(start);
        args.add(end);
        args.add(clientId);
        if (filterField != null) args.add(filterValue);
        if (!"".equals(url)) args.add("%" + url + "%");
        
        if(servers != null && servers.size()>0){
            query = new StringBuilder(query).append(" and server IN ").append(inPlaceholders(servers, args)).toString();
        }
        query = new StringBuilder(query).append(" group by CLIENT_ID, URL, SERVER, BROWSER, COUNTRY_CODE").toString();
        // At level 4 and above the time-bucket expression joins the inner grouping. Stripping "
        // group by " turns the Derby and Oracle forms into a bare expression and leaves the MySQL
        // form unchanged. A span of 3 days gives level 3, so Oracle adds
        // TO_CHAR(RECORDED,'yyyy-MM-dd').
        query = new StringBuilder(query).append((level<4) ? "" : ","+getPagePerfGroupByField(end.getTime()-start.getTime()).replace(" group by ", "")).toString();
        // The outer query averages the inner groups' averages with equal weight and sums their
        // counts. Below level 4 it has no GROUP BY and yields a single row.
        query = new StringBuilder("SELECT RECORDED,")
        	.append("avg(TOTAL_TIME) TOTAL_TIME, avg(BACKEND_TIME) BACKEND_TIME, avg(RENDERING_TIME) RENDERING_TIME, ")
        	.append("sum(PAGES) PAGES ")
        	.append("FROM (")
        	.append("(").append(query).append(")")
        	.append(" resultTable)")
        	.toString();
        // At level 4 and above the outer query groups by the same bucket expression, with " group
        // by " put back in front so every vendor's form fits.
        query = new StringBuilder(query)
        	.append((level<4) ? "" : 
        		" group by "+getPagePerfGroupByField(end.getTime()-start.getTime()).replace(" group by ", "")).toString();
        // Levels below 4 keep their own granularity; otherwise it comes from the span, so 10 days
        // gives 3 (daily).
        int groupLevel = level<4 ? level : getDateDiffLevel(end.getTime()-start.getTime());

        try {
            jdbcTemplate.query(query,
            		args.toArray(), 
            		new RowMapper() {
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                	java.util.Date recorded = rs.getTimestamp("RECORDED");
                	// With no entries in the range, the ungrouped averages still give one empty row.
                	if (recorded == null)
                		return null;

                	// Snaps RECORDED to the start of its bucket: seconds and milliseconds are
                	// always cleared, minutes from level 2, the hour from level 3, and from level
                	// 4 the day of month is set to 1.
                	Calendar c = Calendar.getInstance();
                	c.setTime(recorded);
                	c.set(Calendar.MILLISECOND,0);
                	c.set(Calendar.SECOND,0);
                	if(groupLevel>1)
                		c.set(Calendar.MINUTE,0);
                	if(groupLevel>2)
                		c.set(Calendar.HOUR_OF_DAY,0);
                	if(groupLevel>3)
                		c.set(Calendar.DATE,1);
                	
                	out.print(c.getTime().getTime());
                	out.print(":");
                	out.print(rs.getInt("TOTAL_TIME"));
                	out.print(":");
                	out.print(rs.getInt("BACKEND_TIME"));
                	out.print(":");
                	out.print(rs.getInt("RENDERING_TIME"));
                	out.print(":");
                	// The divisor follows groupLevel, so monthly buckets divide by 43200, the
                	// minutes in 30 days.
                	out.print(rs.getInt("PAGES")/getPPMDivision(groupLevel));

                	// The bucket end is the start plus one minute, hour, day or, above level 3,
                	// one month.
                	if(groupLevel==1)
                		c.add(Calendar.MINUTE, 1);
                	else if(groupLevel==2)
                		c.add(Calendar.HOUR_OF_DAY, 1);
                	else if(groupLevel==3)
                		c.add(Calendar.DATE, 1);
                	else
                		c.add(Calendar.MONTH, 1);

                	out.print(":");
                	out.print(c.getTimeInMillis());
                	out.println();
                	return null;
                }
            });
        }
        catch (Exception e) {
            // Lines already printed before a failure stay in the writer.
            Log.logMessage("Failed to getPagePerformanceReportBasedOnUserAccess " + e, Log.ERROR);
        }
    }
    
    /**
     * Reads raw entries only and prints one line per distinct RECORDED value rather than per time
     * bucket, in the same colon format. Pages here is the plain count, not per minute, and each
     * line's end is its start plus one minute.
     */
    public void getPagePerformanceReportBasedOnUserAccessNew(int clientId, Date start, Date end,
	                                          String url, final PrintWriter out, String filterField,
	                                          String filterValue, List<String> servers) {
		String urlSql = "AND url LIKE ?";
		
		String query = new StringBuilder("SELECT recorded, ")
			.append("AVG(TOTAL_TIME) TOTAL_TIME, AVG(BACKEND_TIME) BACKEND_TIME, AVG(RENDERING_TIME) RENDERING_TIME, ")
			.append("COUNT(*) PAGES ")
			.append("FROM eum_entry e, eum_url u where e.page_id = u.id ")
			.append("and e.recorded >= ? and e.recorded <= ? and CLIENT_ID = ? ")
			.append((filterField!= null) ? " and "+filterField+" = ? " : "")
			.append(!"".equals(url) ? urlSql : "")
			.toString();
		
		List<Object> args = new ArrayList<Object>();
		args.add(start);
		args.add(end);
		args.add(clientId);
		if (filterField != null) args.add(filterValue);
		if (!"".equals(url)) args.add("%" + url + "%");
		
		if(servers != null && servers.size()>0){
			query = new StringBuilder(query).append(" and server IN ").append(inPlaceholders(servers, args)).toString();
		}
		// Grouping by the exact timestamp merges only entries recorded at the same instant.
		query = new StringBuilder(query).append(" group by recorded").toString();
		try {
		    jdbcTemplate.query(query,
		    		args.toArray(), 
		    		new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	            	java.util.Date recorded = rs.getTimestamp("RECORDED");

	            	Calendar c = Calendar.getInstance();
	            	c.setTime(recorded);
	            	c.set(Calendar.MILLISECOND,0);
	            	
	            	out.print(c.getTime().getTime());
	            	out.print(":");
	            	out.print(rs.getInt("TOTAL_TIME"));
	            	out.print(":");
	            	out.print(rs.getInt("BACKEND_TIME"));
	            	out.print(":");
	            	out.print(rs.getInt("RENDERING_TIME"));
	            	out.print(":");
	            	out.print(rs.getInt("PAGES"));

	            	c.add(Calendar.MINUTE, 1);
	            	out.print(":");
	            	out.print(c.getTimeInMillis());
	            	out.println();
					return null;
				}
			});
		}catch(Exception ex){
		    Log.logMessage("Failed to getPagePerformanceReportBasedOnUserAccessNew ", Log.ERROR);
		}
		
	}
    
    /**
     * Joins the names into a quoted, parenthesised list: [a, b] gives ('a','b'), [a] gives ('a')
     * and an empty list gives "". The counter tracks the position so the first element opens the
     * parenthesis and the last one closes it.
     */
    public String prepareInString(List<String> servers) {
        String inString = "";
        int i =0;
        for (String str : servers) {
            if(i==0){
                i++;
                if(servers.size() == i){
                    inString += "('"+str+"')";
                }else{
                    inString += "('"+str+"'";
                }
            }else{
                i++;
                if(servers.size() == i){
                    inString += ",'"+str+"')";
                }else{
                    inString +=  ",'"+str+"'";
                }
            }
        }
        return inString;
    }
    
    /**
     * Returns "(?,?,?)" with one placeholder per element and appends the elements to args in the
     * same order. Every caller in this class checks first that the list is non-empty, since an
     * empty list would give "()".
     */
    private String inPlaceholders(List<String> servers, List<Object> args) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < servers.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
            args.add(servers.get(i));
        }
        return sb.append(")").toString();
    }
    
    public void getTopTransactionsReport(int clientId, Date start, Date end,
                                         int level, final PrintWriter out,
                                         String sortField, String page) {
    }
    
    /**
     * Same report with no server restriction.
     */
    public void getTopPagesReport(int clientId, Date start, Date end, int level,
            final PrintWriter out, String filterField, String filterValue) {
    	
    	getTopPagesReportBasedOnUserAccess(clientId, start, end, level, out, filterField, filterValue, null);
    	
	}
    
    /**
     * Writes the top URLs by the aggregate expression in filterField, for example "sum(pages)", as
     * <data><i n="url" Nc="value"/>...</data>. Below level 4, the ten highest URLs from the
     * summary table fill the map first. Raw rows from the level boundary are then added: values
     * for URLs already present are summed, and a new URL is admitted only while fewer than ten are
     * held. HashMap gives no order to the written elements.
     */
    public void getTopPagesReportBasedOnUserAccess(int clientId, Date start, Date end, int level,
										            final PrintWriter out, String filterField, String filterValue,final List<String> servers) {
	    
	    final String vendor = ApplicareProperties.get("applicare.dbVendor");

		final StringBuilder sb = new StringBuilder("<data>");
		final Map<String,Integer> resultMap = new HashMap<String,Integer>();
	
		if (level < 4) {
		    // filterField is inserted as an expression and aliased VAL for sorting and reading.
		    String sql = new StringBuilder("select URL, ")
		    	.append(filterField)
		    	.append(" VAL ")
		    	.append("FROM eum_summary_").append(getTableSuffix(level).toLowerCase()).append(" ")
		    	.append("where RECORDED >= ? and RECORDED < ? and CLIENT_ID = ? ")
		    	.toString();
		    
		    List<Object> summaryArgs = new ArrayList<Object>();
		    summaryArgs.add(start);
		    summaryArgs.add(end);
		    summaryArgs.add(clientId);
		    if(servers != null && servers.size()>0){
		        sql = new StringBuilder(sql).append(" AND server IN ").append(inPlaceholders(servers, summaryArgs)).toString();
		    }
        	sql = new StringBuilder(sql).append(" group by URL ORDER by VAL DESC ").toString();
        	
        	// Same vendor-specific cap as getTxnList, fixed at ten rows.
        	if(vendor.equals("Derby")) {
        	    sql = new StringBuilder(sql).append("fetch first 10 rows only").toString();
        	}
        	else if(vendor.equals("Oracle")) {
        	    sql = new StringBuilder("select * from (").append(sql).append(") where rownum <= 10").toString();
        	}
        	else if (vendor.equalsIgnoreCase("MySql")) { 
        	    sql = new StringBuilder(sql).append("limit 0,10").toString();
        	}
		
		
		    jdbcTemplate.query(sql,
		    		summaryArgs.toArray(), 
		    		new RowMapper() {
		                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		                            resultMap.put(rs.getString("URL"), rs.getInt("VAL"));
		                            return null;
		                    }
		            });
		
		    start = getStartDateFromEndDate(end, level);
		}
		
		// Raw rows have no PAGES column and each row is one page, so count(*) gives the same
		// measure. Only the exact text "sum(pages)", ignoring case, is rewritten.
		if(filterField.equalsIgnoreCase("sum(pages)")) {
		    filterField = "count(*)";
		}
		
		String query = new StringBuilder("SELECT URL, ")
			.append(filterField)
			.append(" VAL ")
			.append("FROM eum_entry e, eum_url u where e.page_id = u.id ")
			.append("and e.recorded >= ? and e.recorded <= ? ")
			.append("and CLIENT_ID = ?")
			.toString();
		
		List<Object> args = new ArrayList<Object>();
		args.add(start);
		args.add(end);
		args.add(clientId);
		if(servers != null && servers.size()>0){
			query = new StringBuilder(query).append(" AND server IN ").append(inPlaceholders(servers, args)).toString();
		}
		
		// Raw rows are grouped by more than the URL, so one URL can return several rows, and each
		// one adds into its map entry.
		query = new StringBuilder(query).append(" group by CLIENT_ID, URL, SERVER, BROWSER, COUNTRY_CODE ORDER BY VAL DESC ").toString();
		
		// Raw results are capped at ten only at level 4, where the summary step does not run.
		if(level == 4){
		    if(vendor.equals("Derby")) {
		        query = new StringBuilder(query).append("fetch first 10 rows only").toString();
		    }
		    else if(vendor.equals("Oracle")) {
		        query = new StringBuilder("select * from (").append(query).append(") where rownum <= 10").toString();
		    }
		    else if (vendor.equalsIgnoreCase("MySql")) { 
		        query = new StringBuilder(query).append("limit 0,10").toString();
		    }
		}
		
		try {
		    jdbcTemplate.query(query,
				    args.toArray(), 
				    new RowMapper() {
					    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					        if(resultMap.get(rs.getString("URL")) != null){
					        	resultMap.put(rs.getString("URL"),rs.getInt("VAL")+resultMap.get(rs.getString("URL")));
					        }else{
	                            // Once ten URLs are held, further new URLs are dropped. Raw rows
	                            // arrive in descending VAL order, so among raw rows the largest
	                            // are admitted first.
	                            if(resultMap.size()<10){
	                                resultMap.put(rs.getString("URL"), rs.getInt("VAL"));
	                            }
	                            	
					        }
				            return null;
				        }
				    });
		}
		catch (Exception e) { }
		

		// Written even if the raw query failed, since its exceptions are swallowed above; URL keys
		// are XML-escaped.
		for(Map.Entry<String,Integer> e : resultMap.entrySet()) {
			sb.append("<i n=\"").append(StringEscapeUtils.escapeXml(e.getKey())).append("\" ");
			sb.append("Nc=\"").append(e.getValue()).append("\" ");
			sb.append("/>");
		}
		sb.append("</data>");
		out.write(sb.toString());
	}
    
    /**
     * Same data with no server restriction.
     */
    public void getAspectData(int clientId, Date start, Date end, int level, String field, String url, final PrintWriter out) {
    		
    		getAspectDataBasedOnUserAccess(clientId, start, end, level, field, url, out, null);
    }
    
    /**
     * Groups by the column named in field and writes one element per value: s is the key, Ntt, Nbt
     * and Nrt the total, backend and rendering times, Npc the page count and Nppm pages per
     * minute. Summary rows come first and raw rows are merged into them with mergeCountryDesc.
     */
    public void getAspectDataBasedOnUserAccess(int clientId, Date start, Date end, int level, final String field, String url,
		                                       final PrintWriter out, List<String> servers) {

    	String urlSql = "AND url LIKE ?";

		final StringBuilder sb = new StringBuilder("<data>");
		final Map<String,CountryDesc> resultMap = new HashMap<String,CountryDesc>();
	
		if (level < 4) {
		    String sql = new StringBuilder("SELECT ")
		    	.append(field)
		    	.append(",avg(TOTAL_TIME) TOTAL_TIME, avg(BACKEND_TIME) BACKEND_TIME, avg(RENDERING_TIME) RENDERING_TIME, sum(PAGES) PAGES ")
		    	.append("FROM eum_summary_").append(getTableSuffix(level).toLowerCase()).append(" ")
		    	.append("where RECORDED >= ? and RECORDED < ? and CLIENT_ID = ? ")
		    	.append(!"".equals(url) ? urlSql : "")
		    	.toString();
		    
		    List<Object> summaryArgs = new ArrayList<Object>();
		    summaryArgs.add(start);
		    summaryArgs.add(end);
		    summaryArgs.add(clientId);
		    if (!"".equals(url)) summaryArgs.add("%" + url + "%");
		    
		    if(servers != null && servers.size()>0){
		        sql = new StringBuilder(sql).append(" AND server IN ").append(inPlaceholders(servers, summaryArgs)).toString();
		    }
        	sql = new StringBuilder(sql).append(" group by ").append(field).toString();
		
		    jdbcTemplate.query(sql,
		    		summaryArgs.toArray(), 
		    		new RowMapper() {
		                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		                            CountryDesc e = new CountryDesc();
		                            e.setTotalTime(rs.getInt("TOTAL_TIME"));
		                            e.setBackendTime(rs.getInt("BACKEND_TIME"));
		                            e.setRenderingTime(rs.getInt("RENDERING_TIME"));
		                            e.setPages(rs.getInt("PAGES"));
		                            // The map key is the value of the field column, read back by
		                            // that same name.
		                            resultMap.put(rs.getString(field), e);
		                            return null;
		                    }
		            });
		
		    start = getStartDateFromEndDate(end, level);
		}
		
		String query = new StringBuilder("SELECT ")
			.append(field)
			.append(",avg(TOTAL_TIME) TOTAL_TIME, avg(BACKEND_TIME) BACKEND_TIME, avg(RENDERING_TIME) RENDERING_TIME, count(*) PAGES ")
			.append("FROM eum_entry e, eum_url u where e.page_id = u.id ")
			.append("and e.recorded >= ? and e.recorded <= ? and CLIENT_ID = ? ")
			.append(!"".equals(url) ? urlSql : "")
			.toString();
		
		List<Object> args = new ArrayList<Object>();
		args.add(start);
		args.add(end);
		args.add(clientId);
		if (!"".equals(url)) args.add("%" + url + "%");
		
		if(servers != null && servers.size()>0){
			query = new StringBuilder(query).append(" AND server IN ").append(inPlaceholders(servers, args)).toString();
		}
		query = new StringBuilder(query).append(" group by ").append(field).toString();
		
		try {
		    jdbcTemplate.query(query,
				    args.toArray(), 
				    new RowMapper() {
					    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				            CountryDesc e = new CountryDesc();
				            e.setTotalTime(rs.getInt("TOTAL_TIME"));
				            e.setBackendTime(rs.getInt("BACKEND_TIME"));
				            e.setRenderingTime(rs.getInt("RENDERING_TIME"));
				            e.setPages(rs.getInt("PAGES"));
				            // A key found in both parts is combined with page-weighted averages.
				            if(resultMap.get(rs.getString(field)) != null){
				            	resultMap.put(rs.getString(field), mergeCountryDesc(resultMap.get(rs.getString(field)),e));
				            }else{
				            	resultMap.put(rs.getString(field), e);
				            }
				            return null;
				    }
		    });
		}
		catch (Exception e) { }
		

		for(Map.Entry<String,CountryDesc> es : resultMap.entrySet()) {
				sb.append("<i ");
				sb.append("s=\"").append(StringEscapeUtils.escapeXml(es.getKey())).append("\" ");
				sb.append("Ntt=\"").append(es.getValue().getTotalTime()).append("\" ");
				sb.append("Nbt=\"").append(es.getValue().getBackendTime()).append("\" ");
				sb.append("Nrt=\"").append(es.getValue().getRenderingTime()).append("\" ");
				sb.append("Npc=\"").append(es.getValue().getPages()).append("\" ");
				// Nppm divides by the level's minutes for summary and raw pages alike; level 3
				// with 2880 pages gives 2.0.
				sb.append("Nppm=\"").append(es.getValue().getPages()/getPPMDivision(level)).append("\" ");
				sb.append(" />");
	    }
		sb.append("</data>");
		out.write(sb.toString());
	}
    
    /**
     * Same map with no server restriction.
     */
    public Map<String,CountryDesc> getCountryDesc(int clientId, Date start, Date end, int level) {
    		return getCountryDescBasedOnUserAccess(clientId, start, end, level, null);
    }
    
    /**
     * Returns per-country totals for the period, keyed by country code, from the summary table
     * below level 4 and from raw rows from the level boundary.
     */
    public Map<String,CountryDesc> getCountryDescBasedOnUserAccess(int clientId, Date start, Date end, int level, List<String> servers) {

    		final Map<String,CountryDesc> resultMap = new HashMap<String,CountryDesc>();
	
		if (level < 4) {
		    String sql = new StringBuilder("SELECT COUNTRY_CODE, ")
		    	.append("avg(TOTAL_TIME) TOTAL_TIME, avg(BACKEND_TIME) BACKEND_TIME, avg(RENDERING_TIME) RENDERING_TIME, ")
		    	.append("sum(PAGES) PAGES FROM eum_summary_")
		    	.append(getTableSuffix(level).toLowerCase()).append(" ")
		    	.append("where RECORDED >= ? and RECORDED < ? and CLIENT_ID = ? ")
		    	.toString();
		    
		    List<Object> summaryArgs = new ArrayList<Object>();
		    summaryArgs.add(start);
		    summaryArgs.add(end);
		    summaryArgs.add(clientId);
		    if(servers != null && servers.size() > 0){
		        sql = new StringBuilder(sql).append(" and server IN ").append(inPlaceholders(servers, summaryArgs)).toString();
		    }
		
		    sql = new StringBuilder(sql).append(" group by COUNTRY_CODE ").toString();
		    jdbcTemplate.query(sql,
		    		summaryArgs.toArray(), 
		    		new RowMapper() {
		                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
		                            CountryDesc c = new CountryDesc();
		                            c.setCountryCode(rs.getString("COUNTRY_CODE"));
		                            c.setTotalTime(rs.getInt("TOTAL_TIME"));
		                            c.setBackendTime(rs.getInt("BACKEND_TIME"));
		                            c.setRenderingTime(rs.getInt("RENDERING_TIME"));
		                            c.setPages(rs.getInt("PAGES"));
		                            resultMap.put(rs.getString("COUNTRY_CODE"), c);
		                            return null;
		                    }
		            });
		
		    start = getStartDateFromEndDate(end, level);
		}
		
		String query = new StringBuilder("SELECT COUNTRY_CODE, ")
			.append("avg(TOTAL_TIME) TOTAL_TIME, avg(BACKEND_TIME) BACKEND_TIME, avg(RENDERING_TIME) RENDERING_TIME, ")
			.append("count(*) PAGES FROM eum_entry e, eum_url u where e.page_id = u.id and e.recorded >= ? and e.recorded <= ? ")
			.append("and CLIENT_ID = ?")
			.toString();
		List<Object> args = new ArrayList<Object>();
		args.add(start);
		args.add(end);
		args.add(clientId);
		if(servers != null && servers.size() > 0){
			query = new StringBuilder(query).append(" AND server IN ").append(inPlaceholders(servers, args)).toString();
		}

		// Raw rows are grouped more finely than by country, so one country can return several
		// rows, and each is merged into its map entry weighted by pages.
		query = new StringBuilder(query).append(" group by CLIENT_ID, URL, SERVER, BROWSER, COUNTRY_CODE").toString();
		
		try {
		    jdbcTemplate.query(query,
				    args.toArray(), 
				    new RowMapper() {
					    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					        CountryDesc c = new CountryDesc();
				            c.setCountryCode(rs.getString("COUNTRY_CODE"));
				            c.setTotalTime(rs.getInt("TOTAL_TIME"));
				            c.setBackendTime(rs.getInt("BACKEND_TIME"));
				            c.setRenderingTime(rs.getInt("RENDERING_TIME"));
				            c.setPages(rs.getInt("PAGES"));
				            if(resultMap.get(rs.getString("COUNTRY_CODE")) != null){
					        	resultMap.put(rs.getString("COUNTRY_CODE"), mergeCountryDesc(resultMap.get(rs.getString("COUNTRY_CODE")),c));
					        }else{
				            	resultMap.put(rs.getString("COUNTRY_CODE"), c);
					        }
				            return null;
				        }
				    });
		}
		catch (Exception e) { }
		

		return resultMap;
	}

    /**
     * Maps each USER_ID to the number of raw entries in [start, end) for that user's client.
     * Clients with no matching users row are left out, and users who share a client each get that
     * client's count.
     */
    public Map<String, Integer> getUsageStats(Date start, Date end) {
		final Map<String, Integer> map = new HashMap<String, Integer>();
		jdbcTemplate.query("select U.USER_ID USER_ID, c from ( " +
				"select CLIENT_ID, count(*) c from eum_entry where RECORDED >= ? and RECORDED < ? group by CLIENT_ID) S, users U " +
				"where S.CLIENT_ID = U.CLIENT_ID", new Object [] {start, end},
				new RowMapper() {

					public Object mapRow(ResultSet rs, int i) throws SQLException {
						map.put(rs.getString("USER_ID"), rs.getInt("c"));
						return null;
					}
					
				}
		);
		return map;
    }
	
	/**
	 * Removes slow, regular and daily-summary rows older than date. Minute summaries are kept for
	 * one day back from now and hourly ones for eight days, because c moves back one day and then
	 * seven more; these two bounds ignore date.
	 */
	public void delete(Date date) {
		jdbcTemplate.update("delete from eum_entry_slow where RECORDED < ?", new Object [] { date } );
		jdbcTemplate.update("delete from eum_entry where RECORDED < ?", new Object [] { date } );
		jdbcTemplate.update("delete from eum_summary_day where RECORDED < ?", new Object [] { date } );
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		jdbcTemplate.update("delete from eum_summary_minute where RECORDED < ?", new Object [] { c.getTime() } );
		c.add(Calendar.DATE, -7);
		jdbcTemplate.update("delete from eum_summary_hour where RECORDED < ?", new Object [] { c.getTime() } );
	}
	
	/**
	 * Minutes per period, used to turn page counts into pages per minute; the default 43200 is 30
	 * days of 1440 minutes.
	 */
	private float getPPMDivision(int level) {
		switch (level) {case 1: return 1;	case 2: return 60;	case 3: return 1440; default: return 43200;}
	}
	/**
	 * Every level other than 1 and 2 maps to the day table.
	 */
	private String getTableSuffix(int level) {
		switch (level) {case 1: return "minute";	case 2: return "hour"; default: return "day";}
	}
	
	private static final String IP_LOC_LIST = "select * from custom_ip_location "; 
	/**
	 * Loads every custom range; from_ip and to_ip hold numbers in the form ipToLong produces.
	 */
	public List<CustomIPLocation> getCustomIPLocations() {
		final List<CustomIPLocation> locations = new java.util.ArrayList<CustomIPLocation>();
		jdbcTemplate.query(IP_LOC_LIST, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				CustomIPLocation cil = new CustomIPLocation();
				cil.setId(rs.getInt("id"));
				cil.setFromIP(rs.getLong("from_ip"));
				cil.setToIP(rs.getLong("to_ip"));
				cil.setCountry(rs.getString("country"));
				cil.setState(rs.getString("state"));
				cil.setCity(rs.getString("city"));
				locations.add(cil);
				return null;
			}
		}
		);
		return locations;
	}

	/**
	 * The id column is not supplied and comes from the database.
	 */
	public void setCustomIPLocation(CustomIPLocation cil) {
		jdbcTemplate.update("insert into custom_ip_location(from_ip, to_ip, country, state, city) " +
			"values(?,?,?,?,?)", new Object [] { cil.getFromIP(), cil.getToIP(), cil.getCountry(), 
					cil.getState(), cil.getCity() },
					new int [] { Types.BIGINT, Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR });
	}

	public void deleteCustomIPLocation(int id) {
		jdbcTemplate.update("delete from custom_ip_location where id = ?", new Object [] { id });
	}
	
	/**
	 * Finds a custom range that contains ip, inclusive at both ends, comparing the numeric form
	 * from ipToLong. When several ranges match, the last row read is returned; the query has no
	 * ORDER BY, so the database decides which row that is. It returns null when nothing matches.
	 */
	public CustomIPLocation getCustomIPLocation(String ip) throws UnknownHostException {
		long longIP = ipToLong(ip);
		final List<CustomIPLocation> locations = new java.util.ArrayList<CustomIPLocation>();
		String sql = "select * from custom_ip_location where from_ip <= ? and to_ip >= ? ";
		jdbcTemplate.query(sql, new Object [] { longIP, longIP }, new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				CustomIPLocation cil = new CustomIPLocation();
				cil.setId(rs.getInt("id"));
				cil.setFromIP(rs.getLong("from_ip"));
				cil.setToIP(rs.getLong("to_ip"));
				cil.setCountry(rs.getString("country"));
				cil.setState(rs.getString("state"));
				cil.setCity(rs.getString("city"));
				locations.add(cil);
				return null;
			}
		}
		);
		if (locations.size() > 0)
			return locations.get(locations.size() - 1);

		return null;
	}
	
	public long ipToLong(String strIP) throws UnknownHostException {
		// InetAddress.getByName resolves a host name if one is given and throws
		// UnknownHostException when that fails.
		InetAddress ip = InetAddress.getByName(strIP);
		byte[] octets = ip.getAddress();
		long result = 0;
		for (byte octet : octets) {
			result <<= 8;
			// The mask is needed because Java bytes are signed: 200 is held as -56, and without &
			// 0xff sign extension would set every high bit of result.
			result |= octet & 0xff;
		}
		return result;
	}
	
	/**
	 * Folds cd2 into cd1 with times weighted by page counts and returns cd1. 200 ms over 3 pages
	 * merged with 400 ms over 1 page gives (600 + 400) / 4 = 250 ms and 4 pages. When both counts
	 * are zero the times of cd1 stay unchanged.
	 */
	private CountryDesc mergeCountryDesc(CountryDesc cd1, CountryDesc cd2) {
	
		long p1 = cd1.getPages(), p2 = cd2.getPages();
		long total = p1 + p2;
		if (total > 0) {
			cd1.setTotalTime((int) ((cd1.getTotalTime() * p1 + cd2.getTotalTime() * p2) / total));
			cd1.setBackendTime((int) ((cd1.getBackendTime() * p1 + cd2.getBackendTime() * p2) / total));
			cd1.setRenderingTime((int) ((cd1.getRenderingTime() * p1 + cd2.getRenderingTime() * p2) / total));
		}
		cd1.setPages(cd1.getPages() + cd2.getPages());
		return cd1;
	}
	
	/**
	 * Truncates end to the start of its minute (level 1), hour (level 2) or day (any other level);
	 * at level 2, 10:37:25.500 becomes 10:00:00.000.
	 */
	private Date getStartDateFromEndDate(Date end,int level){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(end);
    	calendar.set(Calendar.MILLISECOND,0);
    	if(level==1){
    		calendar.set(Calendar.SECOND,0);
    	}else if(level==2){
    		calendar.set(Calendar.SECOND,0);
    		calendar.set(Calendar.MINUTE,0);
    	}else{
    		calendar.set(Calendar.SECOND,0);
    		calendar.set(Calendar.MINUTE,0);
    		calendar.set(Calendar.HOUR_OF_DAY,0);
    	}
		return calendar.getTime();
	}
	
	/**
	 * Picks the date-bucket grouping expression for a span: month, day, hour or minute, as
	 * getDateDiffLevel decides. Derby cuts the timestamp text "yyyy-mm-dd hh:mm:ss" after 7, 10,
	 * 13 or 16 characters. The Derby and Oracle forms carry a leading " group by ", the MySQL form
	 * is a bare expression, and any other vendor gets an empty string.
	 */
	private String getPagePerfGroupByField(long diffMillis){
		String query = "";
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		
		switch(getDateDiffLevel(diffMillis)){
		case 2 :
			if(vendor.equals("Derby")){
				query = " group by substr(varchar(RECORDED),1,13)";
			}else if(vendor.equals("Oracle")) {
            	query = " group by TO_CHAR(RECORDED,'yyyy-MM-dd HH24')";
            } else if(vendor.equalsIgnoreCase("MySql")) {
            	query = "DATE_FORMAT(RECORDED, '%Y-%m-%d %H')";
            }
			break;
		case 3 :
			if(vendor.equals("Derby")){
				query = " group by substr(varchar(RECORDED),1,10)";
			}else if(vendor.equals("Oracle")) {
            	query = " group by TO_CHAR(RECORDED,'yyyy-MM-dd')";
            } else if(vendor.equalsIgnoreCase("MySql")) {
            	query = "DATE_FORMAT(RECORDED, '%Y-%m-%d')";
            }
			break;
		case 4 :
			if(vendor.equals("Derby")){
				query = " group by substr(varchar(RECORDED),1,7)";
			}else if(vendor.equals("Oracle")) {
            	query = " group by TO_CHAR(RECORDED,'yyyy-MM')";
            } else if(vendor.equalsIgnoreCase("MySql")) {
            	query = "DATE_FORMAT(RECORDED, '%Y-%m')";
            }
			break;
		default :
			if(vendor.equals("Derby")){
				query = " group by substr(varchar(RECORDED),1,16)";
			}else if(vendor.equals("Oracle")) {
            	query = " group by TO_CHAR(RECORDED,'yyyy-MM-dd HH24:MI')";
            } else if(vendor.equalsIgnoreCase("MySql")) {
            	query = "DATE_FORMAT(RECORDED, '%Y-%m-%d %H:%i')";
            }
			
		}
		
		return query;
	}
	
    /**
     * The same vendor mapping as getPagePerfGroupByField, keyed by a level passed in directly
     * instead of by a span.
     */
    private String getPagePerfGroupByFieldNew(int level){
        String query = "";
        String vendor = ApplicareProperties.get("applicare.dbVendor");
        
        switch(level){
	        case 2 :
	            if(vendor.equals("Derby")){
	                query = " group by substr(varchar(RECORDED),1,13)";
	            }else if(vendor.equals("Oracle")) {
	                query = " group by TO_CHAR(RECORDED,'yyyy-MM-dd HH24')";
	            } else if(vendor.equalsIgnoreCase("MySql")) {
	                query = "DATE_FORMAT(RECORDED, '%Y-%m-%d %H')";
	            }
	            break;
	        case 3 :
	            if(vendor.equals("Derby")){
	                query = " group by substr(varchar(RECORDED),1,10)";
	            }else if(vendor.equals("Oracle")) {
	                query = " group by TO_CHAR(RECORDED,'yyyy-MM-dd')";
	            } else if(vendor.equalsIgnoreCase("MySql")) {
	                query = "DATE_FORMAT(RECORDED, '%Y-%m-%d')";
	            }
	            break;
	        case 4 :
	            if(vendor.equals("Derby")){
	                query = " group by substr(varchar(RECORDED),1,7)";
	            }else if(vendor.equals("Oracle")) {
	                query = " group by TO_CHAR(RECORDED,'yyyy-MM')";
	            } else if(vendor.equalsIgnoreCase("MySql")) {
	                query = "DATE_FORMAT(RECORDED, '%Y-%m')";
	            }
	            break;
	        default :
	            if(vendor.equals("Derby")){
	                query = " group by substr(varchar(RECORDED),1,16)";
	            }else if(vendor.equals("Oracle")) {
	                query = " group by TO_CHAR(RECORDED,'yyyy-MM-dd HH24:MI')";
	            } else if(vendor.equalsIgnoreCase("MySql")) {
	                query = "DATE_FORMAT(RECORDED, '%Y-%m-%d %H:%i')";
	            }
        
        }
        
        return query;
    }
	/**
	 * Maps a span in milliseconds to a granularity: over 30 days gives 4, over one day 3, over one
	 * hour 2, anything else 1. The 30l literal keeps the product in long, since 30 days is
	 * 2,592,000,000 ms, above the int maximum; the smaller bounds fit in int.
	 */
	private int getDateDiffLevel(long diffMillis){
		if(diffMillis > 30l*24*3600*1000){
			return 4;
		}else if(diffMillis > 24*3600*1000){
			return 3;
		}else if(diffMillis > 3600*1000){
			return 2;
		}
		
		return 1;
	}

	/**
	 * Country code to city to the pages of that city in the period: their count and average
	 * times, how many failed (HTTP code 400 or above) and how many were slow (eum_entry_slow).
	 * Optional filters: the servers, a country code and a URL.
	 */
	public Map<String, Map<String, CountryDesc>> getCityDescBasedOnUserAccess(int clientId, Date start, Date end, int level,
			List<String> servers, String countryCode, String url) {
		// LinkedHashMap keeps countries and cities in the order they first appear, which is the
		// regular pass's row order.
		final Map<String, Map<String, CountryDesc>> result = new LinkedHashMap<String, Map<String, CountryDesc>>();
		// The regular pass runs first and sets pages, times and failures; the slow pass only sets
		// slowCount. A city found only in the slow table therefore shows up with zero pages and
		// times.
		for (final boolean slow : new boolean[] {false, true}) {
			List<Object> args = new ArrayList<Object>();
			StringBuilder sql = new StringBuilder("SELECT e.COUNTRY_CODE, e.CITY, count(*) PAGES, ")
				.append("avg(e.TOTAL_TIME) TOTAL_TIME, avg(e.BACKEND_TIME) BACKEND_TIME, avg(e.RENDERING_TIME) RENDERING_TIME, ")
				.append("sum(case when e.CODE >= 400 then 1 else 0 end) FAILURES FROM eum_entry").append(slow ? "_slow" : "")
				.append(" e, eum_url u where e.page_id = u.id and e.recorded >= ? and e.recorded <= ? and e.CLIENT_ID = ?");
			args.add(start);
			args.add(end);
			args.add(clientId);
			// The URL is passed as a one-element list, so it is matched exactly through IN, not as
			// a substring.
			appendFilters(sql, args, servers, null, countryCode, null, url == null ? null : Collections.singletonList(url));
			sql.append(" group by e.COUNTRY_CODE, e.CITY");
			jdbcTemplate.query(sql.toString(), args.toArray(), new RowMapper() {
				public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
					// String.valueOf turns a SQL NULL into the key "null", so rows without a
					// country or city share that key.
					String country = String.valueOf(rs.getString("COUNTRY_CODE"));
					String city = String.valueOf(rs.getString("CITY"));
					Map<String, CountryDesc> cities = result.get(country);
					if (cities == null) {
						cities = new LinkedHashMap<String, CountryDesc>();
						result.put(country, cities);
					}
					CountryDesc c = cities.get(city);
					if (c == null) {
						c = new CountryDesc();
						c.setCountryCode(country);
						c.setCity(city);
						cities.put(city, c);
					}
					if (slow) {
						c.setSlowCount(rs.getInt("PAGES"));
					} else {
						c.setPages(rs.getInt("PAGES"));
						c.setTotalTime(rs.getInt("TOTAL_TIME"));
						c.setBackendTime(rs.getInt("BACKEND_TIME"));
						c.setRenderingTime(rs.getInt("RENDERING_TIME"));
						c.setFailureCount(rs.getInt("FAILURES"));
					}
					return null;
				}
			});
		}
		return result;
	}

	/**
	 * How many pages of the period (of the servers, where given) have a URL that contains search.
	 */
	public long searchRows(Date from, Date to, List<String> servers, String search) {
		List<Object> args = new ArrayList<Object>();
		// Both time bounds are inclusive, and the URL is a substring match.
		StringBuilder sql = new StringBuilder("select count(*) from eum_entry e, eum_url u where e.page_id = u.id and e.recorded >= ? and e.recorded <= ? and u.url like ?");
		args.add(from);
		// A null end means now.
		args.add(to == null ? new Date() : to);
		args.add("%" + search + "%");
		// A null list applies no server restriction, while an empty list returns 0 without
		// querying.
		if (servers != null) {
			if (servers.isEmpty()) {
				return 0;
			}
			sql.append(" and e.server IN ").append(inPlaceholders(servers, args));
		}
		return jdbcTemplate.queryForLong(sql.toString(), args.toArray());
	}

	/**
	 * The average times of the pages of the period that match the servers, location and URLs;
	 * null when no page matches.
	 */
	public EUMAVGDesc getUEMAVGPerformanceDesc(List<String> servers, Date from, Date to, String city, String countryCode,
			String region, List<String> urls) {
		List<Object> args = new ArrayList<Object>();
		// An aggregate with no GROUP BY always returns one row, with PAGES 0 when nothing matches,
		// which is why the result is checked at the end.
		StringBuilder sql = new StringBuilder("select count(*) PAGES, avg(e.total_time) TOTAL_TIME, avg(e.backend_time) BACKEND_TIME, ")
			.append("avg(e.rendering_time) RENDERING_TIME from eum_entry e, eum_url u where e.page_id = u.id and e.recorded >= ? and e.recorded <= ?");
		args.add(from);
		args.add(to);
		appendFilters(sql, args, servers, city, countryCode, region, urls);
		List<EUMAVGDesc> list = jdbcTemplate.query(sql.toString(), args.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				EUMAVGDesc d = new EUMAVGDesc();
				d.setPages(rs.getLong("PAGES"));
				// avg() over no rows is NULL and getFloat reads it as 0, but such a row is turned
				// into null below.
				d.setAvgTotalTime(rs.getFloat("TOTAL_TIME"));
				d.setAvgBackendTime(rs.getFloat("BACKEND_TIME"));
				d.setAvgRenderingTime(rs.getFloat("RENDERING_TIME"));
				return d;
			}
		});
		return list.isEmpty() || list.get(0).getPages() == 0 ? null : list.get(0);
	}

	/**
	 * How many pages of the period that match the servers, location and URLs took longer than
	 * minTotalTime.
	 */
	public Long getRealtimeTxnCount(Date from, Date to, String city, String countryCode, String region,
			List<String> servers, List<String> urls, float minTotalTime) {
		List<Object> args = new ArrayList<Object>();
		// Only entries with total_time strictly greater than minTotalTime are counted; the
		// threshold is bound as a Float.
		StringBuilder sql = new StringBuilder("select count(*) from eum_entry e, eum_url u where e.page_id = u.id and e.recorded >= ? and e.recorded <= ? and e.total_time > ?");
		args.add(from);
		args.add(to);
		args.add(minTotalTime);
		appendFilters(sql, args, servers, city, countryCode, region, urls);
		return jdbcTemplate.queryForLong(sql.toString(), args.toArray());
	}

	/**
	 * Appends optional filters with matching arguments in the same order as their placeholders.
	 * city, countryCode and region are exact equality tests skipped when null or empty, while
	 * servers and urls become IN lists when non-empty.
	 */
	private void appendFilters(StringBuilder sql, List<Object> args, List<String> servers, String city, String countryCode,
			String region, List<String> urls) {
		if (servers != null && servers.size() > 0) {
			sql.append(" and e.server IN ").append(inPlaceholders(servers, args));
		}
		if (city != null && city.length() > 0) {
			sql.append(" and e.city = ?");
			args.add(city);
		}
		if (countryCode != null && countryCode.length() > 0) {
			sql.append(" and e.country_code = ?");
			args.add(countryCode);
		}
		if (region != null && region.length() > 0) {
			sql.append(" and e.region = ?");
			args.add(region);
		}
		if (urls != null && urls.size() > 0) {
			sql.append(" and u.url IN ").append(inPlaceholders(urls, args));
		}
	}
}
