/*
 * Both methods return null, not a vector, so callers must check for null before use.
 */
package com.telmezo.utils;

import java.util.Vector;

public class ReportFieldsHelp {

	public Vector<String> getLabel() {
		return null;
	}

	public Vector<String> getOrderByLabelWeblogicAnalyzerReport() {
		return null;
	}
}
