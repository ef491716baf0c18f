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
    private String getTime(long li) {
		long delta;
		StringBuilder mess = new StringBuilder();
		if (li > 3600000) {
			delta = li/3600000;
			li = li%3600000;
			mess.append(delta).append(" h ");
		}
		if (li > 60000)
		{
			delta = li/60000;
			li = li%60000;
			mess.append(delta).append(" m ");
		}
		if (li > 1000)
		{
			delta = li/1000;
			li = li%1000;
			mess.append(delta).append(" s ");
		}
		mess.append(li).append(" ms");
		return mess.toString();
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
