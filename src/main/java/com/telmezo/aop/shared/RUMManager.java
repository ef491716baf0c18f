/*
 * Injects a browser monitoring script and a BOOMR variable block into HTML responses as they are
 * written, one request per thread. getContext opens the per-thread state: the response object,
 * start time, client IP and trace id. setContentType can mark the response as non-HTML. The write
 * overloads look for the closing body tag, or for the "<", "body", ">" token run after
 * writeElement has seen a body element, and splice the script in there. Configured URL inclusion
 * and exclusion sets decide whether it is added. After one injection, or after endInvocation for
 * the same response, the thread-locals are cleared, so later writes on that thread pass through
 * unchanged until getContext runs again.
 */
package com.telmezo.aop.shared;

import com.telmezo.aop.agent.Agent;
import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.util.MethodInvoker;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Injects the end user monitoring script into HTML responses.
 */
public class RUMManager {
	/**
	 * Read once from the agent config when the class loads; later config changes are not seen
	 * here. In a JVM without the agent (the admin server, whose UEM job still sets the statics
	 * below) they stay empty.
	 */
	private static Properties applicareProps = Agent.config == null ? new Properties() : Agent.config.getApplicareProps();
	private static HashSet<String> UEMURLExclusions = Agent.config == null ? new HashSet<String>() : Agent.config.getUEMURLExclusions();
	private static HashSet<String> UEMURLInclusions = Agent.config == null ? new HashSet<String>() : Agent.config.getUEMURLInclusions();
	
	/**
	 * Filled by getBeaconUrl, both in the static block and again in getContext once agentUrl is
	 * known.
	 */
	private static String beaconUrl = null;
	private static String agentUrl = null;
	/**
	 * When the system property is absent, this stays null and the clientId variable is left out of
	 * the script.
	 */
	private static String clientId = System.getProperty("eum.clientId");
	private static String eumjs = null; 
	/**
	 * Static, so every thread reads the same values; getInjectionJS reads both when it builds the
	 * variable block.
	 */
	public static boolean isSlowTransaction = false;
	public static double responseTime = 0.0;
	static{
		getArcJSUrl();
		getBeaconUrl();
	}
	
	/**
	 * cflow holds the request Descriptor, tlCflow holds the body-token state, and lock marks a
	 * write already in progress on this thread.
	 */
	static final ThreadLocal<Descriptor> cflow;
	static final ThreadLocal<TlDescriptor> tlCflow;
	static final ThreadLocal<String> tlTraceId ;
	static final ThreadLocal<String> tlURL ;
	static final ThreadLocal<Object> lock ;
	/**
	 * Per-request state; servletResponse is compared with equals so calls made for a different
	 * response object are ignored.
	 */
	private static class Descriptor{
		private Object servletResponse=null;
		private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		private PrintWriter writer = new PrintWriter(outputStream); 
		private OutputStream originalOutputStream;
		private PrintWriter originalPrintWriter;
		/**
		 * Starts true, so a response whose content type is never set is still treated as HTML.
		 */
		private boolean isHtml = true;
		
		private String ip=null;
		//start Timer
		private long startTime;
		/**
		 * Taken from a request attribute in getContext; if that gives null, write fills it from
		 * tlTraceId just before injecting.
		 */
		private String traceId;
		public Descriptor(Object servletResponse){
			this.servletResponse=servletResponse;
			
		}
	}
	
	/**
	 * Token state for element-by-element output: isBodyReached is set by writeElement, count is
	 * the 0–3 state of canInjectJsOnWrite, and thymeleafWriter is the writer that write(int)
	 * injects through.
	 */
	private static class TlDescriptor{
		private boolean isBodyReached=false;
		private int count;
		private Object thymeleafWriter=null;
		
	}
	
	static  {
		
		// Each initial value is null, so get() returns null until getContext or a setter runs;
		// every caller treats null as "no request being tracked".
		cflow = new ThreadLocal<Descriptor>(){
			protected Descriptor initialValue() {
				return null;
			}
			
		};
		
		tlCflow = new ThreadLocal<TlDescriptor>(){
			protected TlDescriptor initialValue() {
				return null;
			}
			
		};
		tlTraceId = new ThreadLocal<String>(){
			protected String initialValue() {
				return null;
			}
			
		};
		tlURL = new ThreadLocal<String>(){
			protected String initialValue() {
				return null;
			}
			
		};
		lock = new ThreadLocal<Object>(){
			protected String initialValue() {
				return null;
			}
			
		};
	}
	
