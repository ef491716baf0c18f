/*
 * Declares the storage operations for network-connection snapshots. Implementations record each
 * server's snapshot switch and interval, store captured snapshots, list them by server and/or date
 * range, and return one snapshot's stored text by its id.
 */
package com.telmezo.snapsServices;

import com.telmezo.processesSnapsServices.SnapShotDetail;

import java.util.Date;
import java.util.List;

public interface NetConnectionSnapDao {
	public void updateNetConnectionSnapEnableStatusAndInterval(Boolean enablestatus,int interval_in_minutes, String server);
	public void insertNetConnectionSnaps(String server, String xml,Date tstamp, int tcpCount, int udpCount, int rawCount, int unixCount);
	public SnapShotDetail getNetConnectionSnapEnableStatusAndInterval(String server);
	public List<SnapShotDetail> getNetConnectionSnapsTreeBasedOnServer(String server);
	/**
	 * The dates array is expected to hold two bounds.
	 */
	public List<SnapShotDetail> getNetConnectionSnapsTreeBasedOnDateRange(Date[] dates);
	public List<SnapShotDetail> getNetConnectionSnapsTreeBasedOnServerAndDateRange(String server, Date[] dates);
	public List<SnapShotDetail> getNetConnectionSnapsTree();
	public String getNetConnectionSnapsAttribValues(long id);
}
