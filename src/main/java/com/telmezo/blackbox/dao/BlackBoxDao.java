/*
 * Declares the persistence operations for blackbox records: inserting a record and its per-type
 * detail rows, reading a record's info or details by session, time and server, listing sessions
 * with their times, and storing, listing and deleting scheduler entries.
 */
package com.telmezo.blackbox.dao;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface BlackBoxDao {

	public boolean insert(Timestamp sessionId, Timestamp dt, String srvr, String info);
	public void insertBlackBoxScheduler(String server, String frequency, String expression);
	public StringBuilder getSchedules();
	public void deleteSchedules(String deleteSchedulers[]);
	public Map<Long, List<Long>> getBBSessionsAndDates(Date from, Date to, String serverName);
	public String getBlackBoxInfo(Date sessionId, Date dt, String srvr);
	public int insertBlackBox(Timestamp sessionId, Timestamp dt, String srvr, String info);
	public void insertBlackBoxDetail(int bbId, String beanType, String info);
	public String getBlackBoxAttributes(Date sessionId, Date dt, String srvr, String type);
}
