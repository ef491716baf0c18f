/*
 * Serves garbage-collection requests chosen by the "q" parameter. It can stream and then empty the
 * local "<server>.gc" file, report the detected JVM type, report whether GC is enabled, list the
 * stored GC sessions for a server, or hand a stored session's log to GCLogWriter. The file's
 * content is reshaped by JVM type. IBM verbose XML is parsed into one-line "[GC
 * startK->endK(totalK), secs]" records, JRockit memory lines are rewritten into the same shape,
 * and any other log passes through trimmed. The JVM type comes from running "java -version". The
 * IBM parse keeps Utils.agentGCLogStartTime between calls as its time origin.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.GCConfigValidation;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.gcanalyzer.service.GCManagerImpl;
import com.telmezo.jvm.dao.GarbageCollectionDaoImpl;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.JVMType;
import com.telmezo.utils.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GCLogController extends AbstractController {

	@SuppressWarnings("deprecation")
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException {
		String command = request.getParameter("q");


		try {

			if (command.equals("getGCLogInfo")) {
				Log.debug("Entering getGCLogInfo command");
				String server = ServerRuntimeService.getApplicareServerName();
				GCManagerImpl gcManagerImpl = new GCManagerImpl();
				Long vmStart = 0L;
				vmStart = gcManagerImpl.getVmStart();
				JVMType jvmType=getJVMType();
				Log.debug("jdk type is:"+jvmType);
				// The file name is relative to the working directory and built from this agent's
				// server name.
				File f = new File(server + ".gc");
				Log.debug("gc file isExist:"+f.exists());
				Log.debug(server + ":" + ServerRuntimeService.sessionId_in_long + ":" + vmStart.toString() + ":"+ jvmType.toString() +":"+System.getProperty("java.version")+":"+f.exists() + "@@@\n");
				// The header always goes first, with fields joined by ':' and ended by "@@@\n", so
				// the client can split it from the log body; its last field tells whether any body
				// follows.
				response.getWriter().write(server + ":" + ServerRuntimeService.sessionId_in_long + ":" + vmStart.toString() + ":"+ jvmType.toString() +":"+System.getProperty("java.version")+":"+f.exists() + "@@@\n");
				if(!f.exists())
				{
					// When there is no file, the response ends after the header.
					response.getWriter().close();
					return;
				}
				FileReader fr = new FileReader(f);
				BufferedReader br = new BufferedReader(fr);
				try {
					// This first line is read once here and then consumed by whichever vendor
					// branch runs, so each loop starts with s already holding it.
					String s = br.readLine();
					if(s!=null && s.trim().length()>0)
					{
						Log.debug("gc file is not empty");
					}
						StringBuffer sbuffer = new StringBuffer();
						if(jvmType.toString().equals(JVMType.IBM.toString()))
						{
								// IBM output is read whole because it must be parsed as a single
								// XML document.
								while (s != null) {
									sbuffer.append(s+System.getProperty("line.separator"));
									s = br.readLine();
								}

								String finalStr = sbuffer.toString();

								if(finalStr!=null)
								{
									finalStr = finalStr.trim();
								}

								// Wrap bare verbose GC fragments in a root element so they can be parsed
								if (finalStr != null && finalStr.length()>0 && !finalStr.startsWith("<?xml version"))
								{

									Log.debug("xml tag found");
									finalStr = "<?xml version=\"1.0\" ?> <doc>" + finalStr + "</doc>";

								}
								else if(finalStr != null && finalStr.length()>0 && finalStr.startsWith("<?xml version=\"1.0\" ?>") && finalStr.contains("<verbosegc") && !finalStr.contains("</verbosegc>"))
								{
									// A file that has the declaration and an open verbosegc
									// element but no closing tag gets the closing tag appended, so
									// the parser accepts it.
									finalStr = finalStr + "</verbosegc>";
									Log.debug("xml tag not found");
								}


								if( finalStr != null && finalStr.length() >0)
								{

									try{
									
											DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
											// External entities are disabled so the log content
											// cannot make the parser read other resources.
											dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
											dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
											dbf.setExpandEntityReferences(false);
											DocumentBuilder db = dbf.newDocumentBuilder();
											InputStream stream = new ByteArrayInputStream(finalStr.getBytes("UTF-8"));
											Document doc = db.parse(stream);
											doc.getDocumentElement().normalize();
											
											// The four lists are matched by position: item l of
											// each is treated as the same collection, so the loop
											// below needs every exclusive-start to have an
											// exclusive-end, gc-start and gc-end at the same
											// index.
											NodeList exclusiveStart = doc.getElementsByTagName("exclusive-start");
											NodeList gcStart = doc.getElementsByTagName("gc-start");
											NodeList gcEnd = doc.getElementsByTagName("gc-end");
											NodeList exclusiveEnd = doc.getElementsByTagName("exclusive-end");
											
											if( finalStr != null && finalStr.contains("<initialized")) {

												NodeList initial = doc.getElementsByTagName("initialized");

												String nodeValue = initial.item(0).getAttributes().getNamedItem("timestamp").getNodeValue();

												// When this chunk holds the initialized element, its
												// timestamp becomes the shared origin; otherwise the
												// origin set by an earlier call is kept, so offsets
												// stay relative to it across truncated reads.
												Utils.agentGCLogStartTime = getTimeInMillis(nodeValue);

											}
					
											StringBuffer gcLog = new StringBuffer();
											
											for (int l=0; l<exclusiveStart.getLength(); l++)
											{
												String timeStamp =  exclusiveStart.item(l).getAttributes().getNamedItem("timestamp").getNodeValue();
													
												String duration =  exclusiveEnd.item(l).getAttributes().getNamedItem("durationms").getNodeValue();
												// durationms is converted to seconds, e.g. "12.5"
												// gives 0.0125.
												double secs = Double.parseDouble(duration)/1000;
												long timeInMillis = getTimeInMillis(timeStamp);

												  // This gives the offset from the origin, e.g. 1500
												  // ms after it gives 1.5 seconds.
												  long diff = timeInMillis- Utils.agentGCLogStartTime;
												
												 double seconds = (double)(diff)/1000;

												NodeList gcStartSubList = gcStart.item(l).getChildNodes();
												long total=0L;
												long  start=0L;
												// If there are several mem-info children, the last
												// one wins. Bytes become KB by integer division,
												// e.g. free 1048576 and total 4194304 give 1024 and
												// 4096, so start is 3072.
												for(int y=0;y<gcStartSubList.getLength();y++)
												{
													Node finNode = gcStartSubList.item(y);
													if(finNode.getNodeName().equals("mem-info") && finNode.getNodeType() == Node.ELEMENT_NODE)
														{
															Element fin = (Element)finNode;
															long free = Long.parseLong(fin.getAttribute("free"))/1024;
															total = Long.parseLong(fin.getAttribute("total"))/1024;
															 start = total-free;
														}
												}
												NodeList gcEndSubList = gcEnd.item(l).getChildNodes();
												long end=0L;
												for(int y=0;y<gcEndSubList.getLength();y++)
												{
													Node finNode = gcEndSubList.item(y);																				
													if(finNode.getNodeName().equals("mem-info") && finNode.getNodeType() == Node.ELEMENT_NODE)
														{
															Element fin = (Element)finNode;
															long free = Long.parseLong(fin.getAttribute("free"))/1024;
															// total is overwritten here, so the reported total
															// comes from gc-end when it has mem-info and from
															// gc-start otherwise.
															total = Long.parseLong(fin.getAttribute("total"))/1024;
															end = total-free;
														}
												}
												// toPlainString keeps very small or large offsets
												// out of scientific notation.
												gcLog.append(BigDecimal.valueOf(seconds).toPlainString()).append(": ");
												gcLog.append("[GC ").append(start);
												gcLog.append("K->");
												gcLog.append(end);
												gcLog.append("K(");
												gcLog.append(total);
												gcLog.append("K), ");
												gcLog.append(secs);
												gcLog.append(" secs]\n");
																								
											}
											
											Log.debug("gc log from file:" + gcLog.toString());
											response.getWriter().write(gcLog.toString());
									
									}
									catch( Exception e )
									{
										// Parse errors are passed on, so the file is not emptied
										// below and its records are read again on the next call.
										e.printStackTrace();
										Log.printStacktrace(e);
										throw e;
									}
								}
						

						}
						if(jvmType.toString().equals(JVMType.JROCKIT.toString()))
						{
							// A line whose space-separated tokens are "[INFO", "][memory", "]",
							// "[YC#1]", "0.500-0.510:", "YC", "1024KB->512KB", "(2048KB)" and
							// which ends with ", 0.010 s" becomes "0.500: [GC 1024K->512K(2048K),
							// 0.010 secs]".
							while (s != null) {

								s=s.trim();
								String[] parts = s.split(",");
								StringBuffer sb = new StringBuffer();
								String gcStr = "";
								boolean applicable = false;
								// Only young (YC) and old (OC) collection lines are emitted; other
								// lines are skipped.
								if(parts[0].startsWith("[INFO ][memory ] [YC#")) {
									applicable = true;
									gcStr = "GC";
								}
								else if(parts[0].startsWith("[INFO ][memory ] [OC#")) {
									applicable = true;
									gcStr = "Full GC";
								}


								if(applicable)
								{
									String[] part1 = parts[0].split(" ");
									// Only the start of the "start-end" time range is kept.
									String time = part1[4];
									String[] timeSplit = time.split("-");
									String startTime = timeSplit[0];
									sb.append(startTime +": ["+gcStr + " ");
									sb.append(part1[6]+part1[7]+", ");
									// The duration is the first token after the first comma.
									String[] part2 = parts[1].trim().split(" ");
									sb.append(part2[0]+" secs]");

									String gcLine = sb.toString();
									// KB is shortened to K so JRockit lines match the K units of
									// the other formats.
									gcLine = gcLine.replaceAll("KB", "K");

									Log.debug("each line:"+gcLine);

									response.getWriter().write(gcLine+"\n");

								}

								s = br.readLine();
							}
						}
						else if(jvmType.toString().equals(JVMType.ORACLE.toString()))
						{
							while (s != null) {
								s=s.trim();
								Log.debug("each line:"+s);
								// Any other vendor's log is passed through as-is, one trimmed line
								// at a time.
								response.getWriter().write(s+"\n");
								s = br.readLine();

							}

						}
					

					// The file is emptied only after a full read, so the next call returns just
					// the entries appended since. An exception earlier in this try skips this step
					// and keeps the content.
					PrintWriter writer = new PrintWriter(f);
					writer.print("");
					writer.close();

				} catch (Exception e) {
					e.printStackTrace();
					Log.logMessage("Failed to parse gc log: " + e.getMessage(),
							Log.INFO);
					Log.printStacktrace(e);
				} finally {
					// The writer is closed on every path once the header has been sent.
					response.getWriter().close();
					br.close();
				}
			} else if (command.equals("getGCType")) {
				// Each call starts new "java -version" processes through getJVMType.
				response.getWriter().write(getJVMType().toString());
				response.getWriter().close();
			} else if (command.equals("getGCConfig") ) {
				String check = GCConfigValidation.isGCEnabled()+"";
				response.getWriter().write(check);
				response.getWriter().close();
			}
			else if(command.equals("getGCSessionInfo"))
			{
				String server = request.getParameter("GCserver");
				// The decoded range gives the start in arr[0] and the end in arr[1].
				Date[] arr =DateRangeUtil.getDateFromCode(request.getParameter("time"));
				GarbageCollectionDaoImpl garbageCollectionDaoImpl = new GarbageCollectionDaoImpl();
				List<Long> sessionList = garbageCollectionDaoImpl.getSessionInfo(arr[0], arr[1], server);
				StringBuffer output = new StringBuffer();
				output.append("<items>");
				if(sessionList != null && sessionList.size() > 0)
				{
					 for(Long l: sessionList)
					 {
						 output.append("\n\t<i session=\"");
						 output.append(l);
						 output.append("\"/>"); 
					 }
				}
				Collection<ServerInfo> runningServers = ServerRuntimeService.getInstance()
					.getRunningServers();
				boolean isRunning = false;
				for(ServerInfo serverInfo: runningServers){
					if(server.equals(serverInfo.getName())){
						isRunning = true;
						break;
					}
				}
				String message = "";
				// When there are no sessions, the plain-text message depends on whether the server
				// is among the running servers.
				if(isRunning){
					if(!(sessionList != null && sessionList.size() >0 )){
						message = "No results found. Please make sure you have configured the garbage collection log correctly and you are using the java version 1.6.34 or above";
						// This branch writes only through the output stream and never calls
						// getWriter, since the servlet API does not allow both on one response.
						response.getOutputStream().write(message.getBytes());
						return;
					}
				}
				else{
					if(!(sessionList != null && sessionList.size() >0 )){
						message = "No results found";
						response.getOutputStream().write(message.getBytes());
						return;
					}
				}
				// The closing tag is added only on the non-empty path.
				output.append("\n</items>");
				response.getOutputStream().write(output.toString().getBytes());
			}
			else if(command.equals("getGCLog"))
			{
				String log = new String();
				String serverName = new String();
				String sessionId = new String();
				try
				{
					serverName = request.getParameter("GCServer");
					sessionId = request.getParameter("sessionId");
					sessionId = sessionId.trim();
					if(sessionId != null && !sessionId.equals(""))
					{
						GarbageCollectionDaoImpl garbageCollectionDaoImpl = new GarbageCollectionDaoImpl();
						log = garbageCollectionDaoImpl.getGCInfoBasedOnSession(Long.parseLong(sessionId), serverName);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
					Log.printStacktrace(e);
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
				if(log != null && sessionId != null)
				{
					// The session id fills GCLogWriter's vmStart slot and is echoed on the first
					// line of its output.
					GCLogWriter gcLogWriter = new GCLogWriter(serverName,log,Long.parseLong(sessionId));
					gcLogWriter.execute(request, response);
				}
				
			}
			else {
				// An unknown command is only logged, and the response body stays empty.
				Log.logMessage(
						"Error executing GCLogController: Unknown command "
								+ command, Log.WARN);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.logMessage("Error executing GCLogController: " + e.getMessage(),
					Log.INFO);
			Log.printStacktrace(e);

		}

	}

	/**
	 * Turns an ISO-style "date T time" stamp into epoch milliseconds in the default time zone. The
	 * parse stops after the milliseconds, so trailing text such as a zone offset is ignored. On a
	 * parse failure it returns 0.
	 */
	public static long getTimeInMillis(String dateStr) {

		dateStr = dateStr.replace("T", " ");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		try {
			
			Date date = sdf.parse(dateStr);
			return date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0L;
	}

	// Detects the JVM vendor from the output of "java -version"
	public  static JVMType getJVMType() throws IOException {

		BufferedReader br = new BufferedReader(getInputStreamReader());
		String line = null;
		try {
		while ((line = br.readLine()) != null) {

			if (line.contains("JRockit")) {
				return JVMType.JROCKIT;
			}

		}
		} finally {
			br.close();
		}
		// The first reader has been used up looking for JRockit, so a second "java -version"
		// process is started for the IBM check.
		br = new BufferedReader(getInputStreamReader());
		try {
		while ((line = br.readLine()) != null) {

			if (line.contains("IBM")) {
				return JVMType.IBM;
			}

		}
		} finally {
			br.close();
		}

		// Output naming neither JRockit nor IBM is treated as ORACLE.
		return JVMType.ORACLE;

	}

	public static InputStreamReader getInputStreamReader() throws IOException {

		// This runs the java launcher of the JVM running this code.
		String javaCmd = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process proc = Runtime.getRuntime().exec(new String[] { javaCmd, "-version" });
		// Only standard error is read, so the other two streams are closed here.
		proc.getOutputStream().close();
		proc.getInputStream().close();

		// "java -version" prints to standard error, which is why the error stream is read.
		InputStream stdin = proc.getErrorStream();

		return new InputStreamReader(stdin);
	}

	
}
