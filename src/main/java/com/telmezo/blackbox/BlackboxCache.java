/*
 * Process-wide cache that reads a file once, splits its UTF-8 text into records and stores the
 * resulting sorted set under the file name. Later calls for the same name return the stored set
 * without reading the file again. Any failure is logged and returns null, and nothing is cached in
 * that case.
 */
package com.telmezo.blackbox;

import com.telmezo.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class BlackboxCache{
	private Map cache = Collections.synchronizedMap(new HashMap());
	private static BlackboxCache _bbcinstance = null;	
	static{
		try{
			_bbcinstance = new BlackboxCache();
		}catch(Exception se){
			Log.logMessage("BlackboxCache Creation Exception"+se.getMessage());
		}
	}
    
	public static BlackboxCache getInstance(){
		return _bbcinstance;
	}

	private BlackboxCache(){
	}

	public Set getFileInfo(String filename){
		Set fSet=null;
		try{
			if(cache.containsKey(filename)){
			    fSet = (Set)cache.get(filename);
			} else{
				File readData = new File(filename);
			    InputStream is = new FileInputStream(readData);
			    // The buffer is sized from available() and filled by a single read(), so the whole
			    // file is expected to arrive in one read.
			    byte[] input = new byte[is.available()];
			    is.read(input);
			    is.close();
			    String txt = null;
			    try{
			    	txt = new String(input,"UTF-8");
			    } catch (UnsupportedEncodingException e){
			    	System.out.println("UnsupportedEncodingException");
			       e.printStackTrace();
			   } catch(Exception e){
				   System.out.println("Exception");
				   e.printStackTrace();
			   }
			    // The TreeSet sorts the records and drops duplicates.
			    Set dataStr= new TreeSet();
			    int start=0;
			    int end=0;
			    // Split into "property&" records when all markers are present, otherwise on every '&'
			    if((txt.indexOf("property&")!=-1)&&(txt.indexOf("mtype#")!=-1)&&(txt.indexOf("mname$")!=-1)&&(txt.indexOf("pvalue%")!=-1)){
			    	do{
		                start=txt.indexOf("property&",end);
		                end=txt.indexOf("property&",start+9);
		                if(start==txt.lastIndexOf("property&"))
		                	end=txt.length();
		                String str= txt.substring(start, end);
		                dataStr.add(str);
		    		 }while(end!=txt.length());
			    }else{
			    	// Example: "x&a&b" gives start 1 and end 3, so the record is "&a". Next, start
			    	// 3 is the last '&', so end becomes 5 and "&b" is the last record; "x" is
			    	// dropped. With no '&' at all, start is -1, substring throws and null is
			    	// returned.
			    	do{
		                start=txt.indexOf('&',end);
		                end=txt.indexOf('&',start+1);
		                if(start==txt.lastIndexOf('&'))
		                	end=txt.length();
		                String str= txt.substring(start, end);
		                dataStr.add(str);
		    		 }while(end!=txt.length());
			    }
			    fSet = dataStr;
			    cache.put(filename, fSet);
		    }		
		}catch(Exception ex){
			Log.logMessage("Exception in BlackboxCache: "+ ex.getMessage(),Log.FATAL);
		}
		return fSet;
	}

	public static void main(String[] args){
	}
}
