/*
 * Holds one record made of a method name, a long tim, a long count and a String mmethod, all set
 * only through the constructor.
 */
package com.telmezo.reports.BeanClasses;

public class IntelliTraceBean {
	
		public String method = null;
		public long tim = 0;
		public long count = 0;
		public String mmethod = null;
		
		public IntelliTraceBean(String method, long tim, long count,
				String mmethod) {
			super();
			this.method = method;
			this.tim = tim;
			this.count = count;
			this.mmethod = mmethod;
		}
		public String getMethod() {
			return method;
		}
		public long getTim() {
			return tim;
		}
		public long getCount() {
			return count;
		}
		public String getMmethod() {
			return mmethod;
		}

}
