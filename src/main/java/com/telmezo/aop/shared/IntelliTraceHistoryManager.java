/*
 * Samples the agent's cumulative per-key counters on a background thread and turns them into
 * per-interval deltas. The sources are SQL, HTTP, method, web service, JMS, JNDI, mail and
 * business transaction contexts. Each pass builds one packet from all non-business entries and a
 * separate packet from business entries, and stamps both with the same from/to window. Packets
 * wait in two bounded queues until getData or getBiData drains them under the queue's lock. The
 * static LocalCount maps keep the last cumulative value per key, so each entry reports only what
 * happened since the previous pass.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Agent;
import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.proto.IntelliTraceData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class IntelliTraceHistoryManager {
	private final static IntelliTraceHistoryManager instance=new IntelliTraceHistoryManager();

	/**
	 * Per-source record of the last cumulative count and time reported for each key; only the
	 * collector thread's getEntries calls read or write these maps.
	 */
	private final static ConcurrentHashMap<String, LocalCount> sqlMap = new ConcurrentHashMap<String, LocalCount>();
	private final static ConcurrentHashMap<String, LocalCount> httpMap = new ConcurrentHashMap<String, LocalCount>();
	private final static ConcurrentHashMap<String, LocalCount> intelliMap = new ConcurrentHashMap<String, LocalCount>();
	private final static ConcurrentHashMap<String, LocalCount> webServiceMap = new ConcurrentHashMap<String, LocalCount>();
	private final static ConcurrentHashMap<String, LocalCount> biMap = new ConcurrentHashMap<String, LocalCount>();
	private final static ConcurrentHashMap<String, LocalCount> jmsMap = new ConcurrentHashMap<String, LocalCount>();
	private final static ConcurrentHashMap<String, LocalCount> jndiMap = new ConcurrentHashMap<String, LocalCount>();
	private final static ConcurrentHashMap<String, LocalCount> mailMap = new ConcurrentHashMap<String, LocalCount>();

	/**
	 * Pending packets for the business transaction source; data holds all other sources. Both are
	 * plain LinkedLists, so every access synchronizes on the queue itself.
	 */
	private final static Queue<IntelliTraceData.DataPacket> bidata = new LinkedList<IntelliTraceData.DataPacket>();
	private final static Queue<IntelliTraceData.DataPacket> data = new LinkedList<IntelliTraceData.DataPacket>();

	/**
	 * Minutes between collection passes. It stays 1 when the property is missing or not an
	 * integer, because parseInt then throws NumberFormatException.
	 */
	private int delay=1;

	public static IntelliTraceHistoryManager getInstance() {
		return instance;
	}

	private IntelliTraceHistoryManager() {
		try {
			delay = Integer.parseInt(Config.getApplicareProperty("applicare.intelliTrace_collector_delay"));
		} catch(NumberFormatException nfe) {}
	}

	public IntelliTraceData.DataPacketList getData() {
		IntelliTraceData.DataPacketList d = null;
		// Copying and clearing under one lock means a packet the collector adds cannot land
		// between the two steps and be lost.
		synchronized (data) {
			IntelliTraceData.DataPacketList.Builder b = IntelliTraceData.DataPacketList.newBuilder().
			addAllList(data).
			setServer(Config.serverName);
			if (RUMManager.getClientId() != null)
				b.setClientId(RUMManager.getClientId());
			d = b.build();

			data.clear();
		}
		return d;
	}

	public IntelliTraceData.DataPacketList getBiData() {
		IntelliTraceData.DataPacketList d = null;
		synchronized (bidata) {
			IntelliTraceData.DataPacketList.Builder b = IntelliTraceData.DataPacketList.newBuilder().
			addAllList(bidata).
			setServer(Config.serverName);
			if (RUMManager.getClientId() != null)
				b.setClientId(RUMManager.getClientId());
			d = b.build();

			bidata.clear();
		}
		return d;
	}

	public void start() {
		Thread t = new Thread(new Runnable() {

			// Start of the current window. The first window runs from thread creation to the first
			// boundary; later windows start at the previous boundary.
			long from = System.currentTimeMillis();
			long to;

			@Override
			public void run() {
				try {
					while (true) {

						// wake up at the next minute boundary that is a multiple of delay
						Calendar cal = Calendar.getInstance();
						cal.set(Calendar.MILLISECOND, 0);
						cal.set(Calendar.SECOND, 0);
						// Example with delay 5: at 12:07:30 the calendar becomes 12:07:00, minDiv
						// is 2 and 3 minutes are added, giving 12:10:00. At 12:10:20 minDiv is 0,
						// so the target is 12:15:00.
						int minDiv = cal.get(Calendar.MINUTE) % delay;
						cal.add(Calendar.MINUTE, delay - minDiv);


						try {
							long sleep = cal.getTimeInMillis() - System.currentTimeMillis();
							// If the boundary has already passed, the negative sleep is clamped to
							// zero.
							sleep = sleep > 0 ? sleep : 0;

							Thread.sleep(sleep);
						} catch (InterruptedException e) {
						}

						// The window ends at the computed boundary rather than the actual wake-up
						// time, so consecutive windows meet without gaps.
						to = cal.getTimeInMillis();

						List<IntelliTraceData.Entry> list = getEntries(ApplicareAopManager.getInstance().getSqlContextManager().getCollection(),	sqlMap, "S");
						list.addAll(getEntries(ApplicareAopManager.getInstance().getHttpContextManager().getCollection(), httpMap, "H"));
						list.addAll(getEntries(ApplicareAopManager.getInstance().getDiagnosticContextManager().getMethodContexts(0, 0), intelliMap, "I"));
						list.addAll(getEntries(ApplicareAopManager.getInstance().getWebServiceManager().getCollection(), webServiceMap, "W"));
						list.addAll(getEntries(ApplicareAopManager.getInstance().getJMSManager().getCollection(), jmsMap, "J"));
						list.addAll(getEntries(ApplicareAopManager.getInstance().getJNDIManager().getCollection(), jndiMap, "L"));
						Context[] collection = ApplicareAopManager.getInstance().getMailMonitorManager().getCollection();
						list.addAll(getEntries(collection, mailMap, "M"));

						// Sources with no new activity produce no entries, and a pass with no
						// entries adds no packet.
						if (list.size() > 0) {
							IntelliTraceData.DataPacket d = IntelliTraceData.DataPacket.newBuilder().
							addAllData(list).
							setFrom(from).
							setTo(to).build();

							synchronized (data) {
								// The head is dropped once more than 24 packets are queued, which
								// caps the backlog at 25; older intervals are lost if getData is
								// not called.
								if (data.size() > 24) {
									data.remove();
								}
								data.add(d);
							}
						}

						list = getEntries(ApplicareAopManager.getInstance().getBusinessTxnContextManager().getCollection(), biMap, "B");
						if (list.size() > 0) {
							IntelliTraceData.DataPacket d = IntelliTraceData.DataPacket.newBuilder().
							addAllData(list).
							setFrom(from).
							setTo(to).build();

							synchronized (bidata) {
								if (bidata.size() > 24) {
									bidata.remove();
								}
								bidata.add(d);
							}
						}

						// The window advances even when nothing was queued, so no later packet
						// covers this interval again.
						from = to;
					}
				} catch (Throwable e) {
					// Any throwable ends the loop and with it the collector thread; the error is
					// logged and the thread is not restarted.
					e.printStackTrace();
					Log.print(1, "Error in IntelliTraceHist",e);
				}
			}

			// Compares each context's cumulative count with the stored LocalCount. An unseen key
			// reports its full totals, and a grown count reports the difference: stored 10 and now
			// 14 gives count 4. An unchanged count yields no entry and leaves the stored values as
			// they are.
			private List<IntelliTraceData.Entry> getEntries(Context[] contexts, Map<String, LocalCount> map, String type) {
				List<IntelliTraceData.Entry> entries = new ArrayList<IntelliTraceData.Entry>();

				for (Context c : contexts) {
					IntelliTraceData.Entry.Builder builder = null;
					LocalCount stored = map.get(c.getKey());

					if (stored != null) {
						// A stored count above the current one means the source counter went back,
						// so the stored count is zeroed and the whole current count is reported.
						if (stored.count > c.getCount()) {
							stored.count=0;
							stored.time=0;
						}

						if (stored.count < c.getCount()) {
							if (c instanceof SqlContext) {
								builder = IntelliTraceData.Entry.
								newBuilder().
								setDatabaseName(((SqlContext)c).getDatabaseName()).
								setCount(c.getCount()-stored.count).
								setTime(c.getTotalTime()-stored.time);
							} else {
								builder = IntelliTraceData.Entry.
								newBuilder().
								setCount(c.getCount()-stored.count).
								setTime(c.getTotalTime()-stored.time);
							}
						}
					} else if (stored == null) {
						if (c instanceof SqlContext) {
							builder = IntelliTraceData.Entry.
							newBuilder().
							setDatabaseName(((SqlContext)c).getDatabaseName()).
							setCount(c.getCount()).
							setTime(c.getTotalTime());
						} else {
							builder = IntelliTraceData.Entry.
							newBuilder().
							setCount(c.getCount()).
							setTime(c.getTotalTime());
						}
					}

					if (builder != null) {
						// Line breaks in the key become spaces in the entry name, while the map
						// stays keyed by the raw key.
						builder.setName(c.getKey().replaceAll("\\r|\\n", " ").trim());
						builder.setType(type);
						if (c instanceof SqlContext) {
							builder.setDatabaseName(((SqlContext)c).getDatabaseName());
						}

						entries.add(builder.build());

						if (stored == null) {
							stored = new LocalCount();
							map.put(c.getKey(), stored);
						}
						stored.count = c.getCount();
						stored.time = c.getTotalTime();
					}
				}

				return entries;
			}

			// Applies the same delta logic to method contexts, keyed by method name. Contexts that
			// fail canDisplay are skipped, and counts are narrowed to int.
			private List<IntelliTraceData.Entry> getEntries(MethodContext[] contexts, Map<String, LocalCount> map, String type) {
				List<IntelliTraceData.Entry> entries = new ArrayList<IntelliTraceData.Entry>();

				for (MethodContext c : contexts) {
					if (c.canDisplay()) {
						IntelliTraceData.Entry.Builder builder = null;
						LocalCount stored = map.get(c.getMethodName());
						if(stored != null){
							if (stored!=null) {
								if (stored.count > c.getCount()) {
									stored.count=0;
									stored.time=0;
								}
								if(stored.count < c.getCount()){
									builder = IntelliTraceData.Entry.
									newBuilder().
									setCount((int)c.getCount()-stored.count).
									setTime(c.getTime()-stored.time);
								}
							}
						} else if (stored == null) {
							builder = IntelliTraceData.Entry.
							newBuilder().
							setCount((int)c.getCount()).
							setTime(c.getTime());
						}

						if (builder != null) {
							builder.setName(c.getMethodName());
							builder.setType(type);
							entries.add(builder.build());
							if (stored == null) {
								stored = new LocalCount();
								map.put(c.getMethodName(), stored);
							}
							stored.count = (int)c.getCount();
							stored.time = c.getTime();
						}
					}
				}

				return entries;
			}
		},"APP_INT_HIST");

		// As a daemon the thread never keeps the JVM alive, and it starts only when history is
		// enabled in the agent config.
		t.setDaemon(true);
		if (Agent.config.isHistory())
			t.start();
	}

	/**
	 * Last cumulative values seen for one key.
	 */
	private static class LocalCount {
		@SuppressWarnings("unused")
		private int count;
		@SuppressWarnings("unused")
		private long time;
	}
}
