/*
 * Collection-growth events read back as XML (CollectionContextDaoImpl.getCollections): an unpaged
 * request over more than 1000 rows is paged to its first 1000 rows.
 */
package com.telmezo.profiling.dao;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.utils.ServiceLocator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class CollectionContextDaoImplTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void unpagedRequestWithoutLimitGetsTheFirstThousandRows()
	{
		long now = System.currentTimeMillis();
		List<Object[]> rows = new ArrayList<Object[]>();
		// 1001 rows spaced one second apart, reaching back 1000 seconds, so every row lies inside
		// the one-hour window the query starts from.
		for (int i = 0; i < 1001; i++)
		{
			Timestamp t = new Timestamp(now - i * 1000L);
			rows.add(new Object[] { t, "collServer", "java.util.ArrayList@" + i, t, 5000, "5000", "at a.B.c", t });
		}
		new JdbcTemplate(ServiceLocator.getInstance().getDataSource()).batchUpdate(
				"insert into collections_info (dt, server_name, reference_name, reached_at, reached_size, current_size, call_stack, started_at) values (?, ?, ?, ?, ?, ?, ?, ?)",
				rows);

		List<String> servers = new ArrayList<String>();
		servers.add("collServer");
		// No end date and no limit, with both flags false; only the start, an hour back, and the
		// one server narrow the rows.
		String xml = new CollectionContextDaoImpl().getCollections(new Date(now - 3600000L), null, servers, null, null, false, false).toString();
		// split yields one more piece than there are "<i " elements: 1000 elements give 1001
		// pieces, so one is subtracted. The answer stops at 1000 although 1001 rows match.
		assertEquals(1000, xml.split("<i ").length - 1);
	}
}
