/*
 * One shared HTTP client for the calls between the admin server, its agents and other hosts. With
 * parameters the request is a form POST (URL-encoded UTF-8), without them a GET. The answer is read
 * as UTF-8 text or as bytes. Any I/O failure or a status outside 2xx is thrown as a
 * RuntimeException.
 */
package com.telmezo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Every public method goes through open, which applies the timeout, the optional trace header and
 * form body, and rejects non-2xx answers; read then buffers the whole body, while the
 * four-argument getInputStream streams it into the caller's stream instead.
 */
public class URLUtil {

	private static final int DEFAULT_TIMEOUT = 60000;

	/**
	 * Created eagerly when the class loads; the class has no fields, so all callers share it with
	 * no per-request state.
	 */
	private static URLUtil instance = new URLUtil();

	public static URLUtil getInstance() {
		return instance;
	}

	public String getPage(String url) {
		return getPage(url, DEFAULT_TIMEOUT, null, null);
	}

	public String getPage(String url, Map<String, ?> params) {
		return getPage(url, DEFAULT_TIMEOUT, params, null);
	}

	public String getPage(String url, int timeout, Map<String, ?> params) {
		return getPage(url, timeout, params, null);
	}

	/**
	 * The body is decoded as UTF-8 whatever charset the server declares.
	 */
	public String getPage(String url, int timeout, Map<String, ?> params, String traceId) {
		try {
			return new String(read(url, timeout, params, traceId), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] getInputStream(String url, int timeout, Map<String, ?> params) {
		return read(url, timeout, params, null);
	}

	/**
	 * Copies straight into out without buffering the body here; out is written but never closed,
	 * so the caller owns it.
	 */
	public void getInputStream(String url, int timeout, Map<String, ?> params, OutputStream out) {
		HttpURLConnection con = null;
		try {
			con = open(url, timeout, params, null);
			InputStream in = con.getInputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Unable to read " + url + ": " + e.getMessage(), e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private byte[] read(String url, int timeout, Map<String, ?> params, String traceId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpURLConnection con = null;
		try {
			con = open(url, timeout, params, traceId);
			InputStream in = con.getInputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// open has already disconnected on a bad status, so this wraps both network errors and
			// non-2xx answers in the same RuntimeException.
			throw new RuntimeException("Unable to read " + url + ": " + e.getMessage(), e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return out.toByteArray();
	}

	private HttpURLConnection open(String url, int timeout, Map<String, ?> params, String traceId) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// The same timeout bounds both connecting and each read; 0 means no limit for
		// HttpURLConnection.
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		con.setUseCaches(false);
		if (traceId != null) {
			con.setRequestProperty("_ap_trace_id", traceId);
		}
		// Any non-null map, even an empty one, turns the request into a POST; an empty map sends a
		// zero-length body.
		if (params != null) {
			byte[] body = encode(params).getBytes("UTF-8");
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Fixed-length mode sends Content-Length up front and streams the body instead of
			// buffering it.
			con.setFixedLengthStreamingMode(body.length);
			OutputStream out = con.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		int status = con.getResponseCode();
		if (status < 200 || status > 299) {
			// The caller's con is still null when open throws, so this is the only place this
			// connection gets disconnected.
			con.disconnect();
			throw new IOException("HTTP status " + status);
		}
		return con;
	}

	private String encode(Map<String, ?> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> e : params.entrySet()) {
			Object value = e.getValue();
			// An array value repeats its key, e.g. {id: [1, 2]} gives id=1&id=2; an empty array
			// adds nothing, and any other value, lists included, is sent once through
			// String.valueOf.
			Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
			for (Object v : values) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=');
				// A null value still sends the key, as name= with nothing after it.
				if (v != null) {
					sb.append(URLEncoder.encode(String.valueOf(v), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
