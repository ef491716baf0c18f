/*
 * Declares storage of OSHistoryDetail samples and a per-server date-range query that writes to an
 * OutputStream; dateFormat is one shared static constant.
 */
package com.telmezo.osanalyzer.dao;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public interface OSHistoryDetailDao {

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public void insert(OSHistoryDetail oSHistoryDetail);
	
	public void findByServerAndDate(String server, Date startDate, Date endDate, OutputStream os);
}
