/*
 * Dispatches an HTTP request on its q parameter to PingServerDao: listing servers or agents,
 * creating, updating or deleting a monitored server, writing chart data as XML, or saving one ping
 * result. List and chart output goes straight to the response writer. Add and update fill the
 * single PingServer held in a field, overwriting each field they set, then hand it to the DAO.
 * Only IOException is caught and logged, so parse errors reach the caller.
 */
package com.telmezo.ping;

import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PingController {

  private PingServerDao pingServerDao = new PingServerDao();
  /**
   * One PingServer reused by every add and update call; fields a request does not set keep their
   * earlier values, and add never sets the id.
   */
  private PingServer item = new PingServer();
  /**
   * Last timestamp built by pingSaveResult, kept between calls.
   */
  Timestamp currentTimestamp;

  public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {

    String command = req.getParameter("q");
    try {
      // A missing q parameter throws NullPointerException here, since equals is called on it.
      if (command.equals("pingGetServers")) {
        String idServer = req.getParameter("id");
        // An empty or missing id is passed on as null instead of a number.
        pingServerDao.getAllServers(idServer != null && !"".equals(idServer) ? Integer.valueOf(Integer.parseInt(idServer)) : null, res.getWriter());
      }

      // Starts a new if chain, so after pingGetServers the remaining tests still run but none of
      // them matches.
      if (command.equals("pingGetAgents")) {
        pingServerDao.getAllAgents(res.getWriter());
      } else if (command.equals("pingAddServer")) {
        item.setName(req.getParameter("name"));
        // Boolean.valueOf yields false for a missing or non-true value, so "yes" becomes false.
        item.setActive(Boolean.valueOf(req.getParameter("active")));
        item.setActivePort(Boolean.valueOf(req.getParameter("activePort")));
        item.setIp(req.getParameter("ip"));
        // Integer.parseInt throws NumberFormatException on a missing or non-numeric value, and the
        // catch below does not handle it.
        item.setPingInterval(Integer.parseInt(req.getParameter("interval")));
        item.setSize(Integer.parseInt(req.getParameter("size")));
        item.setTimeout(Integer.parseInt(req.getParameter("timeout")));
        item.setTtl(Integer.parseInt(req.getParameter("ttl")));
        item.setIdServer(Integer.parseInt(req.getParameter("idServer")));
        pingServerDao.createPingServer(this.item);
      } else if (command.equals("pingUpdateServer")) {
        item.setId(Long.parseLong(req.getParameter("id")));
        item.setName(req.getParameter("name"));
        item.setActive(Boolean.valueOf(req.getParameter("active")));
        item.setActivePort(Boolean.valueOf(req.getParameter("activePort")));
        item.setIp(req.getParameter("ip"));
        item.setPingInterval(Integer.parseInt(req.getParameter("interval")));
        item.setSize(Integer.parseInt(req.getParameter("size")));
        item.setTimeout(Integer.parseInt(req.getParameter("timeout")));
        item.setTtl(Integer.parseInt(req.getParameter("ttl")));
        item.setIdServer(Integer.parseInt(req.getParameter("idServer")));
        pingServerDao.updatePingServer(this.item);
      } else if (command.equals("pingDeleteServer")) {
        pingServerDao.deletePingServer(Long.parseLong(req.getParameter("id")));
      } else if ("pingCharts".equals(command)) {
        req.getParameter("time");
        String ipAdress = req.getParameter("ip");
        String idServer = req.getParameter("id");
        // The time code is turned into a date range before the chart query.
        Date[] dates = DateRangeUtil.getDateFromCode(req.getParameter("time"));
        pingServerDao.getPingDataAsXML(idServer != null && !"".equals(idServer) ? Integer.valueOf(Integer.parseInt(idServer)) : null, ipAdress, res.getWriter(), dates);
      } else if ("pingSaveResult".equals(command)) {
        String idServer = req.getParameter("id");
        int ttl = Integer.parseInt(req.getParameter("ttl"));
        Boolean success = Boolean.parseBoolean(req.getParameter("success"));
        String ip = req.getParameter("ip");
        int size = Integer.parseInt(req.getParameter("size"));
        Double loss = Double.parseDouble(req.getParameter("loss"));
        Double time = Double.parseDouble(req.getParameter("time"));
        int timeout = Integer.parseInt(req.getParameter("timeout"));
        // The timestamp is read as epoch milliseconds supplied by the caller, not taken from the
        // server clock.
        currentTimestamp = new Timestamp(Long.parseLong(req.getParameter("currentTimestamp")));
        pingServerDao.savePing(currentTimestamp, ip, size, timeout, ttl, time, loss, success, idServer != null && !"".equals(idServer) ? Integer.valueOf(Integer.parseInt(idServer)) : null);
      }
    }catch (IOException exc) {
      // Logs at INFO through Log and also prints the trace to standard error.
      Log.logMessage("Error executing DashboardController: " + exc.getMessage(), Log.INFO);
      Log.printStacktrace(exc);
      exc.printStackTrace();
    }
  }

}
