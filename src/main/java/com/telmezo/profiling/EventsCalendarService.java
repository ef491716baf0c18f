/*
 * Turns year, month and day strings into SQL dates and passes them, with the servlet output
 * stream, to the events calendar DAO. The DAO then reads a month's events, or sets or deletes a
 * day's note. One eagerly created instance shares a static DAO.
 */
package com.telmezo.profiling;

import com.telmezo.dashboard.dao.EventsCalendarDao;
import com.telmezo.dashboard.dao.EventsCalendarDaoImpl;

import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletOutputStream;

public class EventsCalendarService {
	private static EventsCalendarDao dao = new EventsCalendarDaoImpl();
	private static EventsCalendarService instance = new EventsCalendarService();
	
	private EventsCalendarService(){
		
	}
	
	public static EventsCalendarService getInstance() {
		return instance;
	}	
	
	/**
	 * Month strings are used directly as Calendar.MONTH values, which start at zero, so m=1
	 * selects February. The range runs from the 1st at 00:00:00.000 to the last day (29 in a leap
	 * year) at 23:59:59.000. Non-numeric input throws NumberFormatException.
	 */
	public void getData(String y, String m, ServletOutputStream os){

		int iy = Integer.parseInt(y);
		int im = Integer.parseInt(m);
		
		Calendar calS = getCal();
        calS.set(Calendar.MILLISECOND, 0);
		calS.set(Calendar.SECOND, 0);
		calS.set(Calendar.MINUTE, 0);
		calS.set(Calendar.HOUR_OF_DAY, 0);
		calS.set(Calendar.DAY_OF_MONTH, 1);
        calS.set(Calendar.MONTH,im);
        calS.set(Calendar.YEAR,iy);
        
		Date jds = calS.getTime();
		java.sql.Date sds = new java.sql.Date(jds.getTime());
		
		Calendar calE = getCal();
        calE.set(Calendar.MILLISECOND, 0);
        calE.set(Calendar.SECOND, 59);
        calE.set(Calendar.MINUTE, 59);
        calE.set(Calendar.HOUR_OF_DAY, 23);
        // The last day is taken from calS, which is already set to the same month and year.
        calE.set(Calendar.DAY_OF_MONTH, calS.getActualMaximum(Calendar.DAY_OF_MONTH));
        calE.set(Calendar.MONTH,im);
        calE.set(Calendar.YEAR,iy);

		Date jde = calE.getTime();
		java.sql.Date sde = new java.sql.Date(jde.getTime());
		dao.getData(sds, sde, os);
	}

	public void setNote(String y, String m, String d, String n, ServletOutputStream os){
		java.sql.Date sd = getNoteSqlDate(y, m, d);
		dao.setNote(n, sd, os);
	}
	
	public void delNote(String y, String m, String d, ServletOutputStream os){
		java.sql.Date sd = getNoteSqlDate(y, m, d);
		dao.delNote(sd, os);
	}

	private java.sql.Date getNoteSqlDate(String y, String m, String d) {
		int iy = Integer.parseInt(y);
		int im = Integer.parseInt(m);
		int id = Integer.parseInt(d);
		
		// Only day, month and year are set, so the resulting date still carries the current time
		// of day in its milliseconds.
		Calendar cal = getCal();
		cal.set(Calendar.DAY_OF_MONTH, id);
        cal.set(Calendar.MONTH,im);
        cal.set(Calendar.YEAR,iy);
		Date jd = cal.getTime();
		return new java.sql.Date(jd.getTime());
	}

	private Calendar getCal() {
		return Calendar.getInstance();
	}
}
