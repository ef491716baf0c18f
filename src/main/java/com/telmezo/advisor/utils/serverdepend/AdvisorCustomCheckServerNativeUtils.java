/*
 * getCheckResult reads a knom's class-path list from an XML file on the configured server and
 * builds jar URLs from it plus the knom's own jar. If the class implements either knom interface,
 * it is loaded and instantiated, and its detect method goes to the runtime loop when the MBean
 * type ends in "Runtime" or to the configuration loop otherwise. Each loop calls detect once per
 * matching MBean and turns every non-null result into a Check. Both counters grow across calls on
 * one instance and are never reset.
 */
package com.telmezo.advisor.utils.serverdepend;

import com.telmezo.advisor.checks.AdvisorUtils;
import com.telmezo.advisor.checks.Check;
import com.telmezo.advisor.dynamic.ReadXMLChecksFile;
import com.telmezo.advisor.utils.CustomCheckParameter;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.server.factory.ServiceFactory;
import com.telmezo.server.service.MBeanService;
import com.telmezo.utils.Log;
import com.telmezo.utils.ServiceLocator;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

/**
 * Loads Java knoms from the server and runs their detect method against the
 * MBeans of the given type.
 */
public class AdvisorCustomCheckServerNativeUtils implements
		CustomCheckParameter {

	private Set servers = null;

	public Set getServers() {
		return servers;
	}

	public void setServers(Set servers) {
		this.servers = servers;
	}

	ServiceLocator servicelocator = ServiceLocator.getInstance();
	
	//counting of aspects examined
	int examinedAspectsOfConfigrationMbean=0;
	/**
	 * Counts runtime-MBean detect calls that return without throwing, including those that return
	 * null.
	 */
	int examinedAspectsOfRuntimeMbean=0;

	
	public int getExaminedAspectsOfConfigrationMbean() {
		return examinedAspectsOfConfigrationMbean;
	}

	public int getExaminedAspectsOfRuntimeMbean() {
		return examinedAspectsOfRuntimeMbean;
	}


	/**
	 * Returns an empty list, never null, when the XML or the jars cannot be read, when the class
	 * implements neither interface, or when detect or a no-argument constructor is missing; any
	 * Exception is caught and printed.
	 */
	public ArrayList getCheckResult(String checkName, String checkTopic,
			String className, String mBeanType, String jarFileName) {

		ArrayList checkList = new ArrayList();
		
		Check check = null;
		
		Method method = null;
		
		String fnName = null;

		Object o = null;

		AdvisorUtils advisorUtils = new AdvisorUtils();

		URLClassLoader urlcl = null;

		try {

			
			String filesep = System.getProperty("file.separator");

			String telmezo_home = System.getProperty("telmezo_home");

			String bypassPath=telmezo_home+filesep+"user_lib"+filesep;
			
			String dowanLoadURL=null;
			
			dowanLoadURL=ApplicareProperties.get("applicare.serverSSL","http")+"://"+ApplicareProperties.get("applicare.serverIP")+":"+ApplicareProperties.get("applicare.serverPort");
			
			{
				StringBuffer dowanLoadURLBuffer= new StringBuffer();
				dowanLoadURLBuffer.append(dowanLoadURL);
				dowanLoadURLBuffer.append("/");
				dowanLoadURLBuffer.append("knowledge");
				dowanLoadURLBuffer.append("/");
				dowanLoadURLBuffer.append("knoms");
				dowanLoadURLBuffer.append("/");
				dowanLoadURLBuffer.append(ServiceFactory.getAgentType());
				dowanLoadURLBuffer.append("/");
				dowanLoadURLBuffer.append("jars");
				dowanLoadURLBuffer.append("/");
				
				dowanLoadURL=dowanLoadURLBuffer.toString();					
			}
			
			Vector urlVector = new Vector();
			
			//code for getting the XMl file from server..using the URL mentioned above.
			
			String dowanLoadURLTOReadXML=ApplicareProperties.get("applicare.serverSSL","http")+"://"+ApplicareProperties.get("applicare.serverIP")+":"+ApplicareProperties.get("applicare.serverPort");
			
			StringBuffer dowanLoadURLTOReadXMLBuffer= new StringBuffer();
			dowanLoadURLTOReadXMLBuffer.append(dowanLoadURLTOReadXML);
			dowanLoadURLTOReadXMLBuffer.append("/");
			dowanLoadURLTOReadXMLBuffer.append("knowledge");
			dowanLoadURLTOReadXMLBuffer.append("/");
			dowanLoadURLTOReadXMLBuffer.append("knoms");
			dowanLoadURLTOReadXMLBuffer.append("/");
			dowanLoadURLTOReadXMLBuffer.append(ServiceFactory.getAgentType());
			dowanLoadURLTOReadXMLBuffer.append("/");
			dowanLoadURLTOReadXMLBuffer.append("classpath");
			dowanLoadURLTOReadXMLBuffer.append("/");
			
			dowanLoadURLTOReadXMLBuffer.append(className+".xml");
			dowanLoadURLTOReadXML=dowanLoadURLTOReadXMLBuffer.toString();
			
			ReadXMLChecksFile readXMLChecksFile = new ReadXMLChecksFile();

			
			List classPathEntry = readXMLChecksFile
					.getCollectionOfClasspathOfJavaKnom(dowanLoadURLTOReadXML);
			
			// Class-path entries are appended as-is to the jar base, so they must be relative to
			// it; the knom's own jar goes last, and the loader searches the URLs in this order
			// after its parent.
			urlVector = new Vector();

			for (Iterator iterator = classPathEntry.iterator(); iterator
					.hasNext();) {
				Object path = iterator.next();
				urlVector.add(dowanLoadURL + path);
			}
			urlVector.add(dowanLoadURL + jarFileName);
			
			/**
			 * This code will check that the class specified in the XML file is
			 * implementing the requried interface of Knoms or not.
			 * 
			 */
			
			Log.logMessage("Before check if km");
			
			// A class that implements neither interface name skips all loading below and yields an
			// empty list.
			if (advisorUtils.isImplementedRightInterface(urlVector, className,
					"com.telmezo.km.MBean_Detect")
					|| advisorUtils.isImplementedRightInterface(urlVector,
							className, "com.telmezo.km.MBean_DetectAndFix")) {

				Log.logMessage("Going to call mbean km");
				
				
				urlcl = null;
				/** get the urls */
				Class c = null;
				// One malformed URL leaves urlcl null, which then leaves c, o and method null, so
				// the result is an empty list.
				URL[] urlarray = new URL[urlVector.size()];
				try {
					for (int i = 0; i < urlarray.length; i++) {
						urlarray[i] = new URL((String) urlVector.get(i));
					}
					// Creating the ClassLoder
					urlcl = new URLClassLoader(urlarray, this.getClass()
							.getClassLoader());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}

				/** Loding class present in the jar file */
				
				
				if (urlcl != null) {
					
					try {
						// The parent is this class's loader, so any class that loader can see
						// resolves from the parent before the jars.
						c = urlcl.loadClass(className);
					} catch (ClassNotFoundException cnf) {
						cnf.printStackTrace();
					}
				}
				/** Creating the object */
				
				
				if (c != null) {
					try {
						o = c.newInstance();
					} catch (InstantiationException e1) {
						e1.printStackTrace();
					} catch (IllegalAccessException e1) {
						e1.printStackTrace();
					}

				}

				fnName = "detect";

				// detect must be public and take exactly an MBeanServerConnection and then an
				// ObjectName; its return value is used only through toString.
				Class klass[] = new Class[2];

				klass[0] = MBeanServerConnection.class;
				klass[1] = ObjectName.class;
				
				if (c != null) {
					try {
						
						method = c.getMethod(fnName, klass);
					} catch (SecurityException e2) {
						e2.printStackTrace();
					} catch (NoSuchMethodException e2) {
						e2.printStackTrace();
					}
				}
				
				ArrayList mbeanChecks = null;

				if (o != null && method != null
							&& method.getName().equals("detect")) {
						
						// Routing is by a case-sensitive suffix: JVMRuntime goes to the runtime
						// loop, while ServerRuntimeMBean does not end in Runtime and goes to the
						// configuration loop.
						if (mBeanType.endsWith("Runtime")) {
							
							mbeanChecks = customCheckRecommendationForRuntimMBean(
									checkName, checkTopic, mBeanType, method, o);

							checkList.addAll(mbeanChecks);

						} else {
							mbeanChecks = customCheckRecommendationForConfigMBean(
									checkName, checkTopic, mBeanType, method, o);

							checkList.addAll(mbeanChecks);

						}

					}

				

			}

			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			advisorUtils = null;
			// The loader is closed only after the chosen loop has finished, so detect never runs
			// on a closed loader.
			if (urlcl != null) {
				try {
					urlcl.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return checkList;
	}

	/**
	 * Asks the MBean service for the object names that match its domain and mBeanType, then calls
	 * detect for each one. An exception for one MBean, including one thrown by detect, is logged
	 * and that MBean is skipped. The server name is read once for all Checks.
	 */
	public ArrayList customCheckRecommendationForRuntimMBean(String checkName,
			String checkTopic, String mBeanType, Method method,
			Object classObject) {

		ArrayList checListForRuntimeMbean = new ArrayList();

		String srvrname = ServerRuntimeService.getApplicareServerName();

		Set<ObjectName> rmbeans=null;

		//code for getting the runtime mbean object name
		
		MBeanService service=ServiceFactory.getMBeanService();
		
		String pattern = service.getObjectNamePattern(service.getMBeanDomainName(), mBeanType);
		rmbeans = service.getMBeansObjectNames(pattern);

		Iterator iter = rmbeans.iterator();
		
		String checkDesc = null;

		Check check =null;
		
		
		while (iter.hasNext()) {
			try {
				
				ObjectName objectName = (ObjectName) iter
						.next();

				MBeanServerConnection mbc = service.getMBeanServer();
				
				// ******** Code for setting the parameter object passing in
				// the reflection call
				
				Object[] args = new Object[2];
				
				args[0] = mbc;

				args[1] = objectName;
				
				// A public method of a non-public knom class still needs this before it can be
				// invoked reflectively.
				method.setAccessible(true);
				
				// An exception from detect arrives wrapped in InvocationTargetException and goes
				// to the outer catch, which skips the counter increment for that MBean.
				Object result = method.invoke(classObject, args);				

				//counting of aspects examined
				examinedAspectsOfRuntimeMbean=examinedAspectsOfRuntimeMbean+1;
				
				if (result != null) {
					try {
						checkDesc = result.toString();

						check = new Check();
						check.setTopic(checkTopic);
						check.setDescription(checkDesc);
						check.setServerName(srvrname);
						check.setMBeanType(mBeanType);
						check.setMBeanName(service.getMBeanName(objectName).toString());
						checListForRuntimeMbean.add(check);

					} catch (Exception e) {
						Log.logMessage(
								"Exception while firing the Java Knoms for Runtime mbeans "
										+ e.getMessage(), Log.ERROR);

					}

				}

			} catch (Exception e) {
				// a failing MBean is skipped
				Log.logMessage(
						"Exception while firing the Java Knoms for Runtime mbeans "
								+ e.getMessage(), Log.ERROR);
			}
		}

		return checListForRuntimeMbean;

	}

	/**
	 * Runs the same per-MBean detect loop as the runtime variant, with two differences: the server
	 * name is looked up for each Check, and getMBeanName's value is passed on without toString.
	 */
	public ArrayList customCheckRecommendationForConfigMBean(String checkName,
			String checkTopic, String mBeanType, Method method,
			Object classObject) {

		ArrayList checListForConfigMbean = new ArrayList();

		String checkDesc = null;

		Check check =null;
		

		MBeanService service=ServiceFactory.getMBeanService();
		
		String pattern = service.getObjectNamePattern(service.getMBeanDomainName(), mBeanType);
		Set<ObjectName> mbeans = service.getMBeansObjectNames(pattern);

		ObjectName objectName = null;

		Iterator iter = mbeans.iterator();
		while (iter.hasNext()) {
			objectName = (ObjectName) iter
					.next();

			MBeanServerConnection mbc = service.getMBeanServer();
			// ******** Code for setting the parameter object passing in the
			// reflection call
			Object args[] = new Object[2];
			args[0] = mbc;

			args[1] = objectName;

			Object result = null;
			try {
				method.setAccessible(true);

				// The counter goes up once invoke returns, even when the result is null, so it
				// counts examined MBeans rather than reported ones.
				result = method.invoke(classObject, args);
				//counting of aspects examined
				examinedAspectsOfConfigrationMbean = examinedAspectsOfConfigrationMbean + 1;
				

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				continue;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				continue;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				continue;
			} 
			catch (Exception e) {
				
				e.printStackTrace();
				continue;
			} 

			// Example: three MBeans whose detect returns text, returns null and throws give one
			// Check, and the counter goes up by two.
			if (result != null) {

				try {
					checkDesc = result.toString();

					check = new Check();
					check.setTopic(checkTopic);
					check.setDescription(checkDesc);
					check.setServerName(ServerRuntimeService
							.getApplicareServerName());
					check.setMBeanType(mBeanType);
					check.setMBeanName(service.getMBeanName(objectName));
					checListForConfigMbean.add(check);

				} catch (Exception e) {
					Log
							.logMessage(
									"Exception wile firing the Java Knoms on Config MBeans "
											+ e.getMessage(),
									Log.ERROR);

				}

			}// ends with (result != null)

		}// ends with (MBeans while loop)

		return checListForConfigMbean;

	}

	public static void main(String[] args) {
	}

}
