/*
 * Handles dashboard chart requests, choosing an action from the q request parameter and writing a
 * plain text, protobuf or XML response. SNMP actions add, remove, count and list devices on a
 * dashboard, and JMX actions save and delete chart attributes. The XML action groups JMX charts,
 * SNMP charts and stored settings by dashboard name and serializes them through a shared XStream
 * set up once in the static block. Commands that match no branch write nothing.
 */
package com.telmezo.dashboard.charts;

import com.telmezo.dashboard.charts.dao.DashboardJmxDao;
import com.telmezo.dashboard.charts.dao.DashboardJmxDaoImpl;
import com.telmezo.dashboard.charts.dao.DashboardSnmpDao;
import com.telmezo.dashboard.charts.dao.DashboardSnmpDaoImpl;
import com.telmezo.dashboard.charts.domain.BaseDashboardChart;
import com.telmezo.dashboard.charts.domain.JMXChart;
import com.telmezo.dashboard.charts.domain.SnmpChart;
import com.telmezo.dashboard.charts.proto.DashBoardSnmpDeviceProto;
import com.telmezo.dashboard.dao.GenericSettingsDao;
import com.telmezo.dashboard.dao.GenericSettingsDaoImpl;
import com.telmezo.dashboard.domain.GenericSettings;
import com.telmezo.snmp.dao.SnmpDeviceDao;
import com.telmezo.snmp.dao.SnmpDeviceDaoImpl;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/***
 * Controller for all charts related functionality
 *
 */
public class ChartsController {
	private DashboardSnmpDao dashboardSnmpDao = new DashboardSnmpDaoImpl();
	private DashboardJmxDao dashboardJmxDao = new DashboardJmxDaoImpl();
	private SnmpDeviceDao snmpDeviceDao = new SnmpDeviceDaoImpl();
	private GenericSettingsDao settingsDao = new GenericSettingsDaoImpl();
	/**
	 * Static, so all controller instances share it; the aliases below are registered once when the
	 * class loads, before any request uses it.
	 */
	private static XStream xstream = new XStream();	
	
	static{
		//Serialize to XML
		xstream.alias("views", LinkedList.class);
		xstream.alias("view", Dashboard.class);
		// All three chart types serialize under the same pod element, and String, long and int
		// fields are written as XML attributes rather than child elements.
		xstream.alias("pod", JMXChart.class);
		xstream.alias("pod", SnmpChart.class);
		xstream.alias("pod", GenericSettings.class);
		// The id field of GenericSettings is written under the name "name".
		xstream.aliasField("name", GenericSettings.class, "id");
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(long.class);
		xstream.useAttributeFor(int.class);
	}
	
	/**
	 * Dashboard XML structure
	 *	 - view
	 *      - id
	 *      - label
	 *		- pods
	 *			- pod
	 */
	private static class Dashboard{
		/**
		 * These fields, with the view alias, give each dashboard an id and label attribute plus
		 * its list of pods.
		 */
		protected String id;
		protected String label;
		protected List<Object> pods;
		public Dashboard(){
			pods = new ArrayList<>();
		}
	}
	
