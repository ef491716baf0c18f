/*
 * Declares calendar operations that refresh today's totals and set, clear or read per-date notes
 * and totals, writing results to a stream.
 */
package com.telmezo.dashboard.dao;

import java.io.OutputStream;
import java.sql.Date;

public interface EventsCalendarDao {

	public void replenishBizTrans();

	public void setNote(String notes, Date sd, OutputStream os);
	
	public void delNote(Date sd, OutputStream os);

	public void getData(Date sds, Date sde, OutputStream os);

}
