/*
 * Builds a small XML text element by element: starte opens a tag (left open for attributes when
 * attributes follow), adda adds an escaped attribute, closee closes an empty element, ende writes an
 * end tag. removeNonAscii reads a stream and keeps only its ASCII characters.
 */
package com.telmezo.utils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang.StringEscapeUtils;

public class XMLGenerator {

	private StringBuilder sb = new StringBuilder();

	public void starte(String tag, boolean attributesFollow) {
		sb.append("<").append(tag);
		if (!attributesFollow) {
			sb.append(">");
		}
	}

	public void adda(String name, String value) {
		sb.append(" ").append(name).append("=\"");
		if (value != null) {
			sb.append(StringEscapeUtils.escapeXml(value));
		}
		sb.append("\"");
	}

	public void closee() {
		sb.append("/>");
	}

	public void ende(String tag) {
		sb.append("</").append(tag).append(">");
	}

	public String toString() {
		return sb.toString();
	}

	public static String removeNonAscii(InputStream in) {
		StringBuilder text = new StringBuilder();
		try {
			int b;
			while ((b = in.read()) != -1) {
				if (b < 128) {
					text.append((char) b);
				}
			}
		} catch (IOException e) {
			Log.printStacktrace(e);
			throw new RuntimeException("Could not read the whole input stream", e);
		}
		return text.toString();
	}
}
