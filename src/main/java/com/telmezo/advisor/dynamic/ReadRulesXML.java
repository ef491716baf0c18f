/*
 * Decrypts the local AdvisorRule.enc and parses the resulting XML with SAX into AdvisorRule
 * objects, one per advisor-rule element. getDataForAdvisor drives the flow: changeDec reads and
 * decrypts the file, readXML parses it with this object as the content handler, and startElement
 * appends each rule to dataList. A static flag shared by all instances records whether the file
 * existed.
 */
package com.telmezo.advisor.dynamic;

import com.telmezo.advisor.PWBDecryption;
import com.telmezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ReadRulesXML extends DefaultHandler {

	private final String ADVISOR_RULES = "advisor-rules";

	private final String ADVISOR_RULE = "advisor-rule";

	private final String NO = "no";

	private final String TYPE = "type";

	private final String TOPIC = "topic";

	private final String BTYPE = "btype";

	private final String BNAME = "bname";

	private final String COMPARE_NUMBER = "compare-number";

	private final String SERVER_NAME_ID = "server_name_id";

	private final String NAME = "name";

	private final String RULE_FILE_NAME = "filename";

	/**
	 * Starts true, so isKnowledgePresent reports true until some instance's changeDec finds the
	 * file missing; the most recent check holds for every instance.
	 */
	private static boolean knowledgePresent = true;

	/**
	 * clear resets only the attribute fields, not this list; getDataForAdvisor starts each call
	 * with a fresh list.
	 */
	private List dataList = new ArrayList();

	private String type;

	private String topic;

	private String btype;

	private String bname;

	private String compareNo;

	private String serverNameId;

	private String name;

	private String filename;

	public void clear() {
		type = null;
		topic = null;
		btype = null;
		bname = null;
		compareNo = null;
		serverNameId = null;
		name = null;
		filename = null;
	}

	public void readXML(String decdata) {
		try {
			clear();
			// Sets a JVM-wide property that XMLReaderFactory reads to choose the parser, so it
			// affects every later createXMLReader call in the process.
			System.setProperty("org.xml.sax.driver",
					"org.apache.crimson.parser.XMLReaderImpl");
			XMLReader reader = XMLReaderFactory.createXMLReader();
			// external entities are never loaded
			reader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					return new InputSource(new StringReader(""));
				}
			});
			reader.setContentHandler(this);
			reader.parse(new InputSource(new StringReader(decdata)));
		} catch (Exception e) {
			// Parse errors are printed and swallowed; rules added before the error stay in
			// dataList.
			e.printStackTrace();
		}
	}

	public void startDocument() throws SAXException {

	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		/* Each advisor-rule element becomes one AdvisorRule */
		if (qName.equals(ADVISOR_RULE)) {
			// getValue returns null for an absent attribute, so a missing attribute gives a null
			// field, not an error.
			type = atts.getValue(TYPE);
			topic = atts.getValue(TOPIC);
			btype = atts.getValue(BTYPE);
			bname = atts.getValue(BNAME);
			compareNo = atts.getValue(COMPARE_NUMBER);
			serverNameId = atts.getValue(SERVER_NAME_ID);
			name = atts.getValue(NAME);
			filename = atts.getValue(RULE_FILE_NAME);

			dataList.add(new AdvisorRule(type, topic, btype, bname,
					compareNo, serverNameId, name, filename));

		}

	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

	}

	public ReadRulesXML() {
		clear();
	}

	public List getDataForAdvisor() {
		try {
			clear();
			dataList = new ArrayList();
			String decData = changeDec();
			if (decData != null) {
				readXML(decData);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return dataList;
	}

	private String changeDec() {
		char[] password = { 'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r' };
		byte[] input = null;
		String returned = null;
		FileInputStream fis = null;
		try {
			String filesep = System.getProperty("file.separator");
			String fileLocaldir = System.getProperty("telmezo_home")
					+ filesep + "misc" + filesep + "rde";
			String fileName = "AdvisorRule.enc";
			String filepath = fileLocaldir + filesep + fileName;
			File file = new File(filepath);
			if(file.exists()){
			fis = new FileInputStream(filepath);
			// The buffer is sized by available() and filled by one read call before the bytes are
			// passed to PWBDecryption.doIt.
			input = new byte[fis.available()];
			fis.read(input);
			returned = PWBDecryption.doIt(password, input);
			knowledgePresent = true;
			} else {
				knowledgePresent = false;
			}
		} catch (IOException ee) {
			// The message is logged and null is returned, so parsing is skipped; knowledgePresent
			// keeps its earlier value.
			Log.logMessage("Exception occurred" + ee.getMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return returned;
	}

	public static boolean isKnowledgePresent() {
		return knowledgePresent;
	}
}
