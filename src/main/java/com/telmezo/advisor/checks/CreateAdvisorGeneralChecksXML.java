/*
 * Writes the Advisor's general (non-MBean) custom checks to AdvisorGeneralChecks.xml under
 * telmezo_home/user_lib, one self-closing custom-check element per check with name, topic, class
 * and jar attributes. writeRuleToXml adds one check by reading the current checks through
 * AdvisorReadXMLUtils, appending the new one and rewriting the whole file. upDateCheckXML rewrites
 * the file from a list the caller supplies. Every attribute value passes through escapeXml first.
 */
package com.telmezo.advisor.checks;

import com.telmezo.advisor.dynamic.AdvisorReadXMLUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.apache.commons.lang.StringEscapeUtils;

public class CreateAdvisorGeneralChecksXML {

	private final String filesep = System.getProperty("file.separator"); // System specific file separator
	/**
	 * Ends with a separator so that file names can be appended directly.
	 */
	private final String basicpath = System.getProperty("telmezo_home")
			+ filesep + "user_lib" + filesep; // Path to xml file
	String encryptedname = "AdvisorGeneralChecks.enc"; // Name of encrypted file.

	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();

	private boolean writeFailed; // True when the last writeRulesXML call could not write the file.

	/**
	 * This will write the users input into the Xml.
	 */
	public String writeRuleToXml(String ruleName, String ruleTopic,
			String ruleClassName, String ruleJarFileName) {
		String message = null;
		String xmlPath = basicpath + "AdvisorGeneralChecks.xml";
		String ENCPath = basicpath + encryptedname;

		writeRulesXML(xmlPath, ruleName, ruleTopic, ruleClassName,
				ruleJarFileName);
		// The success message is returned unless writeRulesXML recorded a write failure.
		message = writeFailed ? "Your knowledge could not be saved."
				: "Your knowledge is successfully saved.";
		return message;
	}// end of writeRuleToXml()

	/**
	 * This will update the knowledge file.
	 */
	public void upDateCheckXML(Vector v_check_data) {
		String message = "";
		String xmlPath = basicpath + "AdvisorGeneralChecks.xml";
		String ENCPath = basicpath + encryptedname;
		try {
			// FileOutputStream truncates the existing file, so checks missing from v_check_data
			// are dropped from it.
			FileOutputStream fout = new FileOutputStream(xmlPath);

			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			try {
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<custom-checks>\r\n");

			CustomGeneralCheck customCheck = null;

			// Elements are written in vector order, one per line, each ended by CRLF.
			for (int i = 0; i < v_check_data.size(); i++) {
				customCheck = (CustomGeneralCheck) v_check_data.get(i);
				out.write("<custom-check ");
				out.write("check-Name=" + "\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName())
						+ "\" ");
				out.write("check-topic=" + "\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic())
						+ "\" ");
				out.write("check-class =" + "\""
						+ StringEscapeUtils.escapeXml(customCheck.getRuleClassName()) + "\" ");
				out.write("check_jar_name=" + "\""
						+ StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>\r\n");

			}
			out.write("</custom-checks>");
			} finally {
				// Closing the writer flushes the buffered text to the file and closes fout as well.
				out.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println(e);
		}
	}// end of upDateCheckXML

	/**
	 * This will write the users knowledge into the xml file.
	 */
	public void writeRulesXML(String xmlName, String ruleName,
			String ruleTopic, String ruleClassName, String ruleJarFileName) {

		writeFailed = false;
		try {
			// The vector already holds the existing checks plus the new one, so rewriting the file
			// keeps earlier checks.
			Vector v_check_data = getCustomCheckData(ruleName, ruleTopic,
					ruleClassName, ruleJarFileName);

			FileOutputStream fout = new FileOutputStream(xmlName);

			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			try {
			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<custom-checks>\r\n");

			CustomGeneralCheck customCheck = null;

			for (int i = 0; i < v_check_data.size(); i++) {
				customCheck = (CustomGeneralCheck) v_check_data.get(i);
				out.write("<custom-check ");
				out.write("check-Name=" + "\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName())
						+ "\" ");
				out.write("check-topic=" + "\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic())
						+ "\" ");
				out.write("check-class =" + "\""
						+ StringEscapeUtils.escapeXml(customCheck.getRuleClassName()) + "\" ");
				out.write("check_jar_name=" + "\""
						+ StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>\r\n");

			}
			out.write("</custom-checks>");
			} finally {
				out.close();
			}

		} catch (IOException e) {
			writeFailed = true;
			System.err.println(e);
		}
	}// end of writeRulesXML()

	/**
	 * This will return data's in the text file (Related to the KnowledgeBase
	 * text file).
	 */
	private List getDataFromTextFile(String fileName) {
		// Only exactly empty lines are skipped; others are trimmed, so a whitespace-only line is
		// added as an empty string. On IOException the lines read so far are returned.
		List list = new ArrayList();
		try {
			BufferedReader in = new BufferedReader(new FileReader(fileName));

			String str;
			while ((str = in.readLine()) != null) {
				if (str.equals("")) {

				} else {
					list.add(str.trim());

				}
			}

			in.close();

			return list;
		} catch (IOException e) {
		}
		return list;
	}// end of getDataFromTextFile()

	/**
	 * This will assign the the values to CustomCheck object.
	 */
	public Vector getCustomCheckData(String ruleName, String ruleTopic,
			String ruleClassName, String ruleJarFileName) {
		Vector v_check_data = null;

		v_check_data = new Vector();

		List data = advisorReadXMLUtils
				.readAdvisorNonMbeanCustomKnowledgeXML();
		// Existing checks come first and the new one last, so a repeated rule name appears twice
		// in the written file.
		v_check_data.addAll(data);

		v_check_data.add(new CustomGeneralCheck(ruleName, ruleTopic,
				ruleClassName, ruleJarFileName));

		return v_check_data;
	}// end of getCustomCheckData()

	/**
	 * Empty, so running the class does nothing.
	 */
	public static void main(String[] args) {
	}

}
