/*
 * A JSP custom tag that wraps its body in a console banner. doStartTag writes inline CSS, a set of
 * stylesheet links, and a toolbar table greeting the configured system user with Home, Help,
 * Support and Logout links. It then opens a second table, row, cell and font element and leaves
 * them open. The container writes the tag body into that open cell, and doEndTag closes the four
 * elements. The two methods therefore only produce balanced markup as a pair. The only per-tag
 * state is helpUrl, set from the tag attribute.
 */
package com.telmezo.tags;

import com.telmezo.config.service.ApplicareProperties;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class StandardBannerTag extends TagSupport {

	private static final long serialVersionUID = 3495599045124197769L;
	/**
	 * Path appended after the "/applicare/" prefix for the Help link. Null or an empty value falls
	 * back to the default help page.
	 */
	private String helpUrl;

	public StandardBannerTag() {
	}

	public void setHelpUrl(String url) {
		this.helpUrl = url;
	}

	/**
	 * Builds all the opening markup in one buffer and prints it with a single write, so nothing
	 * reaches the page until the whole banner is assembled.
	 */
	public int doStartTag() {

		// The capacity is only a starting size. The inline CSS alone is longer, so the buffer
		// grows as it is filled.
		StringBuffer sb = new StringBuffer(1000);

		// Inline rules for the banner colours, link and logout link states, banner spans and
		// portal layout classes. They are emitted before the linked sheets, so equally specific
		// rules in those sheets take precedence.
		String styleBlock = "<style type='text/css' media='screen'> .top-background { " + 
				"    COLOR: white; " + 
				" \tBACKGROUND: #002F55; " + 
				" \tBACKGROUND-IMAGE: none " + 
				" } .top-info-background { " + 
				" \tCOLOR: yellow; " + 
				" \tBACKGROUND: black; " + 
				" \tBACKGROUND-IMAGE: none" + 
				" } BODY { " + 
				"\tBORDER-RIGHT: 0px; " + 
				" \tPADDING-RIGHT: 0px; " + 
				" \tBORDER-TOP: 0px; " + 
				" \tPADDING-LEFT: 0px; " + 
				" \tPADDING-BOTTOM: 0px; " + 
				" \tMARGIN: 0px; " + 
				" \tBORDER-LEFT: 0px; " + 
				" \tPADDING-TOP: 0px; " + 
				" \tBORDER-BOTTOM: 0px; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tBACKGROUND-COLOR: #ffffff" + 
				" } A:link {" + 
				" \tBACKGROUND: none transparent scroll repeat 0% 0%; " + 
				" \tCOLOR: #0000aa; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%;" + 
				" }" + 
				" A:active {" + 
				" \tBACKGROUND: none transparent scroll repeat 0% 0%; " + 
				" \tCOLOR: #0000aa; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%;" + 
				" }" + 
				" A:visited {" + 
				" \tBACKGROUND: none transparent scroll repeat 0% 0%; " + 
				" \tCOLOR: #0000aa; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%;" + 
				" }" + 
				" A:hover {" + 
				" \tBACKGROUND: none transparent scroll repeat 0% 0%; " + 
				" \tCOLOR: #aa00aa; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%;" + 
				" }" + 
				" .logout:link {" + 
				" \tBACKGROUND: none transparent scroll repeat 0% 0%; " + 
				" \tCOLOR: #e8f7f7; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%;" + 
				" }" + 
				" .logout:active {" + 
				" \tBACKGROUND: none transparent scroll repeat 0% 0%; " + 
				" \tCOLOR: #FF0000; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%;" + 
				" }" + 
				" .logout:visited {" + 
				" \tBACKGROUND: none transparent scroll repeat 0% 0%; " + 
				" \tCOLOR: #e8f7f7; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%;" + 
				" }" + 
				" .logout:hover {" + 
				" \tBACKGROUND: none transparent scroll repeat 0% 0%; " + 
				" \tCOLOR: #FFFFFF; " + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%;" + 
				" }" + 
				" td, li, dl, ol, ul, blockquote,span,br,p {" + 
				" \tFONT-FAMILY: Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" }" + 
				" span.banner {" + 
				" \tFONT-FAMILY:Arial,Helvetica,Tahoma,Verdana,sans-serif;" + 
				" \tFONT-SIZE: 100%; " + 
				"    FONT-WEIGHT: bold; " + 
				"    COLOR: white;" + 
				" }" + 
				" span.bannerstatus    { " + 
				" \tFONT-FAMILY: Arial,Helvetica,Tahoma,Verdana,sans-serif; " + 
				"    COLOR: #FFFFFF; " + 
				"    FONT-SIZE: 80%; " + 
				" }" + 
				" .bea-portal-body {" + 
				" margin: 0px;" + 
				" padding: 0px;" + 
				" background-color: #ffffff;" + 
				" font-family: Tahoma, Arial, Helvetica, sans-serif;" + 
				" font-size: 90%;" + 
				" }" + 
				" .bea-portal-layout," + 
				" .bea-portal-layout-grid {" + 
				" width: 100%;" + 
				" padding: 0px;" + 
				" margin: 0px;}" + 
				" .bea-portal-layout-placeholder-container {" + 
				" padding: 0px;" + 
				" margin: 0px;" + 
				" vertical-align: top;" + 
				" }" + 
				" </style> ";
		
		// Prefix for every generated link and image. For example, the Home link becomes
		// "/applicare/login/index.do".
		String dowanloadURL = "/applicare/";
		// Read on every doStartTag call and written into the Welcome cell as returned.
		String sys_user= ApplicareProperties.getEncrypted("applicare.systemUser");
		sb.append(styleBlock);		
		// The first three sheets resolve one directory above the page and the rest resolve beside
		// it, so which of them load depends on the including page's location.
		sb.append("<link rel='StyleSheet' href='../wlcss/wlogic.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/wls.css' type='text/css' media='screen'/>");
		sb.append("<link rel='StyleSheet' href='../wlcss/advisor.css' type='text/css' media='screen'/>");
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

		sb.append("<table width=100% class='toolbar' cellpadding=0 cellspacing=0 border=0>");
		
		sb.append("<tr>");
		
		
		// The 100% width on the greeting cell pushes the link cell to the right edge of the
		// toolbar.
		sb.append("<td class='toplinksbold' nowrap width='100%'>Welcome&nbsp;");
		sb.append(sys_user);
		sb.append("</td>");

		sb.append("<td class='toplinks' nowrap>&nbsp;");
		sb.append("</td>");

		sb.append("<td align=right valign='middle' nowrap>");
		sb.append("<span>");

		sb.append("<a href='");
		sb.append(dowanloadURL);
		sb.append("login/index.do'"
				+ "class='linktop' title='Applicare Console Home' target='_top'>");
		sb.append("<img src='");
		sb.append(dowanloadURL);
		sb.append("/images/icon-home.gif' align='absbottom' border='0' alt=''>&nbsp;Home</a>");

		sb.append("<a href='");
		sb.append(dowanloadURL);

		// A set helpUrl such as "docs/guide.htm" yields "/applicare/docs/guide.htm". Null or ""
		// uses "/APHelp/index.htm" after the prefix instead.
		if (null != helpUrl && !helpUrl.equalsIgnoreCase("")) {
			sb.append(helpUrl);
		} else {
			sb.append("/APHelp/index.htm");
		}
		sb.append("' class='linktop' title='Help - New window' target='_blank'  >Help</a>");
		// A fixed absolute address that opens in a new window and does not use the prefix.
		sb.append("<a href='http://support.vendor.example/' class='linktop' target='_blank'>Support</a>");

		sb.append("<a href='");
		sb.append(dowanloadURL);
		// target='_top' makes logout replace the whole window, including any enclosing frames.
		sb.append("logout' class='linktop' target='_top'>Logout</a>");

		sb.append("<img src='");
		sb.append(dowanloadURL);

		sb.append("/images/spacer.gif' width='1' alt=''>");
		sb.append("</span>");
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</table>");

		// This second table is deliberately left open. Its row, cell and font element stay
		// unclosed here so that the tag body renders inside them, and doEndTag closes them.
		sb.append("<table  width='100%' cellspacing='0' cellpadding='0'>");
		sb.append("<tr>");
		sb.append("<td width='60%' align='left' height='25'>&nbsp;");
		sb.append("<font face='arial' size='-2' color='#999999'>");
		
		// The container sets pageContext before calling doStartTag, so the writer belongs to the
		// page being rendered.
		JspWriter out = pageContext.getOut();

		// A write failure is only printed. The method still returns EVAL_BODY_INCLUDE, so the body
		// and doEndTag still run.
		try {
			out.print(sb);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The body is written straight into the same output, inside the open font element.
		return EVAL_BODY_INCLUDE;
	}

	/**
	 * Closes exactly what the end of doStartTag left open, in reverse order: font, cell, row,
	 * table. Any change to that tail must be mirrored here.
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
		// Lets the rest of the JSP page continue rendering after the tag.
		return EVAL_PAGE;
	}
}
