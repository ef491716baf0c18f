/*
 * Stand-in for com.infineco.perfmeter.rstat.statsvar (a Java rstat client library served by no
 * public registry): the sizes of the array fields of an rstat version 3 statistics record
 * (CPU states, disk drives, load averages), shared by the Statscommon records built from it.
 */
package com.infineco.perfmeter.rstat;

public class statsvar
{
	public int cpuStates = 4;
	public int diskDrives = 4;
	public int loadAverages = 3;

	public statsvar()
	{
	}
}