	static public void setURL(String uri){
		tlURL.set(uri);
	}
	public static void setTraceId(String traceId){
		tlTraceId.set(traceId);
	}
	/**
	 * Can only turn isHtml off, never back on. For example, "text/html; charset=UTF-8" leaves it
	 * true and "application/json" sets it false. Calls for another response object, or with a null
	 * type, change nothing.
	 */
	public static void setContentType(Object res,String contentType){
		Descriptor d = cflow.get();
		if(contentType == null ||d == null || !d.servletResponse.equals(res) )  {
			Log.print(2, (contentType == null)+" *** "+(d == null));
			return ;
		}
		if(contentType == null || contentType.toLowerCase().indexOf("text/html") ==-1)
		{
			Log.print(2, "ContentType is null: "+(contentType == null?"true":"false, does not have text/html")+" ### ");
			d.isHtml = false;
		}
	}
	/**
	 * Clears state only when res is the response that getContext recorded, so a call for any other
	 * response object leaves tracking in place.
	 */
	public static void endInvocation(Object res) {
		Descriptor d = cflow.get();
		Log.print(2, "*********endInvocation: "+d);
		if( d == null || !d.servletResponse.equals(res) )  {
			return ;
		}
		removeCflowAndTraceId();
			Log.print(2, "RUMManager End Invocation traceID & cflow removed");
	}
	
	/**
	 * The lock thread-local is not cleared here, because write(String) removes it in its own
	 * finally block.
	 */
	public static void removeCflowAndTraceId() {
		cflow.remove();
		tlURL.remove();
		tlTraceId.remove();
		tlCflow.remove();
	}

