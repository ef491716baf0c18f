/*
 * The black box: the agent (RunBlackBoxService) stores a snapshot of this JVM's MBeans, and the
 * admin's BlackBoxController lists its session and time, its MBean types and names, and the
 * attribute values of one MBean; the black-box viewer's data servlet (GetDataForBlackbox) lists the
 * same types and names, from a snapshot file it keeps in its working folder.
 */
package com.telmezo.blackbox.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.blackbox.BlackBoxInput;
import com.telmezo.blackbox.GetDataForBlackbox;
import com.telmezo.blackbox.controller.BlackBoxController;
import com.telmezo.FakeHttp;
import com.telmezo.knoms.FakeThreadPool;
import com.telmezo.utils.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class RunBlackBoxServiceTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		// The server name is set before TestHome.init, so the home is initialised with it.
		System.setProperty("server.name", "advisorTestServer");
		TestHome.init();
		// This registers a thread-pool MBean named http-bb-1 in this JVM, so every snapshot taken
		// here contains it. The value 64 later shows up as its maxThreads attribute.
		FakeThreadPool.register("http-bb-1", 3, 64);
	}

	private static String controller(String... params) throws Exception
	{
		return controller(new BlackBoxController(), params);
	}

	/**
	 * This overload takes the controller instance from the caller. The last test uses it to send
	 * two requests through the same controller.
	 */
	private static String controller(BlackBoxController controller, String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		controller.execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void snapshotIsStoredAndBrowsedByTypeNameAndAttribute() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new RunBlackBoxService().service(FakeHttp.request(FakeHttp.params("server", "bbServer", "adminServerURL", "http://127.0.0.1:8080"),
				new HashMap<String, Object>()), res);
		String page = FakeHttp.body(res, out);
		assertTrue(page, page.contains("Blackbox has successfully created the Blackbox."));

		// The server name bbServer matches the one given to the service above, so the session just
		// stored is the one listed.
		String dates = controller("q", "blackBoxGetSessionsDates", "d", "1h", "serverName", "bbServer");
		// Both groups capture digits that are used as epoch milliseconds: Dts for the session and
		// Dtt for the snapshot time.
		Matcher m = Pattern.compile("<i Dts=\"(\\d+)\" ><i Dtt=\"(\\d+)\" />").matcher(dates);
		assertTrue(dates, m.find());
		// The two values are reformatted as yyyy/MM/dd HH:mm:ss in the default time zone. They are
		// passed in that form as sessionId and date to the next two queries.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String session = format.format(new Date(Long.parseLong(m.group(1))));
		String date = format.format(new Date(Long.parseLong(m.group(2))));

		String tree = controller("q", "blackBoxGetNamesTypes", "serverName", "bbServer", "sessionId", session, "date", date);
		// The MBean name holds double quotes, which the XML tree escapes as &quot;. The ThreadPool
		// type node lists it as a child node of type b.
		assertTrue(tree, tree.contains("<node name=\"ThreadPool\" type=\"t\"><node name=\"&quot;http-bb-1&quot;\" tName=\"ThreadPool\" type=\"b\"/>"));
		assertTrue(tree, tree.contains("<node name=\"Memory\" type=\"t\">"));

		// Here the name goes in unescaped, with its literal quotes, together with its type, to
		// select the one MBean whose attributes are read.
		String props = controller("q", "blackBoxGetAttributes", "serverName", "bbServer", "sessionId", session, "date", date,
				"name", "\"http-bb-1\"", "type", "ThreadPool");
		assertTrue(props, props.contains("<props name=\"maxThreads\" value=\"64\"/>"));
	}

	/**
	 * The input is serialized with ObjectOutputStream, and the wrapper hands those bytes to doPost
	 * as the request body. The servlet's reply is returned as a string.
	 */
	private static String blackboxData(final BlackBoxInput input) throws Exception
	{
		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(sent);
		oos.writeObject(input);
		oos.close();
		HttpServletRequest req = new HttpServletRequestWrapper(FakeHttp.request(FakeHttp.params(), new HashMap<String, Object>()))
		{
			public ServletInputStream getInputStream()
			{
				return FakeHttp.input(sent.toByteArray());
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		new GetDataForBlackbox().doPost(req, res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void blackBoxViewerDataListsItsTypesAndNames() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new RunBlackBoxService().service(FakeHttp.request(FakeHttp.params("server", "bbData", "adminServerURL", "http://127.0.0.1:8080"),
				new HashMap<String, Object>()), FakeHttp.response(out));
		// MySQL date_format with %Y-%m-%d %T turns the stored session and time into yyyy-mm-dd
		// hh:mm:ss strings. The viewer servlet takes them in that form, not the slash form used by
		// the controller.
		Map<String, Object> row = new JdbcTemplate(ServiceLocator.getInstance().getDataSource())
				.queryForMap("select date_format(session_id, '%Y-%m-%d %T') s, date_format(dt, '%Y-%m-%d %T') d from blackbox where server_name_id = 'bbData'");
		// The temp file is created in the current folder, and only its bare name is kept, so the
		// servlet is given a file name in its working folder.
		String file = File.createTempFile("bbox", "", new File(".")).getName();
		new File(file).deleteOnExit();
		String session = (String) row.get("s"), date = (String) row.get("d");
		// Order matters here. writeFile must first store the snapshot into the file, and the bean
		// and name requests then list types and names from it, one per line ending in a newline.
		assertTrue(blackboxData(new BlackBoxInput("writeFile", file, "s", "bbData", session, date)).contains("success"));
		assertTrue(blackboxData(new BlackBoxInput("bean", file, "s", "bbData", session, date)).contains("ThreadPool\n"));
		assertTrue(blackboxData(new BlackBoxInput("name", file, "ThreadPool", "bbData", session, date)).contains("\"http-bb-1\"\n"));
	}

	@Test
	public void blackBoxViewerFileStaysInTheWorkingFolder() throws Exception
	{
		new RunBlackBoxService().service(FakeHttp.request(FakeHttp.params("server", "bbFile", "adminServerURL", "http://127.0.0.1:8080"),
				new HashMap<String, Object>()), FakeHttp.response(new ByteArrayOutputStream()));
		Map<String, Object> row = new JdbcTemplate(ServiceLocator.getInstance().getDataSource())
				.queryForMap("select date_format(session_id, '%Y-%m-%d %T') s, date_format(dt, '%Y-%m-%d %T') d from blackbox where server_name_id = 'bbFile'");
		// other sits in a fresh temp directory, while own is the same file name in the working
		// folder.
		File other = new File(Files.createTempDirectory("viewer").toFile(), "bboxFile");
		File own = new File(other.getName());
		try
		{
			// The servlet is given a path with a directory. It must write under the bare name in
			// the working folder, leave the given path unwritten, and still report success.
			assertTrue(blackboxData(new BlackBoxInput("writeFile", other.getPath(), "s", "bbFile", (String) row.get("s"), (String) row.get("d"))).contains("success"));
			assertFalse(other.exists());
			assertTrue(own.length() > 0);
		}
		finally
		{
			own.delete();
		}
	}

	@Test
	public void attributesOfAnotherServerAreNotShownAfterAFoundOne() throws Exception
	{
		new RunBlackBoxService().service(FakeHttp.request(FakeHttp.params("server", "bbStale", "adminServerURL", "http://127.0.0.1:8080"),
				new HashMap<String, Object>()), FakeHttp.response(new ByteArrayOutputStream()));
		// Unlike the viewer test, the slash format is used here because these values go to the
		// controller.
		Map<String, Object> row = new JdbcTemplate(ServiceLocator.getInstance().getDataSource())
				.queryForMap("select date_format(session_id, '%Y/%m/%d %T') s, date_format(dt, '%Y/%m/%d %T') d from blackbox where server_name_id = 'bbStale'");
		BlackBoxController controller = new BlackBoxController();
		String[] params = {"q", "blackBoxGetAttributes", "serverName", "bbStale", "sessionId", (String) row.get("s"), "date", (String) row.get("d"),
				"name", "\"http-bb-1\"", "type", "ThreadPool"};
		assertTrue(controller(controller, params).contains("<props name=\"maxThreads\" value=\"64\"/>"));
		// params[3] is the serverName value. The same controller is now asked about a server with
		// no snapshot, and the reply must not carry over the attributes found for bbStale.
		params[3] = "bbNoSnapshot";
		String none = controller(controller, params);
		assertFalse(none, none.contains("maxThreads"));
	}
}
