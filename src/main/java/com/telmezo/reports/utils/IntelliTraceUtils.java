/*
 * Orders MethodContext objects by their time value, largest first, so a sort with this Comparator
 * puts the slowest first; it also holds a private millisecond formatter.
 */
package com.telmezo.reports.utils;

import com.telmezo.aop.shared.MethodContext;

import java.util.Comparator;

public class IntelliTraceUtils implements Comparator<MethodContext>
{
    
    
    /**
     * Splits milliseconds into h, m, s and ms; the strict > tests mean exactly 3600000 gives "60 m
     * 0 ms".
     */
    private String getTime(long millis) {
		long delta;
		StringBuilder text = new StringBuilder();
		if (millis > 3600000) {
			delta = millis/3600000;
			millis = millis%3600000;
			text.append(delta).append(" h ");
		}
		if (millis > 60000)
		{
			delta = millis/60000;
			millis = millis%60000;
			text.append(delta).append(" m ");
		}
		if (millis > 1000)
		{
			delta = millis/1000;
			millis = millis%1000;
			text.append(delta).append(" s ");
		}
		text.append(millis).append(" ms");
		return text.toString();
	}

    @Override
    public int compare(MethodContext o1, MethodContext o2) {
      if(o1.getTime() < o2.getTime())
      {
          return 1;
      }
      else if(o1.getTime() > o2.getTime())
      {
          return -1;
      }
      else
          return 0;
    }
}
