/*
 * Adds query parameters to a URL string, or strips them from it, by plain text search without
 * encoding any values.
 */
package com.telmezo.login;

public class UrlTool {
	public static String addParamToURL(String url, String param, String value, boolean replace) {
		if (replace)
			url = removeParamFromURL(url, param);
		return url + (url.indexOf("?") == -1 ? "?" : "&") + param + "=" + value;
	}
	
	
	public static String removeParamFromURL(String url, String param) {
		String sep = "&";
		int startIndex = url.indexOf(sep+param+"=");
		boolean firstParam = false;
		if (startIndex == -1) {
			startIndex = url.indexOf("?"+param+"=");
			if (startIndex != -1) {
					startIndex = startIndex + 1; 
					firstParam = true;
			}
		}
		if (startIndex != -1) {
		    String startUrl = url.substring(0,startIndex);
	    	String endUrl = "";
	    	// Example: removing x from "a?x=1&y=2" keeps "a?", skips past the next '&' and gives
	    	// "a?y=2"; only the first occurrence is removed.
	    	int endIndex = url.indexOf(sep, startIndex + 1);
	    	if (endIndex != -1)
	    		endUrl = url.substring(firstParam ? endIndex + 1 : endIndex);
	    	url = startUrl + endUrl;
	    }
		return url;
	}
}
