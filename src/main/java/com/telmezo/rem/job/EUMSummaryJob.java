/*
 * Rolls raw end-user monitoring entries up into minute, hour and day summaries, in that order, and
 * on minute 1 of each hour calls EUMManager.cleanUpStats. For each level, runSummary resumes one
 * period after the last summary and walks forward through EUMDao one whole period at a time. A
 * static flag makes a run that starts while another is active return at once.
 */
package com.telmezo.rem.job;

import com.telmezo.rem.EUMManager;
import com.telmezo.rem.dao.EUMDao;
import com.telmezo.rem.dao.EUMDaoImpl;
import com.telmezo.utils.Log;

import java.util.Calendar;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class EUMSummaryJob implements Job {

	private static EUMDao eumDao = new EUMDaoImpl();
	private static volatile boolean lock = false;
	private static final String MINUTE = "MINUTE";
	private static final String HOUR = "HOUR";
	private static final String DAY = "DAY";
	private static long HOURS_BACK3 = 3 * 60 * 60 * 1000;
	private static long HOURS_BACK72 = 72 * 60 * 60 * 1000;
	public void execute(JobExecutionContext context)
			throws JobExecutionException {
		if (lock) {
			return;
		}
		try {
			lock = true;
			Log.debug("Running EUM Summary Job");
			runSummary(MINUTE);
			runSummary(HOUR);
			runSummary(DAY);
			
			if (Calendar.getInstance().get(Calendar.MINUTE) == 1) {
				EUMManager.getInstance().cleanUpStats();	
			}
		} catch (Exception e) {
			Log.error("EUM Summary job failed", e);
			e.printStackTrace();
		} finally {
			// Cleared in finally so that a failed run does not block every later run.
			lock = false;
		}
		
	}
	
	private void runSummary(String type) {
		
		Date startTime = eumDao.getMaxDateForSummary(type);
		Date maxEntryTime = eumDao.getMaxDateForEntries();
		if (startTime == null || maxEntryTime == null) {
			//no data
			return;
		}
		// The start is capped at three hours back for minutes and 72 hours back for hours; day
		// summaries are never capped.
		if (type.equals(MINUTE) && startTime.getTime() < System.currentTimeMillis() - HOURS_BACK3) {
			startTime = new Date(System.currentTimeMillis() - HOURS_BACK3); //Just cover the last 3 hours if there is a gap
		} else if (type.equals(HOUR) && startTime.getTime() < System.currentTimeMillis() - HOURS_BACK72) {
			startTime = new Date(System.currentTimeMillis() - HOURS_BACK72); //for Hours - 3 days
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		
		//Summary should run for last hr not this hour i.e for 12:00 to 12:59 run at 1:00 am
		if (type.equals(HOUR)) {
			c.set(Calendar.MINUTE, 0);
		}  else if (type.equals(DAY)) {
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.HOUR_OF_DAY, 0);
		}
		
		
		// The end is the start of the current period, so only finished minutes, hours or days are
		// summarized.
		Date endTime = c.getTime();
		Calendar st = Calendar.getInstance();
		st.setTime(startTime);
		st.set(Calendar.MILLISECOND, 0);
		st.set(Calendar.SECOND, 0);
		
		// Moves past the period already summarized; a capped start is advanced the same way.
		if (type.equals(MINUTE)) {
			st.add(Calendar.MINUTE, 1);
		} else if (type.equals(HOUR)) {
			st.set(Calendar.MINUTE, 0);
			st.add(Calendar.HOUR, 1);
		} else if (type.equals(DAY)) {
			st.set(Calendar.MINUTE, 0);
			st.set(Calendar.HOUR_OF_DAY, 0);
			st.add(Calendar.DAY_OF_MONTH, 1);
		}
		
		// Example for HOUR: last summary 10:00, now 13:25 and entries up to 13:20 give st 11:00
		// and end 13:00. The loop generates 11:00–12:00 and 12:00–13:00, then stops.
		while(st.getTime().getTime() < endTime.getTime() && st.getTime().getTime() < maxEntryTime.getTime()) { //for catching up
			
			
			startTime = st.getTime();
			
			if (type.equals(MINUTE)) {
				st.add(Calendar.MINUTE, 1);
				eumDao.generateMinuteSummary(startTime, st.getTime());	
			} else if (type.equals(HOUR)) {
				st.add(Calendar.HOUR, 1);
				eumDao.generateHourSummary(startTime, st.getTime());	
			} else if (type.equals(DAY)) {
				st.add(Calendar.DAY_OF_MONTH, 1);
				eumDao.generateDaySummary(startTime, st.getTime());	
			}
			
			
			
			Log.debug("EUM Summary completed for " + type + " " + startTime + " - " + st.getTime());
		}
	}

}
