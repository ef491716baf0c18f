/*
 * A JSP tag that wraps its body in a page banner. doStartTag writes an inline style block, two
 * sets of stylesheet links and a toolbar table holding a welcome line, a "Connected to" line and
 * Home, Help and support links. It then opens a second table and a font element and lets the
 * container render the tag body inside them. doEndTag closes exactly those open elements, so it
 * depends on doStartTag having run first for the same tag.
 */
package com.telmezo.tags;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class StandardBannerTagMain extends TagSupport {
	private String helpUrl;
	private String refreshUrl;
	private String homeUrl;
	private String newWindowUrl;
	/**
	 * Printed after the welcome text. Nothing here assigns it, so it always keeps this fixed
	 * value.
	 */
	String sys_user = "test";
	/**
	 * Printed after the "Connected to" label. Nothing here assigns it, so that cell shows only the
	 * label.
	 */
	String domainname = "";

	/**
	 * The JSP container calls this when the tag is given a helpUrl attribute. The markup below
	 * does not read the stored value.
	 */
	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}

	/**
	 * Builds the opening markup in one buffer and prints it in one call. The return value makes
	 * the container write the tag body straight after this markup.
	 */
	public int doStartTag() {

		// 1000 is only the starting capacity. The buffer grows as needed, and the style block
		// alone is longer than that.
		StringBuffer sb = new StringBuffer(1000);
		// Defines the colours and fonts for the page body, links, logout links and banner spans,
		// and zeroes the body margins and padding. These rules sit in the page before any linked
		// sheet.
		String styleBlock = "<style type='text/css' media='screen'> "
				+ ".top-background {     COLOR: white;  \tBACKGROUND: #002F55;  \tBACKGROUND-IMAGE: none  } "
				+ ".top-info-background {  \tCOLOR: yellow;  \tBACKGROUND: black;  \tBACKGROUND-IMAGE: none } "
				+ "BODY { \tBORDER-RIGHT: 0px;  \tPADDING-RIGHT: 0px;  \tBORDER-TOP: 0px;  \tPADDING-LEFT: 0px;  \tPADDING-BOTTOM: 0px;  \tMARGIN: 0px;  \tBORDER-LEFT: 0px;  \tPADDING-TOP: 0px;  \tBORDER-BOTTOM: 0px;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tBACKGROUND-COLOR: #ffffff } "
				+ "A:link { \tBACKGROUND: none transparent scroll repeat 0% 0%;  \tCOLOR: #0000aa;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%; } "
				+ "A:active { \tBACKGROUND: none transparent scroll repeat 0% 0%;  \tCOLOR: #0000aa;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%; } "
				+ "A:visited { \tBACKGROUND: none transparent scroll repeat 0% 0%;  \tCOLOR: #0000aa;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%; } "
				+ "A:hover { \tBACKGROUND: none transparent scroll repeat 0% 0%;  \tCOLOR: #aa00aa;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%; } "
				+ ".logout:link { \tBACKGROUND: none transparent scroll repeat 0% 0%;  \tCOLOR: #e8f7f7;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%; } "
				+ ".logout:active { \tBACKGROUND: none transparent scroll repeat 0% 0%;  \tCOLOR: #FF0000;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%; } "
				+ ".logout:visited { \tBACKGROUND: none transparent scroll repeat 0% 0%;  \tCOLOR: #e8f7f7;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%; } "
				+ ".logout:hover { \tBACKGROUND: none transparent scroll repeat 0% 0%;  \tCOLOR: #FFFFFF;  \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%; } "
				+ "td, li, dl, ol, ul, blockquote,span,br,p { \tFONT-FAMILY: Arial,Helvetica,Tahoma,Verdana,sans-serif; } "
				+ "span.banner { \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif; \tFONT-SIZE: 100%;     FONT-WEIGHT: bold;     COLOR: white; } "
				+ "span.bannerstatus    {  \tFONT-FAMILY: Arial,Helvetica,Tahoma,Verdana,sans-serif;     COLOR: #FFFFFF;     FONT-SIZE: 80%;  } "
				+ ".bea-portal-body { margin: 0px; padding: 0px; background-color: #ffffff; font-family: Tahoma, Arial, Helvetica, sans-serif; font-size: 90%; } "
				+ ".bea-portal-layout, .bea-portal-layout-grid { width: 100%; padding: 0px; margin: 0px;} "
				+ ".bea-portal-layout-placeholder-container { padding: 0px; margin: 0px; vertical-align: top; } </style> ";

		sb.append(styleBlock);

		// The same sheets are requested relative to the page's parent folder here and relative to
		// its own folder below. The links still work whether the page sits one level down or at
		// the root.
		sb.append("<link rel='StyleSheet' href='../wlcss/wlogic.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/body.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-wlsbreadcrumbs.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-alert.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-wlstoolbar.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-plain.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/portlet.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-wlsworkspace.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/book.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-wlsquicklinks.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-wlsnavtree.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/fix.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-wlschangemgmt.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/button.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-wlsmessages.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/layout.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/form.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/button-wlschangemgmt.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/window-wlsstatus.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/book-wlsworkspace.css' type='text/css' media='screen'/>");

		// Same list and order as the ../ set above. If a sheet is added or removed, change both
		// lists.
		sb.append("<link rel='StyleSheet' href='wlcss/wlogic.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/body.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-wlsbreadcrumbs.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-alert.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-wlstoolbar.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-plain.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/portlet.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-wlsworkspace.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/book.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-wlsquicklinks.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-wlsnavtree.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/fix.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-wlschangemgmt.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/button.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-wlsmessages.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/layout.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/form.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/button-wlschangemgmt.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/window-wlsstatus.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='wlcss/book-wlsworkspace.css' type='text/css' media='screen'/>");

		// Toolbar row with a wide welcome cell, a spacer, the connection cell and the
		// right-aligned link cell. nowrap keeps each cell on one line.
		sb.append("<table width=100% class='toolbar' cellpadding=0 cellspacing=0 border=0>");
		sb.append("<tr>");
		sb.append("<td class='toplinksbold' nowrap width='100%'>Welcome,&nbsp;");
		sb.append(sys_user);
		sb.append("</td>");
		sb.append("<td class='toplinks' nowrap>&nbsp;</td>");
		sb.append("<td class='toplinksdivide' align='right' nowrap>Connected to:&nbsp;");
		sb.append(domainname);
		sb.append("</td>");
		sb.append("<td class='toplinks2' align=right valign='middle' nowrap>");
		sb.append("<span class='linktop'>");
		// Relative link, so it resolves against the folder of the page that uses the tag.
		sb.append("<a href='dashboard/Dashboard.do'class='linktop' title='Applicare Console Home'>");
		sb.append("<img src='images/icon-home.gif' align='absbottom' border='0' alt=''>&nbsp;Home</a>");
		sb.append("<a href='APHelp/Index.htm' class='linktop' title='Help - New window' target='_blank' >Help</a>");
		sb.append("<a href='http://support.vendor.example//' class='linktop' target='_blank'>AskBEA</a>");
		sb.append("</span>");
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</table>");
		// This table, row, cell and font element are left open on purpose. doEndTag closes them in
		// reverse order, so the tag body appears in small grey text in a 60%-wide left cell.
		sb.append("<table  width='100%' cellspacing='0' cellpadding='0'>");
		sb.append("<tr>");
		sb.append("<td width='60%' align='left' height='25'>&nbsp;");
		sb.append("<font face='arial' size='-2' color='#999999'>");

		// pageContext is set by the container before doStartTag. The output goes to the page's
		// current writer.
		JspWriter out = pageContext.getOut();
		try {
			out.print(sb);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body is evaluated and written to the same writer, without a body buffer.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Closes font, td, tr and table, the reverse of the order doStartTag opened them. Changing the
	 * open elements there means changing this list too.
	 */
	public int doEndTag() {

		StringBuffer sb = new StringBuffer(1000);

		sb.append("</font>");
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</table>");

		JspWriter out = pageContext.getOut();
		try {
			out.print(sb);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Rendering of the rest of the page continues after the tag.
		return EVAL_PAGE;
	}

}
