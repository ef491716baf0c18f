/*
 * Declares the persistence operations for remote command definitions, command groups with their
 * ordered members, run records with per-step details, and schedules.
 */
package com.telmezo.shell.dao;

import com.telmezo.shell.domain.CmdGroupDefinition;
import com.telmezo.shell.domain.ProcessDefinition;
import com.telmezo.shell.domain.ProcessSchedule;
import com.telmezo.shell.domain.RemoteCmdRun;
import com.telmezo.shell.domain.RemoteCmdRunDetail;

import java.util.List;
import java.util.Map;

public interface RemoteProcessDao {
	public void saveProcess(ProcessDefinition s);
	public List<ProcessDefinition> getProcesses();
	public ProcessDefinition getProcess(String id);
	public void deleteProcess(String id);
	public void saveGroup(CmdGroupDefinition grp);
	public List<CmdGroupDefinition> getGroups();
	public List<ProcessDefinition> getProcessesForGroup(String grid);
	public void deleteGroup(String id);
	public CmdGroupDefinition getGroup(String id);
	
	/**
	 * In the JDBC implementation, a run or schedule without an id is inserted and given a new one.
	 * One that already has an id only has its mutable fields updated.
	 */
	public void insertUpdateRun(RemoteCmdRun run);
	public void insertUpdateRunDetail(RemoteCmdRunDetail run);
	public List<RemoteCmdRun> getRuns(Map<String,Object> map);
	public List<RemoteCmdRunDetail> getRunDetails(String id);
	/** The server a run ran on, or null when no run has this id. */
	public String getRunServer(String id);
	
	public void insertSchedule(ProcessSchedule sch);
	public void deleteSchedule(String id);
	public List<ProcessSchedule> getSchedules();
	public List<ProcessSchedule> getSchedules(String server);
	public ProcessSchedule getSchedule(String id);
	/**
	 * Takes the same filter map as getRuns. It then keeps only runs whose server is among the
	 * servers visible to the current user.
	 */
	public List<RemoteCmdRun> getRunsFilterByUser(Map<String, Object> anMap, String userId);
}
