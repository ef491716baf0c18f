/*
 * Checks a URL by first opening a raw TCP connection to its host and port, then running curl
 * against it to get the status code and timing breakdown. Curl's timing summary is read as
 * Properties. Codes below 400 succeed; 400 and above fail, with the response body as the message.
 * If curl cannot run, reports a code of zero or less, or its output cannot be parsed, the check
 * falls back to a plain page fetch through URLUtil. Other errors, such as a malformed URL or a
 * refused connection, produce a FAILED result carrying the exception message.
 */
package com.telmezo.synthtxn.components;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.synthtxn.MonitorManager;
import com.telmezo.synthtxn.domain.MonitorConfig;
import com.telmezo.synthtxn.domain.MonitorResult;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;
import java.util.Scanner;
import java.util.UUID;

public class HttpPollingMonitor extends MonitorComponent {

	public HttpPollingMonitor(MonitorConfig config) {
		super(config);
	}

	@Override
	protected MonitorResult execute() {
		MonitorResult result = new MonitorResult();
		try {
			Log.debug("Start HTTP Monitor for URL: " + config.getSettings());
			// A UUID without dashes, 32 hex characters, shared with the fallback fetch when that
			// path is taken.
			String traceId = UUID.randomUUID().toString().replaceAll("-", "");
			result.setTraceId(traceId);
			URL uri = new URL(config.getSettings());
			Socket s = null;
			String host = uri.getHost();
			// the scheme's own port (80 or 443) when the URL names none
			int port = uri.getDefaultPort();
			if (uri.getPort() != -1) {
				port = uri.getPort();
			}
			// Only probes reachability; a connection error skips curl and lands in the outer catch
			// as FAILED.
			s = new Socket(host, port);
			s.close();

			int http_code = 0;

			// Properties.load skips each line's leading space and the spaces after "=", so "
			// time_total=  0.412" becomes key time_total with value "0.412".
			Properties prop = new Properties();
			try {
				// curl writes the response body to the file and the timing summary to stdout
				final ProcessBuilder pb = new ProcessBuilder("curl", "-w",
						"time_namelookup= %{time_namelookup}\n time_connect=  %{time_connect}\n time_appconnect=  %{time_appconnect}\n time_pretransfer=  %{time_pretransfer}\n time_redirect=  %{time_redirect}\n time_starttransfer=  %{time_starttransfer}\n time_total=  %{time_total}\n http_code= %{http_code}\n",
						"-o",
						ApplicareProperties.APPLICARE_HOME + "/logs/output.txt",
						"-s", config.getSettings());
				// stderr is merged into the same stream that is parsed as properties.
				pb.redirectErrorStream(true);

				Process p = pb.start();

				// Reading the timing summary from the process output
				InputStream is = p.getInputStream();
				try {
					// Reads until curl closes its stdout, which is what makes the process finish
					// before destroy.
					prop.load(is);
				} finally {
					is.close();
					p.getOutputStream().close();
					p.destroy();
				}
			} catch (IOException e) {
				Log.debug("Error while executing curl:" + e.getMessage());
				// For example when the curl executable cannot be started, the fetch is done
				// without curl.
				return getMonitorResult(traceId);
			}
			try {
				// A missing key yields null and parseInt throws, which the catch below turns into
				// the fallback. A code of 000 from curl parses to 0 and also falls back.
				http_code = Integer.parseInt((String) prop.get("http_code"));
				if (http_code <= 0) {
					Log.error("Curl result http code is " + http_code
							+ ". Please check the curl installation.");
					return getMonitorResult(traceId);
				}
				result.setHttp_code(http_code);
				if (http_code < 400) {
					// 1XX, 2XX, 3XX
					result.setTime_appconnect((long) (1000 * (Float
							.parseFloat((String) prop.get("time_appconnect")))));
					result.setTime_connect((long) (1000 * (Float
							.parseFloat((String) prop.get("time_connect")))));
					result.setTime_namelookup((long) (1000 * (Float
							.parseFloat((String) prop.get("time_namelookup")))));
					result.setExecutionTime((long) (1000 * (Float
							.parseFloat((String) prop.get("time_total")))));
					result.setResult(MonitorResult.SUCCESS);
				} else {
					// 4XX, 5XX
					result.setTime_appconnect((long) (1000 * (Float
							.parseFloat((String) prop.get("time_appconnect")))));
					result.setTime_connect((long) (1000 * (Float
							.parseFloat((String) prop.get("time_connect")))));
					result.setTime_namelookup((long) (1000 * (Float
							.parseFloat((String) prop.get("time_namelookup")))));
					result.setExecutionTime((long) (1000 * (Float
							.parseFloat((String) prop.get("time_total")))));
					result.setResult(MonitorResult.FAILED);

					// Reads back the body curl saved, joining lines with no separator.
					FileInputStream fis = new FileInputStream(
							ApplicareProperties.APPLICARE_HOME
									+ "/logs/output.txt");
					Scanner scanner = new Scanner(fis);
					String message = "";
					while (scanner.hasNextLine()) {
						message += scanner.nextLine();
					}
					scanner.close();
					result.setMessage(message);
				}
			} catch (Exception e) {
				if (MonitorManager.count == 0) {
					MonitorManager.count = 1;
					Log.error("Error while parsing curl output:" + e.getMessage());
					Log.printStacktrace(e);
				}
				return getMonitorResult(traceId);
			}
		} catch (Exception e) {
			Log.printStacktrace(e);
			result.setResult(MonitorResult.FAILED);
			result.setMessage(e.getMessage());
		}

		return result;
	}

	/**
	 * Fetch without curl: passes 15000 and the trace id to getPage, records the call's wall time,
	 * and marks the result 200 and SUCCESS with noCurl set, so it is recognisable as coming from
	 * this path.
	 */
	private MonitorResult getMonitorResult(String traceId) {
		MonitorResult result = new MonitorResult();
		result.setTraceId(traceId);
		long start = System.currentTimeMillis();
		URLUtil.getInstance().getPage(config.getSettings(), 15000, null, traceId);
		result.setHttp_code(200);
		result.setExecutionTime(System.currentTimeMillis() - start);
		result.setResult(MonitorResult.SUCCESS);
		result.setNoCurl(true);
		return result;
	}
}
