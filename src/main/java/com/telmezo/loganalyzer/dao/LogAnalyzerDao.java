/*
 * Contract for saving and listing log-file records, for one server or all, with hard and soft
 * delete.
 */
package com.telmezo.loganalyzer.dao;

import com.telmezo.loganalyzer.domain.LogFile;

import java.util.List;

public interface LogAnalyzerDao {
	
	public List<LogFile> getLogs(String server);
	
	public List<LogFile> getLogs();
	
	public void insert(LogFile l);
	
	public void delete(int id);
	
	public void updateAsDeleted(int id);
	

}
