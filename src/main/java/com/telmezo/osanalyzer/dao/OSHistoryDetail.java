/*
 * Holds one operating-system statistics sample for a server, built from a Statscommon record or
 * filled through setters. The constructor copies Statscommon fields into properties chosen by
 * isWindows, so the same source field lands in different properties on each platform, and the
 * other platform's properties stay null. The sample is stamped with the current
 * ServerRuntimeService.sessionId and its creation time, and CPU times go into the inner CPUUsage
 * object.
 */
package com.telmezo.osanalyzer.dao;

import com.telmezo.config.service.ServerRuntimeService;
import com.infineco.perfmeter.rstat.Statscommon;

import java.util.Date;

public class OSHistoryDetail {
	
	private Long rl;
	
	private Date sessionId;
	
	/**
	 * Defaults to the moment the object is created; setDt replaces it.
	 */
	private Date dt = new Date();

	private String server;
	
	private CPUUsage cpuusage;
	
	private Integer processes;
	
	private Integer swapmemoryusage;
	
	private Integer physicalMemoryFree;
	
	private Integer processesQuelueLength;
	
	private Integer pageFileUsage;
	
	private Integer diskTransfers;
	
	private Integer contextSwitches;
	
	private Integer tcpConnections;
	
	private Integer load;
	
	private Boolean isWindows;
	
	public OSHistoryDetail() {}
	
	/**
	 * isWindows is unboxed by the if below, so it must be non-null. statscommon must be non-null
	 * with avenrun non-empty, and on Windows dk_xfer must be non-empty too.
	 */
	public OSHistoryDetail(Statscommon statscommon, Boolean isWindows, String server) {
		this.isWindows = isWindows;
		this.server = server;
		// Reads the static sessionId once at construction, so later changes to it do not reach
		// this object.
		this.sessionId = ServerRuntimeService.sessionId;
		this.cpuusage = new CPUUsage(statscommon.cp_time);
		
		// Windows samples fill processesQuelueLength, pageFileUsage, diskTransfers and
		// contextSwitches. Other platforms fill load and swapmemoryusage instead, and processes
		// comes from v_pgpgin or v_intr respectively.
		if(isWindows) {
			this.processesQuelueLength = statscommon.avenrun[0];
			this.physicalMemoryFree = statscommon.v_pswpin;
			this.pageFileUsage = statscommon.v_pswpout;
			this.diskTransfers = statscommon.dk_xfer[0];
			this.processes = statscommon.v_pgpgin;
			this.contextSwitches = statscommon.v_swtch;
			this.tcpConnections = statscommon.if_ipackets;
		}else {
			this.load = statscommon.avenrun[0];
			this.physicalMemoryFree = statscommon.v_pswpin;
			this.swapmemoryusage = statscommon.v_pswpout;
			this.processes = statscommon.v_intr;
			this.tcpConnections = statscommon.if_ipackets;
		}
	
	}
	
	/**
	 * Non-static inner class, so creating one outside this class needs an enclosing instance, as
	 * in detail.new CPUUsage().
	 */
	public class CPUUsage {
		
		public CPUUsage() {
		}
		
		/**
		 * cp_time needs exactly two entries, or at least four when it is longer. Length 2 sets
		 * user and system and leaves io and max at 0, while length 4 sets all four.
		 */
		public CPUUsage(int[] cp_time) {
			this.user = cp_time[0];
			this.system = cp_time[1];			
			if(cp_time.length > 2) {
				this.io = cp_time[2];
				this.max = cp_time[3];
			}
		}
		
		/**
		 * Initialised to 0 rather than null, so any value the constructor skips reads as 0.
		 */
		public Integer user = 0;
		public Integer system = 0;
		public Integer io = 0;
		public Integer max = 0;
		
		public Integer getUser() {
			return user;
		}
		public void setUser(Integer user) {
			this.user = user;
		}
		public Integer getSystem() {
			return system;
		}
		public void setSystem(Integer system) {
			this.system = system;
		}
		public Integer getIo() {
			return io;
		}
		public void setIo(Integer io) {
			this.io = io;
		}
		public Integer getMax() {
			return max;
		}
		public void setMax(Integer max) {
			this.max = max;
		}
	}

	public Long getRl() {
		return rl;
	}

	public void setRl(Long rl) {
		this.rl = rl;
	}

	public Date getSessionId() {
		return sessionId;
	}

	public void setSessionId(Date sessionId) {
		this.sessionId = sessionId;
	}

	public Date getDt() {
		return dt;
	}

	public void setDt(Date dt) {
		this.dt = dt;
	}

	public CPUUsage getCpuusage() {
		return cpuusage;
	}

	public void setCpuusage(CPUUsage cpuusage) {
		this.cpuusage = cpuusage;
	}

	public Integer getProcesses() {
		return processes;
	}

	public void setProcesses(Integer processes) {
		this.processes = processes;
	}

	public Integer getSwapmemoryusage() {
		return swapmemoryusage;
	}

	public void setSwapmemoryusage(Integer swapmemoryusage) {
		this.swapmemoryusage = swapmemoryusage;
	}

	public Integer getPhysicalMemoryFree() {
		return physicalMemoryFree;
	}

	public void setPhysicalMemoryFree(Integer physicalMemoryFree) {
		this.physicalMemoryFree = physicalMemoryFree;
	}

	public Integer getProcessesQuelueLength() {
		return processesQuelueLength;
	}

	public void setProcessesQuelueLength(Integer processesQuelueLength) {
		this.processesQuelueLength = processesQuelueLength;
	}

	public Integer getPageFileUsage() {
		return pageFileUsage;
	}

	public void setPageFileUsage(Integer pageFileUsage) {
		this.pageFileUsage = pageFileUsage;
	}

	public Integer getDiskTransfers() {
		return diskTransfers;
	}

	public void setDiskTransfers(Integer diskTransfers) {
		this.diskTransfers = diskTransfers;
	}

	public Integer getContextSwitches() {
		return contextSwitches;
	}

	public void setContextSwitches(Integer contextSwitches) {
		this.contextSwitches = contextSwitches;
	}

	public Integer getTcpConnections() {
		return tcpConnections;
	}

	public void setTcpConnections(Integer tcpConnections) {
		this.tcpConnections = tcpConnections;
	}

	public Integer getLoad() {
		return load;
	}

	public void setLoad(Integer load) {
		this.load = load;
	}

	public Boolean getIsWindows() {
		return isWindows;
	}

	public void setIsWindows(Boolean isWindows) {
		this.isWindows = isWindows;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}
	
	
	
}
