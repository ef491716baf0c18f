/*
 * Stores general detector checks, which carry no MBean type, as DetectorGeneralChecks.xml under
 * telmezo_home/user_lib. writeRuleToXml sends the new rule to writeRulesXML. That method gets the
 * stored detector checks plus the new CustomGeneralCheck from getCustomCheckData and rewrites the
 * whole file. upDateCheckXML rewrites it from a vector the caller supplies. Each entry becomes a
 * custom-check element with name, topic, class and jar name inside a custom-checks root. I/O
 * failures are printed, not thrown.
 */
package com.telmezo.knombook.checks;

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

public class CreateDetectorGeneralChecksXML {

	private final String filesep = System.getProperty("file.separator");
	/**
	 * With telmezo_home /app and separator /, this is /app/user_lib/. An unset property makes it
	 * begin with the text null.
	 */
	private final String basicpath = System.getProperty("telmezo_home")
			+ filesep + "user_lib" + filesep;

	String encryptedname = "AdvisorGeneralChecks.enc";

	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();

	private boolean writeFailed; // True when the last writeRulesXML call could not write the file.

	public CreateDetectorGeneralChecksXML() {

	}

	/**
	 * Returns the success message unless writeRulesXML, which handles its own IOException by
	 * printing it, recorded a write failure.
	 */
	public String writeRuleToXml(String ruleName, String ruleTopic,
			String ruleClassName, String ruleJarFileName) {

		String message = null;

		String xmlPath = basicpath + "DetectorGeneralChecks.xml";
		String encryptedFile = basicpath + encryptedname;

		this.writeRulesXML(xmlPath, ruleName, ruleTopic, ruleClassName,
				ruleJarFileName);

		message = writeFailed ? "Your knowledge could not be saved."
				: "Your knowledge is successfully saved.";
		return message;

	}

	/**
	 * Replaces the file with exactly the given entries. Each must be a CustomGeneralCheck, and an
	 * empty vector leaves only the empty root element.
	 */
	public void upDateCheckXML(Vector v_check_data) {
		String message = "";

		String xmlPath = basicpath + "DetectorGeneralChecks.xml";
		String encryptedFile = basicpath + encryptedname;

		try {
			FileOutputStream fout = new FileOutputStream(xmlPath);

			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			try {

			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<custom-checks>\r\n");

			CustomGeneralCheck customCheck = null;

			for (int i = 0; i < v_check_data.size(); i++) {
				customCheck = (CustomGeneralCheck) v_check_data.get(i);
				out.write("<custom-check ");
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic())
						+ "\" ");

				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName())
						+ "\" ");

				out.write("check_jar_name=\""
						+ StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>\r\n");
			}
			out.write("</custom-checks>");
			} finally {
				out.close();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.err.println(e);
		}

	}

	public void writeRulesXML(String xmlName, String ruleName,
			String ruleTopic, String ruleClassName, String ruleJarFileName) {

		writeFailed = false;
		try {
			// Existing detector checks come first and the new rule is appended last. Repeating a
			// rule name adds another element rather than replacing one.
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
				// Values are escaped, so they may contain double quotes, ampersands or angle
				// brackets.
				out.write("<custom-check ");
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic())
						+ "\" ");

				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName())
						+ "\" ");

				out.write("check_jar_name=\""
						+ StringEscapeUtils.escapeXml(customCheck.getRuleJarFileName()) + "\" ");
				out.write("/>\r\n");
			}

			out
					.write("</custom-checks>");
			} finally {
				out.close();
			}

		} catch (IOException e) {
			writeFailed = true;
			System.err.println(e);
		}

	}

	/**
	 * Reads a file line by line, trims each line and keeps every line except exactly empty ones.
	 * An IOException ends reading and returns the partial list.
	 */
	private List getDataFromTextFile(String fileName) {
		List list = new ArrayList();
		String str;

		BufferedReader in;

		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (!str.equals("")) {
					list.add(str.trim());
				}
			}
			in.close();
		} catch (IOException e) {

		}
		return list;

	}

	public Vector getCustomCheckData(String ruleName, String ruleTopic,
			String ruleClassName, String ruleJarFileName) {
		Vector v_check_data = null;
		v_check_data = new Vector();

		List data = advisorReadXMLUtils
				.readDetectorNonMbeanCustomKnowledgeXML();
		v_check_data.addAll(data);

		v_check_data.add(new CustomGeneralCheck(ruleName, ruleTopic,
				ruleClassName, ruleJarFileName));
		return v_check_data;
	}

	public static void main(String[] args) {
	}

}
