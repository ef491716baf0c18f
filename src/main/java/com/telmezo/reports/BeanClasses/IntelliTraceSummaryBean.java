/*
 * Wraps a single mmethod String, set in the constructor and read through the getter.
 */
package com.telmezo.reports.BeanClasses;

public class IntelliTraceSummaryBean {
			
		public String mmethod = null;
		
		public IntelliTraceSummaryBean(String mmethod) {
			super();
			this.mmethod = mmethod;
		}
		
		public String getMmethod() {
			return mmethod;
		}
	
}
