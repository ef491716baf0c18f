/*
 * Holds the method, count and mmethod fields seen in IntelliTraceBean plus time, ts and invcount.
 * Here tim is a String, while a separate long time sits beside it. All seven fields come from the
 * constructor.
 */
package com.telmezo.reports.BeanClasses;

public class IntelliTraceSelectedMethodBean {
		public String method = null;
		public String tim = null;
		public long count = 0;
		public String mmethod = null;
		public long time = 0;
		public String ts = null;
		public long invcount = 0;
		public IntelliTraceSelectedMethodBean(String method, String tim,
				 long count, String mmethod, long time, String ts,
				long invcount) {
			super();
			this.method = method;
			this.tim = tim;
			this.count = count;
			this.mmethod = mmethod;
			this.time = time;
			this.ts = ts;
			this.invcount = invcount;
		}
		public String getMethod() {
			return method;
		}
		public String getTim() {
			return tim;
		}
		public long getCount() {
			return count;
		}
		public String getMmethod() {
			return mmethod;
		}
		public long getTime() {
			return time;
		}
		/**
		 * Time is the only field with a setter, so it can be replaced after construction while tim
		 * keeps its String form.
		 */
		public void setTime(long time) {
			this.time = time;
		}
		public String getTs() {
			return ts;
		}
		public long getInvcount() {
			return invcount;
		}
		
}
