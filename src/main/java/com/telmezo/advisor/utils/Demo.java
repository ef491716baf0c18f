/*
 * A command-line entry that loads one named sample check class through JarClassLoader, pointed at
 * a fixed upload folder, and prints the trace if the class is missing.
 */
package com.telmezo.advisor.utils;

public class Demo
{
	public static void main(String args[])
	{
		JarClassLoader jarLoader = new JarClassLoader("C:/Tomcat4.1/Tomcat 4.1/webapps/autopilotAD/UploadedFiles/");
		try {
			jarLoader.loadClass("com.sample.check.GeneralSampleCheck", true);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}		
	}
}
