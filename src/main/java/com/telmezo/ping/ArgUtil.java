/*
 * Looks for a flag among command line arguments.
 */
package com.telmezo.ping;

public class ArgUtil {
  public static boolean findArgument(String[] args, String flag) {
    for (String arg : args) {
      if (flag.equals(arg)) {
        return true;
      }
    }
    return false;
  }
}
