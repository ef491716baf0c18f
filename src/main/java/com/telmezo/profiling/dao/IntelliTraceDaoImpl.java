/*
 * Stores profiling samples sent by monitored servers and reads them back as XML fragments, CSV
 * chart series or lists of call objects. Incoming packets go either into a master/detail/key trio
 * of tables, where getKeyId deduplicates names through an in-memory cache, or straight into
 * int_profiling_hist, which every read method queries; insertIntProHistDataAll copies the joined
 * trio into that table. Read methods build vendor-specific SQL for Derby, Oracle and MySQL by
 * adding index hints, filters and paging, gather rows through anonymous row mappers into a
 * StringBuilder, and write the text to the caller's stream. The percentile readers run two queries
 * in order: per-row averages first to fill percentile maps keyed by name, then grouped totals that
 * look those maps up.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.aop.shared.JMSServiceCall;
import com.telmezo.aop.shared.JNDIServiceCall;
import com.telmezo.aop.shared.SqlContextManager;
import com.telmezo.aop.shared.WebServiceCall;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.PercentileHelper;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Connection;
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
import org.springframework.jdbc.core.simple.ParameterizedSingleColumnRowMapper;

public class IntelliTraceDaoImpl extends BaseSpringJDBCDao implements IntelliTraceDao {
	
  /**
   * Maps name+type strings to int_hist_key ids so repeated entries skip the database lookup;
   * delete clears it entirely.
   */
  private Cache keyCache;
  /**
   * One helper instance is shared by all three percentile readers (getData, getPagedData,
   * getCompareData).
   */
  private PercentileHelper percentileHelper;
  private int  totalRecords=0;
  /**
   * Read once when the instance is built. Some methods compare it with equals and others with
   * equalsIgnoreCase, so the configured value must be exactly Derby, Oracle or MySql for every
   * branch to pick the same dialect.
   */
  private  String vendor =ApplicareProperties.get("applicare.dbVendor");
  /**
   * Created lazily the first time error counts are requested and kept for later calls.
   */
  private IntellitraceErrorsDaoImpl intellitraceErrorsDaoImpl;
  /**
   * Replaced at the start of each getWebServiceChartData call; matched minutes are removed while
   * rows are written, and the leftovers are emitted at the end.
   */
  private Map<Long,Integer> errorsCountByTime;
  

  public IntelliTraceDaoImpl() {

    super();

    // CacheManager.create returns the process-wide manager; a cache named intellihistkeys must be
    // configured there, since the next line calls into it directly.
    this.keyCache = CacheManager.create().getCache("intellihistkeys");
    keyCache.setStatisticsEnabled(true);
    this.percentileHelper = new PercentileHelper();
  }

  /**
   * Writes each packet as one int_hist_master row (new UUID, client, server, time window) followed
   * by one int_hist_detail row per entry, each pointing at a key id from getKeyId. A null or blank
   * client id is stored as 0.
   */
  @Override
  public void insert(IntelliTraceData.DataPacketList d) {

    List<IntelliTraceData.DataPacket> list = d.getListList();
    int clientId = d.getClientId() != null && d.getClientId().trim().length() != 0 ? Integer.parseInt(d.getClientId()) : 0;

    for (IntelliTraceData.DataPacket p : list) {
      // The lock covers one packet at a time for every thread using this instance, which also
      // keeps getKeyId's look-up-then-insert of a new key from running twice at once for the same
      // name through this object.
      synchronized (this) {

        String id = getUUID();

        try {
          /*
           * 1 ID
           * 2 CLIENT_ID
           * 3 SERVER
           * 4 FROM_TIME
           * 5 TO_TIME
           */
          this.jdbcTemplate.update("INSERT INTO int_hist_master(ID,CLIENT_ID,SERVER,FROM_TIME,TO_TIME) VALUES(?,?,?,?,?)", new Object[] {
              id, clientId, d.getServer(), new Timestamp(p.getFrom()), new Timestamp(p.getTo()) });
        } catch (Exception e2) {
          // A failed master insert is only logged; the detail rows below are still attempted with
          // the same id.
          Log.printStacktrace(e2);
        }

        List<IntelliTraceData.Entry> entries = p.getDataList();

        for (IntelliTraceData.Entry e : entries) {

          // May insert a new int_hist_key row when the name/type pair has not been seen before.
          String kid = getKeyId(e.getName(), e.getType());

          try {

            /*
             * 1 MID
             * 2 KID
             * 3 INVOCATIONS
             * 4 TOTAL_TIME
             */
            this.jdbcTemplate.update("INSERT INTO int_hist_detail (MID, KID, INVOCATIONS, TOTAL_TIME) VALUES(?,?,?,?)", new Object[] { id,
                kid, e.getCount(), e.getTime() });
          } catch (Exception e1) {
            // Only this entry is lost; the loop continues with the next entry.
            Log.printStacktrace(e1);
          }
        }

      }
    }
  }

  /**
   * Writes every entry of every packet as one int_profiling_hist row, copying the packet's id,
   * client, server and window onto each row, so all rows from one packet share one id.
   */
  @Override
  public void insertProfHist(IntelliTraceData.DataPacketList d) {

    List<IntelliTraceData.DataPacket> list = d.getListList();
    int clientId = d.getClientId() != null && d.getClientId().trim().length() != 0 ? Integer.parseInt(d.getClientId()) : 0;

    for (IntelliTraceData.DataPacket p : list) {

      // Same per-packet lock as insert, so both write paths serialize on this instance.
      synchronized (this) {

        String id = getUUID();

        try {

          // A single object is reused for every entry of the packet; each entry overwrites the
          // entry fields before insertIntProHistData reads them, so nothing from a previous entry
          // survives.
          IntProfilingHist intprof = new IntProfilingHist();

          intprof.setId(id);
          intprof.setClientID(clientId);
          intprof.setServer(d.getServer());
          intprof.setFrom_time(p.getFrom());
          intprof.setTo_time(p.getTo());

          List<IntelliTraceData.Entry> entries = p.getDataList();

          for (IntelliTraceData.Entry e : entries) {

            // Web-service entries whose name contains the configured serverIP:serverPort pair are
            // dropped; other types are never filtered here.
            if ("W".equalsIgnoreCase(e.getType())) {
              if (e.getName().contains(ApplicareProperties.get("applicare.serverIP") + ":" + ApplicareProperties.get("applicare.serverPort")))
                continue;
            }

            // Names are cut to their first 2000 characters, e.g. a 2500-character name keeps
            // characters 0 to 1999.
            String n = e.getName().length() > 2000 ? e.getName().substring(0, 2000) : e.getName();

            intprof.setKey_type(e.getType());
            intprof.setName(n);
            intprof.setInvocations(e.getCount());
            intprof.settotal_time_long(e.getTime());
            intprof.setDatabaseName(e.getDatabaseName());
            this.insertIntProHistData(intprof);
          }

        } catch (Exception e2) {
          // One exception ends the remaining entries of this packet only; the outer loop moves on
          // to the next packet.
          Log.printStacktrace(e2);
        }
      }
    }
  }

  /**
   * Bulk variant: binds the timestamp getters and leaves out applicare_database_name. The try
   * wraps the whole loop, so the first failing row stops every row after it.
   */
  public void insertIntProHistData(List<IntProfilingHist> histData) {
    try {
      for (IntProfilingHist p : histData) {
        this.jdbcTemplate.update("INSERT INTO int_profiling_hist(id,client_id,server,from_time,to_time,name,key_type,invocations,total_time) VALUES(?,?,?,?,?,?,?,?,?)",
            new Object[] { p.getId(), p.getClientID(), p.getServer(), p.getFrom_timestamp(), p.getTo_timestamp(), p.getName(), p.getKey_type(), p.getInvocations(), p.gettotal_time_long() });
      }
    } catch (Exception e) {
      System.out.println("Error At insertIntProHistData");
      Log.printStacktrace(e);
    }
  }

  /**
   * Single-row variant used by insertProfHist: turns the millisecond from/to values into
   * Timestamps and also stores the database name.
   */
  public void insertIntProHistData(IntProfilingHist p) {
    try {
      this.jdbcTemplate.update("INSERT INTO int_profiling_hist(id,client_id,server,from_time,to_time,name,key_type,invocations,total_time, applicare_database_name) VALUES(?,?,?,?,?,?,?,?,?,?)",
          new Object[] { p.getId(), p.getClientID(), p.getServer(), new Timestamp(p.getFrom_time()), new Timestamp(p.getTo_time()), p.getName(), p.getKey_type(), p.getInvocations(), p.gettotal_time_long(), p.getDatabaseName()});
    } catch (Exception e) {
      System.out.println("Error At insertIntProHistData");
      Log.printStacktrace(e);
    }
  }

  public void insertIntProHistDataAll() {
    try {

      // The only condition is the join, so every run copies every joined row again, including rows
      // copied by earlier runs.
      String query = "INSERT INTO int_profiling_hist (id,name,key_type,client_id,from_time,to_time,server,invocations,total_time) " +
          "SELECT m.id, k.name, k.key_type, m.client_id, m.from_time, m.to_time , m.server, d.invocations, d.total_time " +
          "FROM int_hist_master m, int_hist_detail d, int_hist_key k " +
          "WHERE m.id = d.mid AND d.kid = k.ID";

      /*
       * ID - 1
       * NAME - 2
       * KEY_TYPE - 3
       * CLIENT_ID - 4
       * FROM_TIME - 5
       * TO_TIME - 6
       * SERVER - 7
       * INVOCATION - 8
       * TOTAL_TIME - 9
       */

      this.jdbcTemplate.update(query, new Object[0]);

    } catch (Exception e) {
      System.out.println("Error At insertIntProHistDataAll");
      Log.printStacktrace(e);
    }
  }

  /**
   * Returns the epoch's wall-clock midnight in the default time zone as UTC milliseconds: e.g. in
   * a zone at UTC+02:00 the result is -7200000, at UTC-05:00 it is 18000000.
   */
  public static long getLocalToUtcDelta() {
    Calendar local = Calendar.getInstance();
    // clear() drops every field, including milliseconds, so only the values set on the next line
    // count.
    local.clear();
    local.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
    return local.getTimeInMillis();
  }

  /**
   * Resolves the int_hist_key id for a name/type pair: cache first, then a select, and on a miss a
   * fresh UUID that is inserted and cached.
   */
  private String getKeyId(String name, String type) {

    // The database sees the truncated name, but the cache key below uses the full name, so two
    // long names that differ only after character 2000 get separate cache entries that resolve to
    // the same row.
    String n = name.length() > 2000 ? name.substring(0, 2000) : name;

    String id = "";

    String key = name + type;

    Element ele = keyCache.get(key);

    // A cache hit returns without touching the database.
    if (ele != null)
      return (String) ele.getObjectValue();

    try {
      id = this.jdbcTemplate.queryForObject("select id from int_hist_key where name = ? and key_type = ?", new Object[] {
          n, type }, String.class);

    } catch (IncorrectResultSizeDataAccessException e) {

      // queryForObject throws IncorrectResultSizeDataAccessException when the select finds no row
      // (and also when it finds several), so this branch creates a new key.
      try {
        id = getUUID();
      } catch (IncorrectResultSizeDataAccessException e1) {
      }

      try {
        // If the insert fails it is only logged; the generated id is still cached and returned,
        // and detail rows will carry it.
        this.jdbcTemplate.update("INSERT INTO int_hist_key(ID,NAME,KEY_TYPE) VALUES (?,?,?)", new Object[] { id, n, type });
      } catch (Exception e1) {
        Log.printStacktrace(e1);
      }
    }

    // Caches whichever id was found or created, so later calls for this pair stay in memory until
    // delete clears the cache.
    keyCache.put(new Element(key, id));

    return id;
  }

  /**
   * Writes an XML document of per-name totals with 95/75/50/25/5 percentiles of the per-row
   * average time. Placeholders are start, end, clientId and, when a server is given, server, in
   * that order.
   */
  @Override
  public void getData(int clientId, Date start, Date end, String server, OutputStream os) {
    ArrayList<Object> params = new ArrayList<Object>();
    params.add(start);
    // A null end means up to now.
    params.add(end == null ? new Date() : end);
    params.add(clientId);
    if (server != null)
      params.add(server);

    final StringBuilder sb = new StringBuilder();
    // avgTimesByName collects one average (total_time / invocations) per row for each escaped
    // name; map95 to map5 then get the ceilinged percentiles of those lists.
    final Map<String, ArrayList<Double>> avgTimesByName = new HashMap<String, ArrayList<Double>>();
    final Map<String, Integer> map95 = new HashMap<String, Integer>();
    final Map<String, Integer> map75 = new HashMap<String, Integer>();
    final Map<String, Integer> map50 = new HashMap<String, Integer>();
    final Map<String, Integer> map25 = new HashMap<String, Integer>();
    final Map<String, Integer> map5 = new HashMap<String, Integer>();

    String sql = "SELECT name name, key_type type, invocations, total_time FROM int_profiling_hist " +
        "WHERE from_time >= ? AND to_time <= ? AND client_id = ? " +
        (server != null ? "AND server = ? " : "") + "ORDER BY name, total_time DESC";

    // First pass: the mapper only fills avgTimesByName and returns null, so the list that query
    // builds is ignored.
    this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<IntProfilingHist>() {
      @Override
      public IntProfilingHist mapRow(ResultSet rs, int c) throws SQLException {

        // Keys are escaped names, matching the second query, which escapes names the same way
        // before looking them up.
        String name = StringEscapeUtils.escapeXml(rs.getString("name"));

        long totalTime = rs.getLong("total_time");
        int invocations = rs.getInt("invocations");

        boolean present = avgTimesByName.get(name) != null;

        if (!present) {
          avgTimesByName.put(name, new ArrayList<Double>());
          // e.g. total_time 500 over 4 invocations adds 125.0 to that name's list.
          avgTimesByName.get(name).add(Double.valueOf(totalTime) / Double.valueOf(invocations));
        } else
          avgTimesByName.get(name).add(Double.valueOf(totalTime) / Double.valueOf(invocations));

        return null;
      }
    });

    // per is shared across names: it fills with one name's values and is replaced by a fresh list
    // after that name's last value.
    ArrayList<Double> per = new ArrayList<Double>();

    for (String s : avgTimesByName.keySet()) {
      int ndx = 1;
      int siz = avgTimesByName.get(s).size();

      for (Double i : avgTimesByName.get(s)) {

        per.add(i);

        // ndx runs from 1 to siz, so this fires once per name on its last value; e.g. values [100,
        // 150, 300] are evaluated once, right after 300 is added.
        if (ndx == siz) {

          double per95 = percentileHelper.evaluate(per, 95);
          double per75 = percentileHelper.evaluate(per, 75);
          double per50 = percentileHelper.evaluate(per, 50);
          double per25 = percentileHelper.evaluate(per, 25);
          double per5 = percentileHelper.evaluate(per, 5);

          // Rounded up before the int cast: a 95th percentile of 12.1 is stored as 13.
          map95.put(s, (int) Math.ceil(per95));
          map75.put(s, (int) Math.ceil(per75));
          map50.put(s, (int) Math.ceil(per50));
          map25.put(s, (int) Math.ceil(per25));
          map5.put(s, (int) Math.ceil(per5));

          per = new ArrayList<Double>();
        }

        ndx++;
      }
    }

    // Second pass sums invocations and time per name and key_type, ordered by type so the counter
    // below can count rows per type.
    String sql1 = "select name name, key_type type, sum(invocations) invocations, sum(total_time) total_time from int_profiling_hist where from_time >= ? and to_time <= ? and client_id = ? "
        + (server != null ? "and server = ? " : "") + "group by name, key_type order by type, total_time desc";

    this.jdbcTemplate.query(sql1, params.toArray(), new RowMapper<IntProfilingHist>() {

      // These fields belong to this mapper instance and keep their values across the rows of this
      // one query.
      private String lastType = null;
      private int i = 0;

      @Override
      public IntProfilingHist mapRow(ResultSet rs, int c) throws SQLException {

        int inv = rs.getInt("invocations");
        int tot = rs.getInt("total_time");

        String name = StringEscapeUtils.escapeXml(rs.getString("name"));
        String type = rs.getString("type");

        // The maps are keyed by name only, so a name that appears under two key types shares one
        // set of percentiles computed over rows of both types. Both queries use the same filters,
        // so each name here was seen in the first pass.
        double np95 = map95.get(name);
        double np75 = map75.get(name);
        double np50 = map50.get(name);
        double np25 = map25.get(name);
        double np5 = map5.get(name);

        // Rows arrive grouped by type, so resetting on a type change counts rows within each type.
        if (!type.equals(lastType)) {
          i = 0;
          lastType = type;
        }

        i++;

        // After 2000 rows of one type, further rows of that type are skipped and never written.
        if (i > 2000)
          return null;

        // Attributes: s is the escaped name, t the type, Nc the invocation sum, Nt the time sum
        // and Np95 to Np5 the percentiles.
        sb.append("<i s=\"");
        sb.append(name).append("\" ");
        sb.append("t=\"").append(type).append("\" ");
        sb.append("Nc=\"").append(inv).append("\" ");
        sb.append("Nt=\"").append(tot).append("\" ");
        sb.append("Np95=\"").append(np95).append("\" ");
        sb.append("Np75=\"").append(np75).append("\" ");
        sb.append("Np50=\"").append(np50).append("\" ");
        sb.append("Np25=\"").append(np25).append("\" ");
        sb.append("Np5=\"").append(np5).append("\" ");
        sb.append("/>");

        return null;
      }
    });

    // The writer wraps the caller's stream and is flushed but not closed, so the caller keeps
    // ownership of the stream.
    PrintWriter wr = new PrintWriter(os);
    wr.println("<data>");
    wr.println(sb.toString());
    wr.println("</data>");
    wr.flush();
  }

	/**
	 * Counts distinct names under the same filters getPagedData applies, giving the total for
	 * paging; any failure is logged and reported as 0.
	 */
	public int getTotalRecordsCount(final Map<String, Object> params, boolean showPriority) {
		try {
			ArrayList<Object> param= new ArrayList<Object>();
			String sql="";
			List<String> serverList = (List<String>) params.get("servers");
			// Re-reads the vendor on each call, hiding the field of the same name.
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			// A profType filter switches the index hint to the type index.
			String index=params.get("profType")==null?"int_profiling_hist_xi":"int_profiling_hist_type";
			sql="SELECT "+(vendor.equalsIgnoreCase("Oracle") ? "/*+ INDEX(int_profiling_hist "+index+") */":"")+" COUNT(DISTINCT name) rl FROM int_profiling_hist ";
			if(vendor.equals("Derby"))
			{
				// A Derby properties comment runs to the end of the line, so the trailing carriage
				// return is needed for the rest of the SQL to stay live.
				sql+= " -- DERBY-PROPERTIES index = "+index+" \r";
			}
			else if(vendor.equalsIgnoreCase("MySql"))
			{
				sql+=" use index ("+index+") ";
			}
			// Any key in the map adds WHERE, and every later filter begins with AND, so the SQL is
			// only well-formed when fromdate is set.
			if(params.size()>0){
				sql+=" where ";
			}
			if(params.get("fromdate")!=null){
				sql+=" from_time >= ?";
				param.add(params.get("fromdate"));
			}
			if(params.get("todate")!=null){
				sql+=" AND from_time <= ?";
				param.add(params.get("todate"));
			}
			if(params.get("clientId")!=null){
				sql+=" AND client_id = ?";
				params.get("clientId");
				param.add(params.get("clientId"));
	        }
			if(params.get("profType")!=null){
				sql+=" AND key_type = ?";
				param.add(params.get("profType"));
	        }
			if(params.get("allowTxnStartWithURL")!=null){
				// The key only has to be present; any value excludes names starting with URL:.
				sql+=" and name not like 'URL:%'";
	        }
			if(showPriority){
				// showPriority excludes names that begin with a colon.
				sql += " AND NAME NOT LIKE ':%'";
	        }
			if (serverList!=null && serverList.size() > 0) {
				final String inString = prepareInStringValue(serverList);
				// Server names are inlined as quoted literals by prepareInStringValue, not bound
				// as parameters.
				sql += " AND server IN "+inString+" ";
			}
			Object[] arr=param.toArray(new Object[param.size()]);
			// The count query returns one row, so its first element is the result.
			return jdbcTemplate.query(sql,arr,ParameterizedSingleColumnRowMapper.newInstance(Integer.class)).get(0);
		} catch(Exception e) {
			Log.logMessage("Error executing PaginationData Count: "+e.getMessage(), Log.ERROR);
			Log.printStacktrace(e);
			return 0;
		}
	}
	
  
	/**
	 * Writes one XML page of grouped rows with percentiles, database name, average and, when
	 * asked, error counts. It uses the same filter keys as getTotalRecordsCount plus startVal,
	 * limitVal and sortField for paging, and totalRows for the row-count element.
	 */
	public void getPagedData(final Map<String, Object> params, OutputStream os, boolean showPriority, boolean withErrorsCount) {

		try {
			List<String> serverList = (List<String>) params.get("servers");
			final StringBuilder sb = new StringBuilder();
			final Map<String, ArrayList<Double>> avgTimesByName = new HashMap<String, ArrayList<Double>>();
			final Map<String, Integer> map95 = new HashMap<String, Integer>();
			final Map<String, Integer> map75 = new HashMap<String, Integer>();
			final Map<String, Integer> map50 = new HashMap<String, Integer>();
			final Map<String, Integer> map25 = new HashMap<String, Integer>();
			final Map<String, Integer> map5 = new HashMap<String, Integer>();
			ArrayList<Object> param= new ArrayList<Object>();
			String queryIndex=params.get("profType")==null?"int_profiling_hist_xi":"int_profiling_hist_type";
			// The mapper computes its own ratio from total_time and invocations; the percentile
			// column is not read.
			String newSQL="SELECT "+(vendor.equalsIgnoreCase("Oracle") ? "/*+ INDEX(int_profiling_hist "+queryIndex+") */":"")+"name name, applicare_database_name app_serv_name, key_type type, invocations, total_time, " +
					"(case when invocations=0 then 0 else total_time/invocations end) percentile " +
					"FROM int_profiling_hist ";
			if(vendor.equals("Derby"))
			{
				newSQL+= " -- DERBY-PROPERTIES index = "+queryIndex+" \r";
			}
			else if(vendor.equalsIgnoreCase("MySql"))
			{
				newSQL+=" use index ("+queryIndex+") ";
			}
			// Same rule as in getTotalRecordsCount: the clause is only well-formed when fromdate
			// is present.
			if(params.size()>0){
				newSQL+=" where ";
			}
			if(params.get("fromdate")!=null){
				newSQL+=" from_time >= ?";
				param.add(params.get("fromdate"));
			}
			if(params.get("todate")!=null){
				newSQL+=" AND from_time <= ?";
				param.add(params.get("todate"));
			}
			if(params.get("clientId")!=null){
				newSQL+=" AND client_id = ?";
				param.add(params.get("clientId"));
	        }
			if(params.get("profType")!=null){
				newSQL+=" AND key_type = ?";
				param.add(params.get("profType"));
	        }
			if(params.get("allowTxnStartWithURL")!=null){
				newSQL+=" and name not like 'URL:%'";			
	        }
			if(showPriority){
				newSQL += " AND NAME NOT LIKE ':%'";
	        }
			if (serverList!=null && serverList.size() > 0) {
				final String inString = prepareInStringValue(serverList);
				newSQL += " AND server IN "+inString;
			}
			// Ordering by name fills each name's list in one stretch of rows.
			newSQL +=" ORDER BY name";
			Object[] arr=param.toArray(new Object[param.size()]);
			jdbcTemplate.query(newSQL, arr, new RowMapper<IntProfilingHist>() {
				@Override
				public IntProfilingHist mapRow(ResultSet rs, int c)
						throws SQLException {

					String name = StringEscapeUtils.escapeXml(rs.getString("name"));

					long totalTime = rs.getLong("total_time");
					int invocations = rs.getInt("invocations");

					boolean present = avgTimesByName.get(name) != null;

					if (!present) {
						avgTimesByName.put(name, new ArrayList<Double>());
						avgTimesByName.get(name).add(
								Double.valueOf(totalTime) / Double
										.valueOf(invocations));
					} else
						avgTimesByName.get(name).add(
								Double.valueOf(totalTime) / Double
										.valueOf(invocations));

					return null;
				}
			});

			// Same percentile pass as in getData: per holds one name's averages at a time.
			ArrayList<Double> per = new ArrayList<Double>();
			for (String s : avgTimesByName.keySet()) {
				int ndx = 1;
				int siz = avgTimesByName.get(s).size();

				for (Double i : avgTimesByName.get(s)) {

					per.add(i);

					if (ndx == siz) {

						double per95 = percentileHelper.evaluate(per, 95);
						double per75 = percentileHelper.evaluate(per, 75);
						double per50 = percentileHelper.evaluate(per, 50);
						double per25 = percentileHelper.evaluate(per, 25);
						double per5 = percentileHelper.evaluate(per, 5);

						map95.put(s, (int) Math.ceil(per95));
						map75.put(s, (int) Math.ceil(per75));
						map50.put(s, (int) Math.ceil(per50));
						map25.put(s, (int) Math.ceil(per25));
						map5.put(s, (int) Math.ceil(per5));

						per = new ArrayList<Double>();
					}
					ndx++;
				}
			}

			// A separate parameter list, since the Derby branch below replaces it.
			ArrayList<Object> param2= new ArrayList<Object>();
			String newSQL2 =  "SELECT "+(vendor.equalsIgnoreCase("Oracle") ? "/*+ INDEX(int_profiling_hist "+queryIndex+") */":" ")+" name name, applicare_database_name app_serv_name, key_type type, SUM(invocations) invocations, SUM(total_time) total_time, (case when SUM(invocations)=0 then 0 else (SUM(total_time)/SUM(invocations)) end) avgVal FROM int_profiling_hist ";
			if(vendor.equals("Derby"))
			{
				newSQL2+= " -- DERBY-PROPERTIES index = "+queryIndex+" \r";
			}
			else if(vendor.equalsIgnoreCase("MySql"))
			{
			  newSQL2+=" use index ("+queryIndex+") ";
			}
			if(params.size()>0){
				newSQL2+=" where ";
			}
			if(params.get("fromdate")!=null){
				newSQL2+=" from_time >= ?";
				param2.add(params.get("fromdate"));
			}
			if(params.get("todate")!=null){
				newSQL2+=" AND from_time <= ?";
				param2.add(params.get("todate"));
			}
			if(params.get("clientId")!=null){
				newSQL2+=" AND client_id = ?";
				param2.add(params.get("clientId"));
	        }
			if(params.get("profType")!=null){
				newSQL2+=" AND key_type = ?";
				param2.add(params.get("profType"));
	        }
			if(params.get("allowTxnStartWithURL")!=null){
				newSQL2+=" and name not like 'URL:%'";			
	        }
			if(showPriority){
				newSQL2 += " AND NAME NOT LIKE ':%'";
	        }
			if (serverList!=null && serverList.size() > 0) {
				final String inString = prepareInStringValue(serverList);
				newSQL2 += " AND server IN "+inString;
			}
			// Derby rebuilds the whole query with literal values, so fromdate, todate, clientId,
			// startVal and limitVal must all be set; unboxing or getTime on a missing one throws
			// NullPointerException, which the outer catch prints.
			if(vendor.equals("Derby")) {
				Date start = (Date) params.get("fromdate");
				Date end = (Date) params.get("todate");
				int clientId=(Integer) params.get("clientId");
				String profType=(String) params.get("profType");
				String sortField=checkColumnName((String) params.get("sortField"));
				int startVal=(Integer) params.get("startVal");
				int limitVal=(Integer) params.get("limitVal");
				newSQL2 =  "SELECT name name, applicare_database_name app_serv_name, key_type type, SUM(invocations) invocations, SUM(total_time) total_time, (case when SUM(invocations)=0 then 0 else (SUM(total_time)/SUM(invocations)) end) avgVal FROM int_profiling_hist";
				newSQL2 += " -- DERBY-PROPERTIES index = "+queryIndex+" \r";
				// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form written between
				// the quotes; profType has its quotes doubled below.
				newSQL2 += " WHERE from_time >= \'"+new Timestamp(start.getTime())+"\'"+
						" AND from_time <= \'"+new Timestamp(end.getTime())+"\'"+" AND client_id = "+clientId
						+(profType == null ? "" : " AND key_type = '"+profType.replace("'", "''")+"'");
				if(params.get("allowTxnStartWithURL")!=null){
					newSQL2+=" and name not like 'URL:%'";			
   		        }
				if(showPriority){
					newSQL2 += " AND NAME NOT LIKE ':%'";
		        }
				if (serverList!=null && serverList.size() > 0) {
					final String inString = prepareInStringValue(serverList);
					newSQL2 += " AND server IN "+inString;
				}
				// e.g. startVal 20 and limitVal 10 skip 20 groups and return groups 21 to 30 in
				// descending sortField order.
				newSQL2+=" GROUP BY name, applicare_database_name, key_type order by "+ sortField +" desc offset "+ startVal + " rows fetch first "+limitVal+" rows only";
				// No placeholders remain in the Derby text, so the bound list is emptied.
				param2=new ArrayList<Object>();
			}
			else if (vendor.equals("Oracle")) {
			   // e.g. startVal 20 and limitVal 10 give offset 30: the inner query keeps rownum up
			   // to 30 and the outer one keeps rnum above 20, i.e. groups 21 to 30.
			   int	offset=(Integer) params.get("startVal") + (Integer) params.get("limitVal");
			   int	index=(Integer) params.get("startVal");
				// sortField is put directly into ORDER BY, so it is checked to hold only word
				// characters first.
				String sortField=checkColumnName((String) params.get("sortField"));
			    newSQL2= "SELECT * FROM (SELECT a.*, rownum rnum FROM "
			    		+"("+newSQL2+" GROUP BY name, applicare_database_name, key_type ORDER BY "+ sortField +" desc) a where rownum <= "+offset+") where rnum > "+index;
			 }
			else if(vendor.equalsIgnoreCase("MySql"))
			{
				String sortField=checkColumnName((String) params.get("sortField"));
				// The MySQL branch groups by name and key_type only, and binds startVal and
				// limitVal as the LIMIT offset and count.
				newSQL2+=" GROUP BY name, key_type ORDER BY "+ sortField +" desc LIMIT ?,?";
				param2.add(params.get("startVal"));
				param2.add(params.get("limitVal"));
			}
			
			Map<String,Map<String,Integer>> errors = null;
			// Error counts come back as type, then name, then count; they are fetched only when
			// requested.
			if(withErrorsCount) {
				if(intellitraceErrorsDaoImpl==null)
					intellitraceErrorsDaoImpl=new IntellitraceErrorsDaoImpl();
				errors=intellitraceErrorsDaoImpl.getErrorsCount((Date)params.get("fromdate"), (Date)params.get("todate"), serverList, (String)params.get("profType"));
			}
			// A final copy so the anonymous mapper can read it.
			final Map<String,Map<String,Integer>> errorsMap = errors;
			
			Object[] array=param2.toArray(new Object[param2.size()]);
			jdbcTemplate.query(newSQL2, array, new RowMapper<IntProfilingHist>() {

				private String lastType = null;
				private int i = 0;

				@Override
				public IntProfilingHist mapRow(ResultSet rs, int c)
						throws SQLException {

					int inv = rs.getInt("invocations");
					int tot = rs.getInt("total_time");
					BigDecimal bdAvg = rs.getBigDecimal("avgVal");
					String name = StringEscapeUtils.escapeXml(rs.getString("name"));
					String type = rs.getString("type");
					String db = rs.getString("app_serv_name");

					// Names with no entry from the first pass are written as 0.
					double np95 = map95.get(name) == null ? 0 : map95.get(name);/** Not Null value **/
					double np75 = map75.get(name) == null ? 0 : map75.get(name);
					double np50 = map50.get(name) == null ? 0 : map50.get(name);
					double np25 = map25.get(name) == null ? 0 : map25.get(name);
					double np5 = map5.get(name) == null ? 0 : map5.get(name);

					sb.append("<i s=\"");
					sb.append(name).append("\" ");
					sb.append("t=\"").append(type).append("\" ");
					sb.append("Nc=\"").append(inv).append("\" ");
					sb.append("Nt=\"").append(tot).append("\" ");
					sb.append("dbName=\"").append(db == null ? "" : db).append("\" ");
					sb.append("Avg=\"").append(bdAvg.doubleValue()).append("\" ");
					sb.append("Np95=\"").append(np95).append("\" ");
					sb.append("Np75=\"").append(np75).append("\" ");
					sb.append("Np50=\"").append(np50).append("\" ");
					sb.append("Np25=\"").append(np25).append("\" ");
					sb.append("Np5=\"").append(np5).append("\" ");
					if(withErrorsCount)
					{
						// Nec is the error count for this type and escaped name, or 0 when there
						// is none.
						sb.append("Nec=\"").append(parseErrorsCount(errorsMap, type, name)).append("\" ");
					}
					sb.append("/>");

					return null;
				}
			});

			PrintWriter wr = new PrintWriter(os);
			wr.println("<data>");
			// totalRows is supplied by the caller and appended after the row elements as an rc
			// element.
			if(params.get("totalRows")!=null) {
				int totalRows=(Integer)params.get("totalRows");
				sb.append("<rc Nrows=\"").append(totalRows).append("\" />");
			}
			wr.println(sb.toString());
			wr.println("</data>");
			wr.flush();
		} catch(Exception e) {
			// Any failure is only printed; if it happens before the writer is used, nothing
			// reaches the stream.
			e.printStackTrace();
		}
	}

	/**
	 * Like getPagedData without paging, sorting, database name or error counts. The
	 * excludeDuplicateTxn key drops names starting with URL:, and there is no priority filter.
	 * Output is the same XML element shape with an Avg attribute.
	 */
	public void getCompareData(Map<String, Object> params, OutputStream os) {

		try {
			List<String> serverList = (List<String>) params.get("servers");
			String vendor = ApplicareProperties.get("applicare.dbVendor");
			final StringBuilder sb = new StringBuilder();
			final Map<String, ArrayList<Double>> avgTimesByName = new HashMap<String, ArrayList<Double>>();
			final Map<String, Integer> map95 = new HashMap<String, Integer>();
			final Map<String, Integer> map75 = new HashMap<String, Integer>();
			final Map<String, Integer> map50 = new HashMap<String, Integer>();
			final Map<String, Integer> map25 = new HashMap<String, Integer>();
			final Map<String, Integer> map5 = new HashMap<String, Integer>();
			ArrayList<Object> sqlParams = new ArrayList<Object>();
			String index = params.get("profType") == null ? "int_profiling_hist_xi" : "int_profiling_hist_type";
			String sql = "SELECT " + (vendor.equalsIgnoreCase("Oracle") ? "/*+ INDEX(int_profiling_hist " + index + ") */"
					: "")
					+ " name name, key_type type, invocations, total_time, (case when invocations=0 then 0 else total_time/invocations end) percentile FROM int_profiling_hist ";
			if (vendor.equals("Derby")) {
				sql += " -- DERBY-PROPERTIES index = " + index + " \r";
			} else if (vendor.equalsIgnoreCase("MySql")) {
				sql += " use index (" + index + ") ";
			}
			// As above, the later AND filters need fromdate to be present for the SQL to be valid.
			if (params.size() > 0) {
				sql += " where ";
			}
			if (params.get("fromdate") != null) {
				sql += " from_time >= ?";
				sqlParams.add(params.get("fromdate"));
			}
			if (params.get("todate") != null) {
				sql += " AND from_time <= ?";
				sqlParams.add(params.get("todate"));
			}
			if (params.get("clientId") != null) {
				sql += " AND client_id = ?";
				sqlParams.add(params.get("clientId"));
			}
			if (params.get("profType") != null) {
				sql += " AND key_type = ?";
				sqlParams.add(params.get("profType"));
			}
			if (params.get("excludeDuplicateTxn") != null) {
				sql += " AND name not like 'URL:%'";
			}
			if (serverList != null && serverList.size() > 0) {
				final String inString = prepareInStringValue(serverList);
				sql += " AND server IN " + inString;
			}
			sql += " ORDER BY name";
			jdbcTemplate.query(sql, sqlParams.toArray(), new RowMapper<IntProfilingHist>() {
				@Override
				public IntProfilingHist mapRow(ResultSet rs, int c) throws SQLException {

					String name = StringEscapeUtils.escapeXml(rs.getString("name"));

					long totalTime = rs.getLong("total_time");
					int invocations = rs.getInt("invocations");

					boolean present = avgTimesByName.get(name) != null;

					if (!present) {
						avgTimesByName.put(name, new ArrayList<Double>());
						avgTimesByName.get(name).add(Double.valueOf(totalTime) / Double.valueOf(invocations));
					} else
						avgTimesByName.get(name).add(Double.valueOf(totalTime) / Double.valueOf(invocations));

					return null;
				}
			});

			ArrayList<Double> per = new ArrayList<Double>();
			for (String s : avgTimesByName.keySet()) {
				int ndx = 1;
				int siz = avgTimesByName.get(s).size();

				for (Double i : avgTimesByName.get(s)) {

					per.add(i);

					if (ndx == siz) {

						double per95 = percentileHelper.evaluate(per, 95);
						double per75 = percentileHelper.evaluate(per, 75);
						double per50 = percentileHelper.evaluate(per, 50);
						double per25 = percentileHelper.evaluate(per, 25);
						double per5 = percentileHelper.evaluate(per, 5);

						map95.put(s, (int) Math.ceil(per95));
						map75.put(s, (int) Math.ceil(per75));
						map50.put(s, (int) Math.ceil(per50));
						map25.put(s, (int) Math.ceil(per25));
						map5.put(s, (int) Math.ceil(per5));

						per = new ArrayList<Double>();
					}
					ndx++;
				}
			}

			ArrayList<Object> queryParams = new ArrayList<Object>();
			String query = "SELECT " + (vendor.equalsIgnoreCase("Oracle") ? "/*+ INDEX(int_profiling_hist " + index + ") */" : " ")
					+ " name name, key_type type, SUM(invocations) invocations, SUM(total_time) total_time, (case when SUM(invocations)=0 then 0 else (SUM(total_time)/SUM(invocations)) end) avgVal FROM int_profiling_hist ";
			if (vendor.equals("Derby")) {
				query += " -- DERBY-PROPERTIES index = " + index + " \r";
			} else if (vendor.equalsIgnoreCase("MySql")) {
				query += " use index (" + index + ") ";
			}
			if (params.size() > 0) {
				query += " where ";
			}
			if (params.get("fromdate") != null) {
				query += " from_time >= ?";
				queryParams.add(params.get("fromdate"));
			}
			if (params.get("todate") != null) {
				query += " AND from_time <= ?";
				queryParams.add(params.get("todate"));
			}
			if (params.get("clientId") != null) {
				query += " AND client_id = ?";
				queryParams.add(params.get("clientId"));
			}
			if (params.get("profType") != null) {
				query += " AND key_type = ?";
				queryParams.add(params.get("profType"));
			}
			if (params.get("excludeDuplicateTxn") != null) {
				query += " AND name not like 'URL:%'";
			}
			if (serverList != null && serverList.size() > 0) {
				final String inString = prepareInStringValue(serverList);
				query += " AND server IN " + inString;
			}
			// There is no ORDER BY, so the order of the elements is up to the database.
			query += " GROUP BY name, key_type";
			jdbcTemplate.query(query, queryParams.toArray(), new RowMapper<IntProfilingHist>() {

				private String lastType = null;
				private int i = 0;

				@Override
				public IntProfilingHist mapRow(ResultSet rs, int c) throws SQLException {

					int inv = rs.getInt("invocations");
					int tot = rs.getInt("total_time");
					double avg = rs.getDouble("avgVal");
					String name = StringEscapeUtils.escapeXml(rs.getString("name"));
					String type = rs.getString("type");

					// Missing names are written as 0 rather than unboxing a null.
					double np95 = map95.get(name) == null ? 0 : map95.get(name);
					double np75 = map75.get(name) == null ? 0 : map75.get(name);
					double np50 = map50.get(name) == null ? 0 : map50.get(name);
					double np25 = map25.get(name) == null ? 0 : map25.get(name);
					double np5 = map5.get(name) == null ? 0 : map5.get(name);

					sb.append("<i s=\"");
					sb.append(name).append("\" ");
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

			PrintWriter wr = new PrintWriter(os);
			wr.println("<data>");

			wr.println(sb.toString());
			wr.println("</data>");
			wr.flush();
		} catch (Exception e) {
			// Only the message is logged; the stream may receive nothing.
			Log.error("Failed at getCompareData - " + e.getMessage());
		}
	}

  /**
   * Accepts only ASCII letters, digits and underscores: e.g. total_time passes, while "total_time
   * desc" (space) or null throws IllegalArgumentException.
   */
  private static String checkColumnName(String column) {
		if (column == null || !column.matches("[A-Za-z0-9_]+")) {
			throw new IllegalArgumentException("Invalid column name: " + column);
		}
		return column;
	}

  /**
   * Returns 0 whenever the map, its type entry or the name entry is missing.
   */
  final private int parseErrorsCount(Map<String,Map<String,Integer>> map,String type,final String name) {
		if(map!=null && map.get(type)!=null && map.get(type).get(name)!=null) {
			return map.get(type).get(name);
		} else
		   return 0;
	}
  
	/**
	 * Writes one XML element per server with summed invocations, summed time and average for a
	 * single name and key type.
	 */
	public void getDataWithServersByURL(int clientId, Date start, Date end, List<String> servers, final String name, String profType, OutputStream os) {
		try {
			ArrayList<Object> params = new ArrayList<Object>();
			params.add(start);
			if (end!=null)
				params.add(end);
			params.add(clientId);
			// profType is bound even when null, and key_type = NULL matches no row in SQL.
			params.add(profType);
			params.add(name);

			String index=profType==null?"int_profiling_hist_xi":"int_profiling_hist_type";
			final StringBuilder sb = new StringBuilder();
			String query="SELECT "+(vendor.equalsIgnoreCase("Oracle") ? "/*+ INDEX(int_profiling_hist "+index+") */":"")+" server server, SUM(invocations) invocations, SUM(total_time) total_time, " +
					  "(case when SUM(invocations)=0 then 0 else (SUM(total_time)/SUM(invocations)) end) avgVal " +
					  "FROM int_profiling_hist ";
			if(vendor.equals("Derby")) {
				query+= " -- DERBY-PROPERTIES index = "+index+" \r";
			}
			else if(vendor.equals("MySql")) {
				query+=" use index ("+index+") ";
			}
			query +="WHERE from_time >= ? AND ";
			if(end!=null)
				query +="from_time <= ? AND ";
			query +="client_id = ? AND key_type = ? AND name = ?";
			if (servers != null && servers.size() > 0) {
				query += " AND server in " + prepareInStringValue(servers);
			}
			query += " GROUP BY server";

			this.jdbcTemplate.query(query, params.toArray(), new RowMapper<IntProfilingHist>() {

				@Override
				public IntProfilingHist mapRow(ResultSet rs, int rowNum) throws SQLException {

					int inv = rs.getInt("invocations");
					int tot = rs.getInt("total_time");
					double avg = rs.getDouble("avgVal");
					// Here s holds the server name, written without XML escaping.
					String name = rs.getString("server");

					sb.append("<i s=\"");
					sb.append(name).append("\" ");
					sb.append("Nc=\"").append(inv).append("\" ");
					sb.append("Nt=\"").append(tot).append("\" ");
					sb.append("Avg=\"").append(avg).append("\" ");
					sb.append("/>");

					return null;
				}
			});

			PrintWriter wr = new PrintWriter(os);
			wr.println("<data>");
			wr.println(sb.toString());
			wr.println("</data>");
			wr.flush();
		} catch (Exception e) {
			Log.logMessage("Error executing WebServiceChartData: " +e.getMessage(),Log.ERROR);
		}
	}

	/**
	 * Writes CSV lines of minute time, average time, load and optional error count for one name
	 * and type, optionally headed by the server name, thinning the rows to about 1440 points.
	 */
	public void getWebServiceChartData(int clientId, Date start, Date end, List<String> servers, String name, String profType, String serverName, boolean withErrorsCount, OutputStream os) {

		 {
			try {
				ArrayList<Object> params = new ArrayList<Object>();
				// Reset on each call, so stale counts from a previous call are not reused.
				errorsCountByTime=new HashMap<Long, Integer>();
				params.add(start);
				params.add((end == null ? new Date() : end));
				params.add(clientId);
				params.add(profType);
				params.add(name);

				final StringBuilder sb = new StringBuilder();
				// When given, the server name becomes the first line of the output.
				if (serverName != null)
					sb.append(serverName).append("\n");
				String index = profType==null ? "int_profiling_hist_xi":"int_profiling_hist_type";
				String sql = "SELECT  "+(vendor.equalsIgnoreCase("Oracle") ? "/*+ INDEX(int_profiling_hist "+index+") */":" ")+" count(id) rl FROM int_profiling_hist ";

				if(vendor.equals("Derby"))
				{
					sql+= " -- DERBY-PROPERTIES index = "+index+" \r";
				}
				else if(vendor.equals("MySql"))
				{
					sql+=" use index ("+index+") ";
				}
				
				// All five placeholders are always present, matching the five bound values.
				sql +="WHERE from_time >= ? AND " + "from_time <= ? AND " + "client_id = ? AND " + "key_type = ? AND " + "name = ?";

				if (servers != null && servers.size() > 0) {
					sql += " AND server in " + prepareInStringValue(servers);
				}

				// A one-element array lets the anonymous mapper write the stride that the second
				// mapper later reads.
				final long[] mod = {1};
				this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<IntProfilingHist>() {
					public IntProfilingHist mapRow(ResultSet rs, int c) throws SQLException {

						long rl = rs.getLong("rl");
						// upper bound on the number of chart points
						long dv = 1440;
						if (rl > dv) {
							// Stride is rl divided by 1440, rounded up: e.g. 3000 rows gives (3000
							// + 1439) / 1440 = 3, so every third row is kept.
							mod[0] = (rl + dv - 1) / dv;
						} else {
							mod[0] = 1;
						}

						return null;
					}
				});
				String query="";
				if(vendor.equals("Derby")) {
					// The first 16 characters of the timestamp text give a minute key of the form
					// yyyy-MM-dd HH:mm, matching the Oracle and MySQL formats.
					query = "select  substr(varchar(from_time),1,16) ft";
				} else if(vendor.equals("Oracle")) {
					query =	"select  /*+ INDEX(int_profiling_hist "+index+") */  TO_CHAR(from_time,'yyyy-MM-dd HH24:MI') ft";
				}
				else if(vendor.equals("MySql")) 
				{
					query = "select DATE_FORMAT(from_time, '%Y-%m-%d %H:%i') ft";
				}
				
				query +=", (case when sum(invocations)=0 then 0 else sum(total_time)/sum(invocations) end) total_time, sum(invocations) total_load FROM int_profiling_hist ";
				if(vendor.equals("Derby"))
				{
					query+= " -- DERBY-PROPERTIES index = "+index+" \r";
				}
				else if(vendor.equals("MySql"))
				{
				   query=query+" use index ("+index+") ";
				}

				query +="WHERE from_time >= ? AND " + "from_time <= ? AND " + "client_id = ? AND " + "key_type = ? AND " + "name = ? ";

				if (servers != null && servers.size() > 0) {
					query += " AND server in " + prepareInStringValue(servers);
				}

				if (vendor.equals("Derby")) {
					query += " group by substr(varchar(from_time),1,16)";
				} else if (vendor.equals("Oracle")) {
				    query += " group by TO_CHAR(from_time,'yyyy-MM-dd HH24:MI')";
				}
				else if (vendor.equals("MySql")) {
					query += " group by DATE_FORMAT(from_time, '%Y-%m-%d %H:%i')";
				}
				if(withErrorsCount) {
					if(intellitraceErrorsDaoImpl==null)
						intellitraceErrorsDaoImpl=new IntellitraceErrorsDaoImpl();
					// Error counts are keyed by the epoch milliseconds of each minute, the same
					// value parsed from ft below.
					errorsCountByTime=intellitraceErrorsDaoImpl.getErrorsCount(start, end, servers,profType,name);
				}
				
				this.jdbcTemplate.query(query,params.toArray(), new RowMapper<IntProfilingHist>() {

					public IntProfilingHist mapRow(ResultSet rs, int rowNum)
							throws SQLException {
						// rowNum starts at 0, so the first minute is always kept. The stride comes
						// from a raw row count while these rows are per minute, so fewer than 1440
						// points may be written.
						if ((rowNum % mod[0]) == 0) {
							long time = DateRangeUtil.getDateFromString(rs.getString("ft")).getTime();
							// Rounded to one decimal: 12.345 becomes round(123.45) = 123, then
							// 12.3.
							sb.append(time).append(",").append(Math.abs(Math.round(rs.getDouble("total_time") * 10.0)) / 10.0f)
									.append(",").append(rs.getInt("total_load"));
							if(withErrorsCount && errorsCountByTime!=null) {
								sb.append(",").append(errorsCountByTime.get(time)!=null?errorsCountByTime.get(time):0);
								// Removing matched minutes leaves only minutes with errors but no
								// profiling row for the loop below.
								errorsCountByTime.remove(time);
							}
							sb.append("\n");
						}
						return null;
					}
				});
				
				// Leftover error minutes are appended with 0 time and 0 load after all sampled
				// rows, in HashMap order rather than time order.
				if(withErrorsCount && errorsCountByTime!=null) {
					for(Map.Entry<Long,Integer> me : errorsCountByTime.entrySet()) {
						if(me.getValue()!=null) {
							sb.append(me.getKey()).append(",").append(0).append(",").append(0).append(",").append((me.getValue())).append("\n");
						}
					}
				}
				// Uses the platform default charset, and the stream is not flushed here.
				os.write(sb.toString().getBytes());
			} catch (Exception e) {
				Log.logMessage("Error executing WebServiceChartData: " + e.getMessage(), Log.ERROR);
			}
		}
	}

	/**
	 * Writes CSV lines of minute time, average time and load across all names for a client,
	 * optionally one type and servers, thinned to about 720 points.
	 */
	public void getChartProfilingData(int clientId,Date start, Date end,List<String> servers,String profType,OutputStream os) {
		try
		{
			ArrayList<Object> params= new ArrayList<Object>();
			params.add(start);
			params.add((end==null?new Date():end));
			params.add(clientId);
			final StringBuilder sb = new StringBuilder();
			String index = profType==null ? "int_profiling_hist_xi":"int_profiling_hist_type";
			String sql ="";
			if(vendor.equals("Derby")) {
				// The subquery groups rows by minute, so rl counts minutes, not raw rows.
				sql = "SELECT count(*) rl FROM (select substr(varchar(from_time),1,16)";
			} else if(vendor.equals("Oracle")) {
				sql ="SELECT  " +(" /*+ INDEX(int_profiling_hist "+index+") */ ")+"count(*) rl FROM (select TO_CHAR(from_time,'yyyy-MM-dd HH24:MI')";
			} else if(vendor.equals("MySql"))
			{
			    sql="SELECT count(*) rl FROM (select DATE_FORMAT(from_time, '%Y-%m-%d %H:%i')";
			}
			
			sql+=" from_time from int_profiling_hist ";
			if(vendor.equals("Derby"))
			{
				sql+= " -- DERBY-PROPERTIES index = "+index+" \r";
			}
			else if(vendor.equals("MySql"))
			{
				sql+=" use index ("+index+") ";
			}
			sql +="WHERE from_time >= ? AND from_time <= ? AND client_id = ?";
			if(profType!=null)
			{
				sql +=" and key_type = ?";
				// profType is added to the shared params list here, so the second query, which
				// reuses that list, gets the same value for its key_type placeholder.
				params.add(profType);
			}
			
			if(servers!=null && servers.size()>0)
			{
				sql += " AND server in " + prepareInStringValue(servers);
			}
			
			if (vendor.equals("Derby")) {
				sql += " group by substr(varchar(from_time),1,16)) table1";
			} else if (vendor.equals("Oracle")) {
			    sql += " group by TO_CHAR(from_time,'yyyy-MM-dd HH24:MI')) table1";
			}
			else if (vendor.equals("MySql")) {
				sql += " group by DATE_FORMAT(from_time, '%Y-%m-%d %H:%i')) table1";
			}
			final long[] mod = {1};
			this.jdbcTemplate.query(sql,params.toArray(), new RowMapper<IntProfilingHist>() {

				public IntProfilingHist mapRow(ResultSet rs, int c) throws SQLException {

					long rl = rs.getLong("rl");
					// upper bound on the number of chart points
					long dv = 720;
					if (rl > dv) {
						// e.g. 2000 minutes gives (2000 + 719) / 720 = 3, keeping minutes 0, 3, 6
						// and so on.
						mod[0] = (rl + dv - 1) / dv;
					} else {
						mod[0] = 1;
					}

					return null;
				}
			});
			String query="";
			if(vendor.equals("Derby")) {
				query = "select substr(varchar(from_time),1,16) ft";
			} else if(vendor.equals("Oracle")) {
				query =	"select  /*+ INDEX(int_profiling_hist "+index+") */  TO_CHAR(from_time,'yyyy-MM-dd HH24:MI') ft";
			}
			else if(vendor.equals("MySql")) {
				query = "select DATE_FORMAT(from_time, '%Y-%m-%d %H:%i') ft";
			}
			query +=", (case when sum(invocations)=0 then 0 else sum(total_time)/sum(invocations) end) total_time, sum(invocations) total_load FROM int_profiling_hist ";
			if(vendor.equals("Derby"))
			{
				query+= " -- DERBY-PROPERTIES index = "+index+" \r";
			}
			else if(vendor.equals("MySql"))
			{
			   query=query+" use index ("+index+") ";
			}

			query +="WHERE from_time >= ? AND " + "from_time <= ? AND " + "client_id = ?";
			if(profType!=null)
			{
				query +=" and key_type = ?";
			}
			if(servers!=null && servers.size()>0)
			{
				query += " AND server in " + prepareInStringValue(servers);
			}
			
			if (vendor.equals("Derby")) {
				query += " group by substr(varchar(from_time),1,16)";
			} else if (vendor.equals("Oracle")) {
	          	query += " group by TO_CHAR(from_time,'yyyy-MM-dd HH24:MI')";
			}
			else if (vendor.equals("MySql")) {
				query  += " group by DATE_FORMAT(from_time, '%Y-%m-%d %H:%i')";
			}
			
			this.jdbcTemplate.query(query,params.toArray(), new RowMapper<IntProfilingHist>() {

				public IntProfilingHist mapRow(ResultSet rs, int rowNum)
						throws SQLException {
					// rowNum is zero-based, so the earliest minute is always written.
					if ((rowNum % mod[0]) == 0) {
						long time = DateRangeUtil.getDateFromString(rs.getString("ft")).getTime();
						sb.append(time).append(",").append(Math.abs(Math.round(rs.getDouble("total_time") * 10.0)) / 10.0f)
								.append(",").append(rs.getInt("total_load"));
						sb.append("\n");
					}
					return null;
				}
			});

			// Written in the platform default charset without a flush.
			os.write(sb.toString().getBytes());
		}
		catch (Exception e) {
			Log.logMessage("Error executing ProfilingChartData: " + e.getMessage(),Log.ERROR);
		}
	}

  /** The  WebService data used for Profiling.. **/

  public List<WebServiceCall> getWebServiceData(int clientId, Date start, Date end, List<String> servers) {

    // Returns per-server web-service calls (key type W) with summed invocations and time, skipping
    // names containing ?wsdl; returns null when the query fails.
    try {
      ArrayList<Object> params = new ArrayList<Object>();
      params.add(start);
      params.add((end == null ? new Date() : end));
      params.add(clientId);
      // Bound last, after start, end and clientId, because the key_type placeholder sits at the
      // end of the SQL after the optional server list.
      params.add("W"); //(For type:WebService)

      String sql=("select "+(vendor.equals("Oracle") 
          ? "/*+ INDEX(int_profiling_hist int_profiling_hist_xi) */":" ")+" name QName, key_type type, sum(invocations) invocations, sum(total_time) total_time, server ServerName ")+
          "from int_profiling_hist ";

      if (vendor.equals("MySql"))
        sql += " USE INDEX (int_profiling_hist_xi) ";
      else if (vendor.equals("Derby"))
        sql += " -- DERBY-PROPERTIES index = int_profiling_hist_xi \r";
      
       // The ? inside the quoted LIKE pattern is part of the literal and is not a JDBC
       // placeholder.
       sql +=" where from_time >= ? and from_time <= ? and client_ID = ? and (not name like '%?wsdl%') ";

      if (servers != null && servers.size() > 0)
        sql += "and server IN " + prepareInStringValue(servers);

      sql+="and key_type = ? group by name, key_type, server order by type, total_time desc";

      List<WebServiceCall> query = this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<WebServiceCall>() {

        private String lastType = null;
        private int i = 0;
        
        @Override
        public WebServiceCall mapRow(ResultSet rs, int c) throws SQLException {
          
          String type = rs.getString("type");
          if (!type.equals(lastType)) {
            i = 0;
            lastType = type;
          }
          i++;
          // Only one type is selected, so this counts all rows; past 2000 the mapper returns null,
          // and the row-mapper extractor still adds that null to the returned list.
          if (i > 2000)
            return null;
          
          WebServiceCall webServiceCall = new WebServiceCall();
          webServiceCall.setFromSys(rs.getString("ServerName"));
          // fromSys holds the server and toSys the escaped call name.
          webServiceCall.setToSys(StringEscapeUtils.escapeXml(rs.getString("QName")));
          webServiceCall.setCount(rs.getInt("invocations"));
          webServiceCall.setTotal(rs.getInt("total_time"));

          return webServiceCall;
        }
      });

      return query;
    } catch (Exception e) {
      System.out.println("Error At getWebServiceData");
      Log.printStacktrace(e);
    }

    return null;
  }
  
  public List<WebServiceCall> getWebServiceSummaryData(int clientId, Date start, Date end, List<String> servers) {

    // Per-server web-service summary: toSysGroupCount holds the number of distinct called names
    // for that server.
    try {
      ArrayList<Object> params = new ArrayList<Object>();
      params.add(start);
      params.add((end == null ? new Date() : end));
      params.add(clientId);
      params.add("W"); //(For type:WebService)

      String sql=("select "+(vendor.equals("Oracle") 
          ? "/*+ INDEX(int_profiling_hist int_profiling_hist_xi) */":" ")+" COUNT(DISTINCT(name)) toSysCount, key_type type, sum(invocations) invocations, sum(total_time) total_time, server ServerName ")+
          "from int_profiling_hist ";

      if (vendor.equals("MySql"))
        sql += " USE INDEX (int_profiling_hist_xi) ";
      else if (vendor.equals("Derby"))
        sql += " -- DERBY-PROPERTIES index = int_profiling_hist_xi \r";
      
       sql +=" where from_time >= ? and from_time <= ? and client_id = ? and (not name like '%?wsdl%') ";

      if (servers != null && servers.size() > 0)
        sql += "and server IN " + prepareInStringValue(servers);

      sql+="and key_type = ? group by key_type, server order by type, total_time desc";

      List<WebServiceCall> query = this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<WebServiceCall>() {

        private String lastType = null;
        private int i = 0;
        
        @Override
        public WebServiceCall mapRow(ResultSet rs, int c) throws SQLException {
          
          String type = rs.getString("type");
          if (!type.equals(lastType)) {
            i = 0;
            lastType = type;
          }
          i++;
          if (i > 2000)
            return null;
          
          WebServiceCall webServiceCall = new WebServiceCall();
          webServiceCall.setFromSys(rs.getString("ServerName"));
          webServiceCall.setCount(rs.getInt("invocations"));
          webServiceCall.setTotal(rs.getInt("total_time"));
          webServiceCall.setToSysGroupCount(rs.getInt("toSysCount"));

          return webServiceCall;
        }
      });

      return query;
    } catch (Exception e) {
      System.out.println("Error At getWebServiceSummaryData");
      Log.printStacktrace(e);
    }

    return null;
  }

  /** The JMS data used for Profiling.. **/

  public List<JMSServiceCall> getJMSData(int clientId, Date start, Date end, List<String> servers) {

    // Per-server JMS calls (key type J) with summed invocations and time; unlike the web-service
    // reader, no name is excluded.
    try {
      ArrayList<Object> params = new ArrayList<Object>();
      params.add(start);
      params.add((end == null ? new Date() : end));
      params.add(clientId);
      params.add("J");//(For type:JMS)

      String sql=("select "+(vendor.equals("Oracle") 
          ? "/*+ INDEX(int_profiling_hist int_profiling_hist_xi) */":" ")+" name QName, key_type type, sum(invocations) invocations, sum(total_time) total_time, server ServerName from int_profiling_hist ");

      if (vendor.equals("MySql"))
        sql += " USE INDEX (int_profiling_hist_xi) ";
      else if (vendor.equals("Derby"))
        sql += " -- DERBY-PROPERTIES index = int_profiling_hist_xi \r";

      sql += " where from_time >= ? and from_time <= ? and client_ID = ? ";

      if (servers != null && servers.size() > 0)
        sql += "and server IN " + prepareInStringValue(servers);

      sql+="and key_type = ? group by name, key_type, server order by type, total_time desc";

      List<JMSServiceCall> query = this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<JMSServiceCall>() {

        private String lastType = null;
        private int i = 0;
        
        @Override
        public JMSServiceCall mapRow(ResultSet rs, int c) throws SQLException {
          
          String type = rs.getString("type");
          if (!type.equals(lastType)) {
            i = 0;
            lastType = type;
          }
          i++;
          // Beyond 2000 rows the null results still become list entries.
          if (i > 2000)
            return null;
          

          JMSServiceCall jmsServiceCall = new JMSServiceCall();
          jmsServiceCall.setFromSys(rs.getString("ServerName"));
          jmsServiceCall.setToSys(StringEscapeUtils.escapeXml(rs.getString("QName")));
          jmsServiceCall.setCount(rs.getInt("invocations"));
          jmsServiceCall.setTotal(rs.getInt("total_time"));

          return jmsServiceCall;
        }
      });

      return query;
    } catch (Exception e) {
      System.out.println("Error At getJMSData");
      Log.printStacktrace(e);
    }

    return null;
  }

  public List<JMSServiceCall> getJMSServiceSummaryData(int clientId, Date start, Date end, List<String> servers) {

    // Per-server JMS summary with the count of distinct destination names per server.
    try {
      ArrayList<Object> params = new ArrayList<Object>();
      params.add(start);
      params.add((end == null ? new Date() : end));
      params.add(clientId);
      params.add("J");//(For type:JMS)

      String sql=("select "+(vendor.equals("Oracle") 
          ? "/*+ INDEX(int_profiling_hist int_profiling_hist_xi) */":" ")+
          " COUNT(DISTINCT(name)) toSysCount, key_type type, sum(invocations) invocations, sum(total_time) total_time, server ServerName from int_profiling_hist ");
      
      if (vendor.equals("MySql"))
        sql += " USE INDEX (int_profiling_hist_xi) ";
      else if (vendor.equals("Derby"))
        sql += " -- DERBY-PROPERTIES index = int_profiling_hist_xi \r";

      sql += " where from_time >= ? and from_time <= ? and client_id = ? ";

      if (servers != null && servers.size() > 0)
        sql += "and server IN " + prepareInStringValue(servers);

      sql+="and key_type = ? group by key_type, server order by type, total_time desc";

      List<JMSServiceCall> query = this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<JMSServiceCall>() {

        private String lastType = null;
        private int i = 0;
        
        @Override
        public JMSServiceCall mapRow(ResultSet rs, int c) throws SQLException {
          
          String type = rs.getString("type");
          if (!type.equals(lastType)) {
            i = 0;
            lastType = type;
          }
          i++;
          if (i > 2000)
            return null;
          
          JMSServiceCall jmsServiceCall = new JMSServiceCall();
          jmsServiceCall.setFromSys(rs.getString("ServerName"));
          jmsServiceCall.setCount(rs.getInt("invocations"));
          jmsServiceCall.setTotal(rs.getInt("total_time"));
          jmsServiceCall.setToSysGroupCount(rs.getInt("toSysCount"));

          return jmsServiceCall;
        }
      });

      return query;
    } catch (Exception e) {
      System.out.println("Error At getJMSServiceSummaryData");
      Log.printStacktrace(e);
    }

    return null;
  }

  /** The JNDI data used for Profiling.. **/

  public List<JNDIServiceCall> getJNDIData(int clientId, Date start, Date end, List<String> servers) {

    // Per-server JNDI lookups (key type L) with summed invocations and time.
    try {
      ArrayList<Object> params = new ArrayList<Object>();
      params.add(start);
      params.add((end == null ? new Date() : end));
      params.add(clientId);
      params.add("L");//(For type:JNDI)

      String sql=("select "+(vendor.equals("Oracle") 
          ? "/*+ INDEX(int_profiling_hist int_profiling_hist_xi) */":" ")+" name QName, key_type type, sum(invocations) invocations, sum(total_time) total_time, server ServerName from int_profiling_hist ");

      if (vendor.equals("MySql"))
        sql += " USE INDEX (int_profiling_hist_xi) ";
      else if (vendor.equals("Derby"))
        sql += " -- DERBY-PROPERTIES index = int_profiling_hist_xi \r";

      sql += " where from_time >= ? and from_time <= ? and client_ID = ? ";

      if (servers != null && servers.size() > 0)
        sql += "and server IN " + prepareInStringValue(servers);

      sql+="and key_type = ? group by name, key_type, server order by type, total_time desc";

      List<JNDIServiceCall> query = this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<JNDIServiceCall>() {

        private String lastType = null;
        private int i = 0;
        
        @Override
        public JNDIServiceCall mapRow(ResultSet rs, int c) throws SQLException {
          String type = rs.getString("type");
          if (!type.equals(lastType)) {
            i = 0;
            lastType = type;
          }
          i++;
          // Beyond 2000 rows the null results still become list entries.
          if (i > 2000)
            return null;
          
          JNDIServiceCall jndiServiceCall = new JNDIServiceCall();
          jndiServiceCall.setFromSys(rs.getString("ServerName"));
          jndiServiceCall.setToSys(StringEscapeUtils.escapeXml(rs.getString("QName")));
          jndiServiceCall.setCount(rs.getInt("invocations"));
          jndiServiceCall.setTotal(rs.getInt("total_time"));

          return jndiServiceCall;
        }
      });

      return query;
    } catch (Exception e) {
      System.out.println("Error At getJNDIData");
      Log.printStacktrace(e);
    }

    return null;
  }

  public List<JNDIServiceCall> getJNDIServiceSummaryData(int clientId, Date start, Date end, List<String> servers) {

    // Per-server JNDI summary with the count of distinct looked-up names per server.
    try {
      ArrayList<Object> params = new ArrayList<Object>();
      params.add(start);
      params.add((end == null ? new Date() : end));
      params.add(clientId);
      params.add("L");//(For type:JNDI)

      String sql=("select "+(vendor.equals("Oracle") 
          ? "/*+ INDEX(int_profiling_hist int_profiling_hist_xi) */":" ")+" COUNT(DISTINCT(name)) toSysCount, key_type type, sum(invocations) invocations, sum(total_time) total_time, server ServerName from int_profiling_hist ");

      if (vendor.equals("MySql"))
        sql += " USE INDEX (int_profiling_hist_xi) ";
      else if (vendor.equals("Derby"))
        sql += " -- DERBY-PROPERTIES index = int_profiling_hist_xi \r";

      sql += " where from_time >= ? and from_time <= ? and client_id = ? ";

      if (servers != null && servers.size() > 0)
        sql += "and server IN " + prepareInStringValue(servers);

      sql+="and key_type = ? group by key_type, server order by type, total_time desc";

      List<JNDIServiceCall> query = this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<JNDIServiceCall>() {

        private String lastType = null;
        private int i = 0;
        
        @Override
        public JNDIServiceCall mapRow(ResultSet rs, int c) throws SQLException {
          String type = rs.getString("type");
          if (!type.equals(lastType)) {
            i = 0;
            lastType = type;
          }
          i++;
          if (i > 2000)
            return null;
          
          JNDIServiceCall jndiServiceCall = new JNDIServiceCall();
          jndiServiceCall.setFromSys(rs.getString("ServerName"));
          jndiServiceCall.setCount(rs.getInt("invocations"));
          jndiServiceCall.setTotal(rs.getInt("total_time"));
          jndiServiceCall.setToSysGroupCount(rs.getInt("toSysCount"));

          return jndiServiceCall;
        }
      });

      return query;
    } catch (Exception e) {
      System.out.println("Error At getJNDIServiceSummaryData");
      Log.printStacktrace(e);
    }

    return null;
  }

  /**
   * Reads the master/detail/key join for a window applied to master rows; a null end means now,
   * and failure returns null.
   */
  public List<IntProfilingHist> getIntelliTraceProfilingData(Date start, Date end) {

    try {
      ArrayList<Object> params = new ArrayList<Object>();
      params.add(start);
      params.add((end == null ? new Date() : end));

      String sql = "SELECT m.id id, k.name name, k.key_type key_type, m.client_id client_id, m.from_time from_time, m.to_time to_time, m.server server, d.invocations invocations, d.total_time total_time " +
          "FROM int_hist_master m, int_hist_detail d, int_hist_key k " +
          "WHERE m.id = d.mid AND d.kid = k.ID AND m.from_time >= ? AND m.to_time <= ?";

      List<IntProfilingHist> query = this.jdbcTemplate.query(sql, params.toArray(), new RowMapper<IntProfilingHist>() {
        public IntProfilingHist mapRow(ResultSet rs, int c) throws SQLException {

          IntProfilingHist intprofData = new IntProfilingHist();
          intprofData.setId(rs.getString("id"));
          intprofData.setName(rs.getString("name"));
          intprofData.setKey_type(rs.getString("key_type"));
          intprofData.setClientID(rs.getInt("client_id"));
          intprofData.setFrom_timestamp(rs.getTimestamp("from_time"));
          intprofData.setTo_timestamp(rs.getTimestamp("to_time"));
          intprofData.setServer(rs.getString("server"));
          intprofData.setInvocations(rs.getInt("invocations"));
          intprofData.settotal_time_long(rs.getLong("total_time"));

          return intprofData;
        }
      });

      return query;
    } catch (Exception e) {
      System.out.println("Error At getIntelliTraceProfilingData");
      Log.printStacktrace(e);
    }

    return null;

  }

  /**
   * Returns the count from int_profiling_hist, or 0 when the query fails.
   */
  public int fetchIntelliTraceProfilingData() {

    int i = 0;

    try {

      String sql = "select count(rl) from int_profiling_hist";

      i = this.jdbcTemplate.queryForInt(sql, new Object[] {});

    } catch (Exception e) {
      Log.printStacktrace(e);
      System.out.println("Error At fetchIntelliTraceProfilingData");
    }

    return i;
  }

  @Override
  public List<String> getDistinctExternalWebServices() {
    // Web-service names across all clients and times, sorted.
    return this.jdbcTemplate.queryForList("select distinct(name) from int_profiling_hist where key_type = 'W' order by name", String.class);
  }

  @Override
  public List<String> getDistinctSQLTxns() {
    try {
      String url;
      // The connection is borrowed only to read its URL and is returned by try-with-resources.
      try (Connection con = jdbcTemplate.getDataSource().getConnection()) {
        url = con.getMetaData().getURL();
      }
      String catalog = SqlContextManager.getDBName(url);
      // Drops SQL rows whose database name equals this store's own catalog; rows with a null
      // database name also fail the not (x = ?) test in SQL and are left out.
      return this.jdbcTemplate.queryForList("select distinct(name) from int_profiling_hist where key_type = 'S' and not (applicare_database_name=?) order by name", String.class, catalog);
    } catch (Exception e) {
      // Any failure, such as an unknown URL format, falls back to listing every SQL name.
      return this.jdbcTemplate.queryForList("select distinct(name) from int_profiling_hist where key_type = 'S' order by name", String.class);
    }
  }

  /**
   * Counts profiling rows whose window lies wholly inside start to end (epoch milliseconds); 0 on
   * failure.
   */
  public int fetchDateRangeNew(long start, long end) {

    int i = 0;

    try {
      
      String sql = "select count(rl) from int_profiling_hist where from_time >= ? and to_time <= ?";

      i = this.jdbcTemplate.queryForInt(sql, new Object[] { new Timestamp(start), new Timestamp(end) });

    } catch (Exception e) {
      Log.printStacktrace(e);
      System.out.println("Error At fetchDateRange");
    }

    return i;
  }

  /**
   * Both values are maxima, giving the latest start and end times in int_hist_master. On an empty
   * table getTimestamp returns null, the getTime call throws, and the method returns null.
   */
  public IntProfilingHist fetchDateRange() {

    try {
      String sql = "SELECT MAX(from_time) start_time, MAX(to_time) end_time FROM int_hist_master";
      final IntProfilingHist intprofData = new IntProfilingHist();

      this.jdbcTemplate.query(sql, new RowMapper() {
        public Object mapRow(ResultSet rs, int c) throws SQLException {

          intprofData.setFrom_time(rs.getTimestamp("start_time").getTime());
          intprofData.setTo_time(rs.getTimestamp("end_time").getTime());

          return null;
        }
      });

      return intprofData;
    } catch (Exception e) {
      Log.printStacktrace(e);
      System.out.println("Error At fetchDateRange");
    }

    return null;
  }

  /**
   * Same as fetchDateRange but over int_profiling_hist.
   */
  public IntProfilingHist fetchProfilingDateRange() {

    try {
      String sql = "SELECT MAX(from_time) start_time, MAX(to_time) end_time FROM int_profiling_hist";
      final IntProfilingHist intprofData = new IntProfilingHist();

      this.jdbcTemplate.query(sql, new RowMapper() {
        public Object mapRow(ResultSet rs, int c) throws SQLException {

          intprofData.setFrom_time(rs.getTimestamp("start_time").getTime());
          intprofData.setTo_time(rs.getTimestamp("end_time").getTime());

          return null;
        }
      });

      return intprofData;
    } catch (Exception e) {
      Log.printStacktrace(e);
      System.out.println("Error At fetchDateRange");
    }

    return null;
  }

	public void getHistDataForField(Date start, Date end, String profType, final String sortField,  List<String> serverList, final int limit, OutputStream os)
	{
	try {
		ApplicareProperties.get("applicare.dbVendor");
		// sortField becomes both a column and an alias in the SQL, so it is checked first; a bad
		// value throws, the catch prints it, and nothing is written.
		checkColumnName(sortField);
		final StringBuilder sb = new StringBuilder();
		final long[] otherCount = {0};

		ArrayList<Object> params = new ArrayList<Object>();

		// Aliasing the sum with the column's own name lets rs.getLong(sortField) read the sum.
		String query = "SELECT name name, SUM(" + sortField + ") " + sortField + " FROM int_profiling_hist d " + "WHERE ";

		query += "from_time >= ?";
		params.add(start);

		if (end != null) {
			query += " AND to_time <= ?";
			params.add(end);
		}

		if (profType != null) {
			query += " AND key_type = ?";
			params.add(profType);
		}

		if (serverList != null && serverList.size() > 0) {
			query += " AND server IN " + prepareInStringValue(serverList);
		}

		query += " group by name order by " + sortField + " desc";

		this.jdbcTemplate.query(query, params.toArray(), new RowMapper() {
			public Object mapRow(ResultSet rs, int c) throws SQLException {

				// rows beyond the limit are summed up into a single "other" entry
				if (c < limit) {
					// c is the zero-based row number: with limit 5, rows 0 to 4 get their own
					// element.
					sb.append("<i n=\"").append(StringEscapeUtils.escapeXml(rs.getString("name"))).append("\" ");
					sb.append("Nt=\"").append(rs.getLong(sortField)).append("\" ");
					sb.append("/>\n");
				} else {
					// e.g. with limit 5 and 8 names, the sums of the last 3 are added into one
					// total.
					otherCount[0] += rs.getLong(sortField);
				}

				return null;
			}
		});


        PrintWriter wr = new PrintWriter(os);

        wr.println("<data>");

        // The other element is written only for a positive total, after all named elements.
        if (otherCount[0] > 0) {
        sb.append("<i n=\"other\"").append(" Nt=\"").append(otherCount[0]).append("\" />\n");
          }

		wr.print(sb.toString());
		wr.println("</data>");

		wr.flush();
	} catch (Exception e) {
		e.printStackTrace();
	}

	}

  @Override
  public void delete(Date date) {
    // Removes old rows from int_profiling_hist only; the master, detail and key tables are not
    // touched here.
    this.jdbcTemplate.update("delete from int_profiling_hist where from_time < ?",new Object[]{date});
    // The whole key cache is emptied, so the next getKeyId calls go back to int_hist_key.
    keyCache.removeAll();
  }

  public static void main(String[] args) {
    System.out.println(getLocalToUtcDelta());
  }
  
  /**
	 * Prepare IN clause string.
	 * 
	 * @param serverList
	 * @return string in SQL IN clause format
	 */
	public String prepareInStringValue(List<String> serverList) {

		// e.g. [s1, o'x] gives ('s1','o''x'); an empty or null list gives "", and a null element
		// becomes the literal 'null'.
		String inString = "";

		if (serverList != null && serverList.size() > 0) {
			inString += "(";
			int i = 0;
			for (String s : serverList) {
				// Doubling single quotes keeps a name inside its SQL string literal.
				String escaped = s == null ? null : s.replace("'", "''");
				if (i == 0) {
					i = 1;
					inString += "'" + escaped + "'";
				} else {
					inString += ",'" + escaped + "'";
				}
			}
			inString += ")";
		} else {
			return inString;
		}

		return inString;
	}

	/**
	 * Counts the profiling history entries recorded between from and to (now when null) whose name contains the search
	 * text, on the given servers (all servers when null).
	 */
	public long searchRows(Date from, Date to, List<String> servers, String search) {
		List<Object> args = new ArrayList<Object>();
		String sql = "SELECT COUNT(*) FROM int_profiling_hist WHERE from_time >= ? AND from_time <= ? AND (name LIKE ?) ";
		args.add(from);
		args.add(to == null ? new Date() : to);
		// The text is wrapped in % for a contains match; % or _ inside it still act as LIKE
		// wildcards, and a null search becomes %null%.
		args.add("%" + search + "%");
		if (servers != null) {
			// null means no server filter, while an empty list returns 0 without querying.
			if (servers.isEmpty()) {
				return 0;
			}
			sql += " AND server IN " + prepareInStringValue(servers);
		}
		// The window is tested on from_time at both ends, unlike the to_time bound used by the
		// other window counts.
		return jdbcTemplate.queryForLong(sql, args.toArray());
	}
}
