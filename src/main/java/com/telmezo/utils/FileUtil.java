/*
 * Reads, writes and copies whole text files as UTF-8. Writing creates missing parent folders.
 * I/O failures are rethrown unchecked.
 */
package com.telmezo.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileUtil {

	public static String getContents(String path) {
		try {
			return FileUtils.readFileToString(new File(path), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + path, e);
		}
	}

	public static void writeContents(String path, String text) {
		writeContents(path, text, false);
	}

	public static void writeContents(String path, String text, boolean append) {
		try {
			FileUtils.writeStringToFile(new File(path), text, "UTF-8", append);
		} catch (IOException e) {
			throw new RuntimeException("Cannot write " + path, e);
		}
	}

	public static void copyFile(File from, File to) {
		try {
			FileUtils.copyFile(from, to);
		} catch (IOException e) {
			throw new RuntimeException("Cannot copy " + from + " to " + to, e);
		}
	}
}
