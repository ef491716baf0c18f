/*
 * Records each JDBC connection passed to addConnection, with its reservation time, the call stack
 * at that moment and a pool name, so that open connections can be reported later. All readers
 * share one static map and lock it. getConnectionCollection skips closed connections but leaves
 * them in the map. getContexts also removes closed entries before copying the rest into an array.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.shared.collections.map.ReferenceIdentityMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * This class is used by the agents to keep track of jdbc connections. 
 *
 */
public class JdbcConnectionContextManger extends BaseContextManager{ 
	/**
	 * Guarded by synchronizing on the map itself, which every method here does.
	 */
	private static Map<Object, JdbcConnectionContext> openConnections = new ReferenceIdentityMap(
			2, 0, true);

	public static void addConnection(Object c, DataSource ds) {
		try {
			// Objects that are not connections are ignored, and the outer catch swallows every
			// failure so the instrumented caller never sees an error.
			if (!SqlContextManager.sqlType("Connection").isInstance(c)) return;
			JdbcConnectionContext context = new JdbcConnectionContext();
			context.setReservedTime(System.currentTimeMillis());
			// The Exception is never thrown; it only captures the stack of the thread reserving
			// the connection.
			context.setCallStack(new Exception());
			String dsName;
			try {
				// DataSource has no such method, so the pool name is read reflectively; any
				// failure, including a null ds, gives Unknown.
				Method method = ds.getClass().getMethod("getPoolName");
				method.setAccessible(true);
				dsName = (String)method.invoke(ds);
			} catch (Exception e) {
				dsName = "Unknown";
			}
			context.setDataSource(dsName);
			synchronized (openConnections) {
				openConnections.put(c, context); //Add to our list
			}
		} catch (Throwable e) {
		}
	}

	public static List<JdbcConnectionContext> getConnectionCollection() {
		List<JdbcConnectionContext> list = new ArrayList<JdbcConnectionContext>();
		try {
			synchronized (openConnections) {
				for (Object c: openConnections.keySet()) {
					try {
						if (!(Boolean) SqlContextManager.call(c, "Connection", "isClosed"))
							list.add(openConnections.get(c));
					} catch (Throwable e) {
						Logger.log("JDBC Connections", e);
					}
				}
				return list;
			}
		} catch (Throwable e) {
			Logger.log("Error collecting jdbc connections", e);
		}
		return list;
	}

	
	public JdbcConnectionContext[] getContexts() {
		JdbcConnectionContext list[] = new JdbcConnectionContext[0];
		try {
			synchronized (openConnections) {
				List<Object> remList = new ArrayList<Object>();
				//Clear the collection of any closed connections
				for (Object c: openConnections.keySet()) {
					try {
						if ((Boolean) SqlContextManager.call(c, "Connection", "isClosed")) {
							remList.add(c);
						}
					} catch (Throwable e) {
						Logger.log("JDBC Connections", e);
					}
				}
				// Closed connections are collected first and removed after the key loop, so the
				// map is not changed while its key set is being iterated.
				for (Object c: remList) {
					openConnections.remove(c);
				}
				
				list = openConnections.values().toArray(list); //Convert the map to an array
			}
		} catch (Throwable e) {
			Logger.log("Error converting to array", e);
		}
		return list;
	}

	public Context[] getCollection() {
		return null;
	}

	@Override
	public String getName() {
		return "JDBCConnectionProfiling";
	}

	public void clearData() {
		synchronized(openConnections) {
			openConnections.clear(); //clean up everything.
		}
	}

}
