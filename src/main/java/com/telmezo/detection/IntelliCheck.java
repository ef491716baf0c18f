/*
 * Holds a server name given at construction; its main method does nothing.
 */
package com.telmezo.detection;

public class IntelliCheck {

	String serverName;
	
	public IntelliCheck(String serverName) {
	
		this.serverName=serverName;
		
	}
	public static void main(String args[]){
		
	   
	   
    }
	
}
