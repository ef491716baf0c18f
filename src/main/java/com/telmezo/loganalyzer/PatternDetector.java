/*
 * Infers a SimpleDateFormat pattern from one sample log line and parses dates with such patterns.
 * getPattern anchors on a time and names the year, month and day before it. When text is left
 * over, it retries inside the first [...] group and returns the regex and pattern joined by
 * <regex> tags. getDate splits them again and parses the regex match.
 */
package com.telmezo.loganalyzer;

import com.telmezo.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternDetector
{

	/**
	 * Compiled regexes keyed by the whole tagged pattern, so each compiles once.
	 */
	private static Map<String,Pattern> patternCache = new HashMap<>(); 
	public static String getPattern(String s)
	{
		Log.debug("String : " + s);
		String pattern = "";
		
		Pattern timeP = Pattern.compile("[^0-9][0-9]{1,2}:[0-9]{2}:[0-9]{2}");
		
		Matcher matcher = timeP.matcher(s);
		if (!matcher.find())
		{
			Log.info("Time pattern not found");
			return null;
		}

		// +1 because matcher.start() points to a non-digit character
		// Eg: " 02:21:33" will be matched with regex [^0-9][0-9]{1,2}:[0-9]{2}:[0-9]{2}
		int timeStart = matcher.start() + 1; 
		
		// The prefix is everything before the first letter or digit, quoted as a literal:
		// "[10/Jan..." gives '['.
		String prefix = s.replaceAll("([A-Z]|[a-z]|[0-9]).*","");
		if (prefix.length() > 0)
			pattern = "'"+prefix+"'";  
			
		String dateSec = s.substring(prefix.length(), timeStart);
		
		String datePattern = "";
		Pattern yearP = Pattern.compile("[0-9]{4}");
		Matcher yearM = yearP.matcher(dateSec);
		if (!yearM.find())
		{
			Log.info("Year pattern not found");
			return null;
		}
		
		datePattern = yearM.replaceFirst("yyyy");
		
		Pattern dayP = Pattern.compile("[0-9]{1,2}"); // one or two digits
		
		//search for alphabets
		Pattern monthP = Pattern.compile("[A-Za-z&&[^yY]]{1}[A-Za-z]{2}"); // three letters, the first not y or Y
		// Letters win for the month; otherwise the first one- or two-digit group is the month and
		// the next the day, so "2015-01-10 " becomes "yyyy-MM-dd ".
		Matcher monthM = monthP.matcher(datePattern);
		if (monthM.find())
		{
			datePattern = monthM.replaceFirst("MMM");
		}
		else
		{
			Matcher dayM = dayP.matcher(datePattern);
			if (!dayM.find())
			{
				Log.info("Month pattern not found");
				return null;
			}
			datePattern = dayM.replaceFirst("MM");
		}
		
		Matcher dayM = dayP.matcher(datePattern);
		if (!dayM.find())
		{
			Log.info("Date pattern not found");
			return null;
		}
		
		datePattern = dayM.replaceFirst("dd");
		
		pattern = pattern + datePattern;
		
		String timeTrail = s.substring(timeStart + matcher.group().length() - 1);
		Pattern ampmP = Pattern.compile("(AM|PM)[^A-Za-z]");
		Matcher ampmM = ampmP.matcher(timeTrail);
		// AM or PM must start within one character after the seconds and be followed by a
		// non-letter; a space before it adds a space before a.
		if ((ampmM.find()) && (ampmM.start() < 2))
		{
			pattern = pattern + "hh:mm:ss";
			if (ampmM.start() == 1)
			{
				pattern = pattern + " ";
			}
			pattern = pattern + "a";
		}
		else
		{
			pattern = pattern + "HH:mm:ss";
		}
		
		Pattern validateP = Pattern.compile("[0-9A-Za-z&&[^yMdhHmsa]]");
		Matcher validateM = validateP.matcher(pattern);
		// Any digit or letter outside yMdhHmsa means unconverted text, so the first [...] group is
		// tried alone: "[10/Jan/2015:11:43:29 +0530]" yields '['dd/MMM/yyyy:HH:mm:ss.
		if (validateM.find())
		{
			String regex = "\\[.*?\\]"; // find a sequence of everything within [ and ] 
			Pattern accessP = Pattern.compile(regex); 
			Matcher accessM = accessP.matcher(s);
			if (accessM.find() && !accessM.group().equals(s))
			{
				String newP = getPattern(accessM.group()); // get pattern from within a [ ] //Eg: [10/Jan/2015:11:43:29 +0530]
				if (newP != null)
					return "<regex>"+regex+"</regex>"+newP; 
			}
			return null;
		}
		
		return pattern;
	}
	
	public static Date getDate(String pattern,String entry)
	{
		Pattern regex = null;
		String p = pattern;
		if (pattern.startsWith("<regex>"))
		{
			String regexPattern = pattern.substring(7, pattern.indexOf("</regex>"));
			regex = patternCache.get(pattern);
			if (regex == null)
			{
				regex = Pattern.compile(regexPattern);
				patternCache.put(pattern, regex);
			}
			p = pattern.substring(pattern.indexOf("</regex>") + 8);
		}
			
		String val = entry;
		if (regex != null)
		{
			Matcher m = regex.matcher(entry);
			if (!m.find())
				return null;
			val = m.group();
		}
		
		SimpleDateFormat format = new SimpleDateFormat(p);
		try
		{
			// parse reads from the start of val and ignores trailing text, so a whole log line can
			// parse; failure gives null.
			return format.parse(val);
		}
		catch(ParseException e){}
		
		return null;
	}
}
