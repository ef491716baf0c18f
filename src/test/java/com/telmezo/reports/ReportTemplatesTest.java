/*
 * Every report template that runs its own SQL fills against the schema the DDL files create, with
 * the parameters the report print, the scheduled job and the mail reports pass (a wrong column or
 * table name fails here rather than in front of a user).
 */
package com.telmezo.reports;

import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.utils.ServiceLocator;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReportTemplatesTest
{
	/**
	 * Each name is loaded as a compiled template from com/telmezo/reports/report/<name>.jasper on
	 * the class path.
	 */
	private static final String[] REPORTS = { "OSAnalyzerWin", "OSAnalyzerNonWin", "ServerAvailabilityDetailHistReport", "SensorsAnalyzer",
			"BusinessTransactionTrace", "BusinessTransactionWithoutTrace", "UserExperienceReport", "MultipleSensorAnalyzerReport",
			"MultipleSensorAnalyzerReport-2", "MultipleSensorAnalyzerReport-3", "MultipleSensorAnalyzerReport-4", "UEMTransactionStatsByCity",
			"PerformanceReportByCountry", "PerformanceReportByCity", "ThreadDumpReport", "IntelliSenseSlowTransactions", "BusinessTranasactionsSLAMAX",
			"BusinessTranasactionsSLAAVG", "UEMSlowTransactions", "BusinessTransactionDetail", "BusinessSlowTransactionDetail", "ProcessesDetailsReport" };

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	@Test
	public void templatesFillAgainstTheSchema() throws Exception
	{
		List<String> failed = new ArrayList<String>();
		// One connection serves every fill and is closed in the finally block, even when loading a
		// template throws.
		Connection connection = ServiceLocator.getInstance().getDataSource().getConnection();
		try
		{
			for (String name : REPORTS)
			{
				InputStream in = getClass().getClassLoader().getResourceAsStream("com/telmezo/reports/report/" + name + ".jasper");
				// A missing template is recorded and the loop goes on, so a single run reports
				// every broken template at once.
				if (in == null)
				{
					failed.add(name + ": no template");
					continue;
				}
				JasperReport report = (JasperReport) JRLoader.loadObject(in);
				Map<String, Object> params = new HashMap<String, Object>();
				for (JRParameter p : report.getParameters())
				{
					Class<?> c = p.getValueClass();
					// Parameters that Jasper defines itself are left to it, and "logo" is not set
					// either. Any parameter of a type other than the four below also stays unset.
					if (p.isSystemDefined() || p.getName().equals("logo"))
						continue;
					if (c == Timestamp.class)
						params.put(p.getName(), new Timestamp(System.currentTimeMillis()));
					else if (c == String.class)
						params.put(p.getName(), "x");
					else if (c == List.class)
						params.put(p.getName(), Arrays.asList(p.getName().equals("rl") ? (Object) 1 : "x"));
					else if (c == Map.class)
						params.put(p.getName(), new HashMap<Object, Object>());
				}
				try
				{
					// Any exception from a fill is recorded with the template name and its message
					// instead of ending the loop.
					JasperFillManager.fillReport(report, params, connection);
				}
				catch (Exception e)
				{
					failed.add(name + ": " + e.getMessage());
				}
			}
		}
		finally
		{
			connection.close();
		}
		// All failures are put in the assertion message, so one failing run names every broken
		// template.
		assertTrue(failed.toString(), failed.isEmpty());
	}
}
