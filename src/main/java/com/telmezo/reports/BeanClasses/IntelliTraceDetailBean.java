/*
 * Has the same four fields, constructor and getters as IntelliTraceBean but is a separate type
 * with no link to it, so a change to one is not carried to the other.
 */
package com.telmezo.reports.BeanClasses;

public class IntelliTraceDetailBean {
	
		public String method = null;
		public long tim = 0;
		public long count = 0;
		public String mmethod = null;
		
		public IntelliTraceDetailBean(String method, long tim, long count, String mmethod) {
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
