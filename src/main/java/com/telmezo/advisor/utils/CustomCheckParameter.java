/*
 * Shared constants for custom checks, which are implicitly static and final: two flags, folder
 * names for file-system and uploaded jars, and relative paths of the local XML knom folders, built
 * with the platform file separator.
 */
package com.telmezo.advisor.utils;

public interface CustomCheckParameter {

	public boolean jarFromWebServerFlag = true;

	public boolean autoPilotFlag = false;

	public String checksJarFileLocationForFileSystemCons = "user_lib";

	public String checksJarFileLocationForWebserverCons = "UploadedFiles";

	public String filesep = System.getProperty("file.separator");

	// Local custom checks knom's folder
	public String localCreatedXMLKnomsKnomXMLInfoXMLFileLocationFileSystemCons = "user_lib"
			+ filesep + "xmlknoms" + filesep + "localknoms";

	// folder for extry.xml
	public String localCreatedXMLKnomsExtryFileLocation = "user_lib" + filesep
			+ "xmlknoms";

}
