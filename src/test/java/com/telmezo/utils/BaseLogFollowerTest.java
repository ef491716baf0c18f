/*
 * The log follower (BaseLogFollower, through the Tuxedo service-log parser): a followed file that
 * is truncated and written anew is read again from its start, and only once.
 */
package com.telmezo.utils;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.tuxedo.parser.PerformanceStatsParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class BaseLogFollowerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void truncatedLogIsReadAgain() throws Exception
	{
		File log = File.createTempFile("follower", ".log");
		log.deleteOnExit();
		Files.write(log.toPath(), ("@OLD 4100 1700000000 500 x 650\n@OLD 4101 1700000060 500 x 650\n").getBytes("UTF-8"));
		LogFile f = new LogFile();
		f.setId(424242);
		f.setPath(log.getPath());
		PerformanceStatsParser parser = new PerformanceStatsParser(f);
		parser.deleteTrackingFile();
		parser.run();
		assertEquals(2, parser.getEntries().size());

		Files.write(log.toPath(), ("@NEW 4102 1700000120 500 x 650\n").getBytes("UTF-8"));
		parser.run();
		assertEquals(3, parser.getEntries().size());
		assertEquals("NEW", parser.getEntries().get(2).getService());

		// a new follower, as after a restart, goes on from where the last one ended
		PerformanceStatsParser next = new PerformanceStatsParser(f);
		next.run();
		assertEquals(0, next.getEntries().size());
	}
}
