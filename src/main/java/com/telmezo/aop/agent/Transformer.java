/*
 * Decides, for each class the JVM loads or redefines, whether to weave aspects into its bytecode.
 * On first load it may weave trace aspects directly, saves a backup of the bytes and queues the
 * class. A daemon thread waits until no class has been queued for one second, then redefines the
 * queued classes from their backups in batches through the instrumentation API. Redefinition calls
 * back into transform, which only accepts redefinitions on that thread. Static sets record
 * instrumented and skipped classes and packages, count toward a threshold that stops
 * instrumentation, and remember failed classes so they are never retried.
 */
package com.telmezo.aop.agent;

import com.telmezo.aop.agent.aspects.Aspect;
import com.telmezo.aop.agent.aspects.BusinessTxnTraceAspect;
import com.telmezo.aop.agent.aspects.JNDIAspect;
import com.telmezo.aop.agent.aspects.LDAPAspect;
import com.telmezo.aop.agent.aspects.ServerSocketAspect;
import com.telmezo.aop.agent.aspects.SocketAspect;
import com.telmezo.aop.agent.aspects.TraceAspect;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.IllegalClassFormatException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class file transformer.
 *
 */
public class Transformer implements ClassFileTransformer {

	/**
 	* Interface to receive callback when classes are reloaded
 	*/
	public interface Callback
	{
		/**
		 * Callback
		 * @param className the class name
		 * @param sequence the item number in batch
		 * @param total total number of classes in the batch
		 */
		void notifyClassTransformed( String className, int sequence, int total );
	}

	/**
	 * Static and overwritten by each constructor, so the most recently built Transformer's config
	 * applies to every call.
	 */
	private static Config config;

	/**
	 * Time of the last scheduleRedefine call; the transformer thread waits until one second has
	 * passed since then.
	 */
	private static long lastTimestamp=System.currentTimeMillis();
	/**
	 * Guarded by its own monitor; both scheduleRedefine and the transformer thread lock it.
	 */
	private static Set<ClassBatchEntry>	scheduledClasses = new HashSet<ClassBatchEntry>();
	/**
	 * Started from the static initializer, so it runs as soon as this class is initialized.
	 */
	final static Thread transformerThread = new TransformerThread();
	static { transformerThread.start(); }

	/**
	 * Classes in this set are returned unchanged by transform and skipped by the transformer
	 * thread.
	 */
	private static Set<String>	errorClasses = Collections.synchronizedSet( new HashSet<String>() );

	/**
	 * Pending redefinitions, guarded by its own monitor in redefine.
	 */
	private static ArrayList<ClassDefinition>		redefineList		= new ArrayList<ClassDefinition>();

	private static TraceAspect traceAspect = new TraceAspect(null); //To get use of canProfile()
	private static BusinessTxnTraceAspect businessTxnTraceAspect = new BusinessTxnTraceAspect(null);
	
	/** Instrumentation stops once more classes than this have been transformed.
	 * 
	 */
	private static int threshold = Config.threshold;
	/**
	 * Names of classes that were woven; its size is compared with threshold.
	 */
	public static Set<String> transformedClasses = Collections.synchronizedSet(new LinkedHashSet<String>());
	public static Set<String> unTransformedClasses = Collections.synchronizedSet(new LinkedHashSet<String>());
	/**
	 * Ensures the threshold message is logged only once.
	 */
	private static boolean isAlertSent = false;
	public static Set<String> globalExclusionPackages = Collections.synchronizedSet(new LinkedHashSet<String>());
	public static Set<String> globalInclusionPackages = Collections.synchronizedSet(new LinkedHashSet<String>());
	public static boolean isThreshOldLimitReached = false;

	/**
	 * Constructor
	 * @param config the config for this transformer
	 */
	public Transformer( Config config ) {
		Transformer.config = config;
	}
	public static Config getConfig() {
		return config;
	}

