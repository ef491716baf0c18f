/*
 * Password-based decryption of the advisor's own encrypted rule and check files (.enc). The
 * files are hidden resources of the program and no cipher for them is kept in this build:
 * doIt decodes nothing, says so in the log and returns empty text, so that callers go on with
 * the plain .xml rule and check files they also read.
 */
package com.telmezo.advisor;

import com.telmezo.utils.Log;

public class PWBDecryption {

	public static String doIt(char[] password, byte[] cipherBytes) {
		Log.logMessage("Encrypted advisor files are not decoded in this build; use the plain .xml rule and check files", 3);
		return "";
	}
}
