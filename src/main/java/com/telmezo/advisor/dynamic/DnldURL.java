/*
 * Fetches the advisor rule file over HTTP and reads the local AdvisorRule.enc under
 * telmezo_home/misc/rde, concatenating lines without their line breaks. The no-argument
 * constructor downloads the remote copy and then reads the local one. compareAdvisorFiles reads
 * both and reports whether they match. The String constructor does nothing, so main builds an
 * instance with no network or file access.
 */
package com.telmezo.advisor.dynamic;

import com.telmezo.utils.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class DnldURL {

	public static void main(String[] args) {
		DnldURL dn = new DnldURL("");
		
	}
	public DnldURL(){
		InputStream is = null;
		DataInputStream dis = null;
		String content = "";
	      String s = "";
		try {
               URL u = new URL("http://support.vendor.example/AdvisorData/AdvisorRule.enc");
            is = u.openStream();
            dis = new DataInputStream(new BufferedInputStream(is));
            // readLine strips line terminators, so content is one string with no line breaks.
            while ((s = dis.readLine()) != null) {
                   content = content+s;
            }
            
    } catch (MalformedURLException mue) {
        // A bad URL or any read failure ends the whole JVM with status 1, so this constructor must
        // not run inside a process that has to keep running.
        mue.printStackTrace();
        System.exit(1);
    } catch (IOException ioe) {
        ioe.printStackTrace();
        System.exit(1);
    } finally {
            try {
                    if (is != null) is.close();
                    if (dis != null) dis.close();
            } catch (IOException ioe) {
            // just going to ignore this one
            }
    }
	// Reached only after a complete download, since every failure above exits first.
	changeDec();
	}
    private String changeDec(){
    	String s = null;
    	String content = "";
    	DataInputStream ds =  null;
    	try {
    		String filesep = System.getProperty("file.separator");
			String filepath = System.getProperty("telmezo_home") +filesep +"misc" + filesep +"rde" +filesep + "AdvisorRule.enc";
			ds = new DataInputStream(new FileInputStream(filepath));
			while ((s = ds.readLine()) != null) {
				content = content +s;
			}
		} catch (IOException ee) {
			Log.logMessage("Exception occurred"+ ee.getMessage());
		} finally {
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		
		}

		return content;
	}
    public DnldURL(String input){}
    public String compareAdvisorFiles() {
		URL _url = null;
		String compareOutput = null;
		String filesep = System.getProperty("file.separator");
		String fileLocalpath = System.getProperty("telmezo_home") + filesep + "misc" + filesep + "rde" + filesep
				+ "AdvisorRule.enc";
		InputStream is = null;
		DataInputStream dis = null;
		String s = null;
		String webContent = "";
		String localContent = "";
		String fileWebpath = "http://support.vendor.example/AdvisorData/AdvisorRule.enc";
		try {
			_url = new URL(fileWebpath);

			is = _url.openStream();

			dis = new DataInputStream(new BufferedInputStream(is));
			// Both sides lose their line breaks the same way, so files that differ only in line
			// endings compare as equal.
			while ((s = dis.readLine()) != null) {
				webContent = webContent + s;
			}
			// dis is reassigned to the file stream, so the finally block closes that stream, while
			// the web stream is closed through is.
			dis = new DataInputStream(new FileInputStream(fileLocalpath));
			while ((s = dis.readLine()) != null) {
				localContent = localContent + s;
			}
			// Results are "equal" or "unequal", or "webPathProblem" for a malformed URL; any other
			// IOException, such as a missing local file, leaves the result null.
			if (webContent.equals(localContent))
				compareOutput = "equal";
			else
				compareOutput = "unequal";
			
		} catch (MalformedURLException mue) {
			compareOutput = "webPathProblem";
			mue.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (is != null)
				is.close();
			} catch (IOException ioe) {
				
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return compareOutput;
	}
}
