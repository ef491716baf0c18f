/*
 * The renderer the chart scriptlets store in their chart variables: it draws a JFreeChart (any
 * JCommon Drawable) into the image element of the report, as JasperReports' own renderer does.
 */
package com.telmezo.reports.scriptlets;

import org.jfree.ui.Drawable;

public class JCommonDrawableRenderer extends net.sf.jasperreports.renderers.JCommonDrawableRenderer {
	private static final long serialVersionUID = 1L;

	public JCommonDrawableRenderer(Drawable drawable) {
		super(drawable);
	}
}
