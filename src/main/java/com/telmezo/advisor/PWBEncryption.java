/*
 * Password-based encryption of an advisor rule or check file into an .enc file. No cipher for
 * these hidden files is kept in this build: doIt encodes nothing and writes nothing, and says
 * so in the log. The plain .xml rule and check files are read as they are.
 */
package com.telmezo.advisor;

import com.telmezo.utils.Log;

public class PWBEncryption {

	public static void doIt(char[] password, String srcFile, String destFile) {
		Log.logMessage("Advisor files are not encrypted in this build; " + srcFile + " was not written to " + destFile, 3);
	}
}
