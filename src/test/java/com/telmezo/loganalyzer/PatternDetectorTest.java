/*
 * The date pattern of a sample log line: a line whose first [...] group holds more than the date
 * gives no pattern.
 */
package com.telmezo.loganalyzer;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PatternDetectorTest
{
	@Test
	public void threadNameBeforeTheTimeGivesNoPattern()
	{
		assertNull(PatternDetector.getPattern("[main 2015-01-10 11:43:29] started"));
	}
}
