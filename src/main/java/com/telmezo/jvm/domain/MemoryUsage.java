/*
 * Holds the fields shared by every memory-usage sample (rl, sessionId, dt) and sorts a JVM name
 * into one of the vendor labels; the subclasses add the pool figures for each vendor. The
 * no-argument getVM reads the running VM's name from the platform RuntimeMXBean and passes it to
 * getVM(String).
 */
package com.telmezo.jvm.domain;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Date;

public class MemoryUsage {
	public static String BEA = "BEA";
	public static String SUN = "Sun";
	public static String IBM = "IBM";
	public static String DOTNET = "NET";
	private Long rl;
	private Date sessionId;
	private Date dt;

	public static String getVM() {
		RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
		return getVM(runtime.getVmName());
	}

	/**
	 * Matches case-insensitively by substring, testing "jrockit" before "ibm". Any other name
	 * falls back to SUN, so this method never returns DOTNET. A null vmName throws
	 * NullPointerException. For example, "BEA JRockit(R)" gives BEA.
	 */
	public static String getVM(String vmName) {
		if (vmName.toLowerCase().indexOf("jrockit") > -1) {
			return BEA;
		} else if (vmName.toLowerCase().indexOf("ibm") > -1) {
			return IBM;
		} else {
			return SUN;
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

}
