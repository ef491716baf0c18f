/*
 * Records one OS performance sample. It reads the current stats from SysPerformanceWriter and
 * wraps them in an OSHistoryDetail together with the Windows flag and this server's name. It then
 * inserts the detail through a DAO that is created once per service instance. Each call inserts
 * one new detail.
 */
package com.telmezo.server.service;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.jvm.writer.SysPerformanceWriter;
import com.telmezo.osanalyzer.dao.OSHistoryDetail;
import com.telmezo.osanalyzer.dao.OSHistoryDetailDao;
import com.telmezo.osanalyzer.dao.OSHistoryDetailDaoImpl;
import com.infineco.perfmeter.rstat.Statscommon;

import java.sql.Timestamp;
import java.util.Date;

public class OSHistoryMonitorService {

	OSHistoryDetailDao osHistoryDetailDao   = new OSHistoryDetailDaoImpl();
	
	public void insertValues(Timestamp sessionId, Date now){
		
		SysPerformanceWriter sysPerformance = new SysPerformanceWriter();
		Statscommon statscommon = sysPerformance.getPerformanceStats();
		
		
		/**
		 * Create a OShistoryDetails and pass the statscommon object.
		 */
		OSHistoryDetail detail = new OSHistoryDetail(statscommon, SysPerformanceWriter.isWindows(),ServerRuntimeService.getApplicareServerName());
		osHistoryDetailDao.insert(detail);
		
	}
	
}
