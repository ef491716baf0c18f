/*
 * The IntelliCheck message list (q=messagesGetByDate, MiscDataController q=dataIntellicheck): the
 * newest max messages of the range, with no empty entries for the rows past max.
 */
package com.telmezo.intellicheck.dao;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.intellicheck.domain.Message;

import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class IntelliCheckMessageDaoImplTest
{
	@BeforeClass
	public static void home() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void newestMaxMessagesOnly()
	{
		IntelliCheckMessageDaoImpl dao = new IntelliCheckMessageDaoImpl();
		long now = System.currentTimeMillis() - 10000;
		for (int i = 0; i < 5; i++)
		{
			Message m = new Message();
			m.setType("Packet Loss");
			m.setAttributes(",Interface=eth" + i);
			m.setCreated(new java.sql.Timestamp(now + i * 1000));
			dao.insert(m);
		}
		List<Message> list = dao.getMessages(new Date(now - 1000), new Date(), 2);
		assertEquals(2, list.size());
		assertEquals(",Interface=eth4", list.get(0).getAttributes());
		assertEquals(",Interface=eth3", list.get(1).getAttributes());
	}
}
