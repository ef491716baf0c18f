/*
 * Collects the pauses of one kind of garbage collection (young, full or old) found in a chunk of GC
 * log, and gives their mean and the share of the elapsed time they took.
 */
package com.telmezo.jvm.job;

public class GCTrace
{
	private double total;

	private int count;

	/**
	 * Adds one pause, in milliseconds.
	 */
	public void add(double pauseMs)
	{
		total += pauseMs;
		count++;
	}

	/**
	 * Percent of maxTimeSecs (the elapsed time, in seconds) spent in these pauses; 0 when no time
	 * has elapsed.
	 */
	public double getOverhead(double maxTimeSecs)
	{
		if(maxTimeSecs <= 0)
		{
			return 0;
		}
		return total / (maxTimeSecs * 1000) * 100;
	}

	/**
	 * Mean pause in milliseconds; 0 when there was none.
	 */
	public double getAvg()
	{
		return count == 0 ? 0 : total / count;
	}
}
