package com.telmezo.advisor.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.Vector;

public class IOUtils {

	private final String filesep = System.getProperty("file.separator");
	
	//These are the basic paths for the class path entry files
	private final String basicpath= System.getProperty("telmezo_home")+filesep
					+"user_lib"+filesep+"classpath"+filesep;
	
	private final String classpathforderName= System.getProperty("telmezo_home")+filesep
				+"user_lib"+filesep+"classpath";

	
	/**
	 * Writes each comma separated entry of classpathEntry on its own line
	 * into the class path file of the given jar.
	 */
	public boolean writeClassPathEntry(String jarfileName,String classpathEntry)
	{
		//boolean for checking success of the file creation.
		boolean flag=false;

		String filename=basicpath+jarfileName+".txt";
		
		//Open a textFile..
		PrintWriter writer=null;
		
		File ff= new File(classpathforderName);
		
		if(!ff.exists())
		{
        	ff.mkdir();
		}
		
		try {
			writer = new PrintWriter(new FileWriter(filename));
		} catch (IOException e) {
			flag=false;
			e.printStackTrace();
		}
		if(writer==null)
		{
			return flag;
		}
		
		StringTokenizer st= new StringTokenizer(classpathEntry,",");
		while(st.hasMoreTokens())
		{
			writer.println(st.nextToken());
			
        }    		
		
		writer.flush();
		writer.close();
		flag=true;
		
		return flag;
	}
	
	
	public Vector getClassPathEntry(String jarfileName)
	{
		String str=null;
		String filename=basicpath+jarfileName+".txt";
		Vector vClassPathEntry=new Vector<String>();
		
		try{
			BufferedReader br= new BufferedReader(new FileReader(filename));
			try {
			while((str=br.readLine())!=null)
			{
				vClassPathEntry.add(str);
			}
			} finally {
			br.close();
			}
		}catch(IOException ioe){
		}
		vClassPathEntry.add(jarfileName);
		return vClassPathEntry;
	}
 public static void main(String[] args) {
}
}
