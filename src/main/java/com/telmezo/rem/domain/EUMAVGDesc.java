/*
 * The average end-user times (ms) of the pages of some servers, URLs and a location over a period:
 * total, backend and rendering time, and how many pages the averages cover.
 */
package com.telmezo.rem.domain;

public class EUMAVGDesc {
	private float avgTotalTime;
	private float avgBackendTime;
	private float avgRenderingTime;
	private long pages;
	public float getAvgTotalTime() {
		return avgTotalTime;
	}
	public void setAvgTotalTime(float avgTotalTime) {
		this.avgTotalTime = avgTotalTime;
	}
	public float getAvgBackendTime() {
		return avgBackendTime;
	}
	public void setAvgBackendTime(float avgBackendTime) {
		this.avgBackendTime = avgBackendTime;
	}
	public float getAvgRenderingTime() {
		return avgRenderingTime;
	}
	public void setAvgRenderingTime(float avgRenderingTime) {
		this.avgRenderingTime = avgRenderingTime;
	}
	public long getPages() {
		return pages;
	}
	public void setPages(long pages) {
		this.pages = pages;
	}
}
