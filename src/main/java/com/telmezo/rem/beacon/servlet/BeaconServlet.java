/*
 * Receives HTTP beacons and turns them into monitoring records. service sets no-cache headers,
 * answers a ping parameter directly, then routes by whether the u parameter is present.
 * handleBrowserStat builds an EUMEntry from page timing, browser and client-address data. It takes
 * the location from the shared custom IP cache or from the GeoIP database cached in ipCache, and
 * hands the entry to EUMManager. handleServerStat builds a ServerMonitorEntry from numeric server
 * metrics and passes it to ServerMonitorManager. Both handlers log and swallow their exceptions,
 * so a rejected beacon shows up only in the log, while Counter accumulates the time spent on each
 * recorded browser beacon.
 */
package com.telmezo.rem.beacon.servlet;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.rem.EUMManager;
import com.telmezo.rem.ServerMonitorManager;
import com.telmezo.rem.domain.CustomIPLocation;
import com.telmezo.rem.domain.EUMEntry;
import com.telmezo.rem.domain.ServerMonitorEntry;
import com.telmezo.utils.Log;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;
import com.maxmind.geoip.Location;
import com.maxmind.geoip.LookupService;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class BeaconServlet
 */
public class BeaconServlet extends HttpServlet {
	
	/**
	 * Loaded once in init with the database held in memory. It stays null if loading fails, and
	 * then every GeoIP lookup below throws and is handled by its catch.
	 */
	private LookupService lookupService;
	
	private Counter counter = new Counter();

