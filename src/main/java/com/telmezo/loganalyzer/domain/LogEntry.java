/*
 * One entry of an indexed log: the log it came from, its sequence number in that log, the date it
 * starts with and its text. An entry's text grows line by line: each setEntry adds a line to what
 * the entry already holds, so the lines after a dated line belong to that dated entry.
 */
package com.telmezo.loganalyzer.domain;

import java.util.Date;

public class LogEntry {
	private int logId;
	private long sequence;
	private Date date;
	private String entry;
	public int getLogId() {
		return logId;
	}
	public void setLogId(int logId) {
		this.logId = logId;
	}
	public long getSequence() {
		return sequence;
	}
	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getEntry() {
		return entry;
	}
	public void setEntry(String entry) {
		this.entry = this.entry == null ? entry : this.entry + "\n" + entry;
	}
}
