/*
 * What the update site answers about the newest update (JSON read with Gson): its version, its
 * size in bytes, a description, and the lowest installed version that may take it.
 */
package com.telmezo.server.domain;

public class UpdateDescriptor {
	private String version;
	private long size;
	private String desc;
	private String minAllowedVersion;

	public String getVersion() {
		return version;
	}

	public long getSize() {
		return size;
	}

	public String getDesc() {
		return desc;
	}

	public String getMinAllowedVersion() {
		return minAllowedVersion;
	}
}
