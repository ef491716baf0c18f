/*
 * Holds a tune's start and end load timestamps, set once by the constructor and read through the
 * getters. Either value may be null.
 */
package com.telmezo.jfreetunecharts;

import java.sql.Timestamp;

public class TuneStartAndEndLoadTimeBean {
	
	//Start time of the Tune
	Timestamp startLoadTime=null;
	
	//End time of the Tune
	Timestamp endLoadTime=null;
	
/**
 * This is a simple java bean implementation that just
 * contains the start load time and end load time
 * @param startLoadTime
 * @param endLoadTime
 */
public TuneStartAndEndLoadTimeBean(Timestamp startLoadTime,
		Timestamp endLoadTime) {
	this.startLoadTime = startLoadTime;
	this.endLoadTime = endLoadTime;
}
public Timestamp getEndLoadTime() {
	return endLoadTime;
}
public Timestamp getStartLoadTime() {
	return startLoadTime;
}

}
