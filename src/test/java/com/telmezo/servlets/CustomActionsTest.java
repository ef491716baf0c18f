/*
 * The Struts 1 actions of the older screens: a custom check jar and a general check jar uploaded
 * into the empty knowledge folder beside the webapp (jar, class path entry, check listed in
 * Check.xml or DetectorGeneralChecks.xml), the writers of those files given a bare file name, the upload forms' checks of missing fields, and the custom report administration deleting a report with its schedules and
 * listing the rest.
 */
package com.telmezo.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.advisor.checks.CustomCheck;
import com.telmezo.advisor.checks.CustomGeneralCheck;
import com.telmezo.advisor.dynamic.ReadXMLChecksFile;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.FakeHttp;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.upload.FormFile;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class CustomActionsTest
{
	/**
	 * Runs once before every test of the class and sets up the test home first, then the server
	 * runtime, so that the actions, forms and the data source used below all find them.
	 */
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		ServerRuntimeService.init(true);
	}

	/**
	 * Builds a FormFile that answers only getFileName, getFileData, getFileSize and getInputStream
	 * from the given name and bytes; any other method returns null, and a null for a primitive
	 * return type would throw NullPointerException on unboxing. getInputStream hands out a new
	 * stream on each call, so every read starts again at the first byte.
	 */
	private static FormFile file(final String name, final byte[] data)
	{
		return (FormFile) Proxy.newProxyInstance(CustomActionsTest.class.getClassLoader(), new Class<?>[] { FormFile.class }, new InvocationHandler()
		{
			public Object invoke(Object p, Method m, Object[] a)
			{
				if (m.getName().equals("getFileName")) return name;
				if (m.getName().equals("getFileData")) return data;
				if (m.getName().equals("getFileSize")) return data.length;
				if (m.getName().equals("getInputStream")) return new ByteArrayInputStream(data);
				return null;
			}
		});
	}

	/**
	 * Each given name becomes a non-redirect forward to "/name.jsp". With no names, as in the
	 * validation test, the mapping holds no forwards at all.
	 */
	private static ActionMapping mapping(String... forwards)
	{
		ActionMapping mapping = new ActionMapping();
		for (String f : forwards)
			mapping.addForwardConfig(new ActionForward(f, "/" + f + ".jsp", false));
		return mapping;
	}

	@Test
	public void uploadedCheckIsAddedToTheKnowledgeTree() throws Exception
	{
		// the knowledge folder as run.sh makes it, empty
		final File base = Files.createTempDirectory("reports-kb").toFile();
		// Only the knowledge folder exists, so knoms/Tomcat and its jars, classpath and xmls
		// folders must be created by the action for the assertions below to find them.
		new File(base, "knowledge").mkdirs();
		File knoms = new File(base, "knowledge/knoms/Tomcat");
		// For any argument, getRealPath returns base/applicare with a trailing slash, and every
		// other method returns null. The files are then expected under base/knowledge, not under
		// base/applicare, so the action has to step out of the real path to reach them.
		final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ServletContext.class },
				new InvocationHandler()
				{
					public Object invoke(Object p, Method m, Object[] a)
					{
						return m.getName().equals("getRealPath") ? new File(base, "applicare").getPath() + "/" : null;
					}
				});
		MBeanCustomChecksAction action = new MBeanCustomChecksAction();
		// Overriding getServletContext gives the action the proxied context without initialising a
		// real servlet; the general action at 122 reuses this same servlet.
		action.setServlet(new ActionServlet()
		{
			public ServletContext getServletContext()
			{
				return context;
			}
		});
		MBeanCustomChecksActionForm form = new MBeanCustomChecksActionForm();
		// The jar holds four bytes so that the length check at 116 shows the upload was copied as
		// given.
		form.setMyFile(file("heapcheck.jar", new byte[] { 'P', 'K', 3, 4 }));
		// The agent type picks the subfolder under knoms: "Tomcat" here, so the paths below are
		// expected under knoms/Tomcat.
		form.setAgentType("Tomcat");
		form.setApplicable("Advisor");
		form.setRuleName("HeapRule");
		form.setCheckTopic("Heap too small");
		form.setRuleClassName("com.example.HeapCheck");
		// The class path entry names the jar. It is expected in classpath/<rule class name>.xml,
		// which is com.example.HeapCheck.xml here.
		form.setCheckClassPath("heapcheck.jar");
		form.setMbeanType("Memory");

		// Empty request parameters and attributes; the response body goes to a buffer that is
		// never read.
		ActionForward forward = action.execute(mapping("success", "error"), form, FakeHttp.request(FakeHttp.params(), new HashMap<String, Object>()),
				FakeHttp.response(new ByteArrayOutputStream()));
		assertEquals("success", forward.getName());
		// jars/heapcheck.jar with 4 bytes shows that the upload's bytes were copied in full under
		// the agent-type folder.
		assertEquals(4, new File(knoms, "jars/heapcheck.jar").length());
		assertTrue(FileUtils.readFileToString(new File(knoms, "classpath/com.example.HeapCheck.xml")).contains("heapcheck.jar"));
		String checks = FileUtils.readFileToString(new File(knoms, "xmls/Check.xml"));
		assertTrue(checks, checks.contains("HeapRule") && checks.contains("com.example.HeapCheck"));

		// The general check action takes no agent type: its jar is expected straight under
		// knowledge/knoms/jars, and "Detector" as the applicable value sends its entry into
		// DetectorGeneralChecks.xml.
		MyActionAction general = new MyActionAction();
		general.setServlet(action.getServlet());
		MyActionForm generalForm = new MyActionForm();
		generalForm.setMyFile(file("portcheck.jar", new byte[] { 'P', 'K' }));
		generalForm.setApplicable("Detector");
		generalForm.setRuleName("PortRule");
		generalForm.setCheckTopic("Port closed");
		generalForm.setRuleClassName("com.example.PortCheck");
		generalForm.setCheckClassPath("portcheck.jar");
		// A null request is passed, so this path of the action must not read the request.
		assertEquals("success", general.execute(mapping("success", "error"), generalForm, null, FakeHttp.response(new ByteArrayOutputStream())).getName());
		assertEquals(2, new File(base, "knowledge/knoms/jars/portcheck.jar").length());
		assertTrue(FileUtils.readFileToString(new File(base, "knowledge/knoms/xmls/DetectorGeneralChecks.xml")).contains("PortRule"));

		// a jar name leading out of the jars folder is refused
		form.setMyFile(file("../../escape.jar", new byte[] { 1 }));
		assertEquals("error", action.execute(mapping("success", "error"), form, null, FakeHttp.response(new ByteArrayOutputStream())).getName());
		assertFalse(new File(knoms, "escape.jar").exists());
		FileUtils.deleteDirectory(base);
	}

	@Test
	public void checkFilesGivenByTheirBareNamesAreWritten() throws Exception
	{
		// a bare file name lies in the working directory
		File checks = new File("CustomActionsTest-Check.xml");
		// Like the Check.xml file above, these names have no directory part, so
		// File.getParentFile() is null for them and the writers must still create the files.
		File general = new File("CustomActionsTest-DetectorGeneralChecks.xml");
		File classpath = new File("CustomActionsTest-classpath.xml");
		try
		{
			// The file does not exist before this call. A true result and the rule name in the
			// content show that the file was created and the entry written.
			assertTrue(new ReadXMLChecksFile().addChecksInfotoCheck(checks.getPath(), new CustomCheck("HeapRule", "Heap too small", "com.example.HeapCheck", "Memory", "heapcheck.jar")));
			assertTrue(FileUtils.readFileToString(checks).contains("HeapRule"));
			assertTrue(new ReadXMLChecksFile().addNonMBeanChecksInfotoCheck(general.getPath(), new CustomGeneralCheck("PortRule", "Port closed", "com.example.PortCheck", "portcheck.jar")));
			assertTrue(FileUtils.readFileToString(general).contains("PortRule"));
			// The class path value lists jars separated by commas. The second jar showing up in
			// the file shows that every listed jar is written, not just the first.
			assertTrue(new ReadXMLChecksFile().writeClassPathEntry(classpath.getPath(), "heapcheck.jar,util.jar"));
			assertTrue(FileUtils.readFileToString(classpath).contains("util.jar"));
		}
		finally
		{
			// The finally block removes the three files whether or not an assertion failed, and
			// delete() just returns false for a file that was never made.
			checks.delete();
			general.delete();
			classpath.delete();
		}
	}

	@Test
	public void uploadFormsReportEveryMissingField() throws Exception
	{
		// A new form has no fields set. Six errors means each required field is reported
		// separately, and the null request shows that validate does not read it.
		ActionErrors errors = new MBeanCustomChecksActionForm().validate(mapping(), null);
		assertEquals(6, errors.size());
		// Every field except the file is set, so exactly one error is expected.
		MyActionForm form = new MyActionForm();
		form.setRuleName("r");
		form.setCheckTopic("t");
		form.setRuleClassName("c");
		form.setApplicable("Detector");
		errors = form.validate(mapping(), null);
		assertEquals(1, errors.size(ActionMessages.GLOBAL_MESSAGE));
		// errors.get() iterates over all messages. With only one message, next() returns it, and
		// its key names the missing file.
		assertEquals("error.myFile.required", ((org.apache.struts.action.ActionMessage) errors.get().next()).getKey());
	}

	@Test
	public void customReportIsDeletedWithItsSchedules() throws Exception
	{
		// Rows are seeded through the same data source that the action uses, so the action sees
		// them without any other setup.
		JdbcTemplate jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
		// Both reports carry the same title, so the listing at 202 matches both of them until 941
		// is deleted.
		jdbc.update("insert into my_reports(rl, report_desc, server_name, report_title) values(941, 'Old report', 'srv', 'Detection Report')");
		jdbc.update("insert into my_reports(rl, report_desc, server_name, report_title) values(942, 'Kept report', 'srv', 'Detection Report')");
		// Schedule 951 belongs to report 941, and the email row is keyed by the schedule's
		// report_id, 951. The counts at 197 and 198 check that deleting report 941 removes its
		// schedule first and then that schedule's recipients.
		jdbc.update("insert into reports_scheduler(report_id, rl, cron_expression) values(951, 941, '0 0 1 ? * MON')");
		jdbc.update("insert into email_ids values(951, 'ops@localhost', 'To')");

		ManageCustomReportForm form = new ManageCustomReportForm();
		form.setReportType("Detection Report");
		// Setting selected report rl values makes the action take the delete path; the form at 200
		// leaves them unset and gets the listing.
		form.setCustomReportRL(new String[] { "941" });
		Map<String, Object> sent = new HashMap<String, Object>();
		// The map records what is sent through the fake response, here the redirect target read at
		// 195.
		HttpServletResponse res = FakeHttp.response(new ByteArrayOutputStream(), sent);
		// After deleting, the action redirects itself and returns no forward. The redirect URL
		// carries the report type as given, with its space left in.
		assertNull(new ManageCustomReportAction().execute(mapping("fillsuccess"), form, null, res));
		assertEquals("reports/AutoPilotCustomReportAdministration.jsp?reportType=Detection Report", sent.get("redirect"));
		assertEquals(0, jdbc.queryForInt("select count(*) from my_reports where rl = 941"));
		assertEquals(0, jdbc.queryForInt("select count(*) from reports_scheduler where rl = 941"));
		assertEquals(0, jdbc.queryForInt("select count(*) from email_ids where email_index = 951"));

		form = new ManageCustomReportForm();
		form.setReportType("Detection Report");
		assertEquals("fillsuccess", new ManageCustomReportAction().execute(mapping("fillsuccess"), form, null, res).getName());
		List<?> result = form.getResult();
		// Only report 942 is left with this title, so the listing holds exactly one bean.
		assertEquals(1, result.size());
		assertEquals("Kept report", ((com.telmezo.reports.BeanClasses.CustomReportMBean) result.get(0)).getReportDesc());
	}
}
