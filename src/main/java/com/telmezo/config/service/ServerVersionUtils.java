/*
 * Reads a named server's reported version through ServerRuntimeService and compares it with
 * numbers the caller supplies, and fills in a ServerInfo's version from local properties, the
 * local version manager or a remote agent page. The numeric compare overloads split the version on
 * dots, parse the leading components and return the first non-zero Integer.compareTo, taken as
 * requested minus actual, so a positive result means the caller's number is higher. Any lookup or
 * parse failure yields 0, which callers cannot tell apart from an equal version.
 */
package com.telmezo.config.service;

import com.telmezo.advisor.utils.ApplicareVersionManager;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.login.TokenManager;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.InputStream;
import java.util.Properties;

public class ServerVersionUtils {

/**
 * Marker searched for in the agent response; the version is the text after this marker up to the
 * next double quote.
 */
private static final String VERSIONATTR = "version=\"";
	
	/**
	 * Compares only the first dot-separated component, e.g. server "5.2.1" with major 6 gives
	 * 6.compareTo(5) = 1.
	 */
	public static int compare(String serverName, Integer major) {

		ServerInfo serverInfo= null;
		try {
			serverInfo = ServerRuntimeService
					.getInstance().getServerInfo(serverName);
		} catch (Exception e) {
			return 0;
		}

		// A missing server or missing version falls through to 0.
		if ((serverInfo != null) && (serverInfo.getVersion() != null)) {
			String[] versionNumbers = serverInfo.getVersion().trim().split("\\.");
			if (versionNumbers != null) {
				
				Integer first = 0;

				try {
					first = Integer.parseInt(versionNumbers[0]);

					return major.compareTo(first);
				} catch (Exception e) {
					// ignore
					return 0;
				}

			}
		}

		return 0;

	}

	/**
	 * Compares major, then minor only when the majors tie, e.g. server "5.2.1" with major 5 and
	 * minor 3 gives 3.compareTo(2) = 1. A version with a single component makes versionNumbers[1]
	 * throw, which is caught and returns 0.
	 */
	public static int compare(String serverName, Integer major, Integer minor) {

		ServerInfo serverInfo = null;
		try {
			serverInfo = ServerRuntimeService
					.getInstance().getServerInfo(serverName);
		} catch (Exception e) {
			return 0;
		}

		if ((serverInfo != null) && (serverInfo.getVersion() != null)) {
			String[] versionNumbers = serverInfo.getVersion().trim().split("\\.");
			if (versionNumbers != null) {
				
				Integer first = 0;
				
				Integer second = 0;
				
				try {
					first = Integer.parseInt(versionNumbers[0]);
					second = Integer.parseInt(versionNumbers[1]);
					
					return (major.compareTo(first) != 0) ? major.compareTo(first): minor.compareTo(second); 
				} catch (Exception e) {
					// ignore
					return 0;
				}

			}
		}

		return 0;

	}
	
	//Server version comparison with the newer server version format, prefixed with "Telmezo Applicare "
	public static int compareServerVersion(String serverName,
			String checkVersion) {

		// Unlike the numeric overloads, the result here is the server version against
		// checkVersion, so a positive value means the server's version is higher. Dot-separated
		// components are compared as numbers (their leading digits, a missing one counting as 0),
		// so 7.10.0 is higher than 7.9.0.
		ServerInfo serverInfo = null;
		
		String version = null;
		
		String[] hyphenParts =null;
		
		String beforeHyphen =null;
		
		try {
			serverInfo = ServerRuntimeService
					.getInstance().getServerInfoNew(serverName);
		} catch (Exception e) {
			Log.info("Error in Server Version Comparision for server - "+serverName+" - "+e.getMessage());
			return 0;

		}

		if ((serverInfo != null) && (serverInfo.getVersion() != null)) {

			String versionStr = serverInfo.getVersion().trim();
			
			// Keeps only the text before the first hyphen and then drops the product prefix, so
			// "Telmezo Applicare 6.1.2-b45" becomes "6.1.2".
			hyphenParts = versionStr.split("-");

			beforeHyphen = hyphenParts[0].trim();
			
			version = beforeHyphen.replace("Telmezo Applicare ", "").trim();			
			
				
			if (version != null) {
				try {
					
					// A null checkVersion throws; that is caught here, logged and turned into 0.
					String[] v = version.split("\\.");
					String[] c = checkVersion.split("\\.");
					for (int i = 0; i < v.length || i < c.length; i++) {
						int d = Integer.valueOf("0" + (i < v.length ? v[i].replaceAll("\\D.*", "") : ""))
								.compareTo(Integer.valueOf("0" + (i < c.length ? c[i].replaceAll("\\D.*", "") : "")));
						if (d != 0) {
							return d;
						}
					}
					return 0;
					
				}catch (Exception e) {
					Log.info("Error in Server Version Comparision for server - "+serverName+" - "+e.getMessage());

					
					return 0;
				}
			}
		}
		
		return 0;
	}

