/*
 * Stand-in for com.infineco.perfmeter.rstat.ClientCommon (a Java rstat client library served by no
 * public registry): reads the statistics record of rstatd through an rstatClient
 * (RSTATPROC_STATS, version 3 "statstime" layout).
 */
package com.infineco.perfmeter.rstat;

import java.nio.ByteBuffer;

public class ClientCommon
{
	private static final statsvar VARS = new statsvar();
	private rstatClient client;

	public ClientCommon(rstatClient client)
	{
		this.client = client;
	}

	public void setTimeOut(int ms)
	{
		client.setTimeout(ms);
	}

	/**
	 * Throws a RuntimeException when rstatd does not answer in time.
	 */
	public Statscommon RSTATPROC_STATS()
	{
		ByteBuffer in;
		try
		{
			in = client.callRstat(1);
		}
		catch(java.io.IOException e)
		{
			throw new RuntimeException("rstatd call failed: " + e.getMessage(), e);
		}
		Statscommon stats = new Statscommon(VARS);
		for(int i = 0; i < stats.cp_time.length; i++)
		{
			stats.cp_time[i] = in.getInt();
		}
		for(int i = 0; i < stats.dk_xfer.length; i++)
		{
			stats.dk_xfer[i] = in.getInt();
		}
		stats.v_pgpgin = in.getInt();
		stats.v_pgpgout = in.getInt();
		stats.v_pswpin = in.getInt();
		stats.v_pswpout = in.getInt();
		stats.v_intr = in.getInt();
		stats.if_ipackets = in.getInt();
		stats.if_ierrors = in.getInt();
		stats.if_oerrors = in.getInt();
		stats.if_collisions = in.getInt();
		stats.v_swtch = in.getInt();
		for(int i = 0; i < stats.avenrun.length; i++)
		{
			stats.avenrun[i] = in.getInt();
		}
		// boottime and curtime (two timevals) come before if_opackets
		in.position(in.position() + 16);
		stats.if_opackets = in.getInt();
		return stats;
	}
}
