/*
 * Turns each token starting with http: into an HTML link labelled "Click here for more details"
 * and strips the lead-in text "You can get more info on it @".
 */
package com.telmezo.advisor.dynamic;

import java.util.StringTokenizer;

public class DynamicAdvisorUtils {

	public String getStringWithHyperlink(String str) {

		int startindex = str.indexOf("http:");
		String stt = null;

		// Text without http: comes back unchanged; a null str throws at indexOf.
		if (startindex >= 0) {
			stt = str.substring(startindex);
			String tempStr = null;
			String replaceString = null;
			StringTokenizer st = new StringTokenizer(stt);
			while (st.hasMoreTokens()) {
				tempStr = st.nextToken();
				if (tempStr.startsWith("http:")) {

					// A trailing bracket is cut, so "see [http:x]" links "http:x".
					if (tempStr.trim().endsWith("]")) {
						tempStr = tempStr
								.substring(0, tempStr.indexOf("]"));
					}

					replaceString = "<a href=\'"
							+ tempStr
							+ "\' target=\'_blank\'>Click here for more details</a>";

					// the URL is literal text, not a regular expression
					if (!str.contains(replaceString)) {
						str = str.replace(tempStr, replaceString);
					}
					str = str.replaceAll("You can get more info on it @", "");

				}
			}
			return str;
		}
		return str;
	}
}
