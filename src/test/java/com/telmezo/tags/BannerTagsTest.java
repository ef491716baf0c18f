/*
 * The banner tags as a JSP container drives them: doStartTag writes the toolbar (welcome line and
 * links) and leaves a table cell open for the body, doEndTag closes it. StandardBannerTag greets
 * the system user decrypted from Applicare.props; StandardBannerTagMain prints fixed text and
 * relative links. The page is a small PageContext whose writer collects what the tags print.
 */
package com.telmezo.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;

import java.util.Enumeration;

import javax.el.ELContext;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.BeforeClass;
import org.junit.Test;

public class BannerTagsTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void standardBannerGreetsTheSystemUserAndLinksTheConsole() throws Exception
	{
		// Passing page as the assertion message prints the whole rendered output when the check
		// fails.
		StandardBannerTag tag = new StandardBannerTag();
		String page = render(tag);
		// The welcome cell is expected to hold "admin" as the greeted user name.
		assertTrue(page, page.contains("<td class='toplinksbold' nowrap width='100%'>Welcome&nbsp;admin</td>"));
		assertTrue(page.contains("<a href='/applicare/login/index.do'"));
		assertTrue(page.contains("/APHelp/index.htm' class='linktop' title='Help - New window'"));
		assertTrue(page.contains("<a href='/applicare/logout' class='linktop' target='_top'>Logout</a>"));
		assertTrue(page.contains("images/icon-home.gif'"));
		assertTrue(page.contains("<link rel='StyleSheet' href='wlcss/wlogic.css'"));
		// BODY is printed between doStartTag and doEndTag, so the output must end with the cell
		// that doStartTag left open, followed by the closing cell, row and table tags that
		// doEndTag writes.
		assertTrue(page.endsWith("<font face='arial' size='-2' color='#999999'>BODY</font></td></tr></table>"));
	}

	@Test
	public void standardBannerHelpUrlReplacesTheDefaultHelpPage() throws Exception
	{
		StandardBannerTag tag = new StandardBannerTag();
		// A helpUrl replaces the default APHelp page, and the link is built as the context path
		// plus the given URL, here /applicare/docs/guide.htm.
		tag.setHelpUrl("docs/guide.htm");
		String page = render(tag);
		assertTrue(page.contains("<a href='/applicare/docs/guide.htm' class='linktop' title='Help - New window'"));
		assertFalse(page.contains("APHelp"));
	}

	@Test
	public void standardBannerMainPrintsItsFixedLinks() throws Exception
	{
		StandardBannerTagMain tag = new StandardBannerTagMain();
		// The helpUrl is set here only to show that this tag ignores it: the fixed
		// APHelp/Index.htm link is asserted and docs/guide.htm must not appear.
		tag.setHelpUrl("docs/guide.htm");
		String page = render(tag);
		assertTrue(page, page.contains("Welcome,&nbsp;test</td>"));
		assertTrue(page.contains("Connected to:&nbsp;</td>"));
		assertTrue(page.contains("<a href='dashboard/Dashboard.do'"));
		assertTrue(page.contains("<a href='APHelp/Index.htm' class='linktop'"));
		assertFalse(page.contains("docs/guide.htm"));
		// Unlike StandardBannerTag's wlcss/wlogic.css, this tag links the stylesheet one directory
		// up.
		assertTrue(page.contains("<link rel='StyleSheet' href='../wlcss/wlogic.css'"));
		assertTrue(page.endsWith("<font face='arial' size='-2' color='#999999'>BODY</font></td></tr></table>"));
	}

	/** Runs the tag as a container does for a page holding it with the body "BODY". */
	private static String render(TagSupport tag) throws Exception
	{
		Page pageContext = new Page();
		// The tag must get its page context before doStartTag, because everything it prints goes
		// through that context's getOut().
		tag.setPageContext(pageContext);
		// EVAL_BODY_INCLUDE means a container would write the body straight into the same writer,
		// which is why BODY is printed directly to pageContext.out next.
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		pageContext.out.print("BODY");
		// EVAL_PAGE means the rest of the page would be evaluated; the returned text is all that
		// the start tag, the body and the end tag wrote, in order.
		assertEquals(Tag.EVAL_PAGE, tag.doEndTag());
		return pageContext.out.text.toString();
	}

	/** A page whose only working part is its writer, which keeps what is printed. */
	private static class Page extends PageContext
	{
		/**
		 * One writer per page, so its text collects all the output of a single render call.
		 */
		final Out out = new Out();

		public JspWriter getOut() { return out; }

		/**
		 * Every member other than getOut throws, so a tag that touches any other part of the page
		 * context fails the test instead of silently getting null.
		 */
		public void initialize(Servlet s, ServletRequest q, ServletResponse r, String e, boolean n, int b, boolean f) { throw new UnsupportedOperationException(); }
		public void release() { throw new UnsupportedOperationException(); }
		public HttpSession getSession() { throw new UnsupportedOperationException(); }
		public Object getPage() { throw new UnsupportedOperationException(); }
		public ServletRequest getRequest() { throw new UnsupportedOperationException(); }
		public ServletResponse getResponse() { throw new UnsupportedOperationException(); }
		public Exception getException() { throw new UnsupportedOperationException(); }
		public ServletConfig getServletConfig() { throw new UnsupportedOperationException(); }
		public ServletContext getServletContext() { throw new UnsupportedOperationException(); }
		public void forward(String path) { throw new UnsupportedOperationException(); }
		public void include(String path) { throw new UnsupportedOperationException(); }
		public void include(String path, boolean flush) { throw new UnsupportedOperationException(); }
		public void handlePageException(Exception e) { throw new UnsupportedOperationException(); }
		public void handlePageException(Throwable t) { throw new UnsupportedOperationException(); }
		public void setAttribute(String name, Object value) { throw new UnsupportedOperationException(); }
		public void setAttribute(String name, Object value, int scope) { throw new UnsupportedOperationException(); }
		public Object getAttribute(String name) { throw new UnsupportedOperationException(); }
		public Object getAttribute(String name, int scope) { throw new UnsupportedOperationException(); }
		public Object findAttribute(String name) { throw new UnsupportedOperationException(); }
		public void removeAttribute(String name) { throw new UnsupportedOperationException(); }
		public void removeAttribute(String name, int scope) { throw new UnsupportedOperationException(); }
		public int getAttributesScope(String name) { throw new UnsupportedOperationException(); }
		public Enumeration<String> getAttributeNamesInScope(int scope) { throw new UnsupportedOperationException(); }
		public ExpressionEvaluator getExpressionEvaluator() { throw new UnsupportedOperationException(); }
		public VariableResolver getVariableResolver() { throw new UnsupportedOperationException(); }
		public ELContext getELContext() { throw new UnsupportedOperationException(); }
	}

	/** An unbuffered JspWriter appending everything to text. */
	private static class Out extends JspWriter
	{
		final StringBuilder text = new StringBuilder();

		/**
		 * Buffer size 0 and autoFlush true describe an unbuffered writer; text is appended as soon
		 * as it is written.
		 */
		Out() { super(0, true); }

		/**
		 * java.io.Writer's write(String) and write(int) funnel into this method, so text written
		 * by any write call also lands in text.
		 */
		public void write(char[] buf, int off, int len) { text.append(buf, off, len); }
		public void newLine() { text.append('\n'); }
		public void print(boolean b) { text.append(b); }
		public void print(char c) { text.append(c); }
		public void print(int i) { text.append(i); }
		public void print(long l) { text.append(l); }
		public void print(float f) { text.append(f); }
		public void print(double d) { text.append(d); }
		public void print(char[] s) { text.append(s); }
		public void print(String s) { text.append(s); }
		public void print(Object o) { text.append(o); }
		public void println() { newLine(); }
		public void println(boolean b) { print(b); newLine(); }
		public void println(char c) { print(c); newLine(); }
		public void println(int i) { print(i); newLine(); }
		public void println(long l) { print(l); newLine(); }
		public void println(float f) { print(f); newLine(); }
		public void println(double d) { print(d); newLine(); }
		public void println(char[] s) { print(s); newLine(); }
		public void println(String s) { print(s); newLine(); }
		public void println(Object o) { print(o); newLine(); }
		/**
		 * With no separate buffer, clear and clearBuffer both drop everything collected so far.
		 */
		public void clear() { text.setLength(0); }
		public void clearBuffer() { text.setLength(0); }
		/**
		 * flush and close keep nothing back and change nothing, so text stays readable after the
		 * tag has finished.
		 */
		public void flush() { }
		public void close() { }
		/**
		 * Always 0, which fits the zero-size buffer given to the constructor.
		 */
		public int getRemaining() { return 0; }
	}
}
