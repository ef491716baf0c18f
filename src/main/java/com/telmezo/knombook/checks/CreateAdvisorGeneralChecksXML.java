/*
 * Stores general custom checks, which carry no MBean type, as AdvisorGeneralChecks.xml in the
 * user's local knowledge xml folder. To add one rule, writeRuleToXml calls writeRulesXML. That
 * method asks getCustomCheckData for the checks already loaded through AdvisorReadXMLUtils plus
 * the new CustomGeneralCheck, then rewrites the whole file from that list. upDateCheckXML instead
 * replaces the file with exactly the vector it is given. Both writers emit one self-closing
 * custom-check element per entry inside a custom-checks root, and they print I/O errors rather
 * than throwing them.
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

public class CreateAdvisorGeneralChecksXML {

	private final String filesep = System.getProperty("file.separator");
	/**
	 * Built once per instance from the telmezo_home system property. If that property is unset,
	 * string concatenation makes the path begin with the literal text null. Example: home /app and
	 * separator / give /app/user_lib/user/localknoms/xml/.
	 */
	private final String basicpath = System.getProperty("telmezo_home")
			+ filesep + "user_lib" + filesep + "user" + filesep + "localknoms"
			+ filesep + "xml" + filesep;

	String encryptedname = "AdvisorGeneralChecks.enc";
	

	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();

	private boolean writeFailed; // True when the last writeRulesXML call could not write the file.

	public CreateAdvisorGeneralChecksXML() {

	}

	/**
	 * Returns the success message unless writeRulesXML, which catches and prints IOException
	 * itself, recorded a write failure.
	 */
	public String writeRuleToXml(String ruleName, String ruleTopic,
			String ruleClassName, String ruleJarFileName) {

		String message = null;

		String xmlPath = basicpath + "AdvisorGeneralChecks.xml";
		String encryptedFile = basicpath + encryptedname;

		this.writeRulesXML(xmlPath, ruleName, ruleTopic, ruleClassName,
				ruleJarFileName);

		message = writeFailed ? "Your knowledge could not be saved."
				: "Your knowledge is successfully saved.";
		return message;

	}

	/**
	 * Overwrites the file with exactly the entries of v_check_data, in vector order. Every element
	 * must be a CustomGeneralCheck, or the cast throws ClassCastException. An empty vector leaves
	 * only an empty custom-checks root.
	 */
	public void upDateCheckXML(Vector v_check_data) {
		String message = "";

		String xmlPath = basicpath + "AdvisorGeneralChecks.xml";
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
				// Attribute values are escaped, so the element stays well formed.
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
			// Stored checks come first and the new rule last, so each call adds one element. A
			// repeated rule name is not detected and gives a second element.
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
	 * Returns the trimmed lines of a text file and skips only lines that are exactly empty, so a
	 * whitespace-only line is kept as an empty string. On IOException it returns whatever lines
	 * were read so far.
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

		List data = advisorReadXMLUtils.readAdvisorNonMbeanCustomKnowledgeXML();
		v_check_data.addAll(data);

		v_check_data.add(new CustomGeneralCheck(ruleName, ruleTopic,
				ruleClassName, ruleJarFileName));
		return v_check_data;
	}

	public static void main(String[] args) {
	}

}
