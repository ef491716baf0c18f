/*
 * Appends a throwable and each of its causes to a builder, with the class name, message and every
 * stack frame for each, and a separator line between causes.
 */
package com.telmezo.aop.shared;

public class ExceptionsHelper {

  public static void printException(Throwable ex, StringBuilder sb) {
    Throwable t = ex;
    while (t != null) {
      printThrowable(t, sb);
      t = t.getCause();
      if (t != null)
        sb.append("caused by \n");
    }
  }

  private static void printThrowable(Throwable ex, StringBuilder sb) {
    sb.append(ex.getClass().getName()).append(": ").append(ex.getMessage()).append("\n");
    StackTraceElement[] l = ex.getStackTrace();
    for (int i=0;i<l.length;i++) {
      sb.append(l[i]).append("\n");
    }
  }

}