	/**
	 * Bounded to about 1000 entries, evicting the least recently used, so repeated beacons from
	 * one address skip the GeoIP lookup. Only non-null locations are stored.
	 */
	private ConcurrentMap<String, Location> ipCache = new ConcurrentLinkedHashMap.Builder<String, Location>()
			.maximumWeightedCapacity(1000).build();

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			lookupService = new LookupService(ApplicareProperties.APPLICARE_HOME + "/bin/GeoLiteCity.dat",
					LookupService.GEOIP_MEMORY_CACHE );
		} catch (IOException e) {
			Log.error("Failed to load Geo IP database", e);
			e.printStackTrace();
		}
	}

	/**
	 * @see HttpServlet#service(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {

		// These three headers stop browsers and proxies from caching the reply, so every beacon
		// request reaches the servlet.
		res.setHeader("Cache-Control", "private, no-store, no-cache, must-revalidate");
		res.setHeader("Pragma", "no-cache");
		res.setDateHeader ("Expires", -1);
		
		// A ping request is answered with the text ping and records nothing.
		if (req.getParameter("ping") != null) {
			res.getWriter().write("ping");
			return;
		}

		// Browser beacons are recognised by the page URL in u. Every other request is treated as
		// server metrics.
		if (req.getParameter("u") != null) {
			handleBrowserStat(req, res);
		} else {
			handleServerStat(req, res);
		}
	}

	private void handleBrowserStat(HttpServletRequest req, HttpServletResponse res) {
		
		final long start = System.currentTimeMillis();
		
		try {
			String url = req.getParameter("u");
			String clientId = req.getParameter("clientId");
			
			if (url == null) {
				return;
			}
			
			url = url.substring(url.indexOf("://") + 3);
			if (url.indexOf("?") > -1) {
				url = url.substring(0, url.indexOf("?"));
			}

			if (url.indexOf(";") > -1) {
				url = url.substring(0, url.indexOf(";"));
			}		
			
			EUMEntry e = new EUMEntry();
			
			// A non-numeric clientId drops the whole beacon, while a non-numeric code below is
			// ignored and the code stays unset.
			if (clientId != null) {
				try {
					e.setClientId(Integer.parseInt(clientId));
				} catch (NumberFormatException e1) {
					Log.debug(" ##########  NumberFormatException########## :");
					return;
				}
			}
			
			if (req.getParameter("code") != null) {
				try {
					e.setCode(Integer.parseInt(req.getParameter("code")));
				} catch (NumberFormatException e1) {
				}
			}
			
			String ip = null;
			// The client address comes from the X-Forwarded-For header, matched
			// case-insensitively. The socket address is used when that header is absent or empty,
			// or when it holds unknown or null.
			Enumeration<String> headerNames = req.getHeaderNames();
			while (headerNames.hasMoreElements()) {
				String headerName = headerNames.nextElement();
				
				Log.debug("Got Header " + headerName);
				if (headerName.equalsIgnoreCase("X-Forwarded-For")) {
					ip = getIPfromXFFHeader(req.getHeader(headerName));
					Log.debug("Got IP " + ip);
				}
			}

			if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip) || "null".equalsIgnoreCase(ip)) {
				ip = req.getRemoteAddr();
			}

			e.setIp(ip);
			e.setUrl(url);
			
			e.setRecorded(new Date());
			
			// A non-numeric timing value throws out to the outer catch and the beacon is not
			// recorded. Negative values are clamped to 0, and only the total time defaults to 0
			// when absent.
			if (req.getParameter("t_done") != null) {
				int total_time = Integer.parseInt(req.getParameter("t_done"));
				e.setTotalTime(total_time > 0 ? total_time : 0);
				
			} else {
				e.setTotalTime(0);
			}

			if (req.getParameter("t_page") != null) {
				int rendering_time = Integer.parseInt(req.getParameter("t_page"));
				e.setRenderingTime(rendering_time > 0 ? rendering_time : 0);
			}

			if (req.getParameter("t_backend") != null) {
				int backend_time = Integer.parseInt(req.getParameter("t_backend"));
				e.setBackendTime(backend_time > 0 ? backend_time : 0);
			}
			e.setTraceId(req.getParameter("traceId"));
			e.setServer(req.getParameter("server"));
			
			CustomIPLocation cil = null;
			try {
				// An address found in the custom IP cache supplies country, region and city, and
				// the GeoIP path below is skipped.
				cil = ServerRuntimeService.customIPCache.get(ip);
				if (cil != null) {
					e.setCountryCode(cil.getCountry());
					e.setRegion(cil.getState());
					e.setCity(cil.getCity());
				}
			} catch (Throwable t) {
				Log.debug("Failed to get country code for ip " + req.getRemoteAddr() + " " + ip);
			}
			String countryCode = null;
			if (cil == null) {
				try {
					// Cache first, then the GeoIP database. If no location is found, reading
					// countryCode throws and the catch leaves countryCode null for the fallback
					// below.
					Location location = ipCache.get(ip);
					if (location == null) {
						location = lookupService.getLocation(ip);
						if (location != null) {
							ipCache.put(ip, location);
						}
					}
					countryCode = location.countryCode;
					// Region is recorded only for US addresses; city is recorded for any country.
					if (countryCode.equals("US")) {
						e.setRegion(location.region);
					}
					e.setCity(location.city);
				}catch (Throwable t) {
					Log.debug("Failed to get country code for ip " + req.getRemoteAddr() + " " + ip);
				}
				
				// Fallback chain: a missing or -- country becomes the JVM's user.country property,
				// and if that is missing too the empty string is stored, so countryCode is never
				// null.
				if (countryCode == null || "--".equals(countryCode))  {
					countryCode = System.getProperty("user.country");
				}
				if (countryCode == null || countryCode.equals("null")) {
					countryCode = "";
				}
				e.setCountryCode(countryCode);
			}
			
			e.setBrowser(req.getParameter("b_name"));
			e.setBrowserVersion(req.getParameter("b_ver"));
			
			// validate runs before the entry reaches EUMManager. An exception from either call
			// goes to the outer catch and is only logged.
			e.validate();
			EUMManager.getInstance().addEntry(e);
			
			// Only beacons that reach EUMManager are timed; early returns and failures are not
			// counted.
			counter.add(System.currentTimeMillis() - start);
		} catch (Exception e) {
			Log.error("Failed to insert browser entry: " + e.getMessage());
		}
	}

	private void handleServerStat(HttpServletRequest req, HttpServletResponse res) {
		try {
			
			String clientId = req.getParameter("clientId");
			String server = req.getParameter("server");
			
			// A blank server or a missing clientId drops the request without logging.
			if (clientId == null || server == null || server.trim().length() == 0) {
				return;
			}
			
			ServerMonitorEntry e = new ServerMonitorEntry();
			// Each metric goes through Integer.parseInt, so a missing or non-numeric parameter
			// throws NumberFormatException and the whole entry is skipped with an error log.
			e.setClientId(Integer.parseInt(clientId));
			e.setServer(server);
			e.setIndex(Integer.parseInt(req.getParameter("index")));
			e.setHeap(Integer.parseInt(req.getParameter("heap")));
			e.setHeapPerc(Integer.parseInt(req.getParameter("heapperc")));
			e.setThreads(Integer.parseInt(req.getParameter("threads")));
			e.setCpu(Integer.parseInt(req.getParameter("cpu")));
			e.setDiskUsage(Integer.parseInt(req.getParameter("diskusedperc")));
			e.setMemUsedPerc(Integer.parseInt(req.getParameter("memusedperc")));
			e.setMemUsed(Integer.parseInt(req.getParameter("memused")));
			e.setSwapUsed(Integer.parseInt(req.getParameter("swapused")));
			ServerMonitorManager.insert(e);
		} catch (Exception e) {
			Log.error("Failed to insert server entry: " + e.getMessage());
		}
	}
	
	/**
	 * Running statistics of handling time in milliseconds: count, total, max and min, with the
	 * average computed when printed.
	 */
	private static class Counter {
	
		private long count;
		private long totalTime;
		/**
		 * These starting values make the first add set both max and min to that time.
		 */
		private long max = Long.MIN_VALUE;
		private long min = Long.MAX_VALUE;
	
		/**
		 * Synchronized because requests arrive on many threads and all four fields must change
		 * together.
		 */
		public synchronized void add(long time) {
			this.count++;
			this.totalTime += time;
			this.max = Math.max(this.max, time);
			this.min = Math.min(this.min, time);
		}
		
		public String toString() {
			// The average is integer division of total by count, and is shown as 0 before any add.
			return "Counter [count=" + count + ", max=" + max + " ms, min=" + min
					+ " ms, totalTime=" + totalTime + " ms, avg=" + ( count == 0 ? 0 : totalTime/count) + " ms]";
		}
	}
	
	/**
	 * Splits a comma-separated value and returns its first entry trimmed, so " a , b" gives a. A
	 * value without commas is returned trimmed whole.
	 */
	public static String getIPfromXFFHeader(String headerValue) {
        String[] ips = null;
        String ip = null;
        if (headerValue.contains(",")) {
                ips = headerValue.split(",");
                // The first entry is the originating client.
                ip = ips[0].trim();
        }
        else {
                ip = headerValue.trim();
        }
        return ip;
	}
}
