/*
 * Reading a search response as Solr writes it: timestamps end in Z, and a highlighted hit takes
 * the highlight as its whole text instead of adding it to the stored one.
 */
package com.telmezo.loganalyzer.solr;

import static org.junit.Assert.assertEquals;

import com.telmezo.loganalyzer.domain.LogEntry;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;

import org.junit.Test;

/**
 * Both tests feed a hand-written Solr XML response to SolrResultParser.parse and check the parsed
 * fields.
 */
public class SolrResultParserTest
{
	@Test
	public void zuluDatesAndHighlightsAreRead() throws Exception
	{
		// The highlight list is keyed by the document's id field "3:1". Its text carries escaped
		// em tags, which the XML parser turns back into literal tags.
		String xml = "<response><lst name=\"responseHeader\"><int name=\"status\">0</int></lst>"
				+ "<result name=\"response\" numFound=\"12\" start=\"10\"><doc><str name=\"id\">3:1</str><int name=\"logid\">3</int>"
				+ "<long name=\"sequence\">1</long><str name=\"text\">ERROR request timeout</str>"
				+ "<date name=\"timestamp\">2024-05-01T10:15:31.250Z</date></doc></result>"
				+ "<lst name=\"highlighting\"><lst name=\"3:1\"><arr name=\"text\"><str>ERROR request &lt;em&gt;timeout&lt;/em&gt;</str></arr></lst></lst>"
				+ "</response>";
		Result result = SolrResultParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// numFound and start come from the result element's attributes: 12 in total, starting at
		// 10.
		assertEquals(12, result.getNumFound());
		assertEquals(10, result.getStart());
		LogEntry hit = result.getHits().iterator().next();
		// The highlighted text replaces the stored text "ERROR request timeout" as the entry; it
		// is not added to it.
		assertEquals("ERROR request <em>timeout</em>", hit.getEntry());
		// The expected Date is built from the same digits without the trailing Z, using the JVM's
		// default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2024-05-01 10:15:31.250"), hit.getDate());
		assertEquals(3, hit.getLogId());
		assertEquals(1, hit.getSequence());
	}

	@Test
	public void sequenceBeyondTheIntRangeIsRead() throws Exception
	{
		// 1714558531250 is larger than Integer.MAX_VALUE (2147483647), so the sequence must be
		// kept as a long. This document has no id field and no highlighting section.
		String xml = "<response><result name=\"response\" numFound=\"1\" start=\"0\"><doc><int name=\"logid\">3</int>"
				+ "<long name=\"sequence\">1714558531250</long><str name=\"text\">started</str></doc></result></response>";
		Result result = SolrResultParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals(1714558531250L, result.getHits().iterator().next().getSequence());
	}
}
