/*
 * One page of a log search: how many entries matched in all, where the page starts, and the
 * entries of the page.
 */
package com.telmezo.loganalyzer.solr;

import java.util.ArrayList;
import java.util.Collection;

import com.telmezo.loganalyzer.domain.LogEntry;

public class Result {
	private int numFound;
	private int start;
	private Collection<LogEntry> hits = new ArrayList<LogEntry>();
	public int getNumFound() {
		return numFound;
	}
	public void setNumFound(int numFound) {
		this.numFound = numFound;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public Collection<LogEntry> getHits() {
		return hits;
	}
	public void setHits(Collection<LogEntry> hits) {
		this.hits = hits;
	}
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("found ").append(numFound).append(", from ").append(start).append("\n");
		for (LogEntry e : hits) {
			sb.append(e.getLogId()).append(":").append(e.getSequence()).append(" ").append(e.getDate()).append(" ").append(e.getEntry()).append("\n");
		}
		return sb.toString();
	}
}
