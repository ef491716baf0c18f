/*
 * Downloads a URL into a file of a folder on a thread of its own, started at once. Observers are
 * told of each progress step and of the end. Status: 0 downloading, 2 complete, 4 failed.
 */
package com.telmezo.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;
import java.util.Observer;

public class FileDownload extends Observable implements Runnable {

	public static final int DOWNLOADING = 0;
	public static final int COMPLETE = 2;
	public static final int ERROR = 4;

	private URL url;
	private File file;
	private volatile int status = DOWNLOADING;
	private volatile long size = -1;
	private volatile long downloaded = 0;

	public FileDownload(URL url, String dir, String fileName) {
		this.url = url;
		this.file = new File(dir, fileName);
		Thread thread = new Thread(this, "FileDownload " + fileName);
		thread.setDaemon(true);
		thread.start();
	}

	public int getStatus() {
		return status;
	}

	/**
	 * An observer added after the download has ended is told of the end at once, so a download
	 * that ends before its caller adds itself is not missed.
	 */
	public synchronized void addObserver(Observer o) {
		super.addObserver(o);
		if (status != DOWNLOADING) {
			o.update(this, null);
		}
	}

	/** Percentage done; 0 while the size is not known. */
	public float getProgress() {
		return size > 0 ? ((float) downloaded / size) * 100 : 0;
	}

	public void run() {
		InputStream in = null;
		OutputStream out = null;
		try {
			URLConnection con = url.openConnection();
			con.setConnectTimeout(30000);
			con.setReadTimeout(5 * 60 * 1000);
			if (con instanceof HttpURLConnection) {
				int code = ((HttpURLConnection) con).getResponseCode();
				if (code / 100 != 2) {
					throw new RuntimeException("HTTP status " + code);
				}
			}
			size = con.getContentLength();
			in = con.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				downloaded += n;
				stateChanged();
			}
			out.close();
			out = null;
			status = COMPLETE;
		} catch (Exception e) {
			Log.error("Download of " + url + " failed: " + e.getMessage());
			status = ERROR;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Log.printStacktrace(e);
			}
		}
		stateChanged();
	}

	private void stateChanged() {
		setChanged();
		notifyObservers();
	}
}
