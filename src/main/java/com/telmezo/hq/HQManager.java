/*
 * Loads Hyperic plugin jars and plugins from the application's bin/pdk directory and reads metric
 * values through them. One lazily created instance builds a ProductPluginManager in its
 * constructor. getMetrics and getValue resolve a plugin's type by exact name and ask its
 * MeasurementPlugin for measurement definitions. getValue then resolves the chosen measurement's
 * template with caller config, polls until the value is ready and converts it using the metric's
 * units.
 */
package com.telmezo.hq;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.hq.job.MetricCollectorJob;
import com.telmezo.startup.StartApplicare;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Properties;

import org.hyperic.hq.measurement.UnitsConvert;
import org.hyperic.hq.product.MeasurementInfo;
import org.hyperic.hq.product.MeasurementPlugin;
import org.hyperic.hq.product.MeasurementPluginManager;
import org.hyperic.hq.product.MetricValue;
import org.hyperic.hq.product.PluginNotFoundException;
import org.hyperic.hq.product.ProductPlugin;
import org.hyperic.hq.product.ProductPluginManager;
import org.hyperic.hq.product.TypeInfo;
import org.hyperic.util.config.ConfigResponse;
import org.hyperic.util.units.FormattedNumber;
import org.jfree.util.Log;
import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Trigger;

public class HQManager 
{
	/**
	 * The pdk lib jars must be on the context class loader and the sigar path set before the
	 * plugin manager initializes, so these steps run in this order. Any exception is only printed
	 * and logged, so ppm and mpm can stay null.
	 */
	private HQManager()
	{
		String pdkDir = ApplicareProperties.APPLICARE_HOME + "/bin/pdk";
		String pdkLib = pdkDir + File.separator + "lib";
		
		try 
		{
			addJarDir(pdkLib);
			
			// Only a PDK that ships its own Sigar library may point Sigar there; otherwise a later
			// Sigar load in this JVM would look in pdk/lib only and fail.
			String[] libs = new File(pdkLib).list();
			if(libs != null && Arrays.toString(libs).contains("libsigar"))
			{
				System.setProperty("org.hyperic.sigar.path", pdkLib);
			}
			
			ProductPluginManager.setPdkDir(pdkDir);

			Properties props = new Properties();
			props.putAll(System.getProperties());

			ppm = new ProductPluginManager(props);
			ppm.setRegisterTypes(true);
			ppm.init();
			
			// register the plugins found in the plugins directory
			ppm.registerPlugins(pdkDir + "/plugins");
			
			mpm = ppm.getMeasurementPluginManager();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
			Log.error("Failed to initialize Applicare plugins");
		}
	}
	
