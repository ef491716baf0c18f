/*
 * Contract for a rule that inspects something and returns the complete advisor message text.
 */
package com.telmezo.km;

public interface Detect {
	/**
	 * This function will actually do your detection work and return
	 * the message that will be displayed (the entire string) in the advisor.
	 * 
	 * @return the resulting suggestion for this rule
	 */
	public String detect();
}
