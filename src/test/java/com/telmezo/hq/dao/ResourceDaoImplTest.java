/*
 * The plugin resources (ResourceDaoImpl): a new resource definition is stored under the name of
 * its root element, also when a comment comes before that element.
 */
package com.telmezo.hq.dao;

import static org.junit.Assert.assertNotNull;

import com.telmezo.TestHome;
import com.telmezo.hq.domain.Resource;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceDaoImplTest
{
	@BeforeClass
	public static void home() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void definitionWithALeadingCommentIsStored() throws Exception
	{
		ResourceDaoImpl dao = new ResourceDaoImpl();
		dao.insert(null, "<!-- orders database --><resource plugin=\"mysql\" type=\"MySQL 5.x\" name=\"commentedDb\"/>");
		String id = null;
		for (Resource r : dao.getResourceNames())
		{
			if ("commentedDb".equals(r.getName()))
			{
				id = r.getId();
			}
		}
		assertNotNull(id);
		dao.delete(id);
	}
}
