/*
 * Loads the class com.telmezo.update.RD from AdvisorRules.jar in the misc folder under
 * telmezo_home, and calls its getRuleFileName method by reflection to map a rule name to a rule
 * file name. A single eager instance is shared through getInstance.
 */
package com.telmezo.advisor.dynamic;

import com.telmezo.advisor.utils.JarClassLoader;

import java.lang.reflect.Method;

public class AccessRDObject {
	
	private AccessRDObject(){}
	
    public String getRuleFileName(String ruleName){
    	// Any failure, including a null ruleName failing at getClass, is printed and leaves the
    	// result null.
    	String result = null;
    	try{
    	String filesep = System.getProperty("file.separator");
		String filedir = System.getProperty("telmezo_home") +filesep +"misc" + filesep +"AdvisorRules.jar";
     	JarClassLoader jarLoader = new JarClassLoader(filedir);
     	Class c = jarLoader.loadClass("com.telmezo.update.RD",true);
        Object o = c.newInstance();
        Class [] klass = {String.class};
        Object [] args = new Object[1];
        args[0]=ruleName;
        klass[0]=args[0].getClass();
        Method method = c.getMethod("getRuleFileName", klass);
        method.setAccessible(true);
        result = (String)method.invoke(o,args);	
    	}catch(Exception e){e.printStackTrace();}
         	 
         return result;
    } 

    private static AccessRDObject _instance = new AccessRDObject();
    
    public static AccessRDObject getInstance(){
    	return _instance;
    }
}
