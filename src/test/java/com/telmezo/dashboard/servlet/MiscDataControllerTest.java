/*
 * Agent facts through MiscDataController: the file browser's listing (well-formed XML, folders
 * before files), the time zone offset line, the OS name, the cache statistics and the admin's
 * version list with its licence line, and the tree of the packages the JVM's class loaders define.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MiscDataControllerTest
{
	/**
	 * The runtime service is created as admin when absent, because the version reply checked below
	 * carries the admin's licence line.
	 */
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		if (ServerRuntimeService.getInstance() == null)
		{
			ServerRuntimeService.init(true);
		}
	}

	private String call(String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new MiscDataController().execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	/**
	 * The parser throws on XML that is not well-formed. So calls below that are only parsed still
	 * check that their reply is well-formed.
	 */
	private Document parse(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void fileListIsWellFormedWithFoldersFirst() throws Exception
	{
		File dir = Files.createTempDirectory("filelist").toFile();
		new File(dir, "a.log").createNewFile();
		new File(dir, "z-sub").mkdir();
		// The directory holds the file a.log and the folder z-sub. Sorting by name alone would put
		// a.log first, so z-sub at index 1, after the parent entry "..", shows that folders come
		// before files.
		Document doc = parse(call("q", "dataFileList", "dir", dir.getAbsolutePath()));
		assertEquals(dir.getName(), ((org.w3c.dom.Element) doc.getElementsByTagName("dir").item(0)).getAttribute("name"));
		NodeList files = doc.getElementsByTagName("file");
		assertEquals(3, files.getLength());
		assertEquals("..", ((org.w3c.dom.Element) files.item(0)).getAttribute("name"));
		assertEquals("z-sub", ((org.w3c.dom.Element) files.item(1)).getAttribute("name"));
		assertEquals("folder", ((org.w3c.dom.Element) files.item(1)).getAttribute("type"));
		assertEquals("a.log", ((org.w3c.dom.Element) files.item(2)).getAttribute("name"));
		assertEquals("file", ((org.w3c.dom.Element) files.item(2)).getAttribute("type"));
	}

	@Test
	public void agentFacts() throws Exception
	{
		String[] offset = call("q", "dataTimeZoneOffset").split(",");
		// The reply has four comma-separated fields. The first is the default zone's current
		// offset in milliseconds, and the second is 60000.
		assertEquals(String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis())), offset[0]);
		assertEquals("60000", offset[1]);
		assertEquals(4, offset.length);
		assertTrue(call("q", "dataServerOS").length() > 0);
		// The cache statistics vary from run to run, so the test only checks that they parse.
		parse(call("q", "dataCacheStats"));
		Document version = parse(call("q", "dataVersion"));
		assertEquals("1", ((org.w3c.dom.Element) version.getElementsByTagName("license").item(0)).getAttribute("agents"));
	}

	@Test
	public void packagesOfTheClassLoadersFormATree() throws Exception
	{
		// Package names are split at the dots into nested node elements labelled l.
		// com.telmezo.dashboard.util must appear exactly once along that path.
		Document doc = parse(call("q", "dataPackages"));
		assertEquals(1.0, XPathFactory.newInstance().newXPath().evaluate(
				"count(/nodes/node[@l='com']/node[@l='telmezo']/node[@l='dashboard']/node[@l='util'])", doc, XPathConstants.NUMBER));
	}
}
