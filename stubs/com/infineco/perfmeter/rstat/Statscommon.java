/*
 * Stand-in for com.infineco.perfmeter.rstat.Statscommon (a Java rstat client library served by no
 * public registry): one rstat version 3 statistics record (cp_time user/nice/sys/idle ticks, disk
 * transfers, paging, swapping, interrupts, network packet counters, context switches and load
 * averages scaled by 256). The program also fills it from Sigar and serializes it with XStream.
 */
package com.infineco.perfmeter.rstat;

public class Statscommon
{
	public int[] cp_time;
	public int[] dk_xfer;
	public int v_pgpgin;
	public int v_pgpgout;
	public int v_pswpin;
	public int v_pswpout;
	public int v_intr;
	public int if_ipackets;
	public int if_ierrors;
	public int if_oerrors;
	public int if_collisions;
	public int v_swtch;
	public int[] avenrun;
	public int if_opackets;

	public Statscommon(statsvar var)
	{
		cp_time = new int[var.cpuStates];
		dk_xfer = new int[var.diskDrives];
		avenrun = new int[var.loadAverages];
	}
}
