/*
 * Declares saving one log message and fetching messages filtered by time window, server, text
 * pattern and a row cap.
 */
package com.telmezo.services.logmonitor.dao;

import com.telmezo.services.logmonitor.domain.LogMessage;

import java.util.Date;
import java.util.List;

public interface LogMonitorDao {
	public void insert(LogMessage message);
	
	public List<LogMessage> getMessages(Date fromDate, Date toDate, String server, String logMessage, int max);
	
}
