/*
 * Loads a class from a list of jar URLs and calls a public no-argument method on a new instance,
 * returning the result's string form. Callers must set the URL list, class name and method name
 * through the setters before calling getRecommendation, which needs all three. Each step runs only
 * if the previous one produced a value. A failure is recorded in statusErrorMessage and the method
 * returns null instead of throwing.
 */
package com.telmezo.ejb_codeExecuter;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

public class CodeExecuterBean {
   /**
    * While this constant is false, log prints nothing.
    */
   private static final boolean VERBOSE = false;
   /**
    * Elements are cast to String in getRecommendation, so any other element type throws
    * ClassCastException there.
    */
   private Vector jarURLVector;
   private String checkClassName;
   private String executeMethodName;

/**
 * Set by getRecommendation on failure and never cleared there, so a message from an earlier call
 * survives a later success.
 */
private String statusErrorMessage;

	public String getStatusErrorMessage() {
	return statusErrorMessage;
}

public void setStatusErrorMessage(String statusErrorMessage) {
	this.statusErrorMessage = statusErrorMessage;
}

private void log(String s) {
      if (VERBOSE)
         System.out.println("hello_converter: " + s);
   }

   public void setCheckClassName(String checkClassName) {
      this.checkClassName = checkClassName;
      log("setCheckClassName called");
   }
   
   public void setExecuteMethodName(String executeMethodName) {
	      this.executeMethodName = executeMethodName;
	      log("executeMethodName called");
	   }

   public void setJarURLVector(Vector jarURLVector) {
	    this.jarURLVector = jarURLVector;
	    log("setCheckClassName called");
	 }

   public String getRecommendation() {
	   String recommendation = null;
	   
	   URLClassLoader urlcl = null;
	   Class c = null;
	   // A null vector throws NullPointerException here, before any error handling applies.
	   URL urlarray[] = new URL[jarURLVector.size()];
	   try {
		   for(int i=0; i<urlarray.length; i++) {
			   urlarray[i] = new URL((String) jarURLVector.get(i));
		   }

	          // The parent is this class's own loader, so classes it can see are found there first
	          // under normal delegation.
	          urlcl = new URLClassLoader ( urlarray, getClass().getClassLoader() );
	   } catch(MalformedURLException e) {
		   e.printStackTrace();  
		   statusErrorMessage = "Somthing wrong with jar file.";
	   }
       if (urlcl != null) {
       	try {
				c = urlcl.loadClass(checkClassName);
			} catch (ClassNotFoundException cnf) {
				statusErrorMessage = "Class could not be found" + cnf.getMessage();
			}
       }
       Object o= null;
       if(c!=null) {
       	try {
				// newInstance needs an accessible no-argument constructor; if it fails, o stays
				// null and the invoke below can succeed only for a static method.
				o = c.newInstance();
			} catch (InstantiationException e) {
				statusErrorMessage = e.getLocalizedMessage();
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				statusErrorMessage = e.getLocalizedMessage();
				e.printStackTrace();
			}
       }
       
  		Class klass[] = new Class[] {};
  		String fnName = null;
   		fnName = executeMethodName;
   		//Execute Method 
   		Method method=null;
		if(c!=null) {
            try {
                // getMethod finds only public methods, including inherited ones, and the empty
                // class array restricts the match to methods taking no parameters.
                method = c.getMethod(fnName,klass);
            } catch (SecurityException e) {
                e.printStackTrace();
                statusErrorMessage = e.getLocalizedMessage();    
            } catch (NoSuchMethodException e2) {
                statusErrorMessage = e2.getLocalizedMessage();    
                e2.printStackTrace();
            }
		}

	    Object args[] = new Object[]{};
        Object result = null;
        if(method!=null) {
        	try {
                method.setAccessible(true);
				// Exceptions thrown inside the target method arrive wrapped in
				// InvocationTargetException; a void or null result leaves recommendation null.
				result = method.invoke(o, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				statusErrorMessage = e.getLocalizedMessage();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				statusErrorMessage = e.getLocalizedMessage();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				statusErrorMessage = e.getLocalizedMessage();
			}
        }	    

        if(result!=null) {
        	recommendation = result.toString();
        } 
        if(urlcl!=null) {
        	try {
        		urlcl.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        	
	   return recommendation;
   }
}
