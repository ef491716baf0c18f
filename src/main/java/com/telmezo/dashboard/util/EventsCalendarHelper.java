/*
 * Forwards replenishBizTrans to one EventsCalendarDaoImpl that all instances share through a
 * static field.
 */
package com.telmezo.dashboard.util;

import com.telmezo.dashboard.dao.EventsCalendarDaoImpl;

public class EventsCalendarHelper{

	private static EventsCalendarDaoImpl eventsCalendarDao = new EventsCalendarDaoImpl();

	public void replenishBizTrans(){
		eventsCalendarDao.replenishBizTrans();
	}

}
