/*
 * Storage operations for report schedules: insert, list all or by user, delete by id, and set a
 * state by id.
 */
package com.telmezo.reports.dao;

import com.telmezo.reports.domain.ReportSchedule;

import java.util.List;

public  interface ReportScheduleDao {
	public void insert(ReportSchedule reportSchedule);

	public List<ReportSchedule> getSchedules();

	public List<ReportSchedule> getSchedules(String userId);

	public void delete(String id);

	public ReportSchedule update(String id, String state);


}
