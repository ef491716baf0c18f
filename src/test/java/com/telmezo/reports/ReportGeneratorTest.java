/*
 * The HTML reports of alert and notification mails (ReportGenerator): the rows the callers stage
 * are shown, a processes report shows only the named server's processes, and a report that cannot
 * be made gives the empty string the callers test for.
 */
package com.telmezo.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.profiling.dao.IntelliSenseSlowTransactionReportImpl;
import com.telmezo.utils.ServiceLocator;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class ReportGeneratorTest
{
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	@Test
	public void stagedSlowTransactionsAreMailedAsHtml() throws Exception
	{
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Both transactions are inserted, but only rg-1 is staged below, so browseCatalog must
		// stay out of the mail.
		jdbc.update("insert into txn(id, server_name, name, started, duration, ip) values('rg-1', 'mailsrv', 'checkoutOrder', ?, 5200, '10.1.1.1')", now);
		jdbc.update("insert into txn(id, server_name, name, started, duration, ip) values('rg-2', 'mailsrv', 'browseCatalog', ?, 90, '10.1.1.2')", now);
		HashSet<String> ids = new HashSet<String>(Collections.singleton("rg-1"));
		IntelliSenseSlowTransactionReportImpl staging = new IntelliSenseSlowTransactionReportImpl();
		// The staged ids are the rows the IntelliSenseSlowTransactions report shows, so staging
		// has to come before generation.
		staging.insertSlowEntries(ids);
		String html = new ReportGenerator().getHTMLReportForEmail("IntelliSenseSlowTransactions");
		// The staged ids are removed before any assertion runs, so a failing assert does not leave
		// them staged for other tests.
		staging.deleteSlowEntries(ids);

		assertTrue(html, html.contains("<html") && html.contains("checkoutOrder") && html.contains("5200"));
		assertFalse(html, html.contains("browseCatalog"));
		// mail bodies carry no image files
		assertFalse(html, html.contains("<img"));
	}

	@Test
	public void processesReportShowsTheNamedServerOnly() throws Exception
	{
		// Rows of two servers are inserted. The serverName parameter, procsrv, must keep the sshd
		// row of othersrv out.
		jdbc.update("insert into temp_processes_details(pid, p_user, p_command, cpu_usage, serverName) values(4242, 'tomcat', 'java -jar web.jar', 12.5, 'procsrv')");
		jdbc.update("insert into temp_processes_details(pid, p_user, p_command, cpu_usage, serverName) values(777, 'root', 'sshd', 0.1, 'othersrv')");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("serverName", "procsrv");
		String html = new ReportGenerator().getHTMLReportForProcessesEmail("ProcessesDetailsReport", params);
		assertTrue(html, html.contains("java -jar web.jar"));
		assertFalse(html, html.contains("sshd"));
	}

	@Test
	public void missingTemplateOrNoRowsGiveEmptyString() throws Exception
	{
		// A name with no template gives the empty string rather than an exception.
		assertEquals("", new ReportGenerator().getHTMLReportForEmail("NoSuchReport"));
		// This template exists, since ReportTemplatesTest fills it, but nothing is staged for it,
		// so it also gives the empty string.
		assertEquals("", new ReportGenerator().getHTMLReportForEmail("BusinessTranasactionsSLAMAX"));
	}
}
