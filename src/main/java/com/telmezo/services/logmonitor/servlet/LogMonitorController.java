/*
 * Serves log messages as XML over HTTP. service reads the request parameters, builds a LIKE
 * pattern and a date window, asks the DAO for matching rows and hands them to writeXML. The
 * XStream instance is configured once in init and then shared by every request, so its aliases
 * apply to all output.
 */
package com.telmezo.services.logmonitor.servlet;

import com.telmezo.services.logmonitor.dao.LogMonitorDao;
import com.telmezo.services.logmonitor.dao.LogMonitorDaoImpl;
import com.telmezo.services.logmonitor.domain.LogMessage;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The Class LogMonitorController.
 */
public class LogMonitorController extends HttpServlet {

	/** The log monitor dao. */
	private LogMonitorDao logMonitorDao;

	/** The xstream. */
	private XStream xstream;

	/**
	 * Instantiates a new log monitor controller.
	 */
	public LogMonitorController() {
		super();
		
		logMonitorDao = new LogMonitorDaoImpl();
		xstream = new XStream();
	}

	/**
	 * Inits the.
	 * 
	 * @throws ServletException
	 *             the servlet exception
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
		super.init();

		// The list becomes an items element holding one item element per message, and String, Date
		// and long fields are written as attributes rather than child elements.
		xstream.alias("items", LinkedList.class);
		xstream.alias("item", LogMessage.class);

		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(Date.class);
		xstream.useAttributeFor(long.class);
	}

	/**
	 * Service.
	 * 
	 * @param req
	 *            the req
	 * @param res
	 *            the res
	 * @throws ServletException
	 *             the servlet exception
	 * @see javax.servlet.GenericServlet#service(javax.servlet.ServletRequest,
	 *      javax.servlet.ServletResponse)
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException {
		// Only messagesGetByDate produces output. A missing q leaves command null, so equals
		// throws and the request ends in a ServletException.
		String command = req.getParameter("q");
		Date[] dates;
		try {
			if (command.equals("messagesGetByDate")) {
				String range = req.getParameter("d");
				String server = req.getParameter("server");
				String logMessage = req.getParameter("search");
				// A search value becomes a substring match, so timeout becomes %timeout%. With no
				// search, % alone matches every message.
				if(logMessage != null){
					logMessage = "%" + logMessage + "%";
				}else{
					logMessage = "%";
				}
				// A missing or non-numeric max throws NumberFormatException, which the catch below
				// wraps in a ServletException.
				int max = Integer.parseInt(req.getParameter("max"));
				dates = DateRangeUtil.getDateFromCode(range);
				List<LogMessage> list = logMonitorDao.getMessages(dates[0],dates[1],server, logMessage, max);
				writeXML(list, res.getOutputStream());
			}
		} catch (Exception e) {
			Log.logMessage("Error excuting DashboardController: ", Log.ERROR);
			e.printStackTrace();
			throw new ServletException(e);
		}
	}

	/**
	 * Write xml.
	 * 
	 * @param list
	 *            the list
	 * @param out
	 *            the out
	 */
	private void writeXML(List<LogMessage> list, OutputStream out) {
		// Nulls from the DAO for rows past max are dropped here. The copy is a LinkedList so that
		// it takes the items alias.
		List<LogMessage> objects = new LinkedList<LogMessage>();
		for (Object object : list) {
			if (object != null) {
				objects.add((LogMessage) object);
			}
		}

		try {
			xstream.toXML(objects, out);
		} catch (StreamException e) {
			// write failures are ignored
		}
	}

}
