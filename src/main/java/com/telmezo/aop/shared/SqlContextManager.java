/*
 * Times JDBC and NOSQL calls per thread. A start call records a shared SqlContext for the
 * statement text, plus the call's gid and start time, in a thread-local holder. It also notifies
 * the diagnostic and business-transaction managers. The matching end call, recognised by the same
 * gid, adds the elapsed time to that SqlContext. For JDBC, the end call also reports SQLExceptions
 * and adds the timing to per-minute system-call counters, labelled with the database product, user
 * and host. Contexts live in a shared cache keyed by the statement text, which getCollection
 * exposes; alert definition collections are held here for other code to read or replace.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.shared.collections.map.ReferenceIdentityMap;
import com.telmezo.aop.shared.domain.AlertDef;

import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SqlContextManager extends BaseContextManager {
    /**
     * Caches the computed database label per Connection object, so metadata is built into a label
     * only on the first profiled call over each connection.
     */
    private static Map<Object, String> connCache = Collections.synchronizedMap(new ReferenceIdentityMap(2, 0, true));
    /**
     * Access-ordered LinkedHashMap: every get moves a key to the end, and removeEldestEntry drops
     * the least recently used entry once the size passes 5000. The map is wrapped as synchronized
     * because every profiled thread reads and inserts here.
     */
    static Map<String, BaseContext> cache = Collections.synchronizedMap(new LinkedHashMap<String, BaseContext>(MAX_SIZE, 0.75F, true) {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<String, BaseContext> eldest) {
            if (size() > MAX_SIZE)
                return true;
            return false;
        }
    });

    /**
     * Has the same 5000-entry least-recently-used shape as cache; setAlertDefMap can replace it
     * wholesale.
     */
    private static Map<String, AlertDef> sqlAlertDefinitionMap = Collections.synchronizedMap(new LinkedHashMap<String, AlertDef>(MAX_SIZE, 0.75F, true) {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<String, AlertDef> eldest) {
            if (size() > MAX_SIZE)
                return true;
            return false;
        }
    });

    private static List<AlertDef> errorAlertList = Collections.synchronizedList(new ArrayList<AlertDef>());

    private static Map<String, AlertDef> errorAlertListMap = Collections.synchronizedMap(new LinkedHashMap<String, AlertDef>(MAX_SIZE, 0.75F, true) {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<String, AlertDef> eldest) {
            if (size() > MAX_SIZE)
                return true;
            return false;
        }
    });

    /**
     * Each thread gets its own holder, created on first get, so concurrent threads never share a
     * start time or open context.
     */
    static final ThreadLocal<ContextHolder> cflow = new ThreadLocal<ContextHolder>() {
        protected SqlContextManager.ContextHolder initialValue() {
            return new SqlContextManager.ContextHolder();
        }
    };

    /**
     * The key is the table name followed directly by the function name, for example "orders" and
     * "find" give "ordersfind".
     */
    public static void getMongoDBContext(String gid, String tableName, String functionName) {
        String dbOperation = new String();
        dbOperation = dbOperation.concat(tableName).concat(functionName);

        try {
            ContextHolder holder = cflow.get();
            // An open context means an outer call on this thread is already being timed, so nested
            // calls are not timed separately.
            if (holder.context != null) {
                return;
            }
            // lock is true only while an end call on this thread runs, so any profiled call made
            // during that end call is ignored.
            if ((dbOperation == null) || (holder.lock)) {
                return;
            }
            SqlContext context = null;
            context = (SqlContext) cache.get(dbOperation);
            // One SqlContext is created per distinct key; all threads then add their invocations
            // to that shared object.
            if (context == null) {
                synchronized (cache) {
                    context = (SqlContext) cache.get(dbOperation);
                    if (context == null) {
                        context = new SqlContext(dbOperation);
                        cache.put(dbOperation, context);
                    }
                }
            }
            String fullSql = new StringBuilder("NOSQL: ").append(dbOperation).toString();

            String extraInfo = null;

            DiagnosticContextManager.startSql(fullSql, extraInfo);
            BusinessTxnContextManager.startSql(fullSql, extraInfo);

            // The holder is filled only after both start notifications succeed; if either throws,
            // no context is left open for the end call.
            holder.context = context;
            holder.gid = gid;
            holder.startTime = System.currentTimeMillis();

            // No Statement is kept for NOSQL calls, and the NOSQL end path never reads st.
            holder.st = null;
        } catch (Throwable e) {
            Logger.log("NOSQL Profiling error", e);
        }
    }

    public static void endMongoDBInvocation(String gid) {
        endMongoDBInvocation(gid, null);
    }

    public static void endMongoDBInvocation(String gid, Object ex) {
        ContextHolder holder = cflow.get();
        if (holder.lock) {
            return;
        }
        try {
            SqlContext context = holder.context;

            if (context == null) {
                return;
            }

            // Only the call that opened the context, matched by gid, may close it; an end from an
            // ignored nested call returns here and leaves the outer timing running.
            if (!gid.equals(holder.gid)) {
                return;
            }

            // This path clears the context itself because it never reaches updateCounters, which
            // clears it on the JDBC path.
            holder.context = null;
            // lock stays true until the finally block, so start calls triggered inside the end
            // notifications return without opening a context.
            holder.lock = true;
            long time = System.currentTimeMillis() - holder.startTime;
            // A wall clock moved backwards can make the difference negative; such a time is
            // recorded as 0 and logged.
            if (time < 0L) {
                time = 0L;
                Logger.log(new StringBuilder("Found negative execution time for NOSQL").append(context.getKey()).toString());
            }

            context.addInvocation(time);
            DiagnosticContextManager.endSql(new StringBuilder("NOSQL: ").append(context.getKey()).toString());
            BusinessTxnContextManager.endSql(new StringBuilder("NOSQL: ").append(context.getKey()).toString());
        } catch (Throwable e) {
            Logger.log("NOSQL Profiling error", e);
        } finally {
            if (holder != null)
                holder.lock = false;
        }
    }

    /**
     * Delegates with a null PreparedStatement so that no parameters are captured, then stores the
     * plain Statement so that updateCounters can reach its Connection.
     */
    public static void getContext(String gid, String sql, Statement s) {
        ContextHolder holder = cflow.get();
        boolean idle = (holder.context == null) && !holder.lock;
        getContext(gid, sql, (PreparedStatement) null);

        if (idle)
            holder.st = s;
    }

    public static void getContext(String gid, String sql, PreparedStatement p) {
        try {
            ContextHolder holder = cflow.get();
            if (holder.context != null) {
                return;
            }
            if ((sql == null) || (holder.lock)) {
                return;
            }
            SqlContext context = null;
            context = (SqlContext) cache.get(sql);
            if (context == null) {
                synchronized (cache) {
                    context = (SqlContext) cache.get(sql);
                    if (context == null) {
                        context = new SqlContext(sql);
                        cache.put(sql, context);
                    }
                }
            }
            String fullSql = new StringBuilder("SQL: ").append(sql).toString();

            String extraInfo = null;
            // For prepared statements, the bound parameters held by ApplicareAopManager are added
            // to the start notification as extra info; a null map leaves extraInfo null.
            if (p != null) {
                Map<Integer, String> map = ApplicareAopManager.getInstance().getSqlParams(p);
                if (map != null) {
                    extraInfo = new StringBuilder("\nSQL Parameters: ").append(map.toString()).toString();
                }
            }
            DiagnosticContextManager.startSql(fullSql, extraInfo);
            BusinessTxnContextManager.startSql(fullSql, extraInfo);

            holder.context = context;
            holder.gid = gid;
            holder.startTime = System.currentTimeMillis();

            holder.st = p;
        } catch (Throwable e) {
            Logger.log("SQL Profiling error", e);
        }
    }

    public static void endInvocation(String gid) {
        endInvocation(gid, null);
    }

    public static void endInvocation(String gid, Object ex) {
        ContextHolder holder = cflow.get();
        if (holder.lock) {
            return;
        }
        try {
            SqlContext context = holder.context;

            if (context == null) {
                return;
            }

            if (!gid.equals(holder.gid)) {
                return;
            }

            // Unlike the NOSQL path, holder.context is still set here; updateCounters clears it
            // after storing the database name.
            holder.lock = true;
            long time = System.currentTimeMillis() - holder.startTime;
            if (time < 0L) {
                time = 0L;
                Logger.log(new StringBuilder("Found negative execution time for SQL").append(context.getKey()).toString());
            }

            context.addInvocation(time);
            DiagnosticContextManager.endSql(new StringBuilder("SQL: ").append(context.getKey()).toString());
            BusinessTxnContextManager.endSql(new StringBuilder("SQL: ").append(context.getKey()).toString());

            boolean success = true;

            // Only an SQLException marks the call as failed and is passed to SQLExceptionManager
            // with the statement text; any other exception object counts as a success.
            if ((ex != null) && (sqlType("SQLException").isInstance(ex))) {
                SQLExceptionManager.getContext(context.getKey(), (Throwable) ex);
                success = false;
            }

            updateCounters(holder, time, success);
        } catch (Throwable e) {
            Logger.log("SQL Profiling error", e);
        } finally {
            if (holder != null) {
                // lock is set only after the gid matched, so the call owning the context clears it.
                if (holder.lock)
                    holder.context = null;
                holder.lock = false;
            }
        }
    }

    /**
     * Builds or reuses a label for the target database, stores the database name on the context,
     * then adds the call to the per-minute counter from this server to that label, with type "S".
     */
    private static void updateCounters(ContextHolder holder, long time, boolean success) {
        try {
            Object c = call(holder.st, "Statement", "getConnection");
            String sys = connCache.get(c);
            String host = null;
            String url = null;
            String databaseName = null;
            if ((sys == null) && (c != null)) {
                Object md = call(c, "Connection", "getMetaData");
                // Label example: product "DB", major version 12 and user "app" give "DB 12 [app]".
                sys = new StringBuilder(String.valueOf(call(md, "DatabaseMetaData", "getDatabaseProductName"))).append(" ").append(call(md, "DatabaseMetaData", "getDatabaseMajorVersion")).toString();
                if (call(md, "DatabaseMetaData", "getUserName") != null) {
                    sys = new StringBuilder(String.valueOf(sys)).append(" [").append(call(md, "DatabaseMetaData", "getUserName")).append("]").toString();
                }
                url = (String) call(md, "DatabaseMetaData", "getURL");
                databaseName = getDBName(url);
                // Extract the host part of the JDBC URL (after "@" for Oracle, otherwise after "//")
                try {
                    String product = ((String) call(md, "DatabaseMetaData", "getDatabaseProductName")).toLowerCase();
                    String startMarker = null;
                    String endMarker = ":";

                    if ((product.indexOf("oracle") > -1) && (url.indexOf("@") > -1)) {
                        startMarker = "@";
                    } else if ((url.indexOf("//") > -1) && (url.indexOf(endMarker, url.indexOf("//")) > -1)) {
                        startMarker = "//";
                    }
                    if (startMarker != null) {
                        if (url.indexOf(endMarker, url.indexOf(startMarker)) == -1) {
                            if (url.indexOf("/", url.indexOf(startMarker)) != -1)
                                endMarker = "/";
                            else {
                                endMarker = null;
                            }
                        }
                        if (endMarker != null)
                            host = url.substring(url.indexOf(startMarker) + startMarker.length(), url.indexOf(endMarker, url.indexOf(startMarker)));
                    }
                } catch (Exception e) {
                    Log.print(2, new StringBuilder("Failed to get host from JDBC URL ").append(url).toString());
                }

                // The URL hash is prefixed so that connections to different URLs with the same
                // product, version and user get distinct labels.
                sys = new StringBuilder("(").append(url.hashCode()).append(") ").append(sys).toString();
                if (host != null) {
                    sys = new StringBuilder(String.valueOf(sys)).append(" @").append(host).toString();
                }
                // Labels of 75 characters or more are cut to their first 74.
                if (sys.length() >= 75) {
                    sys = sys.substring(0, 74);
                }
                connCache.put(c, sys);
            }
            // databaseName is set above only when a new label was built; with a cached label it is
            // read from metadata again on every call.
            if (databaseName == null) {
                url = (String) call(call(c, "Connection", "getMetaData"), "DatabaseMetaData", "getURL");
                databaseName = getDBName(url);
            }

            if (holder.context != null) {
                SqlContext context = holder.context;

                context.setDatabaseName(databaseName);
                holder.context = null;
            }

            SystemCallCounterManager.getInstance().addCounter(Config.serverName, sys, "S", time, success);
        } catch (Throwable e) {
            Logger.log("Error updating SQL counters", e);
        }
    }

    /**
     * The java.sql type of the given simple name. Since Java 9 the module java.sql belongs to the
     * platform class loader, which the boot class path that loads the agent's classes cannot see,
     * so these classes reach java.sql types through the system class loader only.
     */
    static Class<?> sqlType(String name) throws ClassNotFoundException {
        return Class.forName("java.sql." + name, false, ClassLoader.getSystemClassLoader());
    }

    /**
     * Calls the no-argument method of the java.sql type on the object, e.g. call(st, "Statement",
     * "getConnection").
     */
    static Object call(Object o, String type, String method) throws Exception {
        return sqlType(type).getMethod(method).invoke(o);
    }

    public static String getDBName(String url) {
        String dbName = "";
        if ((url != null) && (url.contains("oracle")))
            dbName = url.substring(url.lastIndexOf(':') + 1, url.length());
        else if (url != null) {
            dbName = url.substring(url.lastIndexOf('/') + 1, url.length());
        }

        if ((dbName != null) && (dbName.contains(";")))
            dbName = dbName.split(";")[0];
        return dbName;
    }

    public Context[] getCollection() {
        // Returns a snapshot array of the cached SqlContext values.
        SqlContext[] ret = cache.values().toArray(new SqlContext[0]);
        return ret;
    }

    public String getName() {
        return "JDBCProfiling";
    }

    /**
     * Threads still holding a cleared SqlContext in their holder keep adding to that removed
     * object until their end call.
     */
    public void clearData() {
        cache.clear();
    }

    public static void registerPrepareStatement(PreparedStatement statement, String sql) {
        ApplicareAopManager.getInstance().setSql(statement, sql);
    }

    public static Map<String, AlertDef> getAlertDefMap() {
        return sqlAlertDefinitionMap;
    }

    public static void setAlertDefMap(Map<String, AlertDef> sqlAlertDefinitionMap) {
        SqlContextManager.sqlAlertDefinitionMap = sqlAlertDefinitionMap;
    }

    public static List<AlertDef> getErrorAlertList() {
        return errorAlertList;
    }

    public static void setErrorAlertList(List<AlertDef> errorAlertList) {
        SqlContextManager.errorAlertList = errorAlertList;
    }
    public static Map<String, AlertDef> getErrorAlertListMap() {
        return errorAlertListMap;
    }
    public static void setErrorAlertListMap(Map<String, AlertDef> errorAlertListMap) {
        SqlContextManager.errorAlertListMap = errorAlertListMap;
    }
    /**
     * Holds the per-thread state of the one call being timed: context and gid identify the open
     * call, st supplies the Connection for counters, and lock marks an end call in progress.
     */
    public static class ContextHolder {
        SqlContext context;
        String gid;
        long startTime;
        Statement st;
        boolean lock = false;
    }
}