	/**
	 * The index comes from a case-insensitive search of the untouched text, so it matches the
	 * builder and the original case is kept. Only the first "</body>" is used. For "<p>x</p></BODY>", bindex is 8
	 * and the script lands just before "</BODY>".
	 */
	private static String getModifiedContent(String content) throws Exception{
		StringBuilder sb = new StringBuilder(content);
		int bindex = -1;
		for (int i = 0; i + 7 <= content.length(); i++) {
			if (content.regionMatches(true, i, "</body>", 0, 7)) {
				bindex = i;
				break;
			}
		}

		if ( bindex > -1 ) {
			Log.print(2, "Script is injected - getModifiedContent method. ");
			sb.insert(bindex, getInjectionJS());
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns "" when no Descriptor is set; injectJS and the callers of write rely on that to
	 * detect that there is nothing to inject.
	 */
	private static String getInjectionJS(){
		Descriptor d = cflow.get();
		
		if(d != null){
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("\n<script src=\"" + eumjs + "\" type=\"text/javascript\"></script>\n"+
									" <script type=\"text/javascript\"> BOOMR.addVar({\"server\": \"" + Config.serverName + "\",\n");
			stringBuffer.append("\"isSlowTransaction\": \"" + isSlowTransaction + "\",\n");
			stringBuffer.append("\"avgTime\": \"");
			 // For a slow transaction, avgTime is the URL's total time divided by its count, times
			 // responseTime. For example, 600 over 3 gives 200, and with responseTime 1.5 that is
			 // 300.0. Any exception in the lookup leaves avgTime at 0.
			 if(isSlowTransaction){
				double avgTime = 0;
				try {
					BaseContext baseContext = HttpContextManager.cache.get(tlURL.get());
					if(baseContext.count > 0){
						avgTime = (baseContext.getTotalTime()/baseContext.count)*responseTime;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.print(1, "Failed to get baseContext Details",e);
				}
				 stringBuffer.append(avgTime);
			 }else{
				 stringBuffer.append(responseTime);
			 }
			 stringBuffer.append("\",\n");
			stringBuffer.append(clientId==null?"":"\"clientId\": \"" + clientId + "\",\n");
			stringBuffer.append(d.traceId==null?"":"\"traceId\": \"" + d.traceId + "\",\n");
			
			// Time in milliseconds since getContext stamped startTime.
			stringBuffer.append("\t\t\"t_backend\": \"" +(System.currentTimeMillis() - d.startTime) +"\",\n");
			stringBuffer.append("\t\t\"b_name\": BrowserDetect.browser,\n");
			stringBuffer.append("\t\t\"b_ver\": BrowserDetect.version,\n");
			// This is written as the last entry without a trailing comma, so the optional status
			// entry below starts with its own comma.
			stringBuffer.append("\t\t\"b_os\": BrowserDetect.OS \n");
			
			try {
				// The status is read by reflection. If the response has no getStatus method or the
				// call fails, the entry is simply left out.
				Method method = d.servletResponse.getClass().getMethod("getStatus");
				method.setAccessible(true);
				int code =(Integer) method.invoke(d.servletResponse);
				 stringBuffer.append(",\t\t\"code\":\""+code+"\"\n");
			} catch (Exception e) {
			}
            
            stringBuffer.append("\t});\n");
            stringBuffer.append("BOOMR.init({\n");
            // the IP can come from a client supplied header, so it is escaped for the script literal
            stringBuffer.append("\t\tuser_ip: \"" + escapeJs(d.ip) + "\",\n");
			stringBuffer.append("\t\tbeacon_url: \""+beaconUrl+"\"\n");
			stringBuffer.append("\t});\n");
			stringBuffer.append("BOOMR.plugins.RT.startTimer('t_page');");
			stringBuffer.append("</script>\n");
			return stringBuffer.toString();
		}
		return "";
	}
	
	/**
	 * Null is returned as null. Angle brackets become hex escapes so the value cannot close the
	 * surrounding script element.
	 */
	private static String escapeJs(String value){
		if(value == null){
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(char ch : value.toCharArray()){
			switch(ch){
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(ch);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Clears the request, URL and trace thread-locals but leaves tlCflow. When there is no
	 * descriptor it returns a visible HTML comment instead of an empty string.
	 */
	public static String injectJS(){
		String injectionJS = getInjectionJS();
		cflow.remove();
		tlURL.remove();
		tlTraceId.remove();
		if(injectionJS.length() >0 ){
			return injectionJS;
		}
		return "\n<!-- /** Descriptor not available **/ -->\n";
	}
	/**
	 * The byte array is ignored; only the string is processed.
	 */
	public static String write(byte[] arr,String str){
		return write(str);
	}
	/**
	 * Chunks shorter than 7, the length of "</body>", are returned untouched. The text is decoded
	 * as ISO-8859-1, so each byte maps to one char. Only when injection changed it is it re-encoded as ISO-8859-1, and
	 * then the result covers only the offset/length slice. Otherwise the original array is
	 * returned.
	 */
	public static byte[] write( byte[] bytes,int offset,int length){
		if(bytes == null || length < 7 ){
			return bytes;
		}
		String str;
		try {
			str = new String(bytes,offset,length,"ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			str = new String(bytes,offset,length);
		}
		String newStr = write(str);
		if(!str.equals(newStr)){
			try {
				return newStr.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.print(1, "Encoding excpetion", e);
				return bytes;
			}
		}
		return bytes;
	}
	/**
	 * Null gives null; if ISO-8859-1 is unavailable it falls back to the default charset.
	 */
	public static byte[] getEncodedBytes(String s){
		if(s != null){
			try {
				return s.getBytes("ISO-8859-1");
			}catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Log.print(1, "Encoding excpetion", e);
				return s.getBytes();
			}
		}
		return null;
	}

	/**
	 * Acts only until the body element is seen. It then keeps that element's writer and sets
	 * isBodyReached, which enables the token tracking in canInjectJsOnWrite. A failure to read the
	 * element name is logged and ignored.
	 */
	public static void writeElement(Object arguments, Object writer,Object element) {
		TlDescriptor descriptor = tlCflow.get();
		if(descriptor == null || descriptor.isBodyReached){
			return ;
		}
		String elementName =null;
		try {
			elementName = (String)MethodInvoker.invoke(element, "getOriginalName", MethodInvoker.EMPTY_CLASS_ARR, MethodInvoker.EMPTY_OBJECT_ARR);
		} catch (Exception e1) {
			Logger.log("Failed to get element name", e1);
		}

		if(elementName != null && elementName.equals("body")){
			descriptor.thymeleafWriter = writer;
			
			descriptor.isBodyReached = true;
			
		}
	}
	public static char[] write(char[] cbuffer) {
		return write(cbuffer,0,cbuffer.length);
	} 
	
	/**
	 * Returns c unchanged unless an HTML response is tracked, the body element was seen and this
	 * character completes the token run. In that case the character plus the script is written
	 * through the captured writer, and ' ' is returned in place of the character already written.
	 */
	public static int write(int c){
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		new Exception().printStackTrace(pw);
		Descriptor d = cflow.get();
		if( d == null || !d.isHtml  )  {
			return c;
		}
		TlDescriptor descriptor = tlCflow.get();
		if(descriptor == null || !descriptor.isBodyReached ){
			return c;
		}
		String chr = ""+((char)c);
		if(!canInjectJsOnWrite(descriptor, chr)){
			return c;
		}
		if(d.traceId == null){
			d.traceId=tlTraceId.get();
		}
		
		String modifiedContent = "";
		try{
			modifiedContent = checkExclusionAndGetModifiedThymeleaf(chr);
		}catch(Exception e2 ){
			e2.printStackTrace();
		}
		try {
			Object writer = descriptor.thymeleafWriter;
			
			// State is cleared before the reflective write so that any write calls the writer
			// makes back into this class find no descriptor and pass through.
			removeCflowAndTraceId();
			Method methodSetAttribute = writer.getClass().getMethod("write", new Class[] { String.class });
			methodSetAttribute.setAccessible(true);
			methodSetAttribute.invoke(writer, modifiedContent);
		} catch (SecurityException e1) {
			e1.printStackTrace();
			Log.print(1, "RUMManager SecurityException, JS injection failed", e1);
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
			Log.print(1, "RUMManager NoSuchMethodException, JS injection failed", e1);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.print(1, "RUMManager IllegalArgumentException, JS injection failed", e);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			Log.print(1, "RUMManager IllegalAccessException, JS injection failed", e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			Log.print(1, "RUMManager InvocationTargetException, JS injection failed", e);
		}
		descriptor.thymeleafWriter = null;
		removeCflowAndTraceId();
		return ' ';
	
	}
	/**
	 * Same size threshold as the byte version; when changed, a new array holding only the
	 * processed slice is returned.
	 */
	public static char[] write(char[] cbuffer,int off, int len){
		if(cbuffer == null || len < 7  ){
			return cbuffer;
		}
		String str = new String(cbuffer,off,len);
		String newStr = write(str);
		if(!str.equals(newStr)){
			return newStr.toCharArray();
		}
		return cbuffer;
	}
	/**
	 * Main injection path. It passes text through unless an HTML response is tracked, no write is
	 * already running on this thread, and the text either contains "</body>" (case-insensitive) or
	 * completes the body-token run.
	 */
	public static String write(String str){
		
		Descriptor d = cflow.get();
		if( d == null  || !d.isHtml  )  {
			String s=d == null?"Descriptor is null":"is HTML? "+d.isHtml;
			Log.print(2, s+" Can not process string: "+str);
			return str;
		}
		
		// guards against re-entrant writes on the same thread
		if(lock.get() != null)
		{
			Log.print(2, "~~~~~~Lock");
			return str;
		}
		
		try{
			// Set before any work and removed in finally, so a nested call to write on this
			// thread, for example from the logging or the reflective calls, returns its input
			// unchanged.
			lock.set(new Object());
			
			if(str == null){
				str="";
			}
			boolean canInjectJs=false;
			TlDescriptor tlDescriptor=tlCflow.get();
			canInjectJs=canInjectJsOnWrite(tlDescriptor,str);
			
			if(str.toLowerCase().indexOf("</body>") ==-1 && !canInjectJs){
				return str;
			}
			
			
			
			if(d.traceId == null){
				d.traceId= tlTraceId.get();
			}
			
			Log.print(2, "Got TraceID:"+tlTraceId.get());
			
			String modifiedContent = "";
			// In the token case the script is appended after the closing ">" of the body tag;
			// otherwise it is inserted before "</body>".
			if(canInjectJs){
				modifiedContent =  checkExclusionAndGetModifiedThymeleaf(str);
			}else{
				modifiedContent =  checkExclusionAndGetModified(str);
			}
			// Clearing all request state here means only one injection happens per request; later
			// chunks see no descriptor.
			cflow.remove();
			tlURL.remove();
			tlTraceId.remove();
			tlCflow.remove();
			return modifiedContent;
		}catch(Exception e){
			e.printStackTrace();
			Log.print(1, "End user experience monitoring error",e);
			
			Log.print(2, "~~~~~~Error");
			return str;
		}finally{
			
			lock.remove();
		}
		
	}
	// follows the "<", "body", ">" tokens written after the body element; true once the tag is closed
	static private boolean canInjectJsOnWrite(TlDescriptor d,String str){
		if(!d.isBodyReached){
			return false;
		}
		if(d.count == 0 && str.equals("<") || d.count == 1 && str.equals("<"))
		   {
				d.count = 1;
				return false;
		   }
		if(d.count == 1 && str.equals("body") ||d.count == 2 && str.equals("body")){
					d.count = 2;
					return false;
		}
		if(d.count == 2 && str.equals(">")||d.count == 3 && str.equals(">")){
					d.count = 3;
					return true;
		}
			
		if(d.count == 2){
			return false;
		}
		d.count = 0;
		return false;
		
	}
	
	
	/**
	 * Exclusion takes precedence. A non-empty inclusion set then restricts injection to the URLs
	 * it matches. With both sets empty, every URL gets the script.
	 */
	private static String checkExclusionAndGetModified(String bodyData) throws Exception {
		Log.print(2, "********* URL: "+tlURL.get());
		Log.print(2, "********* Exclusion size: "+UEMURLExclusions.size()+" "+UEMURLExclusions.toString());
		Log.print(2, "********* Inclusion size: "+UEMURLInclusions.size()+" "+UEMURLInclusions.toString());
		if(UEMURLExclusions.size() > 0 && isUEMURLExclusionsContains(tlURL.get())){
			Log.print(2, "********* Url :"+tlURL.get()+"  in UEMURLExclusion List - checkExclusionAndGetModified method");
			Log.print(2, "Script is not injected");
			return bodyData;
		}
		if(UEMURLInclusions.size() > 0){
			if(isUEMURLInclusionsContains(tlURL.get())){
				Log.print(2, "********* Url :"+tlURL.get()+" is in UEMURLInclusions List ");
				return getModifiedContent(bodyData);
			}else{
				Log.print(2, "********* Url :"+tlURL.get()+" is not in UEMURLInclusions List(contains data) ");
				Log.print(2, "Script is not injected");
				return bodyData;
			}
		}
		Log.print(2, "********* Url :"+tlURL.get()+" is not in UEMURLInclusions List ");
		return getModifiedContent(bodyData);
	}
	
	/**
	 * Same URL rules as checkExclusionAndGetModified, but the script is appended after bodyData
	 * instead of being placed before a closing body tag.
	 */
	private static String checkExclusionAndGetModifiedThymeleaf(String bodyData) throws Exception {
		Log.print(2, "********* URL: "+tlURL.get());
		Log.print(2, "********* Exclusion size: "+UEMURLExclusions.size()+" "+UEMURLExclusions.toString());
		Log.print(2, "********* Inclusion size: "+UEMURLInclusions.size()+" "+UEMURLInclusions.toString());
		if(UEMURLExclusions.size() > 0 && isUEMURLExclusionsContains(tlURL.get())){
			Log.print(2, "********* Url :"+tlURL.get()+"  in UEMURLExclusion List -checkExclusionAndGetModifiedThymeleaf method ");
			Log.print(2, "Script is not injected");
			return bodyData;
		}
		if(UEMURLInclusions.size() > 0){
			if(isUEMURLInclusionsContains(tlURL.get())){
				Log.print(2, "********* Url :"+tlURL.get()+" is in UEMURLInclusions List - checkExclusionAndGetModifiedThymeleaf method");
				Log.print(2, "Script is  injected");
				return bodyData + getInjectionJS();
			}else{
				Log.print(2, "********* Url :"+tlURL.get()+" is not in UEMURLInclusions List(contains data) - checkExclusionAndGetModifiedThymeleaf method");
				Log.print(2, "Script is not injected");
				return bodyData;
			}
		}
		Log.print(2, "********* Url :"+tlURL.get()+" is not in UEMURLInclusions List - checkExclusionAndGetModifiedThymeleaf method");
		Log.print(2, "Script is  injected");
		return bodyData + getInjectionJS();
	}
	/**
	 * Precedence is the eum.beacon system property, then a path under agentUrl, then the
	 * configured server IP and port, then a built-in default. The result is also cached in
	 * beaconUrl.
	 */
	public static String getBeaconUrl(){
		if(System.getProperty("eum.beacon")!=null)
		{
			beaconUrl=System.getProperty("eum.beacon");
		}else if(agentUrl != null){
			beaconUrl=agentUrl+"/eum/beacon";
		}else if(applicareProps.getProperty("applicare.serverIP") != null){
			beaconUrl = "http://"+applicareProps.getProperty("applicare.serverIP") +":" + applicareProps.getProperty("applicare.serverPort") + "/applicare/eum/beacon";
		}else{
			beaconUrl = "http://uem.monitoring.example/applicare/eum/beacon";
		}
		return beaconUrl;
	}
	
	/**
	 * Same precedence as getBeaconUrl without the server IP step: the arceum.js property, then
	 * agentUrl, then a built-in default.
	 */
	public static String getArcJSUrl(){
		if(System.getProperty("arceum.js") != null){
			eumjs = System.getProperty("arceum.js");
		}else if(agentUrl != null){
			eumjs=agentUrl+"/eum/arc-eum.js";
		}else{
			eumjs="https://static.monitoring.example/eum/js/arc-eum.js";
		}
		return eumjs;
	}
	
	/**
	 * Keeps the beacon URL up to and including "applicare/" (its index plus that token's 10
	 * characters), then appends the dashboard path with clientId.
	 */
	public static String getBaseUrl(){
		return  beaconUrl.substring(0,beaconUrl.indexOf("applicare/")+10)+"dashboard?clientId="+clientId;
	}
	public static String getClientId(){
		return clientId;
	}
	/**
	 * The first call sets agentUrl and recomputes both URLs, so script and beacon paths become
	 * relative to the agent path from then on. If a descriptor already exists the call returns, so
	 * nested calls keep the outer request's start time and response.
	 */
	public static void getContext(Object req,Object res){
		Method hmethod = null;
		try{
		if(agentUrl == null){
			agentUrl = "/applicare_agent";
			getArcJSUrl(); 
			getBeaconUrl();
		}
		}catch(Exception ex){
			Log.print(2, "#######Exception getting host Attribute"+ex);
		}
		if(cflow.get() != null){
			return;
		}
		Log.print(2, "########In getContext RUMManager"+req.getClass());
		String ip = null;
		try{
			
			Enumeration<String> headerNames =(Enumeration<String>) MethodInvoker.invoke(req, "getHeaderNames", MethodInvoker.EMPTY_CLASS_ARR, MethodInvoker.EMPTY_OBJECT_ARR);
          
			 // If more than one header name matches X-Forwarded-For case-insensitively, the last
			 // one read wins.
			 while (headerNames.hasMoreElements()) {
				 String headerName = headerNames.nextElement();
				 if(headerName.equalsIgnoreCase("X-Forwarded-For")){
					 ip = getIPfromXFFHeader((String) MethodInvoker.invoke(req, "getHeader", new Class[]{String.class}, new String[]{headerName}));
					 Log.print(2, "#######Found IP from X-Forwarded-For"+ip);
				 }
	         }
		}catch(Exception e ){
			Log.print(2, "#######Exception getting X-Forwarded-For"+e);
		}
		// Falls back to the socket address when the forwarded value is empty or the literal
		// "unknown" or "null".
		if(ip ==null || ip.length()==0  || "unknown".equalsIgnoreCase(ip) || "null".equalsIgnoreCase(ip) ){
			try {
				ip =  (String) MethodInvoker.invoke(req, "getRemoteAddr", MethodInvoker.EMPTY_CLASS_ARR, MethodInvoker.EMPTY_OBJECT_ARR);
			}catch(Exception e ){
				Log.print(2, "#######Exception getting IP using getRemoteAddr"+e);
			}
			}
		if(ip != null){
			ip = ip.trim();
			Log.print(2, "######## Got IP:"+ip);
		}else{
			ip = "";
			Log.print(2, "######## IP is still empty. Please report the issue to helpdesk@monitoring.example");
		}
		
		// The descriptor is built fully before cflow.set, so writes never see a half-filled one.
		Descriptor d = new Descriptor(res);
		d.startTime = System.currentTimeMillis();
		d.ip = ip;
		
		String ap_trace_id = null;
		
		try{
			hmethod = req.getClass().getMethod( "getAttribute", new Class[] {String.class} );
			hmethod.setAccessible(true);
			ap_trace_id = (String)hmethod.invoke( req, "_ap_trace_id" );
			d.traceId = ap_trace_id;
			Log.print(2, "#######Set TraceID: "+ap_trace_id);
		}catch(Exception ex){
			Log.print(2, "#######Exception getting traceId Attribute"+ex);
		}
		cflow.set( d );
		TlDescriptor tlDescriptor=new TlDescriptor();
		tlCflow.set(tlDescriptor);
		
	}
	
	/**
	 * Keeps the first entry of a comma list, trimmed: "a, b, c" gives "a".
	 */
	public static String getIPfromXFFHeader(String headerValue){
	    if(headerValue.contains(",")){
	        return headerValue.split(",")[0].trim();
	    }
	    return headerValue.trim();
	}
	
	/**
	 * Entries ending in "*" match as prefixes with the star dropped, so "/admin*" matches
	 * "/admin/users". Other entries need an exact match.
	 */
	private static Boolean isUEMURLExclusionsContains(String url){
        Log.print(2, "check isUEMURLExclusionsContains. GIVEN URL :" + url);
		Iterator<String> uemExcSetIterator = UEMURLExclusions.iterator();
		List<String> wildCardURLList = new ArrayList<String>();
		while (uemExcSetIterator.hasNext()) {
			String excludedURL = uemExcSetIterator.next();
			Log.print(2, "list of ExclusionURL :" + excludedURL);
			if(excludedURL.endsWith("*")){
				Log.print(2, "list of ExclusionURL endsWith * :" + excludedURL);
				wildCardURLList.add(excludedURL.substring(0, excludedURL.length()-1));
			}
		}
		for (String wildCardURL : wildCardURLList) {
			if(url.startsWith(wildCardURL)){
				Log.print(2, "url match with  endsWith * in ExclusionURL list. URL :" + url);
				return true;
			}
		}
        Log.print(2, "URL :"+url + " Checking in UEMURLExclusions list. RETURN Value :"+UEMURLExclusions.contains(url));
		return UEMURLExclusions.contains(url);
	}

    /**
     * Same matching rules as the exclusion check, applied to the inclusion set.
     */
    private static Boolean isUEMURLInclusionsContains(String url){
        Log.print(2, "check isUEMURLInclusionsContains. GIVEN URL :" + url);
        Iterator<String> uemIncSetIterator = UEMURLInclusions.iterator();
        List<String> wildCardURLList = new ArrayList<String>();
        while (uemIncSetIterator.hasNext()) {
            String includedURL = uemIncSetIterator.next();
            Log.print(2, "list of includedURL :" + includedURL);
            if(includedURL.endsWith("*")){
                Log.print(2, "list of includedURL endsWith * :" + includedURL);
                wildCardURLList.add(includedURL.substring(0, includedURL.length()-1));
            }
        }
        for (String wildCardURL : wildCardURLList) {
            if(url.startsWith(wildCardURL)){
                Log.print(2, "url match with  endsWith * in includedURL list. URL :" + url);
                return true;
            }
        }
        Log.print(2, "URL :"+url + " Checking in UEMURLInclusions list. RETURN Value :"+UEMURLInclusions.contains(url));
        return UEMURLInclusions.contains(url);
    }
}
