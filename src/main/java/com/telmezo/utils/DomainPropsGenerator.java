/*
 * Prints four applicare.* property lines from the arguments IP, port, user and password,
 * encrypting the last two with Encrypter.encryptString. With fewer arguments, the lines before the
 * missing one are still printed before the exception is caught.
 */
package com.telmezo.utils;

public class DomainPropsGenerator {
	public static void main(String args[]){
		try{
			System.out.println("applicare.serverIP="+args[0]);
			System.out.println("applicare.serverPort="+args[1]);
			System.out.println("applicare.systemUser="+Encrypter.encryptString(args[2]));
			System.out.println("applicare.systemPassword="+Encrypter.encryptString(args[3]));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
