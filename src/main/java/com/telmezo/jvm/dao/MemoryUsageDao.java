/*
 * Contract shared by the per-VM memory DAOs: insert one sample, and stream a server's samples as
 * comma-separated lines to an OutputStream.
 */
package com.telmezo.jvm.dao;

import com.telmezo.jvm.domain.MemoryUsage;

import java.io.OutputStream;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public interface MemoryUsageDao {

	public void insert(MemoryUsage memoryUsage);
	
	public void findByDate(String serverName, Date sartDate, OutputStream out);

	/**
	 * An interface field, so it is public static final; one formatter instance serves every
	 * implementation.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
		@Override
		public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
			return super.format(date, toAppendTo, pos);
		}

		@Override
		public synchronized Date parse(String source, ParsePosition pos) {
			return super.parse(source, pos);
		}
	};

	public void findByDateHeap(String serverName, Date sartDate, OutputStream out);

	public void findByServerAndDate(String serverName, Date startDate, Date endDate, OutputStream out);
}