	/**
	 * Uses getServerInfo, not getServerInfoNew as compareServerVersion does, and leaves parsing to
	 * compareVersion.
	 */
	public static int compare(String serverName, Integer major, Integer minor,
			Integer thirdVersion) {

		

		ServerInfo serverInfo= null;
		try {
			serverInfo = ServerRuntimeService
					.getInstance().getServerInfo(serverName);
		} catch (Exception e) {
			return 0;
		}

		if ((serverInfo != null) && (serverInfo.getVersion() != null)) {

			String version = serverInfo.getVersion().trim();
			
			
			return compareVersion(version, major, minor, thirdVersion);
		}
		return 0;

	}
	
	
	/**
	 * Accepts both plain and prefixed, suffixed strings: "Telmezo Applicare 6.1.2-b45" is cut at
	 * the hyphen, split on dots into ["Telmezo Applicare 6","1","2"], and the prefix is removed
	 * from the first part only, giving 6, 1, 2; comparing with 6, 1, 3 returns 1. version must be
	 * non-null because the splits run outside the try, while fewer than three components throw
	 * inside it and return 0.
	 */
	public static int compareVersion(String version, Integer major, Integer minor,
			Integer thirdVersion) {

			String[] hyphenParts = version.split("-");
			
			String beforeHyphen = hyphenParts[0].trim();
			
			String[] versionNumbers = beforeHyphen.split("\\.");
		if (versionNumbers != null) {

			Integer first = 0;

			Integer second = 0;

			Integer third = 0;

			try {
					
				String versionFirstIndex = versionNumbers[0].replaceAll("Telmezo Applicare ", "");

				first = Integer.parseInt(versionFirstIndex);
				second = Integer.parseInt(versionNumbers[1]);
				third = Integer.parseInt(versionNumbers[2]);

				return major.compareTo(first) != 0 ? major.compareTo(first)
						: minor.compareTo(second) != 0 ? minor
								.compareTo(second) : thirdVersion
								.compareTo(third);

			} catch (Exception e) {
				// ignore
				return 0;
			}

		}
		return 0;

	}

	/**
	 * The version is split on dots directly, with no hyphen or prefix stripping. Three components
	 * are required; a fourth is optional and counts as 0 when absent, so "5.2.1" equals 5, 2, 1,
	 * 0.
	 */
	public static int compare(String serverName, Integer major, Integer minor,
			Integer thirdVersion, Integer fourthVersion) {

		

		ServerInfo serverInfo;
		try {
			serverInfo = ServerRuntimeService
					.getInstance().getServerInfo(serverName);
		} catch (Exception e) {
			return 0;
		}

		if ((serverInfo != null) && (serverInfo.getVersion() != null)) {
			String[] versionNumbers = serverInfo.getVersion().trim()
					.split("\\.");
			if (versionNumbers != null) {

				Integer first = 0;

				Integer second = 0;

				Integer third = 0;

				Integer fourth = 0;
				try {

					first = Integer.parseInt(versionNumbers[0]);
					second = Integer.parseInt(versionNumbers[1]);
					third = Integer.parseInt(versionNumbers[2]);
					if (versionNumbers.length > 3) {
						fourth = Integer.parseInt(versionNumbers[3]);
					}
					return major.compareTo(first) != 0 ? major.compareTo(first)
							: minor.compareTo(second) != 0 ? minor
									.compareTo(second) : thirdVersion
									.compareTo(third) != 0 ? thirdVersion
									.compareTo(third) : fourthVersion
									.compareTo(fourth);

				} catch (Exception e) {
					// ignore
					return 0;
				}

			}
		}

		return 0;

	}
	
	/**
	 * Sets the version on s and returns nothing; on any failure the version is left as it was.
	 * isAdmin selects the admin-side lookup or the local properties file.
	 */
	public static void getVersion(ServerInfo s, boolean isAdmin) {
		if (isAdmin) {
			try {
				ServerRuntimeService.getInstance();
				// When s points at the admin server itself, its version comes from the in-process
				// version manager instead of an HTTP round trip.
				if (ServerRuntimeService.isAdminServer(s.getAddress(),
						s.getPort())) {
					s.setVersion(ApplicareVersionManager.getApplicareVersion());
				} else {
					// Requests the agent's dataVersion page, authenticated with the server secret
					// token; a response containing version="6.1.2" sets "6.1.2".
					String finalStr = URLUtil.getInstance().getPage(
							s.getUrl() + "/applicare_agent/dashboard?q=dataVersion&token="
									+ TokenManager.getServerSecretToken(null));
					int firstindex = finalStr.indexOf(VERSIONATTR);
					// No marker, or no closing quote after it, leaves the version unchanged.
					if (firstindex == -1) {
						return;
					}
					int secondindex = finalStr.indexOf("\"", firstindex
							+ VERSIONATTR.length());
					if (secondindex == -1) {
						return;
					}
					String versionStr = finalStr.substring(firstindex
							+ VERSIONATTR.length(), secondindex);
					if (versionStr != null && versionStr.length() > 0) {
						versionStr = versionStr.trim();
						s.setVersion(versionStr);
					}
				}
			} catch (Exception e) {
				Log.error("Error getting version: " + e.getMessage());
			}
		} else {
			// If the resource is absent the stream is null, Properties.load throws, and the error
			// is only logged.
			InputStream inStream = Thread.currentThread()
					.getContextClassLoader()
					.getResourceAsStream("applicare-info.properties");
			Properties props = new Properties();
			try {
				props.load(inStream);
				s.setVersion(props.getProperty("version"));
			} catch (Exception e) {
				Log.error("Failed to load applicare-info.properties", e);
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
	}

}
