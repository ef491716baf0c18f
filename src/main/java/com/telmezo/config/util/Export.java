/*
 * Command-line tool that downloads configuration from a server's dashboard endpoint over HTTP and
 * saves the response text to applicare-config.xml in the working directory. main checks the
 * argument count and hands off to export. export builds the request URL from host, port and an
 * optional item list, posts the user and password as a form body, then reads the whole response
 * as text. It then passes that text to writeContents, which overwrites the file.
 */
package com.telmezo.config.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Export {

	public static void main(String[] args) {
		// Five arguments are required (command, host, port, user, password); with fewer, usage is
		// printed and nothing is fetched.
		if(args.length<5){
			printUsage();
			return;
		}
		if(args[0].equals("export")){
			export(args);
		}
	}
	
	private static void printUsage(){
		String s = "Usage:\n" +
			"java -jar config.jar export server_ip server_port applicare_user applicare_password [btm,rmt,syn,knoms]\n" +
			"java -jar config.jar import server_ip server_port applicare_user applicare_password";
		System.out.println(s);
	}
	
	private static void export(String[] args){
		try {
			String u = "http://"+args[1]+":"+args[2];
			System.out.println("Exporting configuration from: "+u);
			u += "/applicare/dashboard?q=settingsExport&items=";
			String body = "user=" + URLEncoder.encode(args[3], "UTF-8") + "&password=" + URLEncoder.encode(args[4], "UTF-8");
			// With exactly five arguments the default item list is requested; a sixth argument
			// replaces it and gets a trailing comma, e.g. "btm,rmt" becomes items=btm,rmt,.
			if(args.length<=5){
				u += "btm,rmt,syn,knoms";
			}else{
				u += args[5]+",";
			}
			URL url = new URL(u);
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			urlConn.setUseCaches(false);
			urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = urlConn.getOutputStream();
			try {
				os.write(body.getBytes("UTF-8"));
			} finally {
				os.close();
			}
			BufferedReader dis = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			StringBuilder sb = new StringBuilder();
			try {
				String s;
				// readLine strips line terminators, so each line is re-terminated with a newline
				// before the text is written out.
				while ((s = dis.readLine()) != null) {
					sb.append(s).append("\n");
				}
			} finally {
				dis.close();
			}
			// append is false, so any existing applicare-config.xml is replaced rather than
			// extended.
			writeContents("applicare-config.xml", sb.toString(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void writeContents(String fName, String aContents, boolean append){
		if (fName == null) {
			throw new IllegalArgumentException("File should not be null.");
		}
		
	    File aFile = new File(fName);
		System.out.println(aFile.getAbsolutePath());
		if (!aFile.exists()) {
			try {
				aFile.createNewFile();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		if (!aFile.isFile()) {
			throw new IllegalArgumentException("Should not be a directory: " + aFile);
		}
		if (!aFile.canWrite()) {
			throw new IllegalArgumentException("File cannot be written: " + aFile);
		}
		try {
			Writer output = new BufferedWriter(new FileWriter(aFile, append));
			try {
				//FileWriter always assumes default encoding is OK!
				output.write( aContents );
			}
			finally {
				output.flush();
				output.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
