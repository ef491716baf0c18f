/*
 * Answers "httpResponseGetData" with an XML list of HTTP responses. The responses are either the
 * live contexts held by ApplicareAopManager or the stored records for the current server within a
 * date range. Each one becomes an empty httpresponse element with uri, server_name, time and
 * retCode attributes. Any other q value produces no output.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.aop.shared.ApplicareAopManager;
import com.telmezo.aop.shared.Context;
import com.telmezo.aop.shared.HttpResponseContext;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.http.reponse.HttpResponseDaoImpl;
import com.telmezo.http.reponse.HttpResponseDetail;
import com.telmezo.utils.DateRangeUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class HttpResponseController  {

	public void execute(HttpServletRequest req, HttpServletResponse response)
			throws ServletException, IOException {
		String command = req.getParameter("q");
		if ("httpResponseGetData".equals(command)) {
			Date[] dates =null;
			String timeParameter = req.getParameter("d");
			// "r" requests the live, in-memory responses instead of a stored date range
			if(StringUtils.isNotEmpty(timeParameter) && !"r".equals(timeParameter)){
				// The date code is decoded into a start in dates[0] and an end in dates[1].
				dates = DateRangeUtil.getDateFromCode(timeParameter);
			}
			
			PrintWriter writer = response.getWriter();
			// dates stays null for an empty "d" or "r", and that selects the live path.
			if(dates == null){
				ApplicareAopManager manager = ApplicareAopManager.getInstance();
				Context[] collection = manager.getHttpResponseContextManager()
						.getCollection();
				writer.append("<httpresponses>");
				for (Context c : collection) {
					HttpResponseContext context = (HttpResponseContext) c;
					writer.append("<httpresponse ");
					// The uri is escaped for XML, and String.valueOf turns a null uri into the
					// text "null".
					writer.append(" uri = \"" + StringEscapeUtils.escapeXml(String.valueOf(context.getUri()))
							+ "\"");
					Date d = new Date(context.getTime());
					DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					// Live entries all report this server's name, while stored records carry their
					// own server name.
					writer.append(" server_name = \"" +
							ServerRuntimeService.getCurrentServerName() +
							"\"");
					writer.append(" time = \"").append(format.format(d)).append(
							"\"");
					writer.append(" retCode = \"" + context.getCode()
							+ "\"");
					writer.append("> ");
					writer.append("</httpresponse>");
				}
				writer.append("</httpresponses>");
					
			}
			else{
				HttpResponseDaoImpl httpResponseDaoImpl = new HttpResponseDaoImpl();
				// The DAO takes the range as epoch-millisecond bounds and filters by the current
				// server name.
				List<HttpResponseDetail> details = httpResponseDaoImpl.getAll(dates[0].getTime(), dates[1].getTime(),ServerRuntimeService.getCurrentServerName());
				writer.append("<httpresponses>");
				for(HttpResponseDetail detail:details){
					writer.append("<httpresponse ");
					writer.append(" uri = \"" + StringEscapeUtils.escapeXml(String.valueOf(detail.getUri()))
							+ "\"");
					writer.append(" server_name = \"" + detail.getServerName() +
					"\"");
					Date d = new Date(detail.getTime().longValue());
					DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					writer.append(" time = \"").append(format.format(d)).append(
					"\"");
					writer.append(" retCode = \"" + detail.getCode()
							+ "\"");
					writer.append("> ");
					writer.append("</httpresponse>");
				}
				writer.append("</httpresponses>");
			}
		}
	}

}
