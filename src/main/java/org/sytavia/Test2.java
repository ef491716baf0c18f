/*
 * Blocks the calling thread for 250 ms; an interrupt only prints a trace.
 */
package org.sytavia;

public class Test2 {
	public void wait1(){
		try {
			Thread.sleep(250);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
