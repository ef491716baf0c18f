/*
 * Contract for a rule that reports its finding as the full advisor message and can also try to
 * repair the problem, reporting whether that worked.
 */
package com.telmezo.km;

public interface DetectAndFix {
	/**
	 * This function will actually do your detection work and return
	 * the message that will be displayed (the entire string) in the advisor.
	 * 
	 * @return the resulting suggestion for this rule
	 */
	public String detect();
	
	/**
	 * Fix the problem this check detects, returning the result of the fix.
	 * 
	 * @return whether the fix was successful
	 */
	public boolean fix();
}