	/**
	 * Returns null when the plugin is unknown or when none of its types has exactly this name
	 * (case-sensitive).
	 */
	private TypeInfo getType(String plugin, String typeName)
	{
		// ppm stays null when the plugins failed to initialize (logged by the constructor)
		if(ppm == null)
		{
			return null;
		}
		ProductPlugin pPlugin = ppm.getProductPlugin(plugin);
		if(pPlugin == null)
		{
			Log.error("Plugin not found: " + plugin);
			return null;
		}
		
		TypeInfo types[] = pPlugin.getTypes();
		for (int i = 0; i < types.length; i++) 
		{
			TypeInfo type = types[i];
			if(type.getName().equals(typeName))
			{
				return type;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns an empty array, not null, when the plugin or type cannot be found.
	 */
	public MeasurementInfo[] getMetrics(String plugin, String typeName)
	{
		TypeInfo type = getType(plugin, typeName);
		if(type == null)
		{
			return new MeasurementInfo[0];
		}
		
		MeasurementPlugin mPlugin = ppm.getMeasurementPlugin(type.getName());
		return mPlugin.getMeasurements(type);
	}
	
	/**
	 * Returns null on every failure: unknown type, no measurement list, no metric with this exact
	 * name, a translation or fetch error, or a value flagged as none.
	 */
	public FormattedNumber getValue(String plugin, String typeName, String metric, ConfigResponse config)
	{
		TypeInfo type = getType(plugin, typeName);
		if(type == null)
		{
			return null;
		}
		
		MeasurementPlugin mPlugin = ppm.getMeasurementPlugin(type.getName());
		MeasurementInfo metrics[] = mPlugin.getMeasurements(type);
		
		if(metrics == null)
		{
			return null;
		}
		
		
		int i = 0;
		for(i = 0; i < metrics.length; i++)
		{
			if(metrics[i].getName().equals(metric))
			{
				break;
			}
		}
		
		// The loop leaves i equal to the length only when no name matched; otherwise i indexes the
		// match used below.
		if(i == metrics.length)
		{
			return null;
		}
		
		String template = metrics[i].getTemplate();
		
		try 
		{
			// Resolves the template against the caller's config before the value is fetched.
			template = ppm.getMeasurementPluginManager().translate(template, config);
		} 
		catch (PluginNotFoundException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		MetricValue value;
		try
		{
			value = getValue(template);
		}
		catch (Exception e) 
		{
			return null;
		}
		
		if(value.isNone())
		{
			return null;
		}
		
		// Conversion uses the units declared on the matched measurement.
		FormattedNumber number = UnitsConvert.convert(value.getValue(), metrics[i].getUnits());
		
		return number;
	}
	
	/**
	 * Fetches once, then fetches again every second while the result is marked future, with no
	 * limit on the number of retries.
	 */
	private MetricValue getValue(String template) throws Exception
	{
		MetricValue value = mpm.getValue(template);
		int sleep = 1000; // wait 1 sec
		while(value.isFuture())
		{
			Thread.sleep(sleep);
			value = mpm.getValue(template);
		}
		
		return value;
	}
	
	private static void addJarDir(String dir) throws Exception 
	{
		URL[] jars = getLibJars(dir);
		addURLs(jars);
	}

	 /**
	  * Only names ending in .jar are taken; a missing or unreadable directory yields an empty
	  * array rather than an error.
	  */
	 private static URL[] getLibJars(String dir) throws Exception 
	 {
		 File[] jars = 
			 new File(dir).listFiles(new FileFilter() 
			 {
				 public boolean accept(File file) 
				 {
					 return file.getName().endsWith(".jar");
				 }
			 });

		 if (jars == null) 
		 {
			 return new URL[0];
		 }

		 URL[] urls = new URL[jars.length];
		 for (int i=0; i<jars.length; i++) 
		 {
			 urls[i] = jarURL(jars[i].getAbsolutePath());
		 }

		 return urls;
	 }

	 /**
	  * Points at the archive root, e.g. /pdk/lib/a.jar becomes jar:file:/pdk/lib/a.jar!/.
	  */
	 private static URL jarURL(String jar) throws Exception 
	 {
		 return new URL("jar", null, "file:" + jar + "!/");
	 }

	 /**
	  * addURL is protected on URLClassLoader, so it is opened by reflection and called once per
	  * jar on the context loader. On JDK 9+ java.net is not open to reflection (and the context
	  * loader need not be a URLClassLoader), so the jars then go into a child loader of the
	  * context loader, which becomes the context loader.
	  */
	 private static void addURLs(URL[] jars) throws Exception 
	 {
		 if (jars.length == 0)
		 {
			 return;
		 }
		 try
		 {
			 URLClassLoader loader = getLoader();
			 Method addURL = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
			 addURL.setAccessible(true);
			 for (int i=0; i<jars.length; i++) 
			 {
				 addURL.invoke(loader, jars[i]);
			 }
		 }
		 catch (RuntimeException e)
		 {
			 Thread.currentThread().setContextClassLoader(new URLClassLoader(jars, Thread.currentThread().getContextClassLoader()));
		 }
	 }

	 /**
	  * Requires the current thread's context class loader to be a URLClassLoader; the cast throws
	  * otherwise.
	  */
	 private static URLClassLoader getLoader() 
	 {
		 return (URLClassLoader)Thread.currentThread().getContextClassLoader();
	 }
	 
	 public void startJob()
	 {
		 JobDetail job = new JobDetail("Plugin_Metric", "Plugin", MetricCollectorJob.class);
		 
		 Trigger trigger;
		 try 
		 {
			 // Quartz cron expression that fires at second zero of every minute; the job and
			 // trigger share the name Plugin_Metric in group Plugin.
			 trigger = new CronTrigger("Plugin_Metric", "Plugin", "0 * * * * ?");
			 
			 StartApplicare.scheduler.scheduleJob(job, trigger);
		 } 
		 catch (Exception e) 
		 {
			 throw new RuntimeException(e);
		 }	
	 }

	 private static volatile HQManager instance;
	 private static  Object           lock      = new Object();
	 
	 private ProductPluginManager ppm;
	 private MeasurementPluginManager mpm;

	 public static HQManager getInstance() 
	 {
		 if (instance == null) 
		 {
			 synchronized (lock) 
			 {
				 if (instance == null) 
				 {
					 instance = new HQManager();
				 }
				 else 
				 {
					 return instance;
				 }
			 }
		 }
		 return instance;
	 }
	 
	 /**
	  * Manual test loop that reads three Oracle plugin metrics every ten seconds, forever, and
	  * discards the results.
	  */
	 public static void main(String[] args)
	 {
		 ConfigResponse config = new ConfigResponse();
		 config.setValue("jdbcDriver", "oracle.jdbc.driver.OracleDriver");
		 config.setValue("jdbcUrl", "jdbc:oracle:thin:@localhost:1521:XE");
		 config.setValue("jdbcUser", "system");
		 config.setValue("jdbcPassword", "<jdbc-password>");
		 while(true)
		 {
			 HQManager.getInstance().getValue("oracle", "Oracle 10g", "Instance Free Space", config);
			 HQManager.getInstance().getValue("oracle", "Oracle 10g", "Connections Current", config);
			 HQManager.getInstance().getValue("oracle", "Oracle 10g", "Table Scans (long) per Minute", config);
			 try 
			 {
				Thread.sleep(10000);
			 } 
			 catch (Exception e) 
			 {
				
			 }
		 }
	 }
}
