/*
 * Loads the Hyperic plugin development kit from the application home and reads metric values
 * through its plugin managers. The private constructor puts the kit's jars on the context class
 * loader, then builds the product and measurement plugin managers that every lookup shares.
 * Callers find a resource type within a plugin, list its measurements or fetch one value, which is
 * polled until ready and then unit-converted. startJob registers a Quartz job that runs
 * MetricCollectorJob every minute.
 */
package com.telmezo.hq;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.hq.job.MetricCollectorJob;
import com.telmezo.hq.utils.ConvertUtil;
import com.telmezo.startup.StartApplicare;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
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

public class HQManager2 {

	private static volatile HQManager2 instance;
	/**
	 * Monitor for the lazy creation in getInstance; ppm and mpm are set once in the constructor
	 * and read by all later calls.
	 */
	private static Object lock = new Object();
	private ProductPluginManager ppm;
	private MeasurementPluginManager mpm;

	/**
	 * Creates the single instance on first use, with a second null check inside the lock so two
	 * racing threads build it only once.
	 */
	public static HQManager2 getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new HQManager2();
				else
					return instance;
			}
		}
		return instance;
	}
	
	public void startJob() {

        // The job and its trigger share the name "Plugin_Metric" in group "Plugin", so calling
        // startJob a second time fails when Quartz sees the existing job key.
        JobDetail metricJob = new JobDetail("Plugin_Metric", "Plugin", MetricCollectorJob.class);
		
		Trigger trigger1;
		try {
			trigger1 = new CronTrigger("Plugin_Metric", "Plugin", "0 * * * * ?");
			// Any scheduling failure is rethrown unchecked, so startJob never returns without the
			// job being scheduled.
			StartApplicare.scheduler.scheduleJob(metricJob, trigger1);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The kit's jars must be on the class loader before ProductPluginManager loads plugin classes.
	 * If any step throws, the error is only logged and ppm or mpm can stay null.
	 */
	private HQManager2() {
		String pdkDir = ApplicareProperties.APPLICARE_HOME + "/bin/pdk";
		String pdkLib = pdkDir + File.separator + "lib";
		try {
			addJarDir(pdkLib);
			System.setProperty("org.hyperic.sigar.path", pdkLib);
			ProductPluginManager.setPdkDir(pdkDir);
			Properties props = new Properties();
			// Copies the system properties, including the sigar path set just above, into the
			// manager's configuration.
			props.putAll(System.getProperties());
			ppm = new ProductPluginManager(props);
			ppm.setRegisterTypes(true);
			ppm.init();
			ppm.registerPlugins(pdkDir + "/plugins", null);
			mpm = ppm.getMeasurementPluginManager();
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("Failed to initialize Applicare plugins");
		}
	}

	/**
	 * Returns the first type whose name matches exactly, or null when the plugin or the type is
	 * absent; every scanned name is printed to stdout.
	 */
	private TypeInfo getType(String plugin, String typeName) {
		if (ppm == null)
			return null;
		ProductPlugin pPlugin = ppm.getProductPlugin(plugin);
		if (pPlugin == null) {
			Log.error("Plugin not found: " + plugin);
			return null;
		}
		TypeInfo[] types = pPlugin.getTypes();
		for (int i = 0; i < types.length; i++) {
			TypeInfo type = types[i];
			System.out.println(type.getName());
			if (type.getName().equals(typeName))
				return type;
		}
		return null;
	}

	public MeasurementInfo[] getMetrics(String plugin, String typeName) {
		TypeInfo type = getType(plugin, typeName);
		// An empty array rather than null, so callers such as main can loop over the result
		// directly.
		if (type == null)
			return new MeasurementInfo[0];
		MeasurementPlugin mPlugin = ppm.getMeasurementPlugin(type.getName());
		return mPlugin.getMeasurements(type);
	}

	/**
	 * Returns null for a missing type, an unmatched metric, a template that cannot be translated,
	 * a failed or empty read; otherwise a number formatted for the metric's units.
	 */
	public FormattedNumber getValue(String plugin, String typeName,
			String metric, ConfigResponse config) {
		TypeInfo type = getType(plugin, typeName);
		if (type == null)
			return null;
		MeasurementPlugin mPlugin = ppm.getMeasurementPlugin(type.getName());
		MeasurementInfo[] infos = mPlugin.getMeasurements(type);
		if (infos == null)
			return null;
		int index = -1;
		for (int j = 0; j < infos.length; j++) {
			// The metric key is the measurement name followed by ConvertUtil's unit tag, so
			// callers must pass both joined in that order.
			if ((infos[j].getName() + ConvertUtil.getUnitTag(infos[j]
					.getUnits())).equals(metric)) {
				index = j;
				break;
			}
		}
		if (index < 0)
			return null;
		String template = infos[index].getTemplate();
		try {
			// Fills the template's placeholders from config, for example connection settings,
			// before the value is read.
			template = ppm.getMeasurementPluginManager().translate(template, config);
		} catch (PluginNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		MetricValue val;
		try {
			 val = getValue(template);
		} catch (Exception e) {
			Log.error("exception while getting metric " + template, e);
			return null;
		}
		if (val.isNone()){
			return null;
		}
		
		// Units ConvertUtil handles are converted and tagged by it; all others fall back to
		// Hyperic's UnitsConvert formatting.
		if (ConvertUtil.canConvert(infos[index].getUnits()))
			return new FormattedNumber(String.valueOf(ConvertUtil.convert(Double.valueOf(val.getValue()),
						infos[index].getUnits())),
						ConvertUtil.getUnitTag(infos[index].getUnits()));

		return UnitsConvert.convert(val.getValue(), infos[index].getUnits());
	}

	/**
	 * Keeps polling once a second while the plugin reports the value as still pending; no limit on
	 * retries exists here.
	 */
	private MetricValue getValue(String template) throws Exception {
		MetricValue val = mpm.getValue(template);
		int sleep = 1000;
		while (val.isFuture()) {
			Thread.sleep(sleep);
			val = mpm.getValue(template);
		}
		return val;
	}

	private static void addJarDir(String jarDir) throws Exception {
		URL[] urls = getLibJars(jarDir);
		addURLs(urls);
	}

	/**
	 * listFiles returns null when the directory is missing or unreadable, which yields no URLs;
	 * only names ending in ".jar" are taken, case-sensitively.
	 */
	private static URL[] getLibJars(String libDir) throws Exception {
		File[] files = new File(libDir).listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().endsWith(".jar");
			}
		});
		if (files == null)
			return new URL[0];
		URL libUrls[] = new URL[files.length];
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			URL url = jarURL(file.getAbsolutePath());

			libUrls[i] = url;
		}
		return libUrls;
	}

	private static URL jarURL(String path) throws Exception {
		// Builds a jar URL such as jar:file:/opt/pdk/lib/a.jar!/ that points at the archive's
		// root.
		return new URL("jar", null, "file:" + path + "!/");
	}

	// Adds the jars to the context class loader through its protected addURL method
	private static void addURLs(URL[] urls) throws Exception {
		URLClassLoader loader = getLoader();
		Method add = URLClassLoader.class.getDeclaredMethod("addURL",
				new Class[] { URL.class });
		// addURL is protected on URLClassLoader, so reflection must lift the access check before
		// it can be invoked.
		add.setAccessible(true);
		for (int i = 0; i < urls.length; i++) {
			add.invoke(loader, new Object[] { urls[i] });
		}
	}

	private static URLClassLoader getLoader() {
		// The cast throws ClassCastException when the context loader is not a URLClassLoader.
		return (URLClassLoader) Thread.currentThread().getContextClassLoader();
	}

	/**
	 * Standalone run that points the home at a local install and prints the measurement names of
	 * one MySQL stats type.
	 */
	public static void main(String[] args) {
		System.setProperty("telmezo_home", "/Applications/Applicare");

		ConfigResponse config = new ConfigResponse();
		config.setValue("jdbcDriver", "com.mysql.jdbc.Driver");
		config.setValue("jdbcUrl", "jdbc:mysql://192.168.1.3:3306/applicare");
		config.setValue("jdbcUser", "dbuser");
		config.setValue("jdbcPassword", "<password>");
		
		System.out.println("HQManager.main()");
		MeasurementInfo[] infos = getInstance().getMetrics("mysql_stats", "MySQL Stats 5.1.x");
		System.out.println(infos.length);
		for (MeasurementInfo measurementInfo : infos) {
			System.out.println(measurementInfo.getName());
		}
	}


}
