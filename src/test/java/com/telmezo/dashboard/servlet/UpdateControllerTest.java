/*
 * Product updates through UpdateController against a fake update site: the site's descriptor of
 * a newer version makes the update available, its archive is downloaded into the home's
 * tmp/updates; a version below the installed one's minimum, or no site, offers nothing.
 */
package com.telmezo.dashboard.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.FakeAgent;
import com.telmezo.FakeHttp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;

public class UpdateControllerTest
{
	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
	}

	private String call(UpdateController c, String... params) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpServletResponse res = FakeHttp.response(out);
		c.execute(FakeHttp.request(FakeHttp.params(params), new HashMap<String, Object>()), res);
		return FakeHttp.body(res, out);
	}

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception
	{
		// The fake site answers on /update.do, and its replies are keyed by the value of the type
		// parameter.
		FakeAgent site = new FakeAgent("/update.do", "type");
		// A minAllowedVersion of 0.9.0 lies below the installed version, so this update qualifies.
		// Size 7 matches the seven bytes of the "archive" reply checked after the download.
		site.replies.put("desc", "{\"version\":\"Telmezo Applicare 9.1.2 Build\",\"size\":7,\"desc\":\"Fixes\",\"minAllowedVersion\":\"0.9.0\"}");
		site.replies.put("update", "archive");
		// The controller now contacts the fake site on its local port. The property stays set
		// after the try, which is why the final check sees a closed port.
		ApplicareProperties.set("applicare.updateUrl", "http://127.0.0.1:" + site.getPort());
		try
		{
			UpdateController c = new UpdateController();
			call(c, "q", "updateCheck", "email", "me@example.com", "password", "pw");
			String status = call(c, "q", "updateStatus");
			assertTrue(status, status.contains("updatable=\"true\" status=\"An update is available for download.\" updating=\"false\" updateVersion=\"Telmezo Applicare 9.1.2 Build\" size=\"7\" description=\"Fixes\""));
			// The site receives the e-mail URL-encoded, with the "@" sent as %40.
			assertTrue(site.requests.get(0), site.requests.get(0).contains("email=me%40example.com"));

			call(c, "q", "updateDownload", "email", "me@example.com", "password", "pw");
			// The download runs in the background. This polls status at most 100 times, 100 ms
			// apart (about ten seconds), until updating is "false".
			for (int i = 0; i < 100 && !call(c, "q", "updateStatus").contains("updating=\"false\""); i++)
			{
				Thread.sleep(100);
			}
			assertTrue(call(c, "q", "updateStatus"), call(c, "q", "updateStatus").contains("Download of update archive complete."));
			// Seven bytes is the length of "archive", so the whole reply body reached
			// tmp/updates/update.jar.
			assertEquals(7, new File(ApplicareProperties.APPLICARE_HOME + "/tmp/updates/update.jar").length());

			// an update that needs a newer installed version is not offered
			site.replies.put("desc", "{\"version\":\"9.1.3\",\"size\":7,\"desc\":\"Fixes\",\"minAllowedVersion\":\"8.0.0\"}");
			// The new descriptor raises minAllowedVersion to 8.0.0, and this fresh check replaces
			// the earlier offer.
			call(c, "q", "updateCheck", "email", "me@example.com", "password", "pw");
			assertTrue(call(c, "q", "updateStatus").contains("updatable=\"false\" status=\"No new updates are available"));
		}
		finally
		{
			site.stop();
		}
		// The site is stopped but applicare.updateUrl still names its port, so a new controller's
		// check cannot connect.
		UpdateController c = new UpdateController();
		call(c, "q", "updateCheck", "email", "me@example.com", "password", "pw");
		assertTrue(call(c, "q", "updateStatus").contains("status=\"Failed to contact update site."));
	}
}
