/*
 * Stand-in for a Coherence cluster's JMX management node (Coherence itself is not rebuilt): it
 * registers one cluster, node, service and back-tier cache MBean under the Coherence:type=...
 * names the collector (coherence/collector/JMXCollector) queries, with the attributes it reads,
 * and serves them over a JMX RMI connector on 127.0.0.1:<port>, i.e. at
 * service:jmx:rmi:///jndi/rmi://127.0.0.1:<port>/jmxrmi. Values move a little on every read.
 * Run: java coherence.standin.CoherenceJmxStandIn [port, default 9099]
 */
package coherence.standin;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

public class CoherenceJmxStandIn {

	private static final AtomicLong reads = new AtomicLong();

	public interface ClusterMBean {
		String getClusterName();
		int getClusterSize();
		String getVersion();
		boolean isRunning();
	}

	public interface NodeMBean {
		String getMemberName();
		String getMachineName();
		String getUnicastAddress();
		int getMemoryMaxMB();
		int getMemoryAvailableMB();
		Date getTimestamp();
		long getPacketsSent();
		long getPacketsReceived();
	}

	public interface ServiceMBean {
		Boolean getStorageEnabled();
		String getType();
		int getThreadCount();
		long getTaskCount();
		long getRequestTotalCount();
	}

	public interface CacheMBean {
		int getSize();
		Integer getUnits();
		Integer getHighUnits();
		Integer getUnitFactor();
		long getTotalGets();
		long getTotalPuts();
		long getCacheHits();
		long getCacheMisses();
	}

	public static class Cluster implements ClusterMBean {
		public String getClusterName() { return "standin-cluster"; }
		/**
		 * Fixed at one member in this stub, whereas a real Coherence cluster reports how many
		 * members have joined.
		 */
		public int getClusterSize() { return 1; }
		public String getVersion() { return "stand-in"; }
		public boolean isRunning() { return true; }
	}

	public static class Node implements NodeMBean {
		private final Date joined = new Date();
		public String getMemberName() { return "member1"; }
		public String getMachineName() { return "localhost"; }
		public String getUnicastAddress() { return "127.0.0.1"; }
		public int getMemoryMaxMB() { return (int) (Runtime.getRuntime().maxMemory() >> 20); }
		public int getMemoryAvailableMB() { return (int) (Runtime.getRuntime().freeMemory() >> 20); }
		public Date getTimestamp() { return joined; }
		/**
		 * These counters are not real traffic. Only this getter advances the shared read count,
		 * and the service and cache figures are multiples of that count. Coherence instead reports
		 * measured packet, task and cache statistics.
		 */
		public long getPacketsSent() { return reads.incrementAndGet() * 10; }
		public long getPacketsReceived() { return reads.get() * 9; }
	}

	public static class Service implements ServiceMBean {
		public Boolean getStorageEnabled() { return Boolean.TRUE; }
		public String getType() { return "DistributedCache"; }
		public int getThreadCount() { return 4; }
		public long getTaskCount() { return reads.get(); }
		public long getRequestTotalCount() { return reads.get() * 2; }
	}

	public static class Cache implements CacheMBean {
		public int getSize() { return (int) (100 + reads.get() % 50); }
		public Integer getUnits() { return 256 * getSize(); }
		public Integer getHighUnits() { return 64 * 1024 * 1024; }
		public Integer getUnitFactor() { return 1; }
		public long getTotalGets() { return reads.get() * 5; }
		public long getTotalPuts() { return reads.get(); }
		public long getCacheHits() { return reads.get() * 4; }
		public long getCacheMisses() { return reads.get(); }
	}

	/**
	 * Registers the MBeans in the given server.
	 */
	public static void register(MBeanServer mbs) throws Exception {
		mbs.registerMBean(new Cluster(), new ObjectName("Coherence:type=Cluster"));
		mbs.registerMBean(new Node(), new ObjectName("Coherence:type=Node,nodeId=1"));
		mbs.registerMBean(new Service(), new ObjectName("Coherence:type=Service,name=DistributedCache,nodeId=1"));
		mbs.registerMBean(new Cache(), new ObjectName("Coherence:type=Cache,service=DistributedCache,name=orders,nodeId=1,tier=back"));
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9099;
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		register(mbs);
		LocateRegistry.createRegistry(port);
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(url, null, mbs);
		server.start();
		System.out.println("Coherence JMX stand-in at " + url);
		Thread.currentThread().join();
	}
}
