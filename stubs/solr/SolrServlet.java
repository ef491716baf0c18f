/*
 * Stand-in for the Solr web application at /solr on the admin host (see SolrIndex): POST
 * <context>/update applies an XML update message, GET <context>/select?q=&start= searches, and any
 * other path (the log analyzer's "is the server up" check of /solr/) answers an empty response.
 * Deployed as its own context /solr with the war's WEB-INF/web-solr.xml.
 */
package solr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SolrServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	private final SolrIndex index = new SolrIndex();

	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		String path = req.getPathInfo() == null ? "" : req.getPathInfo();
		res.setContentType("text/xml;charset=UTF-8");
		try
		{
			if (path.endsWith("/update"))
			{
				res.getWriter().write(index.update(read(req.getInputStream())));
			}
			else if (path.endsWith("/select"))
			{
				String start = req.getParameter("start");
				res.getWriter().write(index.select(req.getParameter("q"), start == null ? 0 : Integer.parseInt(start)));
			}
			else
			{
				res.getWriter().write("<response/>");
			}
		}
		catch (Exception e)
		{
			res.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
		}
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
		{
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
