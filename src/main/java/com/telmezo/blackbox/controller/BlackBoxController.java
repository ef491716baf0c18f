/*
 * Dispatches each request by its "q" parameter to one black-box operation: listing, saving or
 * deleting snapshot schedules, asking a server's agent to create a snapshot, or returning stored
 * sessions, MBean names by type and attribute values. Each branch reads its own parameters, calls
 * the DAO (and BlackBoxDBUtils to parse stored info text), builds a small XML document in a
 * StringBuilder and writes it to the response. The branches that change schedules always answer
 * with the full list re-read from the database. Exceptions are logged by the outer catch, and the
 * client then gets no body.
 */
package com.telmezo.blackbox.controller;

import com.telmezo.blackbox.dao.BlackBoxDao;
import com.telmezo.blackbox.dao.BlackBoxDaoImpl;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.servlet.AbstractController;
import com.telmezo.reports.utils.BlackBoxDBUtils;
import com.telmezo.server.domain.MBeanAttribute;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;

import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class BlackBoxController extends AbstractController{
	
	/**
	 * One DAO instance is created per controller and used by every request this controller
	 * handles.
	 */
	BlackBoxDao dao;
	/**
	 * Parses the sessionId and date parameters in yyyy/MM/dd HH:mm:ss form; a value in any other
	 * form makes parse throw, and the outer catch logs it.
	 */
	SimpleDateFormat dateFormat;

	public BlackBoxController(){
		dao = new BlackBoxDaoImpl();
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}

	private Date parseDate(String value) throws ParseException {
		synchronized (dateFormat) {
			return dateFormat.parse(value);
		}
	}
	
	@Override
	public void execute(final HttpServletRequest req, final HttpServletResponse res) throws ServletException 
	{	
		try{
			String command = req.getParameter("q");
			
			if(command.equals("blackBoxGetSchedule")){		
				StringBuilder sb = dao.getSchedules();
				res.getOutputStream().write(sb.toString().getBytes());
		
			}else if(command.equals("blackBoxSaveSchedule")){
				String server = req.getParameter("serverName");
				String frequency = req.getParameter("frequency");
				// Frequency codes map to cron expressions and readable labels; for example "2h"
				// gives "0 0 0/2 * * ?" and the label "Every Two Hour", while an unknown code such
				// as "10m" keeps the five-minute default and is stored unchanged as its own label.
				String cronExpression = "0 0/5 * * * ?"; // default for every 5 mins;
				
				if(frequency.equalsIgnoreCase("1h")){
					cronExpression = "0 0/60 * * * ?";
					frequency = "Every Hour";
				}else if(frequency.equalsIgnoreCase("2h")){
					cronExpression = "0 0 0/2 * * ?";
					frequency = "Every Two Hour";
				}else if(frequency.equalsIgnoreCase("3h")){
					cronExpression = "0 0 0/3 * * ?";
					frequency = "Every Three Hour";
				}else if(frequency.equalsIgnoreCase("4h")){
					cronExpression = "0 0 0/4 * * ?";
					frequency = "Every Four Hour";
				}else if(frequency.equalsIgnoreCase("8h")){
					cronExpression = "0 0 0/8 * * ?";
					frequency = "Every Eight Hour";
				}else if(frequency.equalsIgnoreCase("12h")){
					cronExpression = "0 0 0/12 * * ?";
					frequency = "Every Twelve Hour";
				}
				
				// The schedule list is read back after the insert, so the client sees what the
				// table now holds rather than echoing its input.
				dao.insertBlackBoxScheduler(server,frequency,cronExpression);
				StringBuilder sb = dao.getSchedules();
				res.getOutputStream().write(sb.toString().getBytes());
		
			}else if(command.equals("blackBoxDeleteSchedule")){
				String idString = req.getParameter("ids");
				// The ids arrive comma-separated, e.g. "3,7" becomes ["3","7"]; the DAO parses
				// each one as a number before it deletes anything.
				String [] ids = idString.split(",");
				
				dao.deleteSchedules(ids);
				StringBuilder sb = dao.getSchedules();
				res.getOutputStream().write(sb.toString().getBytes());
		
			}else if(command.equals("blackBoxCreate")){
				try{
					String serverName = req.getParameter("serverName");
					// The agent URL is the named server's base URL plus the agent servlet path.
					String reqUrl =  ServerRuntimeService.getInstance().getUrl(serverName);
					reqUrl = reqUrl+"/applicare_agent/RunBlackBoxService";
					
					String ssl = String.valueOf(ApplicareProperties.get("applicare.serverSSL","http"));
					
					String ip = String.valueOf(ApplicareProperties.get("applicare.serverIP"));
					
					String port = String.valueOf(ApplicareProperties.get("applicare.serverPort"));					
					// This console's own address is sent to the agent, built from properties, with
					// the scheme defaulting to http.
					String reqUrlAdminServer = ssl+"://"+ip+":"+port;
					
					Map<String, String> params = new HashMap<String, String>();
					params.put("adminServerURL", reqUrlAdminServer);
					params.put("server", serverName);

					String finalMessageTOSendGUI = "";
					
					PrintWriter out = res.getWriter();
					// The 300000 argument is the wait limit handed to getPage for this remote
					// snapshot call.
					String result = URLUtil.getInstance().getPage(reqUrl,300000, params);
					// Success needs both conditions: the reply contains the success phrase and
					// does not contain the exception phrase; any other reply is reported as a
					// failure.
					if(result.indexOf("An exception has occurred") == -1 && result.indexOf("Blackbox has successfully created") != -1 ){
						finalMessageTOSendGUI = "MBean snapshot created.";
						out.print(finalMessageTOSendGUI);
					}else{
						finalMessageTOSendGUI = "An exception has occurred, please contact Kestrel Support.";
						out.print(finalMessageTOSendGUI);
					}
				}catch(Exception e){
					Log.error("Error on blackbox creation - "+e.getMessage());
					res.getWriter().print("An exception has occurred, please contact Kestrel Support.");
				}
			}else if(command.equals("blackBoxGetSessionsDates")){
				String range = req.getParameter("d");
				Date[] dates = DateRangeUtil.getDateFromCode(range);
				String serverName = req.getParameter("serverName");
				// The end date is passed only when the range code ends in "c"; otherwise the query
				// is open-ended from dates[0] onward.
				Map<Long, List<Long>> map = dao.getBBSessionsAndDates(dates[0], range.endsWith("c")?dates[1]:null, serverName);
				// Each session becomes an outer element keyed by its epoch milliseconds, with one
				// inner element per snapshot time; sessions come out in HashMap order.
				StringBuilder sb = new StringBuilder("<data>");
				for (Map.Entry<Long, List<Long>> me : map.entrySet()){
					sb.append("<i Dts=\"").append(me.getKey()).append("\" >");
					for(Long l : me.getValue()){
						sb.append("<i Dtt=\"").append(l).append("\" />");
					}
					sb.append("</i>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			}else if(command.equals("blackBoxGetNamesTypes")){
				String serverName = req.getParameter("serverName");
				Date sessionId = parseDate(req.getParameter("sessionId"));
				Date date = parseDate(req.getParameter("date"));
				
				BlackBoxDBUtils bbUtils = new BlackBoxDBUtils(); 
				
				String infoStr = dao.getBlackBoxInfo(sessionId, date, serverName);
				// The stored info text is parsed into a map from bean type to bean names.
				Map<String, List<String>> map = bbUtils.getBlackBoxDetails(infoStr);
				StringBuilder sb = new StringBuilder("<data>");
				for(Map.Entry<String, List<String>> me : map.entrySet()){
					// Type nodes carry type "t"; their child bean nodes carry type "b" plus tName,
					// the type they belong to.
					sb.append("<node name=\"").append(StringEscapeUtils.escapeXml(me.getKey())).append("\" type=\"t\">");
					for(String sname: me.getValue()){
						sb.append("<node name=\"").append(StringEscapeUtils.escapeXml(sname))
						.append("\" tName=\"").append(StringEscapeUtils.escapeXml(me.getKey())).append("\" type=\"b\"/>");
					}
					sb.append("</node>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			}else if(command.equals("blackBoxGetAttributes")){
				String serverName = req.getParameter("serverName");
				Date sessionId = parseDate(req.getParameter("sessionId"));
				Date date = parseDate(req.getParameter("date"));
				String name = req.getParameter("name");
				String type = req.getParameter("type");
				BlackBoxDBUtils bbUtils = new BlackBoxDBUtils(); 
				
				String infoStr = dao.getBlackBoxAttributes(sessionId, date, serverName, type);
				// Only the attributes for the requested bean name are returned, one props element
				// each.
				List<MBeanAttribute> list = bbUtils.getBlackBoxAttributes(infoStr, name);
				StringBuilder sb = new StringBuilder("<data>");
				for(MBeanAttribute props : list){
					sb.append("<props name=\"").append(StringEscapeUtils.escapeXml(props.getName())).append("\" value=\"")
					.append(StringEscapeUtils.escapeXml(String.valueOf(props.getValue()))).append("\"/>");
				}
				sb.append("</data>");
				res.getOutputStream().write(sb.toString().getBytes());
			}else{
				// An unknown command is only logged, and the response is left empty.
				Log.error("Invalid command in Black Box Controller");
			}
		}catch(Exception exce){
			Log.error("Error in Black Box Controller : "+exce.getMessage());
		}
	}

}
