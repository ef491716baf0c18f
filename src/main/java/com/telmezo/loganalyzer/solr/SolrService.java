/*
 * Talks to a search server over HTTP. Its update and select endpoints are built from the
 * configured host and port. Updates are XML messages POSTed to the update URL, and each batch of
 * adds or deletes is followed by its own commit message. Searches GET the select URL and hand the
 * response stream to SolrResultParser. Failed posts are logged rather than thrown, while failed
 * searches throw.
 */
package com.telmezo.loganalyzer.solr;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.loganalyzer.domain.LogEntry;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class SolrService {

	public static final String POST_ENCODING = "UTF-8";
	private URL updateUrl;
	private String selectUrl;

	public SolrService() {
		final String server = ApplicareProperties.get("applicare.serverIP");
		final String port = ApplicareProperties.get("applicare.serverPort");
		setUpdateUrl("http://" + server + ":" + port + "/solr/update");
		setSelectUrl("http://" + server + ":" + port + "/solr/select");
	}

	public boolean isServerUp() {
		final String server = ApplicareProperties.get("applicare.serverIP");
		final String port = ApplicareProperties.get("applicare.serverPort");
		try {
			// Any exception from fetching the server's root page counts as the server being down.
			URLUtil.getInstance().getPage("http://" + server + ":" + port + "/solr/", 5000, null);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public void setUpdateUrl(String solrUrl) {
		try {
			this.updateUrl = new URL(solrUrl);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}
	
	public void setSelectUrl(String solrUrl) {
		this.selectUrl = solrUrl;
	}

	public void addToIndex(List<LogEntry> entries) {
		StringBuilder data = new StringBuilder();
		data.append("<add>");
		Log.info("Committing : " + entries.size());
		for (LogEntry entry : entries) {
			SolrDoc doc = new SolrDoc();
			// The id "logid:sequence" keeps documents from different logs apart. Re-adding the
			// same pair replaces the earlier document.
			doc.addField("id", entry.getLogId() + ":" + entry.getSequence());
			doc.addField("logid", entry.getLogId() + "");
			doc.addField("sequence", entry.getSequence() + "");
			doc.addField("text", entry.getEntry());
			doc.addField("timestamp", entry.getDate());
			data.append(doc.getXml());
		}
		data.append("</add>");
		// All entries go in one add message, and a commit follows so they become searchable.
		postData(data.toString());
		postData("<commit/>");
	}

	public void delete(int logid) {
		// Delete by query on the logid field, then a commit that expunges deleted documents, then
		// an optimize. The three are separate posts sent in order.
		postData("<delete><query>logid:" + logid + "</query></delete>");
		postData("<commit expungeDeletes=\"true\"/>");
		postData("<optimize />");
	}

	public Result search(String q, int start) {
		HttpURLConnection urlc = null;
		try {
			// The query is URL-encoded as UTF-8, and start is the offset of the first hit for
			// paging.
			urlc = (HttpURLConnection) new URL(this.selectUrl + "?q=" + URLEncoder.encode(q,
					POST_ENCODING) + "&start=" + start).openConnection();						
			Result result = SolrResultParser.parse(urlc.getInputStream());
			// The connection is also released in finally, so it is disconnected twice on success.
			urlc.disconnect();
			return result;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (urlc != null) {
				urlc.disconnect();
			}
		}
	}

	private void postData(String data) {
		HttpURLConnection urlc = null;
		// The whole message body is written to the debug log.
		Log.debug("[Solr]Posting data: " + data);
		try {
			urlc = (HttpURLConnection) this.updateUrl.openConnection();
			post(urlc, data);
			// The response is read so that the request completes. Its content is only logged.
			String response = getResponse(urlc);
			Log.debug("Response " + response);
		} catch (IOException e) {
			// Only IOException is caught here. RuntimeExceptions from post or getResponse
			// propagate to the caller.
			Log.error("Connection error (is Solr running at " + this.updateUrl + " ?): "
					+ e);
		} finally {
			if (urlc != null)
				urlc.disconnect();
		}
	}

	private void post(HttpURLConnection urlc, String data) {
		try {
			urlc.setRequestMethod("POST");
			urlc.setDoOutput(true);
			urlc.setDoInput(true);
			urlc.setUseCaches(false);
			urlc.setAllowUserInteraction(false);
			// The declared charset matches the writer's encoding below.
			urlc.setRequestProperty("Content-type", "text/xml; charset="
					+ POST_ENCODING);
			OutputStream out = urlc.getOutputStream();
			try {
				Writer writer = new OutputStreamWriter(out, POST_ENCODING);
				writer.write(data);
				// Closing the writer also closes out. The later close in finally is a second close
				// whose error is ignored.
				writer.close();
			} catch (IOException e) {
				throw new RuntimeException("IOException while posting data", e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						// ignored on close
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String getResponse(HttpURLConnection conn) {
		try {
			StringBuffer sb = new StringBuffer();
			String line;
			String newline = null;
			try {
				newline = System.getProperty("line.separator");
			} catch (Exception e) {
				// The line separator falls back to "\n" if reading the system property fails.
				newline = "\n";
			}
			InputStream rawInStream = conn.getInputStream();
			BufferedReader rdr = new BufferedReader(new InputStreamReader(
					rawInStream));
			while ((line = rdr.readLine()) != null) {
				sb.append(line);
				sb.append(newline);
			}
			// The response is decoded with the platform default charset.
			return new String(sb.toString().getBytes());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		SolrService service = new SolrService();
		// Runs an empty-query search from the first hit and prints the Result.
		System.out.println(service.search("", 0));
	}

}
