/*
 * The GC log parser on each log form it reads: HotSpot detailed lines up to JDK 8 (with and without
 * a cause, Parallel, Serial and full collections with PermGen or Metaspace), the plain -verbose:gc
 * form that GCLogController also writes for IBM and JRockit logs, and JDK 9+ unified logging.
 */
package com.telmezo.gcanalyzer.gcparser;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.BitSet;
import java.util.List;

import org.junit.Test;

public class GCParserDriverTest
{
	/**
	 * Bit 3 of the action set makes gc_stats return a GCDataStore holding the series, and the cast
	 * depends on it. With an empty set, as in the file test, the stats only count.
	 */
	private static GCDataStore parse(String log)
	{
		BitSet actions = new BitSet();
		actions.set(3);
		GCParserDriver driver = new GCParserDriver(actions);
		driver.parseString(log);
		return (GCDataStore) driver.gc_stats();
	}

	/**
	 * Sizes are compared first, so a missing or extra point reports the whole list. Values are
	 * then compared with a 1e-9 tolerance.
	 */
	private static void assertSeries(List<Double> actual, double... expected)
	{
		assertEquals("size of " + actual, expected.length, actual.size());
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i], actual.get(i), 1e-9);
	}

	@Test
	public void detailedHotSpotLines()
	{
		GCDataStore s = parse(
			"12.345: [GC [PSYoungGen: 1024K->128K(2048K)] 4096K->3200K(8192K), 0.0123 secs]\n" +
			"13.5: [GC (Allocation Failure) [PSYoungGen: 2048K->256K(2048K)] 5120K->3328K(8192K), 0.0200 secs] [Times: user=0.01 sys=0.00, real=0.02 secs]\n" +
			"2014-01-01T10:00:00.000+0000: 14.0: [GC (Allocation Failure) 14.0: [DefNew: 1024K->0K(2048K), 0.0100 secs] 4352K->3300K(8192K), 0.0101 secs]\n" +
			"15.0: [Full GC (Ergonomics) [PSYoungGen: 128K->0K(2048K)] [ParOldGen: 3072K->2900K(6144K)] 3200K->2900K(8192K), [Metaspace: 2500K->2500K(1056768K)], 0.0456 secs]\n" +
			"16.0: [Full GC [PSYoungGen: 0K->0K(2048K)] [PSOldGen: 2900K->2048K(6144K)] 2900K->2048K(8192K) [PSPermGen: 2500K->2500K(21248K)], 0.0300 secs]\n" +
			"17.0: [Full GC (Allocation Failure) 17.0: [Tenured: 3072K->2900K(6144K), 0.0300 secs] 4000K->2900K(8192K), [Metaspace: 2500K->2500K(1056768K)], 0.0301 secs]\n" +
			"Heap\n PSYoungGen      total 2048K, used 100K\n");
		// The three young collections give their pause seconds. The DefNew line contributes its
		// outer total of 0.0101, not the inner 0.0100.
		assertSeries(s.data(GCMetric.ygc_time), 0.0123, 0.0200, 0.0101);
		// The date prefix on the third line is skipped, and its uptime of 14.0 is used.
		assertSeries(s.time(GCMetric.ygc_time), 12.345, 13.5, 14.0);
		// Young generation after a collection, in MB: 128K / 1024 = 0.125, 256K gives 0.25 and
		// DefNew's 0K gives 0.
		assertSeries(s.data(GCMetric.yg_used_end), 0.125, 0.25, 0.0);
		// All three full forms count (Ergonomics with Metaspace, PermGen without a cause, and
		// Tenured); the Tenured line takes its outer 0.0301.
		assertSeries(s.data(GCMetric.fgc_time), 0.0456, 0.0300, 0.0301);
		assertSeries(s.time(GCMetric.fgc_time), 15.0, 16.0, 17.0);
		// Whole-heap usage after every collection, young and full in line order, in MB. For
		// example, 3200K / 1024 = 3.125.
		assertSeries(s.data(GCMetric.th_used_end), 3200 / 1024.0, 3328 / 1024.0, 3300 / 1024.0, 2900 / 1024.0, 2048 / 1024.0, 2900 / 1024.0);
	}

	@Test
	public void plainFormWithAndWithoutTimestamps()
	{
		GCDataStore s = parse(
			"1.5: [GC 3072K->1024K(4096K), 0.0125 secs]\n" +
			"2.5: [Full GC 3072K->1024K(4096K), 0.2500 secs]\n" +
			"[GC 2048K->1024K(4096K), 0.0100 secs]\n" +
			"[Full GC (System.gc())  2048K->512K(4096K), 0.1000 secs]\n");
		// The untimestamped lines still yield pauses.
		assertSeries(s.data(GCMetric.ygc_time), 0.0125, 0.0100);
		assertSeries(s.data(GCMetric.fgc_time), 0.25, 0.1);
		// lines without a timestamp get generated ones: 0, 1, ...
		assertSeries(s.time(GCMetric.ygc_time), 1.5, 0.0);
		// The generated counter runs across both kinds in line order. The untimed young line gets
		// 0, so the untimed full line gets 1.
		assertSeries(s.time(GCMetric.fgc_time), 2.5, 1.0);
	}

	@Test
	public void unifiedLoggingOfJdk9AndLater()
	{
		// The "Using G1" and gc,start lines yield no points, so GC(1) is counted once.
		GCDataStore s = parse(
			"[0.010s][info][gc] Using G1\n" +
			"[0.139s][info][gc] GC(0) Pause Young (Normal) (G1 Evacuation Pause) 23M->3M(64M) 8.234ms\n" +
			"[0.200s][info][gc,start] GC(1) Pause Young (Allocation Failure)\n" +
			"[0.250s][info][gc] GC(1) Pause Young (Allocation Failure) 15M->15M(61M) 16.087ms\n" +
			"[0.368s][info][gc] GC(45) Pause Full (System.gc()) 34M->19M(56M) 3.035ms\n" +
			"[1.000s][info][gc] GC(46) Pause Full (Ergonomics) 1G->512M(2G) 100.000ms\n");
		// Milliseconds become seconds: 8.234 ms is 0.008234.
		assertSeries(s.data(GCMetric.ygc_time), 0.008234, 0.016087);
		assertSeries(s.time(GCMetric.ygc_time), 0.139, 0.250);
		// 3.035 ms becomes 0.003035 and 100 ms becomes 0.1.
		assertSeries(s.data(GCMetric.fgc_time), 0.003035, 0.1);
		// Sizes come out in MB, with G scaled up: 512M stays 512.
		assertSeries(s.data(GCMetric.th_used_end), 3, 15, 19, 512);
		// 2G becomes 2048.
		assertSeries(s.data(GCMetric.th_commit_end), 64, 61, 56, 2048);
	}

	/**
	 * th_alloc is what was allocated between the end of one collection and the start of the next,
	 * th_alloc_ela that per second elapsed since the previous collection.
	 */
	@Test
	public void allocationBetweenCollections()
	{
		GCDataStore s = parse(
			"[2.000s][info][gc] GC(0) Pause Young (Normal) (G1 Evacuation Pause) 20M->4M(64M) 5.000ms\n" +
			"[4.000s][info][gc] GC(1) Pause Young (Normal) (G1 Evacuation Pause) 24M->6M(64M) 5.000ms\n" +
			"[4.000s][info][gc] GC(2) Pause Full (System.gc()) 6M->5M(64M) 5.000ms\n");
		// The first collection has nothing before it, so its 20M before-size is all allocation.
		// The second gives 24 - 4 = 20 and the third 6 - 6 = 0. The rates are 20 over 2 s = 10 and
		// 20 over 2 s = 10.
		assertSeries(s.data(GCMetric.th_alloc), 20, 20, 0);
		// no time elapsed before the third collection, so it has no rate
		assertSeries(s.data(GCMetric.th_alloc_ela), 10, 10);
	}

	@Test
	public void parsesFileAndCountsWithoutData() throws Exception
	{
		// A temporary log, removed when the JVM exits.
		File f = File.createTempFile("gcparser", ".gc");
		f.deleteOnExit();
		FileWriter w = new FileWriter(f);
		w.write("1.5: [GC 3072K->1024K(4096K), 0.0125 secs]\n2.5: [GC 3072K->1024K(4096K), 0.0125 secs]\n");
		w.close();
		// An empty action set, so no series are kept.
		GCParserDriver driver = new GCParserDriver(new BitSet());
		driver.parse(f);
		GCStats stats = driver.gc_stats();
		assertEquals(false, stats instanceof GCDataStore);
		// The count is still 2 even without stored series.
		assertEquals(2, stats.count(GCMetric.ygc_time));
	}
}
