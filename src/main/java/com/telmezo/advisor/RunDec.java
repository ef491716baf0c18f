/*
 * Loads a named file from the misc folder under the telmezo_home system property and returns its
 * text. changeDec tries four candidate paths in a fixed order and confirms with isInsideFolder
 * that the chosen file lies inside misc. It then reads the bytes and passes them through
 * PWBDecryption, unless the file was found only as a plain .drl.xml rule.
 */
package com.telmezo.advisor;

import com.telmezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RunDec {

	public String changeDec(String filename) {
		char[] password = { 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R' };
		
		byte[] input = null;
		FileInputStream fis = null;
		File file = null;
		String returned;
		// Starts true and only the last fallback, a .drl.xml file, clears it, so the first three
		// candidates are always decrypted.
		boolean encrypted = true;
		
		try {
			// 1. try this first
			file = new File(System.getProperty("telmezo_home") + "/misc/" + filename);
			
			if (!file.exists()) {
			    // 2. then this
			    file = new File(System.getProperty("telmezo_home") + "/misc/rules/" + filename + ".txt");
			    
			    if (!file.exists()) {
    			    // 3. then this
			        file = new File(System.getProperty("telmezo_home") + "/misc/rules/" + filename + ".drl.enc");

			        if (!file.exists()) {
			            // 4. and finally this
		                file = new File(System.getProperty("telmezo_home") + "/misc/rules/" + filename + ".drl.xml");

		                // if all of these didn't work, return null
			            if (!file.exists()) {
			                return null;
			            }
			            
			            encrypted = false;
			        }
			    }
			}

			// Canonical paths resolve .. segments and links, so a filename such as ../x that
			// leaves misc returns null here.
			if (!isInsideFolder(new File(System.getProperty("telmezo_home") + "/misc"), file)) {
			    return null;
			}

			fis = new FileInputStream(file);

			input = new byte[fis.available()];

			fis.read(input);
		} catch (IOException ee) {
			Log.logMessage("Exception occurred" + ee.getMessage());
			return null;
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		if (encrypted) {
		    returned = PWBDecryption.doIt(password, input);
		}
		else
		    returned = new String(input);

		return returned;
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

}
