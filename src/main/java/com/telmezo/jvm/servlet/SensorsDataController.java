/*
 * Answers sensor dashboard queries by dispatching on the "q" request parameter and writing the
 * result straight to the response output stream. The results are XStream XML lists of configured
 * sensors, a plain-text series, a hand-built XML series document, or one real-time MBean reading
 * fetched from a remote agent. The XStream instance is set up once in the constructor and reused
 * by every call on the same controller. Each data branch catches and logs its own failures, while
 * the outer catch handles the IOException that the XStream list branches can raise.
 */
package com.telmezo.jvm.servlet;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.login.TokenManager;
import com.telmezo.sensors.dao.SensorsDao;
import com.telmezo.sensors.dao.SensorsDaoImpl;
import com.telmezo.sensors.domain.Sensor;
import com.telmezo.snmp.dao.SnmpDeviceDao;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.snmp.proto.DeviceProto;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class SensorsDataController {

	private XStream xstream=new XStream();
	
	SensorsDao sensorsDao = new SensorsDaoImpl();

	/**
	 * Maps List to the element "items" and Sensor to "item", and writes String, long and boolean
	 * fields as attributes instead of child elements, so each sensor becomes one flat tag.
	 */
	public SensorsDataController() {
		xstream.alias("items", List.class);
        xstream.alias("item", Sensor.class);
        xstream.useAttributeFor(String.class);
        xstream.useAttributeFor(long.class);
        xstream.useAttributeFor(boolean.class);
	}

	/**
	 * Returns the absolute gap between the two times, or 0 when either is null; for example 5 and
	 * 12 give 7 in either order.
	 */
	public static long getDifference(Long time1, Long time2) {
		if(time1 ==null || time2 ==null){
			return 0;
		}
		if (time1>time2)
			return time1 -time2;
		else
			return time2 -time1;
	}
	public void execute(HttpServletRequest request,
			HttpServletResponse response) {

		String command = request.getParameter("q");

		try{
			 if(command.equals("sensorsAvailable")) {
				List<Sensor> list = sensorsDao.getConfiguredSensors();
				xstream.toXML(list, response.getOutputStream()) ;
			 }else if (command.equals("sensorsDashboardAvailable")){
				List<Sensor> list = sensorsDao.getConfiguredSensorsDashboard();
				xstream.toXML(list, response.getOutputStream()) ;
			 }else if (command.equals("sensorsRealTimeDashboardAvailable")){
				// Collects the names of every known server and every SNMP device, keeping
				// duplicates, so the DAO can return the dashboard sensors that belong to any of
				// them.
				List<String> finalServers = new ArrayList<String>();
                Collection<ServerInfo> servers = ServerRuntimeService.getInstance().getAllServers();
				 for(ServerInfo serverInfo : servers){
			        	finalServers.add(serverInfo.getName());
			        }

                SnmpDeviceDao deviceDao = new SnmpDeviceDaoImpl();
                List<DeviceProto.Device> devices = deviceDao.getDevices();
                for(DeviceProto.Device device : devices){
                    finalServers.add(device.getName());
                }
				List<Sensor> list = sensorsDao.getRealTimeConfiguredSensorsDashboard(finalServers);
				xstream.toXML(list, response.getOutputStream()) ;
			 }	else if(command.equals("sensorsData")) {
				try {
					String range = request.getParameter("d");
					String rl = request.getParameter("id");
					// dates[0] is the range start and dates[1] its end, both decoded from the
					// range code in "d".
					Date dates [] = DateRangeUtil.getDateFromCode(range);
					response.setContentType("text/plain");
					response.setHeader("X-Content-Type-Options", "nosniff");
					PrintWriter writer = new PrintWriter(response.getOutputStream());
					// The body starts with the id string exactly as received, followed by the rows
					// the DAO writes. The flush is needed because a PrintWriter over a stream
					// buffers its output, and nothing would reach the client without it.
					writer.write(rl+ "\n");
					sensorsDao.getData(dates[0], dates[1], rl, writer);
					writer.flush();
				} catch (Exception e) {
					Log.logMessage("Failed to get data from sensors data: " + e.getMessage());
					Log.printStacktrace(e);
				}
			} else if(command.equals("sensorsDataNew")){
				try {
					String range = request.getParameter("d");
					Date[] dates = DateRangeUtil.getDateFromCode(range);
					StringBuilder sb = new StringBuilder("<items>\n");
					// Nend is rounded down to a whole minute, for example 125000 becomes 125000 -
					// 5000 = 120000. Nstart is left as is.
					sb.append("<dates Nstart=\"" + dates[0].getTime() + "\" Nend=\"" + (dates[1].getTime() - dates[1].getTime() % 60000) +  "\" />\n");
					String rl = request.getParameter("id");
					if (rl != null && rl.length()>0) {
						// The ids are split on commas and de-duplicated in the order they are
						// first seen, so "3,5,3" gives [3, 5]. A non-numeric id makes parseInt
						// throw, and the catch below answers with status 500.
						String[] id_arr = rl.split(",");
						Map<Integer,String> intervalsMap = sensorsDao.getIntervalsMap(id_arr);
						List<Integer> id_list = new ArrayList<Integer>();
						for (String s:id_arr) {
							int sensorId = Integer.parseInt(s);
							if (!id_list.contains(sensorId)) {
								id_list.add(sensorId );
							}
						}							
						Map<Integer, TreeMap<Long,Double>> result = new SensorsDaoImpl().getDataMap(dates[0], dates[1], rl, id_list);
						sb.append("<c rl_list=\"" + rl.toString() + "\">\n");
						for (Integer id  : id_list) {
							// When the intervals map has no entry for an id, the interval defaults
							// to "1".
							sb.append("<rl id=\""+id+"\" interval=\""+ (intervalsMap.get(id)==null?"1":intervalsMap.get(id)) +"\" >\n");
							// If an id has no series in the result, date_val is null and the loop
							// below throws, which ends in status 500.
							TreeMap<Long, Double> date_val  = result.get(id);
							for (Map.Entry<Long, Double> dt_val : date_val.entrySet()) {
								sb.append("<data Ndt=\""+dt_val.getKey()+"\" val=\""+dt_val.getValue()+"\" />\n");
							}
							sb.append("</rl>\n");
						}
						sb.append("</c>\n");
					}
					sb.append("</items>");
					response.getOutputStream().write(sb.toString().getBytes());
				} catch (Exception e) {
					Log.logMessage("Failed to get data from sensors data new: " + e.getMessage(), Log.ERROR);
					Log.printStacktrace(e);
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				}
			} else if(command.equals("sensorsRealTimeData")) {
				try { 
					String mbeanType = request.getParameter("mbeanType");
					String mbeanProp = request.getParameter("mbeanPro");
					String mbeanName = request.getParameter("mbeanName");
					// The id must be an int. If it is not, the exception is logged and nothing is
					// written.
					int rl = Integer.parseInt(request.getParameter("id"));
					
					PrintWriter writer = new PrintWriter(response.getOutputStream());
					writer.write(rl + "\n");
					// The remote agent is called only when all three MBean parameters are present.
					// Otherwise the body holds just the id line.
					if(mbeanType != null && mbeanProp != null && mbeanName!=null){
						// the named server's agent reads the MBean and answers "rl\nrl~time~value"
						ServerInfo serverInfo = ServerRuntimeService.getInstance().getServerInfo(request.getParameter("serverName"));
						Map<String, String> params = new HashMap<String, String>();
						params.put("q", "mbeanSensorsRealTimeData");
						params.put("id", String.valueOf(rl));
						params.put("mbeanType", mbeanType);
						params.put("mbeanPro", mbeanProp);
						params.put("mbeanName", mbeanName);
						params.put("token", TokenManager.getServerSecretToken(serverInfo.getVersion()));
						String reply = URLUtil.getInstance().getPage(serverInfo.getUrl() + "/applicare_agent/dashboard?", 10000, params);
						// Drops the reply's own first line because the id was already written. If
						// the reply has no newline, indexOf gives -1 and substring(0) keeps the
						// whole reply.
						writer.write(reply.substring(reply.indexOf("\n") + 1));
					}
					
					writer.flush();
				} catch (Exception e) {
					Log.logMessage("Failed to get data from sensors data: " + e.getMessage());
					Log.printStacktrace(e);
				}
			} else {
				// For an unknown command, a warning is logged and the response body stays empty.
				Log.logMessage("Unknown command in SensorsDataController: " + command, Log.WARN);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.printStacktrace(e);
			Log.logMessage("Failed to get data from SensorsDataController : " + e.getMessage(), Log.WARN);
		}
	}

}
