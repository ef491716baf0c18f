/*
 * Counts and samples socket traffic by wrapping socket streams in proxies that report every read
 * and write to addCounter. Sockets registered through serverSocket go to addServerCounter, which
 * keeps a per-thread SocketData for configured remote server keys. Other sockets get per-minute
 * SocketStat buckets keyed by remote ip:port, and a per-socket SocketData when the key is a remote
 * or tracked server. A switch between read and write on a socket marks a conversation boundary: a
 * SocketData that has seen both directions is closed and replaced. getCounters and getNetworkList
 * drain finished buckets and closed SocketData for reporting.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Agent;
import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.proto.NetworkDef;
import com.telmezo.aop.shared.collections.map.ReferenceIdentityMap;
import com.google.protobuf.ByteString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class SocketManager {

	/**
	 * Cap on bytes sampled into each SocketData buffer per direction; the counts keep growing past
	 * it.
	 */
	private static final int maxBytes = 4096;

	/**
	 * Sockets registered by serverSocket, used as an identity set where only key presence matters.
	 */
	private static final Map<Socket, Boolean> socketMap = new ReferenceIdentityMap(2, 0, true);
	/**
	 * Last op ("R" or "W") seen on each socket, compared with the next op to detect a change of
	 * direction.
	 */
	private static final Map<Socket, String> opMap = new ReferenceIdentityMap(2, 0, true);

	/**
	 * Current SocketData for each client socket to a remote or tracked server; replaced when a
	 * conversation completes.
	 */
	private static final Map<Socket, SocketData> dataMap = new ReferenceIdentityMap(2, 0, true);
	/**
	 * SocketData of tracked servers waiting for export by getNetworkList; changes are made under
	 * its own monitor.
	 */
	private static List<SocketData> dataList = new ArrayList<SocketData>();

	/**
	 * Per remote ip:port, a list of SocketStat buckets with the newest at the head, one per minute
	 * of traffic.
	 */
	private static Map<String, LinkedList<SocketStat>> stats = new ConcurrentHashMap<String, LinkedList<SocketStat>>();

	/**
	 * Local ip:port of each registered server socket; used as a set, the values are always empty.
	 */
	private static Map<String, String> serverIpMap = new ConcurrentHashMap<String, String>();
	/**
	 * Per-thread SocketData for server-side traffic, so reads handled on a thread accumulate into
	 * that thread's current conversation.
	 */
	private static final ThreadLocal<SocketData> cdata = new ThreadLocal<SocketData>() {
		@Override
		protected SocketData initialValue() {
			return null;
		}
	};

	/**
	 * Marks a socket as server-side, so later traffic on its proxied streams goes to
	 * addServerCounter, and records its local ip:port.
	 */
	public static void serverSocket(Socket socket) {
		try {
			synchronized (socketMap) {
				serverIpMap.put(socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort(), "");
				socketMap.put(socket, Boolean.TRUE);
			}
		} catch(Throwable e) {
			Log.print(0, "Network instrumentation", e);
		}
	}

	/**
	 * Already-wrapped streams are returned as they are, so bytes are not counted twice; any
	 * failure falls back to the raw stream.
	 */
	public static InputStream wrapInputStream(Socket socket, InputStream is) {
		if(is == null)
			return null;
		try {
			if(is instanceof InputStreamProxy)
				return is;
			return new InputStreamProxy(socket, is);
		} catch(Throwable e) {
			Log.print(0, "Network instrumentation", e);
		}
		return is;
	}

	/**
	 * Same rules as wrapInputStream, for the write side.
	 */
	public static OutputStream wrapOutputStream(Socket socket, OutputStream os) {
		if(os == null)
			return null;
		try {
			if(os instanceof OutputStreamProxy)
				return os;
			return new OutputStreamProxy(socket, os);
		} catch(Throwable e) {
			Log.print(0, "Network instrumentation", e);
		}
		return os;
	}

	/**
	 * Server-side accounting keyed by local ip:port; only keys listed as remote server ips are
	 * sampled.
	 */
	private static void addServerCounter(Socket socket, String op, int count, byte[] b, int off) {
		String key = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();

		String lastOp = null;
		// Swaps in the new op under the lock and keeps the previous one to detect a direction
		// change.
		synchronized (opMap) {
			lastOp = opMap.get(socket);
			opMap.put(socket, op);
		}

		// The op is recorded before this check, so direction tracking stays current even for keys
		// that are not sampled.
		if(!Agent.config.getAopConfig().getRemoteServerIps().contains(key))
			return;

		SocketData data = cdata.get();
		if(data == null) {
			data = new SocketData(Config.serverName, key);
			cdata.set(data);
		}

		// A direction change after both reads and writes ends the conversation: e.g. R (request),
		// W (response), then R starts a new SocketData for the next request.
		if(lastOp != null && !lastOp.equals(op) && data.readCount > 0 && data.writeCount > 0) {
			data.closed = true;
			data = new SocketData(Config.serverName, key);
			cdata.set(data);
		}

		// Server-side, only read bytes are sampled; writes are just counted, so the hash from
		// getServerTransactionHash covers request bytes only.
		if(op.equals("R")) {
			data.read(b, count, off);
		} else {
			data.writeCount += count;
		}
	}

	/**
	 * Returns the CRC32 of this thread's sampled read bytes (at most maxBytes) as a decimal
	 * string, or null when the thread has no SocketData or has read nothing.
	 */
	public static String getServerTransactionHash() throws NoSuchAlgorithmException {
		SocketData data = cdata.get();
		if(data != null && data.readCount > 0) {
			Checksum m = new CRC32();
			byte[] arr = data.readBytes.toByteArray();
			m.update(arr, 0, arr.length);
			return m.getValue() + "";
		}
		return null;
	}

	/**
	 * Hook for every proxied read and write: server sockets are handed off, and client traffic is
	 * keyed by remote ip:port.
	 */
	private static void addCounter(Socket socket, String op, int count, byte[] b, int off) {
		try {
			boolean isServerSocket = false;
			synchronized (socketMap) {
				if(socketMap.containsKey(socket))
					isServerSocket = true;
			}
			if(isServerSocket) {
				addServerCounter(socket, op, count, b, off);
				return;
			}
			String key = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
			boolean incCount = false;
			String lastOp = null;
			synchronized (opMap) {
				lastOp = opMap.get(socket);
				// A direction change, e.g. W then R, adds one conversation to the current stat
				// bucket.
				if(lastOp != null && !lastOp.equals(op) ) {
					incCount = true;
				}
				opMap.put(socket, op);
			}

			boolean isRemoteServer = Agent.config.getAopConfig().getRemoteServerIps().contains(key);
			boolean isTrackedServer = Agent.config.getAopConfig().getTrackedServerIps().contains(key);

			// Only configured remote or tracked keys get byte sampling; every key still gets the
			// per-minute statistics below.
			if (isRemoteServer || isTrackedServer) {
				SocketData data = null;
				synchronized (dataMap) {
					data = dataMap.get(socket);
					if (data == null) {
						data = new SocketData(Config.serverName, key);
						dataMap.put(socket, data);
					} else {
						// Reached only when the direction flips; a SocketData with both reads and
						// writes is a finished request/response pair and is replaced.
						if (!lastOp.equals(op)) {
							if(data.readCount > 0 && data.writeCount > 0) {
								data.closed = true;
								data = new SocketData(Config.serverName, key);
								dataMap.put(socket, data);
							} else if(data.writeCount > 0 && isRemoteServer) {
								// request fully written: record it as a remote call tagged with a hash of the request bytes
								Checksum m = new CRC32();
								byte[] arr = data.writeBytes.toByteArray();
								m.update(arr, 0, arr.length);
								String hash = m.getValue() + "";
								String extraInfo = " - " + hash;
								String name = "REMOTE: " + key;

								// Start and end are issued back to back in nested order, logging a
								// call named "REMOTE: key" with extraInfo " - hash".
								DiagnosticContextManager.startSql(name, extraInfo);
								BusinessTxnContextManager.startSql(name, extraInfo);
								BusinessTxnContextManager.endSql(name);
								DiagnosticContextManager.endSql(name);
							}

						}
					}
				}
				// SocketData of tracked servers is also queued for export; the contains check
				// keeps an entry from being added again on each call while it fills.
				if(isTrackedServer) {
					synchronized (dataList) {
						if(!dataList.contains(data))
							dataList.add(data);
					}
				}
				if(op.equals("R")) {
					data.read(b, count, off);
				} else {
					data.write(b, count, off);
				}

			}

			// Stat buckets: a new head is pushed when the head's minute start is more than 60 s
			// old, e.g. a bucket stamped 10:05:00 takes traffic until 10:06:00 and later traffic
			// opens one stamped 10:06:00.
			LinkedList<SocketStat> q;
			synchronized (stats) {
				q = stats.get(key);
				if(q == null) {
					q = new LinkedList<SocketStat>();
					stats.put(key, q);
				}
			}
			SocketStat c = null;
			synchronized (q) {
				c = q.peek();
				if(c == null || c.sysTime + 60000 < System.currentTimeMillis()) {
					c = new SocketStat();
					c.setFromSys(Config.serverName);
					c.setToSys(socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
					Calendar cal = Calendar.getInstance();
					// Truncating to the minute aligns bucket times, so sysTime is always a minute
					// start.
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					c.sysTime = cal.getTimeInMillis();
					q.addFirst(c);
				}

				if(op.equals("R")) {
					c.reads = c.reads + count;
				} else {
					c.writes = c.writes + count;
				}

				// The conversation is counted in whichever bucket is at the head when the direction
				// flips.
				if(incCount) {
					c.conversations++;
				}
			}

		} catch(Throwable e) {
			// Instrumentation failures are logged and swallowed so the application's I/O call
			// still completes.
			Log.print(0, "Network instrumentation", e);
		}
	}

	/**
	 * Drains finished buckets: all but the head, oldest first, plus the head itself once its
	 * minute start is more than 60 s old. A head still being filled stays for a later call, so
	 * each bucket is returned once.
	 */
	public static List<SocketStat> getCounters() {
		ArrayList<SocketStat> list = new ArrayList<SocketStat>();
		for(Map.Entry<String, LinkedList<SocketStat>> e : stats.entrySet()) {
			LinkedList<SocketStat> q = e.getValue();
			synchronized (q) {
				while(q.size() > 1) {
					list.add(q.removeLast());
				}
				if(q.size() == 1 && q.peek().sysTime < System.currentTimeMillis() - 60000) {
					list.add(q.removeFirst());
				}
			}
		}
		return list;
	}

	/**
	 * Removes the tracked connections that can be closed and returns them as protos.
	 */
	public static List<NetworkDef.NetworkProto> getNetworkList() {
		// Closable entries are collected first and removed after the loop, since removing from an
		// ArrayList during a for-each fails the iteration.
		List<SocketData> data = new ArrayList<SocketManager.SocketData>();
		List<NetworkDef.NetworkProto> result = new ArrayList<NetworkDef.NetworkProto>();
		synchronized (dataList) {
			for(SocketData d : dataList) {
				// canClose may itself mark the entry closed after 10 s of idle time.
				if(d.canClose()) {
					// Only the sampled bytes, at most maxBytes per direction, are copied; the
					// counts carry the full totals.
					NetworkDef.NetworkProto.Builder b = NetworkDef.NetworkProto.newBuilder()
							.setFromSys(d.getFromSys()).setToSys(d.getToSys())
							.setReadCount(d.getReadCount()).setWriteCount(d.getWriteCount())
							.setStartTime(d.getStartTime()).setEndTime(d.getEndTime())
							.setReadBytes(ByteString.copyFrom(d.getReadBytes().toByteArray()))
							.setWriteBytes(ByteString.copyFrom(d.getWriteBytes().toByteArray()));
					result.add(b.build());
					data.add(d);
				}
			}
			for(SocketData d : data) {
				dataList.remove(d);
			}
			return result;
		}
	}

	/**
	 * @return a copy of the known server ip:port keys
	 */
	public static Set<String> getServerIpPorts() {
		Set<String> set = new HashSet<String>();
		set.addAll(serverIpMap.keySet());
		return set;
	}

	/**
	 * One minute of traffic to one remote ip:port: byte totals per direction and conversation
	 * count, with sysTime the minute start.
	 */
	public static class SocketStat {
		public SocketStat() {
		}
		private String fromSys;
		private String toSys;
		private volatile int conversations;
		private volatile long reads;
		private volatile long writes;
		private volatile long sysTime;
		private volatile int toSysGroupCount;


		public int getConversations() {
			return conversations;
		}
		public long getReads() {
			return reads;
		}
		public long getWrites() {
			return writes;
		}
		public long getSysTime() {
			return sysTime;
		}

		public String getFromSys() {
			return fromSys;
		}
		public String getToSys() {
			return toSys;
		}
		public void setFromSys(String fromSys) {
			this.fromSys = fromSys;
		}
		public void setToSys(String toSys) {
			this.toSys = toSys;
		}
		public void setConversations(int conversations) {
			this.conversations = conversations;
		}
		public void setReads(long reads) {
			this.reads = reads;
		}
		public void setWrites(long writes) {
			this.writes = writes;
		}
		public void setSysTime(long sysTime) {
			this.sysTime = sysTime;
		}
		/**
		 * @return the toSysGroupCount
		 */
		public int getToSysGroupCount() {
			return toSysGroupCount;
		}
		/**
		 * @param toSysGroupCount the toSysGroupCount to set
		 */
		public void setToSysGroupCount(int toSysGroupCount) {
			this.toSysGroupCount = toSysGroupCount;
		}

	}

	/**
	 * Every successful read reports the number of bytes actually returned under op "R"; end of
	 * stream (-1) is not counted, and skip, mark and reset pass through uncounted.
	 */
	public static class InputStreamProxy extends InputStream {

		private Socket socket;
		private InputStream is;
		private static final String op = "R";

		public InputStreamProxy(Socket socket, InputStream is) {
			this.socket = socket;
			this.is = is;
		}

		@Override
		public int available() throws IOException {
			return is.available();
		}

		@Override
		public void close() throws IOException {
			is.close();
		}

		@Override
		public void mark(int readlimit) {
			is.mark(readlimit);
		}

		@Override
		public boolean markSupported() {
			return is.markSupported();
		}

		@Override
		public int read() throws IOException {
			int val = is.read();
			if(val >= 0) {
				// The single byte is wrapped in a one-element array so it is sampled like a block
				// read.
				addCounter(socket, op, 1, new byte[] {(byte) val}, 0);
			}
			return val;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int val = is.read(b, off, len);
			if(val >= 0) {
				addCounter(socket, op, val, b, off);
			}
			return val;
		}

		@Override
		public int read(byte[] b) throws IOException {
			int val = is.read(b);
			if(val >= 0) {
				addCounter(socket, op, val, b, 0);
			}
			return val;
		}

		@Override
		public void reset() throws IOException {
			is.reset();
		}

		@Override
		public long skip(long n) throws IOException {
			return is.skip(n);
		}

	}

	/**
	 * The byte count is reported only after the delegate write returns, so a write that throws is
	 * not counted.
	 */
	public static class OutputStreamProxy extends OutputStream {

		private static final String op = "W";
		private Socket socket;
		private OutputStream os;

		public OutputStreamProxy(Socket socket, OutputStream os) {
			this.socket = socket;
			this.os = os;
		}

		@Override
		public void close() throws IOException {
			os.close();
		}

		@Override
		public void flush() throws IOException {
			os.flush();
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			os.write(b, off, len);
			addCounter(socket, op, len, b, off);
		}

		@Override
		public void write(byte[] b) throws IOException {
			os.write(b);
			addCounter(socket, op, b.length, b, 0);
		}

		@Override
		public void write(int b) throws IOException {
			os.write(b);
			addCounter(socket, op, 1, new byte[] {(byte) b}, 0);
		}
	}

	/**
	 * One request/response exchange: full byte counts per direction, the first maxBytes bytes of
	 * each direction, start time at creation and end time at the last byte; closed marks it ready
	 * for export.
	 */
	public static class SocketData {
		private String id;
		private String fromSys;
		private String toSys;
		private ByteArrayOutputStream readBytes;
		private ByteArrayOutputStream writeBytes;

		private volatile int readCount;
		private volatile int writeCount;

		private long startTime;
		private long endTime;

		private volatile boolean closed;

		public SocketData() {
		}

		public SocketData(String fromSys, String toSys) {
			this.fromSys = fromSys;
			this.toSys = toSys;
			this.startTime = System.currentTimeMillis();
			this.readBytes = new ByteArrayOutputStream(2048);
			this.writeBytes = new ByteArrayOutputStream(2048);
		}

		public synchronized void read(byte[] b, int count, int off) {
			// Caps the sample at maxBytes: with 4000 bytes held and count 200, 4200 is not below
			// 4096, so len is 96; once full, len is 0 and only readCount grows.
			int len = readBytes.size() + count < maxBytes ? count : maxBytes - readBytes.size();
			if (len > 0) {
				readBytes.write(b, off, len);
			}
			readCount += count;
			this.endTime = System.currentTimeMillis();
		}

		public synchronized void write(byte[] b, int count, int off) {
			// Same capping as read, applied to the write sample.
			int len = writeBytes.size() + count < maxBytes ? count : maxBytes - writeBytes.size();
			if (len > 0) {
				writeBytes.write(b, off, len);
			}
			writeCount += count;
			this.endTime = System.currentTimeMillis();
		}

		public boolean canClose() {
			// Traffic in both directions with no activity for more than 10 s marks the entry
			// closed; once closed it stays closed, also when SocketManager set closed on a
			// direction change.
			if(readCount > 0 && writeCount > 0 && System.currentTimeMillis() - endTime > 10000) {
				closed = true;
			}
			return closed;
		}

		/**
		 * @return the fromSys
		 */
		public String getFromSys() {
			return fromSys;
		}
		/**
		 * @param fromSys the fromSys to set
		 */
		public void setFromSys(String fromSys) {
			this.fromSys = fromSys;
		}
		/**
		 * @return the toSys
		 */
		public String getToSys() {
			return toSys;
		}
		/**
		 * @param toSys the toSys to set
		 */
		public void setToSys(String toSys) {
			this.toSys = toSys;
		}
		/**
		 * @return the readBytes
		 */
		public ByteArrayOutputStream getReadBytes() {
			return readBytes;
		}
		/**
		 * @param readBytes the readBytes to set
		 */
		public void setReadBytes(ByteArrayOutputStream readBytes) {
			this.readBytes = readBytes;
		}
		/**
		 * @return the writeBytes
		 */
		public ByteArrayOutputStream getWriteBytes() {
			return writeBytes;
		}
		/**
		 * @param writeBytes the writeBytes to set
		 */
		public void setWriteBytes(ByteArrayOutputStream writeBytes) {
			this.writeBytes = writeBytes;
		}
		/**
		 * @return the startTime
		 */
		public long getStartTime() {
			return startTime;
		}
		/**
		 * @param startTime the startTime to set
		 */
		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}
		/**
		 * @return the endTime
		 */
		public long getEndTime() {
			return endTime;
		}
		/**
		 * @param endTime the endTime to set
		 */
		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id
		 *            the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @return the readCount
		 */
		public int getReadCount() {
			return readCount;
		}

		/**
		 * @param readCount the readCount to set
		 */
		public void setReadCount(int readCount) {
			this.readCount = readCount;
		}

		/**
		 * @return the writeCount
		 */
		public int getWriteCount() {
			return writeCount;
		}

		/**
		 * @param writeCount the writeCount to set
		 */
		public void setWriteCount(int writeCount) {
			this.writeCount = writeCount;
		}

		@Override
		public String toString() {
			return "SocketData [id=" + id + ", fromSys=" + fromSys + ", toSys=" + toSys + ", readBytes=" + readBytes
					+ ", writeBytes=" + writeBytes + ", readCount=" + readCount + ", writeCount=" + writeCount
					+ ", startTime=" + startTime + ", endTime=" + endTime + ", closed=" + closed + "]";
		}

	}

}
