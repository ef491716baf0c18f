/*
 * The knombook's KnomDBUtils on MariaDB: getBlobInfoFromKnomTable reads the definition of the
 * knom with rl 2 and gives its connection back to the pool, so repeated calls run on one free
 * connection.
 */
package com.telmezo.knombook.checks;

import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.utils.MySQLUtils;

import java.sql.Blob;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

public class KnomDBUtilsTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void blobInfoGivesItsConnectionBack() throws Exception
	{
		new MySQLUtils().runExecuteUpdate("insert ignore into knom (rl, title, definition) values (2, 'k', 'def')", new ArrayList());
		assertTrue(TestHome.withOneFreeConnection(new Callable<Integer>()
		{
			public Integer call() throws Exception
			{
				new KnomDBUtils().getBlobInfoFromKnomTable();
				Blob b = new KnomDBUtils().getBlobInfoFromKnomTable();
				return b.getBytes(1, (int) b.length()).length;
			}
		}) > 0);
	}
}
