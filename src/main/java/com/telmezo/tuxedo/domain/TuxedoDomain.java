/*
 * A Tuxedo domain on a server: where its logs are and how they are named, its TUXDIR,
 * TUXCONFIG and BDMCONFIG, and its application folder (not stored). Row of tux_domain, keyed by rl.
 */
package com.telmezo.tuxedo.domain;

/**
 * Plain bean with one getter and setter per field and no checks, so every value, null included, is
 * stored and returned exactly as given.
 */
public class TuxedoDomain {
	/**
	 * A boxed Integer rather than an int, so it can be null; unboxing getRl() into an int while it
	 * is unset throws NullPointerException.
	 */
	private Integer rl;
	private String serverName;
	private String domainName;
	private String domainId;
	private String logPath;
	private String logPattern;
	private String tuxDir;
	private String tuxConfig;
	private String bdmConfig;
	private String appDir;
	/**
	 * Returns the field itself; there is no default, so a domain built with new starts with every
	 * field null until its setters run.
	 */
	public Integer getRl() {
		return rl;
	}
	/**
	 * Accepts null, which leaves the key unset again.
	 */
	public void setRl(Integer rl) {
		this.rl = rl;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public String getDomainId() {
		return domainId;
	}
	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}
	public String getLogPath() {
		return logPath;
	}
	public void setLogPath(String logPath) {
		this.logPath = logPath;
	}
	public String getLogPattern() {
		return logPattern;
	}
	public void setLogPattern(String logPattern) {
		this.logPattern = logPattern;
	}
	public String getTuxDir() {
		return tuxDir;
	}
	public void setTuxDir(String tuxDir) {
		this.tuxDir = tuxDir;
	}
	public String getTuxConfig() {
		return tuxConfig;
	}
	public void setTuxConfig(String tuxConfig) {
		this.tuxConfig = tuxConfig;
	}
	public String getBdmConfig() {
		return bdmConfig;
	}
	public void setBdmConfig(String bdmConfig) {
		this.bdmConfig = bdmConfig;
	}
	public String getAppDir() {
		return appDir;
	}
	public void setAppDir(String appDir) {
		this.appDir = appDir;
	}
}
