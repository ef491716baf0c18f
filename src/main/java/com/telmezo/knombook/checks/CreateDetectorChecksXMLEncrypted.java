/*
 * Stores detector custom checks, each tied to two MBean types, as DetectorCheck.xml under
 * telmezo_home/user_lib. writeRuleToXml passes the rule to writeRulesXML. That method gets the
 * stored detector checks plus the new CustomCheck from getCustomCheckData and rewrites the whole
 * file. upDateCheckXML rewrites the file from a supplied vector instead. Each custom-check element
 * carries the name, topic, class, MBeanType, MBeanTypeD and jar name. File names come from the
 * textfilename and encryptedname fields, and I/O failures are printed rather than thrown.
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

public class CreateDetectorChecksXMLEncrypted {

	private final String filesep = System.getProperty("file.separator");
	private final String basicpath = System.getProperty("telmezo_home")
			+ filesep + "user_lib" + filesep;

	/**
	 * Text file name that is joined to basicpath and handed to writeRulesXML as its textName
	 * argument.
	 */
	String textfilename = "AdvisorRule.txt";

	String encryptedname = "DetectorCheck.enc";

	AdvisorReadXMLUtils advisorReadXMLUtils = new AdvisorReadXMLUtils();

	private boolean writeFailed; // True when the last writeRulesXML call could not write the file.

	/**
	 * The parameters shadow the fields and are not stored, so textfilename and encryptedname keep
	 * their declared defaults whichever constructor runs.
	 */
	public CreateDetectorChecksXMLEncrypted(String textfilename,
			String encryptedname) {

	}

	public CreateDetectorChecksXMLEncrypted() {

	}

	public String writeRuleToXml(String ruleName, String ruleTopic,
			String ruleClassName, String mBeanType, String mBeanTypeD,
			String ruleJarFileName) {

		String message = null;

		// Example: telmezo_home /app and separator / give /app/user_lib/AdvisorRule.txt here and
		// /app/user_lib/DetectorCheck.xml for the output.
		String txtSourceFile = basicpath + textfilename;
		String tempXML = basicpath + "DetectorCheck.xml";
		String encryptedFile = basicpath + encryptedname;

		this.writeRulesXML(txtSourceFile, tempXML, ruleName, ruleTopic,
				ruleClassName, mBeanType, mBeanTypeD, ruleJarFileName);

		message = writeFailed ? "Your knowledge could not be saved."
				: "Your knowledge is successfully saved.";
		return message;

	}

	/**
	 * Rewrites DetectorCheck.xml from v_check_data alone, in order. Elements must be CustomCheck,
	 * and each contributes both MBean type attributes.
	 */
	public void upDateCheckXML(Vector v_check_data) {
		String message = "";

		String txtSourceFile = basicpath + textfilename;
		String tempXML = basicpath + "DetectorCheck.xml";
		String encryptedFile = basicpath + encryptedname;

		try {
			FileOutputStream fout = new FileOutputStream(tempXML);

			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			try {

			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<custom-checks>\r\n");

			CustomCheck customCheck = null;

			for (int i = 0; i < v_check_data.size(); i++) {
				customCheck = (CustomCheck) v_check_data.get(i);
				out.write("<custom-check ");
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic())
						+ "\" ");

				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName())
						+ "\" ");

				out.write("check-MBeanType =\"" + StringEscapeUtils.escapeXml(customCheck.getMBeanType())
						+ "\" ");

				out.write("check-MBeanTypeD =\"" + StringEscapeUtils.escapeXml(customCheck.getMBeanTypeD())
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

	public void writeRulesXML(String textName, String xmlName,
			String ruleName, String ruleTopic, String ruleClassName,
			String mBeanType, String mBeanTypeD, String ruleJarFileName) {

		writeFailed = false;
		try {
			// The merged list is built before the output stream is created. Stored checks precede
			// the new rule, which is always the last element written.
			Vector v_check_data = getCustomCheckData(ruleName, ruleTopic,
					ruleClassName, mBeanType, mBeanTypeD, ruleJarFileName);
			FileOutputStream fout = new FileOutputStream(xmlName);

			OutputStreamWriter out = new OutputStreamWriter(fout, "ISO-8859-1");
			try {

			List data = null;

			// getDataFromTextFile swallows IOException, so a missing text file gives an empty list
			// and the XML is still written.
			data = this.getDataFromTextFile(textName);

			out.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\r\n");
			out.write("<custom-checks>\r\n");

			CustomCheck customCheck = null;

			for (int i = 0; i < v_check_data.size(); i++) {
				customCheck = (CustomCheck) v_check_data.get(i);
				out.write("<custom-check ");
				out.write("check-Name=\"" + StringEscapeUtils.escapeXml(customCheck.getRuleName()) + "\" ");
				out.write("check-topic=\"" + StringEscapeUtils.escapeXml(customCheck.getCheckTopic())
						+ "\" ");

				out.write("check-class =\"" + StringEscapeUtils.escapeXml(customCheck.getRuleClassName())
						+ "\" ");

				out.write("check-MBeanType =\"" + StringEscapeUtils.escapeXml(customCheck.getMBeanType())
						+ "\" ");
				out.write("check-MBeanTypeD =\""
						+ StringEscapeUtils.escapeXml(customCheck.getMBeanTypeD()) + "\" ");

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
	 * Returns trimmed lines, dropping only lines that are exactly empty. On IOException it stops
	 * and returns what it has so far, possibly nothing.
	 */
	private List getDataFromTextFile(String fileName) {
		List list = new ArrayList();
		String str;

		BufferedReader in = null;

		try {
			in = new BufferedReader(new FileReader(fileName));
			while ((str = in.readLine()) != null) {
				if (!str.equals("")) {
					list.add(str.trim());
				}
			}
		} catch (IOException e) {

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return list;

	}

	public Vector getCustomCheckData(String ruleName, String ruleTopic,
			String ruleClassName, String mBeanType, String mBeanTypeD,
			String ruleJarFileName) {
		Vector v_check_data = null;
		v_check_data = new Vector();

		// Unlike a single-type check, the new entry keeps mBeanType and mBeanTypeD as separate
		// values. Duplicate rule names are not filtered out.
		List data = advisorReadXMLUtils.readDetectorCustomMBeanKnowledgeXML();
		v_check_data.addAll(data);

		v_check_data.add(new CustomCheck(ruleName, ruleTopic, ruleClassName,
				mBeanType, mBeanTypeD, ruleJarFileName));
		return v_check_data;
	}

	public static void main(String[] args) {
		// Only constructs an instance; no write method is called, so no file is touched.
		new CreateDetectorChecksXMLEncrypted("AdvisorRule.txt",
				"DetectorCheck.enc");
	}

}
