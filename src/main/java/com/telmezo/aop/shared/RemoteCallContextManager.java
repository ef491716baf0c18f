/*
 * Tracks one outermost remote call per thread in a thread-local holder. start records the
 * arguments and a fresh trace id, then opens a named SQL segment in DiagnosticContextManager and
 * BusinessTxnContextManager; nested start calls on the same thread are ignored while a call is
 * open. end must be given the same method string: it closes both segments, optionally records a
 * type "R" transaction and clears the holder. buildTraceContextProto separately turns a
 * TraceContext tree into its protobuf form.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.aop.shared.domain.BTDefinition;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RemoteCallContextManager extends BaseContextManager {
	private static List<BTDefinition> definitions = new ArrayList<BTDefinition>();
	
	static Map<String, BaseContext> cache = new ConcurrentHashMap<String, BaseContext>();
	
	/**
	 * Each thread gets its own empty holder on first use; a null method field means no remote call
	 * is open on that thread.
	 */
	private static final ThreadLocal<ContextHolder> cflow = new ThreadLocal<ContextHolder>() {
		protected ContextHolder initialValue() {
			return new ContextHolder();
		};
	};
	
	public static void start(String method, String label, Object[] arr) {
		try {
			ContextHolder holder = cflow.get();
			// Only the outermost call is recorded; inner calls leave the open holder untouched.
			if (holder.method == null) {
				holder.label = label;
				// The name keeps everything before the first "(", so "svc.call(int)" becomes
				// "REMOTE: svc.call"; with no "(" the substring throws and the catch below logs
				// it.
				holder.name = "REMOTE: " + method.substring(0, method.indexOf("("));
				holder.method = method;
				holder.lastStart = System.currentTimeMillis();
				holder.params = new ArrayList<TransactionDef.Parameter>();
				for (Object o : arr) {
					// A null argument is stored with both type and value set to "null", so the
					// list holds one entry per argument in order.
					holder.params.add(TransactionDef.Parameter.newBuilder().setType((o == null ? "null" : o.getClass().getName())).setValue((o == null ? "null" : o.toString())).build());
				}
				// The random UUID with dashes removed gives a 32-character hex id, appended as the
				// last parameter and shown in the segment name.
				holder.uuid = UUID.randomUUID().toString().replaceAll("-", "");
				holder.params.add(TransactionDef.Parameter.newBuilder().setType("_ap_trace_id").setValue(holder.uuid).build());
				
				String extraInfo = " - " + holder.uuid;
				DiagnosticContextManager.startSql(holder.name, extraInfo);
				BusinessTxnContextManager.startSql(holder.name, extraInfo);
			}
		} catch (Throwable e) {
			Logger.log("RemoteCallContextManager.start", e);
		}
	}
	
	public static void end(String method) {
		end(method, null);
	}
	public static void end(String method, Object exception) {
		try {
			ContextHolder holder = cflow.get();
			// A mismatched method string leaves the holder open, so only the matching end closes
			// the call.
			if (holder.method != null && method.equals(holder.method)) {
				// Segments are closed in the reverse order of start.
				BusinessTxnContextManager.endSql(holder.name);
				DiagnosticContextManager.endSql(holder.name);
				long time = System.currentTimeMillis() - holder.lastStart;
				
				if (BusinessTxnContextManager.traceConfig.isMonitoringEnabled()) {
					BusinessTxnContextManager.Transaction txn = new BusinessTxnContextManager.Transaction();
					txn.name = holder.label;
					txn.startTime = holder.lastStart;
					txn.duration = time;
					txn.params = holder.params;
					txn.type = "R";
					// Non-Throwable values passed as exception are ignored.
					if (exception instanceof Throwable) {
						txn.exception = (Throwable) exception;
					}
					BusinessTxnContextManager.addToTransactionList(txn);
				}
				// Removing rather than resetting the holder lets the next start on this thread get
				// a fresh one from initialValue.
				cflow.remove();
			} 
		} catch (Throwable e) {
			Logger.log("RemoteCallContextManager.end", e);
		}
	}
	
	public BusinessTxnContext[] getCollection() {
		BusinessTxnContext[] ret;
		try {
			// On a ConcurrentModificationException the snapshot is tried once more; a second
			// failure propagates.
			ret = cache.values().toArray(new BusinessTxnContext[0]);
		} catch (ConcurrentModificationException e) {
			ret = cache.values().toArray(new BusinessTxnContext[0]);
		}
		return ret;
	}

	public void clearData() {
		
	}

	public String getName() {
		return "BusinessTxnProfiling";
	}
	
	public boolean haveDefinitions() {
		if (definitions.size() > 0) {
			return true;
		}
		return false;
	}
	
	private static class ContextHolder {
		String name;
		String label;
		String method;
		long lastStart;
		List<TransactionDef.Parameter> params;
		String uuid;
	}
	
	public static TransactionDef.TraceContextProto buildTraceContextProto(TraceContext c) {
		String name = c.getMethodName();
		if (c.getExtraInfo() != null) {
			name = name + c.getExtraInfo();
		}
		// Extra info is appended directly to the method name, and children are converted
		// recursively in iteration order.
		TransactionDef.TraceContextProto.Builder b = TransactionDef.TraceContextProto.newBuilder().setName(name).setCount(c.getCount()).setTime(c.getTime());
		for (TraceContext t : c.getChildMethods()) {
			b.addChildren(buildTraceContextProto(t));
		}
		
		return b.build();
	}
}