	@Override
	public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain,
			byte[] currentBytes) throws IllegalClassFormatException {
		// Internal names use slashes; every prefix and set check below uses dotted names.
		className = className.replace( '/', '.' );

		// A null return tells the JVM to keep the class bytes unchanged.
		if ( Agent.beingShutdown )
			return null;

		// A class that failed before is never woven again; when it is being redefined and a log
		// file is configured, its current bytes are saved with empty modified bytes.
		if ( errorClasses.contains( className ) )
		{
			Log.print( 1, "Previously failed class found and skipping..... " + className );
			if ( classBeingRedefined!=null && config.isLogFile() ) {
				try {
					ClassInfo c = new ClassInfo();
					c.className = className;
					c.originalBytes = currentBytes;
					c.modifiedBytes = new byte[0];
					saveClassInfo( c );
				}
				catch( Throwable t ) {
				}
			}
			return null;
		}

		// JDK classes such as these are loaded by the bootstrap loader, so they are handled before
		// the null-loader return below. If weaving throws, the class falls through to the checks
		// that follow.
		if(className.startsWith("javax.naming"))
		{
			// InitialDirContext, the directory context an application opens, also gets the LDAP
			// aspect (its advice reads InitialContext's environment); parseRules switches
			// LDAPManager on and off with the deployed LDAP aspect.
			Aspect[] aspects = className.equals("javax.naming.directory.InitialDirContext")
					? new Aspect[] { new JNDIAspect(null), new LDAPAspect(null) } : new Aspect[] { new JNDIAspect(null) };

        		try
			{
				byte[] newBytes = BytecodeTransformer.transform( className, loader, currentBytes, config, aspects );
				doWriteInclusionSet(className);
				return newBytes;
			}
			catch(Throwable t) {
				Log.print(0, "Failed to instrument socket classes.");
			}
		}
		//Socket monitoring classes
		if( config.socketMonitoringEnabled && (className.equals("java.net.Socket") ||
				className.equals("java.net.ServerSocket") ||
				className.equals("java.nio.channels.SocketChannel"))) {
			// SocketChannel matches the condition but gets no aspect, so it is not woven here.
			Aspect[] aspects = null;
			if(className.equals("java.net.Socket")) {
				aspects = new Aspect[] { new SocketAspect(null) };
			} else if(className.equals("java.net.ServerSocket")) {
				aspects = new Aspect[] { new ServerSocketAspect(null) };
			} else if(className.equals("java.nio.channels.SocketChannel")) {
			}
			
			if(aspects != null) {
	        		try {
					byte[] newBytes = BytecodeTransformer.transform( className, loader, currentBytes, config, aspects );
					doWriteInclusionSet(className);
					return newBytes;
				}
				catch(Throwable t) {
					Log.print(0, "Failed to instrument socket classes.");
				}
			}
		}
		// Bootstrap classes cannot be queued because scheduleRedefine rejects a null loader.
		boolean doNotRegister = (loader == null);
		if ( doNotRegister )
		{
			return null;
		}
		//Ignore from exclusion category
		if(rejectByDefault(className)) {	
			return null;
		}
		try
		{
			synchronized ( Agent.globalLock )
			{
				// A null classBeingRedefined means a first load; otherwise this call comes from a
				// redefinition.
				if ( classBeingRedefined==null ) {
					// First-loaded classes whose code source location uses a protocol other than
					// file, jar or vfs are skipped. Example: a location with protocol "http" is
					// skipped, while a missing code source or location keeps the class.
					boolean shouldSkip = true;
					
					if(protectionDomain != null) {						
				    	CodeSource cs = protectionDomain.getCodeSource();
				    	if(cs == null) {
				    		shouldSkip = false;
				    	} else {
				    		URL u = cs.getLocation();
				    		if(u != null) {
				    			String proto = u.getProtocol();
				    			shouldSkip = !"file".equals(proto) && !"jar".equals(proto) && !"vfs".equals(proto);
				    		} else {
				    			shouldSkip = false;
				    		}
				    	}
				    } else {
				    	Log.print(2, "ProtectionDomain.");
				    	shouldSkip = false;
				    } 
					if(shouldSkip) {
				    	Log.print(2, "Excluding possible dynamic class: " + className);
				    	return null;
				    }
					//Do static profiling
					byte[] newBytes = null;
					// Static weaving needs the static flag, trace or business transaction tracing
					// enabled, and the threshold not yet reached.
					if( Config.staticIntelliTrace ) { //Only profile when static Intellitrace is enabled
						if(config.traceEnabled ||  config.btmEnabled) { //If trace is not enabled don't do anything
							if(!isThreshOldLimitReachedOrInDiagnosticMode()){ //Check intellitrace instrumentation
								boolean canInstrument = false;
								// In per-application mode the class must pass canProfilePerApp,
								// the code source path must belong to a configured application,
								// and only then does the trace aspect's own filter decide.
								if(Config.perAppInstEnabled){
									if(canProfilePerApp(className)){
										if(Config.perAppInstApps != null){
											String whereFrom = null;
											
											//Take the location from the protection domain's code source
											if( whereFrom == null && protectionDomain!=null && protectionDomain.getCodeSource()!=null && 
														protectionDomain.getCodeSource().getLocation()!=null && protectionDomain.getCodeSource().getLocation().getPath()!=null )
												whereFrom = protectionDomain.getCodeSource().getLocation().getPath();
											if(isApplicationConfigured(whereFrom)){
												canInstrument = traceAspect.canProfile(className);
											}									
										}
									}
								}else if(traceAspect.canProfile(className)) {
									canInstrument = true;
								}
								if(canInstrument)
								{	
									// Both aspects are applied when both features are on;
									// otherwise only the enabled one.
									Aspect[] aspects = null;
									if( config.traceEnabled && config.btmEnabled) {
										aspects = new Aspect[] { traceAspect, businessTxnTraceAspect };
									} else if( config.traceEnabled ) {
										aspects = new Aspect[] { traceAspect };
									} else {
										aspects = new Aspect[] { businessTxnTraceAspect };
									}									
									newBytes=  BytecodeTransformer.transform( className, loader, currentBytes, config, aspects);
									doWriteInclusionSet(className);
								}else{
									// Classes that were considered but not woven are recorded as
									// skipped, which may exclude their package.
									doWriteExclusionSet(className);									
								}
							} else {
								doWriteExclusionSet(className);
								return null;
							}																			
						}
					}
					//Add backup
					if( !ClassUtil.existInCache( className, loader ) ) {
						ClassUtil.saveClassBackup( className, loader, (newBytes==null)?currentBytes:newBytes );						
					}
					// Classes are queued for redefinition only when configured aspects exist.
					if(config.getAspects()!=null && config.getAspects().size()>0) {
						scheduleRedefine( loader, className, null );
					}
					return newBytes;
				}
				// The transformer thread calls redefineClasses, which calls back into this method
				// on that same thread; any other thread gets an error, which the catch below logs.
				if ( Thread.currentThread() != transformerThread ) {
					throw new ApplicareAgentError("[CRITICAL] Cannot redefine from any other thread than " + transformerThread.getName() );
				}

				byte[] bytes =null;
				// If exceeds threshold do not transform
				if(isThreshOldLimitReachedOrInDiagnosticMode()){
					doWriteExclusionSet(className);
					return null;
				}
				// If the class is in errorClasses after this call, the original and modified bytes
				// are saved and the class is left unchanged.
				bytes = BytecodeTransformer.transform( classBeingRedefined, className, loader, currentBytes, config );
				if ( errorClasses.contains( className ) )
				{
					Log.print( 1, "Failed class found and skipping..... " + className );
					ClassInfo c = new ClassInfo();
					c.className = className;
					c.originalBytes = currentBytes;
					c.modifiedBytes = bytes;
					saveClassInfo( c );
					return null;
				}
				return bytes;
			}
		}
		catch( Throwable t )
		{
			// Any failure leaves the class unchanged and records it as skipped; the VM exits only
			// when the config asks for it.
			Log.print( 1, "Could not transform class " + className, t );
			doWriteExclusionSet(className);
			if ( config.isExitVmOnFailure() )
			{
				System.exit( 1 );
			}
			return null;
		}
	}

	/**
	 * Paths under shared, common or server lib directories match whenever at least one application
	 * is configured. Otherwise the path must contain an application name followed by its WEB-INF
	 * classes or lib directory. Example: path "/apps/shop.war/WEB-INF/classes/" with application
	 * "shop" returns true.
	 */
	private boolean isApplicationConfigured(String path) {
		if(path != null && Config.perAppInstApps != null){
			if((Config.perAppInstApps.length>0) && (path.contains("/shared/lib/")||
				   				path.contains("/common/lib/") ||
				    			path.contains("/server/lib/"))){
				return true;
			}			
			for(String app: Config.perAppInstApps){				
				if(path !=null && path.contains(app)){
					if(path.contains(app+".war/WEB-INF/classes/") ||
							path.contains(app+"/WEB-INF/classes/") ||
							path.contains(app+"/WEB-INF/lib/")){
							return true;
					}
					// Checks the text from the last occurrence of the application name, so a name
					// that also appears earlier in the path still matches.
					String pathFromApp = path.substring(path.lastIndexOf(app));
					if(pathFromApp != null && (pathFromApp.contains("/WEB-INF/classes/") || pathFromApp.contains("WEB-INF/lib/"))){
						return true;
					}
					if(pathFromApp != null && pathFromApp.contains("/WEB-INF/lib/_wl_cls_gen.jar!")){
						return true;
					}
				}				
			}
		}
		return false;
	}

	/**Return true if class does not match the default configured includeset of weblogic application jar's,
	 * or matches it and is explicitly included
	 * 
	 * @param name is class name
	 * @return true if the class may be profiled
	 */
	private boolean canProfilePerApp(String name){
		// Classes outside the default Weblogic set are always allowed; inside it a class needs an
		// explicit include prefix, or a weblogic package that is exactly in the default set and
		// not in the exclude set.
		boolean inDefaultSet = false;
		for(String s: TraceAspect.defaultWeblogicIncludeSet){
			if(name.startsWith(s)){
				inDefaultSet = true;
				break;
			}
		}
		if(!inDefaultSet){
			return true;
		}
		for(String include: TraceAspect.includes){
			if(name.startsWith(include)){
				return true;
			}
		}
		if(name.startsWith("weblogic.")){
			// A name starting with "weblogic." always has a dot, so lastIndexOf never returns -1
			// here.
			String pkgName=name.substring(0, name.lastIndexOf("."));
			if(TraceAspect.defaultWeblogicIncludeSet.contains(pkgName)&& (!TraceAspect.excludeSet.contains(pkgName))){
				return true;
			}
		}
		return false;
	}

	/**Check threshold Exceeded for first time, also checks the diagnostic mode is on.
	 * 
	 * @return true if no further classes should be instrumented
	 */
	private boolean isThreshOldLimitReachedOrInDiagnosticMode(){
		// Diagnostic mode blocks all weaving regardless of the count.
		if(Config.diagnosticMode) {
				return true;
		}
		// Strictly greater: with a threshold of 1000, weaving stops once 1001 classes are
		// recorded. The flag is never reset.
		if(transformedClasses.size() > threshold){
			isThreshOldLimitReached =true;
			if(!isAlertSent){				
				Log.print(1, transformedClasses.size()+" classes instrumented threshold reached. Instrumentation is stopped.");
				isAlertSent = true;			
			}
			return true;
		}
		return false;
	}
	/**
	 * A package already in the inclusion set is never excluded, and then the class is not recorded
	 * as skipped either. Example: "a.b.C" gives package "a.b".
	 */
	private void doWriteExclusionSet(String className) {
			if(className!= null && className.length()!=0){
				if(className.contains(".")){
					String pkgName=className.substring(0, className.lastIndexOf("."));					
					if(globalInclusionPackages.contains(pkgName)){
						return;
					}
					else{
						pkgName = pkgName.trim();
						globalExclusionPackages.add(pkgName);
					}
				}
				unTransformedClasses.add(className);
			}
	}
	
	/**
	 * The first list a package lands in wins: a class whose package was already excluded is not
	 * added to transformedClasses, so it does not count toward the threshold.
	 */
	private void doWriteInclusionSet(String className) {
		if(className!= null && className.length()!=0){
			if(className.contains(".")){
				String pkgName=className.substring(0, className.lastIndexOf("."));
				pkgName = pkgName.trim();
				if(pkgName == null || pkgName.length() == 0) {
					return;
				}
				if(globalExclusionPackages.contains(pkgName)){
					return;
				} else {
					globalInclusionPackages.add(pkgName);
				}
			}
			transformedClasses.add(className);
		}
}	
	/**
	 * Null names, arrays, agent classes, proxies, JDK internals and several library prefixes are
	 * always rejected; com.sun classes pass only for the three listed prefixes. Names matching a
	 * configured exclusion prefix are rejected too.
	 */
	public static boolean rejectByDefault( String className )
	{
		if ( className == null )
			return true;
		if ( className.startsWith( "[" ) ||
			 className.startsWith( "com.telmezo.aop." ) ||
			 className.startsWith( "$Proxy" ) ||
			 className.contains( "ByCGLIB$$" ) ||
			 className.startsWith( "java." ) ||
			 className.startsWith( "sun." ) ||
			 (className.startsWith( "com.sun." ) && !className.startsWith("com.sun.jersey.api.client.WebResource")
					 							&& !className.startsWith("com.sun.jndi.toolkit.ctx.PartialCompositeDirContext")
					 							&& !className.startsWith("com.sun.mail.smtp.SMTPTransport")) ||
			 className.startsWith( "jrockit." ) ||
			 className.startsWith( "org.jboss." ) ||
			 className.startsWith( "org.hsqldb." ) ||
			 className.startsWith( "bsh." ) ||
			 className.startsWith( "org.eclipse.jdt.internal.compiler." ) ||
			 className.startsWith( "com.arjuna.ats.internal.arjuna.objectstore.ShadowingStore" ) ||
			 className.startsWith( "org.xml." ) ||
			 className.startsWith( "org.w3c." ) ||
			 className.startsWith( "com.tangosol." )
			 )
			return true;
		if ( config!=null && config.getExclusions()!=null)
		{
			for ( String cn : config.getExclusions() )
			{
				if ( className.startsWith( cn ) )
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Equality and hash use the class name and the loader the weak reference currently holds, so
	 * queuing the same class and live loader twice keeps one entry.
	 */
	private static class ClassBatchEntry
	{
		String					className;
		WeakReference<ClassLoader>	loader;
		Callback				callback;

		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((className == null) ? 0 : className.hashCode());
			ClassLoader _loader = loader.get();
			result = prime * result + ( (_loader==null) ? 0 : _loader.hashCode() );
			return result;
		}

		@Override
		public boolean equals( Object obj )
		{
			if ( this == obj )
				return true;
			if ( obj == null )
				return false;
			if ( getClass() != obj.getClass() )
				return false;
			ClassBatchEntry other = (ClassBatchEntry) obj;
			if ( className == null )
			{
				if ( other.className != null )
					return false;
			}
			else
			{
				if ( !className.equals( other.className ) )
					return false;
			}
			ClassLoader _loader = loader.get();
			ClassLoader _other_loader = other.loader.get();
			if ( _loader == null )
			{
				if ( _other_loader != null )
					return false;
			}
			else
			{
				if ( !_loader.equals( _other_loader ) )
					return false;
			}
			return true;
		}

	}

	/**
	 * Low-priority daemon loop that drains the queue in batches.
	 */
	private static class TransformerThread extends Thread
	{
		final static private int	SLEEP_INTERVAL				= 100;										// Sleep
																										// interval
																										// in msec
		final static private int STABILIZATION_INTERVAL = 1000;
		public TransformerThread()
		{
			super( "AP_TRANSFORMER" );
			setPriority( Thread.MIN_PRIORITY );
			setDaemon( true );
		}

		@Override
		public void run()
		{
			while ( true )
			{
				try
				{
					Thread.sleep( SLEEP_INTERVAL );
				}
				catch ( InterruptedException e )
				{}
				if ( Agent.beingShutdown )
					return;
				// Waiting for a one-second quiet period lets bursts of class loading collect into
				// one batch.
				if ( System.currentTimeMillis() - lastTimestamp < STABILIZATION_INTERVAL )
					continue;
				ClassBatchEntry[] array;
				synchronized ( scheduledClasses )
				{
					if ( scheduledClasses.isEmpty() )
						continue;
					// The queue is copied and cleared under the lock so new classes can be queued
					// while this batch runs.
					array = scheduledClasses.toArray( new ClassBatchEntry[0] );
					scheduledClasses.clear();
				}
				Log.print( 1, "Starting to reload scheduled classes (" + array.length + " in queue)...");
				int errors = 0;
				int n = 0;
				long t0 = System.currentTimeMillis();
				int batchSequence = 0;
				for ( ClassBatchEntry key : array )
				{
					if ( Agent.beingShutdown )
						return;
					// Incremented before any skip, so callback sequence numbers can have gaps.
					++batchSequence;
					if ( errorClasses.contains( key.className ) )
					{
						Log.print( 2, "Error class found, skipping" );
						continue;
					}
					try
					{
						Class<?> cl = null;
						ClassLoader loader;
						// An entry whose loader has been collected is dropped without a callback.
						loader = key.loader.get();
						if(loader == null) {
							continue;
						}
						try {
							// Loads without initializing; a class that cannot be found is marked
							// failed.
							cl = Class.forName( key.className, false, loader );
						} catch(java.lang.NoClassDefFoundError e) {
							Log.print(2, "NoClassDefFoundError, skipping");
						} catch(ClassNotFoundException e) {
							Log.print(2, "ClassNotFoundException, skipping");
						} catch(Throwable e) {
							Log.print(2, "Unknown exception, skipping " + e.getMessage());
						}
						if ( cl==null )
						{
							addErrorClass( key.className );
							continue;
						}
						else if ( cl.isInterface() )
						{
							// Interfaces are not redefined and their backup is dropped.
							ClassUtil.removeClassBackup( cl );
							continue;
						}
						else if ( Agent.mustRedefineClass( cl, loader ) )
						{
							++n;
							// Redefines from the saved backup rather than the bytes currently
							// loaded.
							byte[] bytes = ClassUtil.loadClassBackup( cl );
							Log.print(3, "Adding to Reload Queue class " + key.className );
							ClassDefinition cd = new ClassDefinition( cl, bytes );
							redefine( cd, key.className );
						}
					}
					catch ( Throwable e )
					{
						addErrorClass( key.className );
						++errors;
						Log.print( 1, "*** ERROR reloading " + key.className, e );
					}
					// Reached for classes that were redefined, did not need it, or failed with an
					// exception; earlier skips bypass the callback.
					if ( key.callback!=null )
					{
						key.callback.notifyClassTransformed( key.className, batchSequence, array.length );
					}
				}
				// A null definition flushes whatever remains in redefineList.
				redefine( null, null );
				long dt = System.currentTimeMillis() - t0;
				if ( errors==0 )
				{
					if ( n==0 ) {
						Log.print( 1, "No classes needed to be reloaded" );
					}
					else {
						Log.print( 1, "Reloaded " + n + " classes in " + dt + "ms" );
					}
				}
				else {
					Log.print( 1, "Reloaded " + n + " classes in "+dt+"ms  (" + errors + " error(s) found)" );
				}
			}
		}
	}

	/**
	 * Collects definitions and submits them when a null definition arrives and the list is
	 * non-empty, or when the list holds 100 before the next one is added. If a batch fails, each
	 * class is redefined alone; a failing class is marked failed and retried once, and transform
	 * now leaves its bytes as given.
	 */
	private static void redefine( ClassDefinition cdef, String className )
	{
		synchronized ( redefineList )
		{
			if ( (cdef==null && redefineList.size()>0) || redefineList.size()==100 )
			{
				try
				{
					Agent.inst.redefineClasses( redefineList.toArray(new ClassDefinition[0]) );
				}
				catch ( Throwable e )
				{
					Log.print( 1, "Errors found in reloading, trying one by one.", e );
					for ( ClassDefinition c:redefineList )
					{
						try
						{
							Agent.inst.redefineClasses( c );
						}
						catch ( Throwable t )
						{
							Log.print( 1, "Failed to transform class " + c.getDefinitionClass().getName() );
							addErrorClass( c.getDefinitionClass().getName() );
							try
							{
								Agent.inst.redefineClasses( c );
							}
							catch ( Throwable e1 )
							{
								Log.print( 1, "Error reloading original class", e1 );

							}
						}
					}
				}
				redefineList.clear();
			}
			if ( cdef!=null )
			{
				redefineList.add( cdef );
			}
		}
	}

	private static void addErrorClass( String className )
	{
		// When the set holds more than 10000 names it is cleared entirely, so previously failed
		// classes may be attempted again.
		if ( errorClasses.size()>10000 )
		{
			Log.print( 0, "Number of unsupported classes by Applicare profiler exceeded confgured limit. Please contact Acturus support." );
			errorClasses.clear();
		}
		errorClasses.add( className );
	}

	/**
	 * Serialized record of a failed class, written by saveClassInfo.
	 */
	public static class ClassInfo implements Serializable
	{
		private static final long serialVersionUID = 1577954121998417571L;
		public String className;
		public byte[] originalBytes;
		public byte[] modifiedBytes;
	}

	private void saveClassInfo( ClassInfo c )
	{
		// One file per class under the aop directory of the configured home, named by the dotted
		// class name.
		String fileName = config.getApplicareHome() + "/aop/" + c.className;
		FileOutputStream f = null;
		try
		{
			f = new FileOutputStream( fileName );
			ObjectOutputStream oo = new ObjectOutputStream( f );
			oo.writeObject( c );
			oo.flush();
		}
		catch ( Throwable t )
		{
		}
		finally
		{
			if ( f!=null )
				try
				{
					f.close();
				}
				catch ( IOException e )
				{
				}
		}
	}

	/**
	 * Every call restarts the one-second quiet period; null loaders and calls during shutdown are
	 * ignored.
	 */
	public static void scheduleRedefine( ClassLoader loader, String className, Callback callback )
	{
		if ( Agent.beingShutdown || loader == null )
			return;
		synchronized ( scheduledClasses )
		{
			ClassBatchEntry key = new ClassBatchEntry();
			key.className = className;
			key.loader = new WeakReference<ClassLoader>( loader==null ? ClassLoader.getSystemClassLoader() : loader );
			key.callback = callback;
			lastTimestamp = System.currentTimeMillis();
			scheduledClasses.add( key );
			Log.print( 3, "Scheduling redefinition of " + className );
		}
	}

}
