/*
 * Reads a value out of a line of the ping command's output.
 */
package com.telmezo.ping;

public class StringUtil {
  /**
   * The text after the first start up to the next end (or to the end of the line when no end
   * follows); null when the line holds no start.
   */
  public static String parseString(String line, String start, String end) {
    int i = line.indexOf(start);
    if (i < 0) {
      return null;
    }
    i += start.length();
    int j = line.indexOf(end, i);
    return j < 0 ? line.substring(i) : line.substring(i, j);
  }
}
