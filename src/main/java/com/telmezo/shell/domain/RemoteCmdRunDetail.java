/*
 * One command of a run: its place in the run, status, start, duration in milliseconds and the
 * standard output and error it wrote. Row of rmt_run_detail.
 */
package com.telmezo.shell.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one command's results within a run, set through its setters and read through its getters,
 * with no checks, so null outputs or a zero duration pass through unchanged.
 */
public class RemoteCmdRunDetail implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after changes Java
	 * treats as compatible, such as added fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String runId;
	/**
	 * Nothing here checks that places within one run are distinct or where their numbering starts.
	 */
	private int index;
	private String name;
	private String status;
	private Date started;
	private long duration;
	private String stdout;
	private String stderr;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getRunId() {
		return runId;
	}
	public void setRunId(String runId) {
		this.runId = runId;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Date getStarted() {
		return started;
	}
	public void setStarted(Date started) {
		this.started = started;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	public String getStdout() {
		return stdout;
	}
	public void setStdout(String stdout) {
		this.stdout = stdout;
	}
	public String getStderr() {
		return stderr;
	}
	public void setStderr(String stderr) {
		this.stderr = stderr;
	}
}
