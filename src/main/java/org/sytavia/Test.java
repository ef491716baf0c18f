/*
 * Serializable holder of one string; reading it pauses for 250 ms through Test2.
 */
package org.sytavia;

import java.io.Serializable;

public class Test implements Serializable{

	private String t;

	public String getT() {
		Test2 test2 = new Test2();
		test2.wait1();
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