	public void execute(HttpServletRequest req, HttpServletResponse res) throws Exception{
		String command = req.getParameter("q");
		//************************************************************************************************
		//SNMP DASHBOARD
		//************************************************************************************************
		if("chartsInsertSnmpDevice".equals(command)){
			String oid = req.getParameter("oid");
			// The oid parameter is parsed by position: the object name runs from the third
			// character to "::", and the OID from after "::" to "}", e.g. "xxName::1.2.3}" gives
			// objectName "Name" and oid "1.2.3"; a value without "::" throws.
			String objectName = oid.substring(2,oid.indexOf("::"));
			oid = oid.substring(oid.indexOf("::")+2,oid.indexOf("}"));
			String dashboard = req.getParameter("dashboard");
			int count = dashboardSnmpDao.getDeviceCount(dashboard);
			// A dashboard holds at most 10 devices; at 10 the request ends with EXCEEDED before
			// the duplicate check or insert.
			if(count>=10){
				//No more than 10 devices in a single chart please!
				res.getOutputStream().write("EXCEEDED".getBytes());
				return;
			}
			int deviceRl = snmpDeviceDao.getDevice(req.getParameter("device")).getRl();
			// The same device, OID and dashboard combination already present yields EXISTS and no
			// insert.
			count = dashboardSnmpDao.getDeviceCount(deviceRl, oid, dashboard);
			if(count>0){
				res.getOutputStream().write("EXISTS".getBytes());
				return;
			}
			dashboardSnmpDao.insert(deviceRl, objectName, oid, dashboard);
			res.getOutputStream().write("OK".getBytes());
		}else if("chartsDeleteSnmpDevice".equals(command)){
			long rl = Long.parseLong(req.getParameter("rl"));
			dashboardSnmpDao.deleteByRl(rl);
			res.getOutputStream().write("OK".getBytes());
		}else if("chartsGetSnmpDevices".equals(command)){
			List<DashBoardSnmpDeviceProto.DashBoardSnmpDevice> list = dashboardSnmpDao.getAllDevices();
			DashBoardSnmpDeviceProto.DashBoardSnmpDeviceList.Builder builder =  DashBoardSnmpDeviceProto.DashBoardSnmpDeviceList.newBuilder();
			for(DashBoardSnmpDeviceProto.DashBoardSnmpDevice device : list){
				builder.addDevice(device);
			}
			builder.build().writeTo(res.getOutputStream());
		}else if("chartsGetSnmpDeviceCount".equals(command)){
			String dashboard = req.getParameter("dashboard");
			int count = dashboardSnmpDao.getDeviceCount(dashboard);
			// The count is written as decimal text, e.g. 7 becomes the bytes "7".
			res.getOutputStream().write(new StringBuilder().append(count).toString().getBytes());
		}else if("chartsGetDashboardXML".equals(command)){
			// TreeMap keeps dashboards sorted by name, so the XML lists views in name order.
			Map<String, Dashboard> map = new TreeMap<String, Dashboard>();
			List<BaseDashboardChart> charts = dashboardJmxDao.getAll(); 
			// Relies on the list returned by dashboardJmxDao.getAll accepting additions, since
			// SNMP charts are appended to it.
			charts.addAll(dashboardSnmpDao.getAll()); 
			for(BaseDashboardChart chart : charts){
				Dashboard dashboard = map.get(chart.getDashboard());
				if(dashboard==null){
					dashboard = new Dashboard();
					dashboard.label = chart.getDashboard();
					dashboard.id= chart.getDashboard();
					map.put(chart.getDashboard(), dashboard);
				}
				dashboard.pods.add(chart);
			}
			//Add the charts in the settings DB table
			List<GenericSettings> list = settingsDao.getSettings("CD-CC");
			for( GenericSettings s : list){
				// The dashboard name is the first line of the setting's definition text.
				String name = s.getDefinition().split("\n")[0];
				Dashboard dashboard = map.get(name);
				if(dashboard==null){
					dashboard = new Dashboard();
					dashboard.label = name;
					dashboard.id= name;
					map.put(name, dashboard);
				}
				dashboard.pods.add(s);
			}
			LinkedList<Dashboard> dashboards = new LinkedList<Dashboard>();
			for(Map.Entry<String, Dashboard> entry : map.entrySet()){
				dashboards.add(entry.getValue());
			}
			try{
				xstream.toXML(dashboards, res.getOutputStream());
			}catch (StreamException e) {
				//Stream errors while writing the XML are ignored
			}
		}else if("chartsSave".equals(command)){
			String dashboard = req.getParameter("dashboard");
			String mbean = req.getParameter("mbean");
			String type = req.getParameter("type");
			String server = req.getParameter("serverName");
			// Attributes arrive as attribute0, attribute1, ... with matching condition0,
			// condition1, ...; the loop stops at the first missing index, so attribute0 and
			// attribute2 inserts only attribute0. A failed insert is logged and the rest continue,
			// and success is written regardless.
			for(int i=0;req.getParameter("attribute"+i)!=null;i++){
				try{
				dashboardJmxDao.insert(server, type, mbean, req.getParameter("attribute"+i), req.getParameter("condition"+i), dashboard);
				}catch(Exception e){
					Log.logMessage("Failed to insert dashboard attribute. " + e.getMessage(), Log.ERROR);
					Log.printStacktrace(e);
				}
			}
			res.getOutputStream().write("success".getBytes());
		}else if("chartsDelete".equals(command)){
			// Ids are read as id0, id1, ... until the first missing index; each failed delete is
			// logged without stopping the rest, and success is always written.
			for(int i=0;req.getParameter("id"+i)!=null;i++){
				try{
					dashboardJmxDao.delete(req.getParameter("id"+i));
				}catch(Exception e){
					Log.logMessage("Failed to insert dashboard attribute. " + e.getMessage(), Log.ERROR);
					Log.printStacktrace(e);
				}
			}
			res.getOutputStream().write("success".getBytes());
		}
	}
}
