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
			String token = null;
			String replaceString = null;
			StringTokenizer st = new StringTokenizer(stt);
			while (st.hasMoreTokens()) {
				token = st.nextToken();
				if (token.startsWith("http:")) {

					// A trailing bracket is cut, so "see [http:x]" links "http:x".
					if (token.trim().endsWith("]")) {
						token = token
								.substring(0, token.indexOf("]"));
					}

					replaceString = "<a href=\'"
							+ token
							+ "\' target=\'_blank\'>Click here for more details</a>";

					// the URL is literal text, not a regular expression
					if (!str.contains(replaceString)) {
						str = str.replace(token, replaceString);
					}
					str = str.replaceAll("You can get more info on it @", "");

				}
			}
			return str;
		}
		return str;
	}
}
