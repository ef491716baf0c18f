/*
 * Stores, reads and deletes check description text files in a fixed user_lib directory. Every
 * public method goes through userLibFile, which adds ".txt" and rejects names that resolve outside
 * that directory.
 */
package com.telmezo.advisor.checks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Demo {
	
	private static final String USER_LIB = "C:\\AutoPilot7.2\\Server\\user_lib\\";
	
	public Demo(){}	
	
	/**
	 * Both paths are canonicalized before comparing, and the base gets a trailing separator so a
	 * sibling folder whose name starts with "user_lib" does not match the prefix; a name such as
	 * "..\x" resolves to the parent folder and throws IOException.
	 */
	private File userLibFile(String name) throws IOException {
		String basePath = new File(USER_LIB).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		File file = new File(USER_LIB + name + ".txt").getCanonicalFile();
		if (!file.getPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
	
	public void deleteChekcFile(String filename){
		try{
			File outputFile = userLibFile(filename);
			// The file is removed at once; if the delete fails it stays in place.
			outputFile.delete();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public boolean writeCheckInFile(String checkName, String checkDescription){   
		boolean flag = true;	             
	  	FileWriter fout = null;
	  	try{
	  		// FileWriter overwrites an existing file; a rejected name or write error makes the
	  		// method return false.
	  		File outputFile = userLibFile(checkName);
	  		fout = new FileWriter(outputFile);
	  		fout.write(checkDescription);   		
	  		fout.close(); 
	  		flag = true;
	  	}catch(IOException e){	  		
	  		flag = false;
	  		e.printStackTrace();
	  	}
	  	return flag;
	}
	
	/**
	 * This method is used to read the description associated with rule from file.
	 * While reading the description from file it will append the trimmed lines 
	 * into one continuous line.
	*/
	public String readCheckDescriptionFromFile(String fileName){
		String checkDescription = null;
		BufferedReader inputFile = null;
		try {
			inputFile = new BufferedReader( new FileReader(userLibFile(fileName)));
			String input = null;
			try {
				while ((input = inputFile.readLine()) != null) {
					input = input.trim();
					// Lines are joined with no separator, so "a " and " b" become "ab".
					if(checkDescription != null){
						checkDescription = checkDescription + input;
					}
					else{
						checkDescription = input;
					}
				}
			inputFile.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			} 			
		} catch (IOException e) {		
			e.printStackTrace();
		}			 
		// Null when the file is empty, missing or the name is rejected.
		return checkDescription;		
	}
	 
	public static void main(String[] args) {	
		Demo demo = new Demo();	
	}
}
