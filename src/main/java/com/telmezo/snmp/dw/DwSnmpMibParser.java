/*
 * Reads the text of one MIB module (SMIv1 or SMIv2) and hands every OID definition it finds to a
 * DwMibParserInterface as a DwSnmpMibRecord: "name OBJECT IDENTIFIER ::= { parent n }" and the
 * macros with an OID value (OBJECT-TYPE, MODULE-IDENTITY, OBJECT-IDENTITY, NOTIFICATION-TYPE,
 * OBJECT-GROUP, NOTIFICATION-GROUP, MODULE-COMPLIANCE, AGENT-CAPABILITIES). Nodes named inside a
 * longer OID value ("{ iso org(3) dod(6) 1 }") are handed on as implied records. Comments, the
 * IMPORTS list, type assignments, TRAP-TYPEs (no OID value) and MACRO definitions are skipped.
 */
package com.telmezo.snmp.dw;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DwSnmpMibParser {

	private static final Set<String> MACROS = new HashSet<String>(Arrays.asList("OBJECT-TYPE", "MODULE-IDENTITY",
			"OBJECT-IDENTITY", "NOTIFICATION-TYPE", "OBJECT-GROUP", "NOTIFICATION-GROUP", "MODULE-COMPLIANCE",
			"AGENT-CAPABILITIES", "TRAP-TYPE"));

	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SYNTAX", "UNITS", "ACCESS",
			"MAX-ACCESS", "MIN-ACCESS", "STATUS", "DESCRIPTION", "REFERENCE", "INDEX", "AUGMENTS", "DEFVAL",
			"OBJECTS", "ENTERPRISE", "VARIABLES", "::="));

	private InputStream in;
	private DwMibParserInterface listener;
	private List<String> tokens = new ArrayList<String>();
	private int pos;

	public DwSnmpMibParser(InputStream in, DwMibParserInterface listener) {
		this.in = in;
		this.listener = listener;
	}

	/**
	 * Parses the whole stream; returns false when it could not be read.
	 */
	public boolean parseMibFile() {
		try {
			tokenize(new InputStreamReader(in, "ISO-8859-1"));
		} catch (IOException e) {
			listener.parseMibError("Cannot read MIB: " + e.getMessage());
			return false;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		pos = 0;
		while (pos < tokens.size()) {
			String t = tokens.get(pos);
			if (t.equals("IMPORTS")) {
				skipTo(";");
				continue;
			} else if (t.equals("MACRO")) {
				skipTo("END");
				continue;
			} else if (isIdentifier(t) && pos + 1 < tokens.size()) {
				String next = tokens.get(pos + 1);
				if (next.equals("OBJECT") && "IDENTIFIER".equals(token(pos + 2)) && "::=".equals(token(pos + 3))) {
					DwSnmpMibRecord record = new DwSnmpMibRecord();
					record.name = t;
					record.recordType = DwSnmpMibRecord.OBJECT_IDENTIFIER;
					pos += 4;
					parseOidValue(record);
					continue;
				} else if (MACROS.contains(next)) {
					pos += 2;
					parseMacro(t, next);
					continue;
				}
			}
			pos++;
		}
		return true;
	}

	private String token(int i) {
		return i < tokens.size() ? tokens.get(i) : null;
	}

	private void skipTo(String end) {
		while (pos < tokens.size() && !tokens.get(pos).equals(end)) {
			pos++;
		}
		pos++;
	}

	/**
	 * Value names start with a lower-case letter.
	 */
	private boolean isIdentifier(String t) {
		if (t.length() == 0 || !Character.isLowerCase(t.charAt(0))) {
			return false;
		}
		for (int i = 1; i < t.length(); i++) {
			char c = t.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '-' && c != '_') {
				return false;
			}
		}
		return true;
	}

	private boolean isNumber(String t) {
		if (t.length() == 0) {
			return false;
		}
		for (int i = 0; i < t.length(); i++) {
			if (!Character.isDigit(t.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the clauses of a macro up to "::=" and then its OID value.
	 */
	private void parseMacro(String name, String macro) {
		DwSnmpMibRecord record = new DwSnmpMibRecord();
		record.name = name;
		record.recordType = macro.equals("OBJECT-TYPE") ? DwSnmpMibRecord.OBJECT_TYPE : DwSnmpMibRecord.MACRO;
		while (pos < tokens.size() && !tokens.get(pos).equals("::=")) {
			String t = tokens.get(pos++);
			if (t.equals("SYNTAX")) {
				record.syntax = readClause();
			} else if (t.equals("ACCESS") || t.equals("MAX-ACCESS")) {
				record.access = readClause();
			} else if (t.equals("STATUS")) {
				record.status = readClause();
			} else if (t.equals("DESCRIPTION") && pos < tokens.size() && tokens.get(pos).startsWith("\"")) {
				String text = tokens.get(pos++);
				record.description = text.substring(1, text.length() - 1);
			}
		}
		pos++;
		if ("{".equals(token(pos))) {
			parseOidValue(record);
		}
	}

	/**
	 * The tokens of a clause up to the next clause keyword, joined by spaces (for SYNTAX a
	 * list such as "INTEGER { up(1), down(2) }" is kept whole).
	 */
	private String readClause() {
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		while (pos < tokens.size()) {
			String t = tokens.get(pos);
			if (depth == 0 && CLAUSES.contains(t)) {
				break;
			}
			if (t.equals("{") || t.equals("(")) {
				depth++;
			} else if (t.equals("}") || t.equals(")")) {
				depth--;
			}
			if (sb.length() > 0 && !t.equals(",") && !t.equals(")") && !t.equals("(") && !t.equals("..")
					&& !sb.toString().endsWith("(") && !sb.toString().endsWith("..")) {
				sb.append(' ');
			}
			sb.append(t);
			pos++;
		}
		return sb.toString();
	}

	/**
	 * Reads "{ parent n }" or "{ root name(n) ... n }" at pos and hands the record (and the nodes
	 * the value names on the way) to the listener.
	 */
	private void parseOidValue(DwSnmpMibRecord record) {
		if (!"{".equals(token(pos))) {
			listener.parseMibError("No OID value for " + record.name);
			return;
		}
		pos++;
		List<String> names = new ArrayList<String>();
		List<Integer> numbers = new ArrayList<Integer>();
		while (pos < tokens.size() && !tokens.get(pos).equals("}")) {
			String t = tokens.get(pos++);
			if (isNumber(t)) {
				names.add(null);
				numbers.add(Integer.valueOf(t));
			} else if (isIdentifier(t)) {
				Integer number = null;
				if ("(".equals(token(pos)) && isNumber(token(pos + 1)) && ")".equals(token(pos + 2))) {
					number = Integer.valueOf(token(pos + 1));
					pos += 3;
				}
				names.add(t);
				numbers.add(number);
			}
		}
		pos++;
		if (names.size() < 2 || numbers.get(numbers.size() - 1) == null) {
			listener.parseMibError("Cannot read the OID value of " + record.name);
			return;
		}
		// The first component names the parent, or is a number right under the root.
		String parent = names.get(0);
		if (parent == null) {
			parent = String.valueOf(numbers.get(0));
			listener.newMibParseToken(new DwSnmpMibRecord(parent, null, numbers.get(0), DwSnmpMibRecord.IMPLIED));
		}
		for (int i = 1; i < names.size() - 1; i++) {
			String name = names.get(i) != null ? names.get(i) : parent + "." + numbers.get(i);
			if (numbers.get(i) != null) {
				listener.newMibParseToken(new DwSnmpMibRecord(name, parent, numbers.get(i), DwSnmpMibRecord.IMPLIED));
			}
			parent = name;
		}
		record.parent = parent;
		record.number = numbers.get(numbers.size() - 1);
		listener.newMibParseToken(record);
	}

	/**
	 * Splits the text into words, quoted strings (kept with their quotes), "::=", ".." and single
	 * punctuation marks; "--" comments run to the next "--" or the end of the line.
	 */
	private void tokenize(Reader reader) throws IOException {
		StringBuilder text = new StringBuilder();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) > 0) {
			text.append(buf, 0, n);
		}
		int i = 0;
		int len = text.length();
		while (i < len) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '-' && i + 1 < len && text.charAt(i + 1) == '-') {
				i += 2;
				while (i < len && text.charAt(i) != '\n' && text.charAt(i) != '\r') {
					if (text.charAt(i) == '-' && i + 1 < len && text.charAt(i + 1) == '-') {
						i += 2;
						break;
					}
					i++;
				}
			} else if (c == '"') {
				int end = text.indexOf("\"", i + 1);
				if (end < 0) {
					end = len - 1;
				}
				tokens.add(text.substring(i, end + 1));
				i = end + 1;
			} else if (c == ':' && i + 2 < len && text.charAt(i + 1) == ':' && text.charAt(i + 2) == '=') {
				tokens.add("::=");
				i += 3;
			} else if (c == '.' && i + 1 < len && text.charAt(i + 1) == '.') {
				tokens.add("..");
				i += 2;
			} else if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '\'') {
				int start = i;
				while (i < len) {
					char d = text.charAt(i);
					if (d == '-' && i + 1 < len && text.charAt(i + 1) == '-') {
						break;
					}
					if (!Character.isLetterOrDigit(d) && d != '-' && d != '_' && d != '\'') {
						break;
					}
					i++;
				}
				tokens.add(text.substring(start, i));
			} else {
				tokens.add(String.valueOf(c));
				i++;
			}
		}
	}
}
