<%-- Black box schedules: the servers whose MBeans are snapshot on a schedule, and a form that schedules one (posts to the BlackBoxSchedulerServlet at /blackbox/scheduler, which comes back here with a message) --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,java.util.ArrayList,com.telmezo.utils.MySQLUtils,org.apache.commons.lang.StringEscapeUtils" %>
<html>
<head><title>Black Box Schedules</title></head>
<body>
<h2>Black Box Schedules</h2>
<% String message = request.getParameter("message"); if (message != null && message.trim().length() > 0) { %>
<p><%= StringEscapeUtils.escapeHtml(message) %></p>
<% } %>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>Server</th><th>Frequency</th></tr>
<% List rows = new MySQLUtils().getMultiColumnObjectList("select server, frequency from blackbox_scheduler order by server", new ArrayList());
   for (Object row : rows) { List r = (List) row; %>
	<tr><td><%= StringEscapeUtils.escapeHtml(String.valueOf(r.get(0))) %></td><td><%= StringEscapeUtils.escapeHtml(String.valueOf(r.get(1))) %></td></tr>
<% } %>
</table>
<form action="<%= request.getContextPath() %>/blackbox/scheduler" method="post">
	Server: <input type="text" name="serverName"/>
	<select name="frequency"><option value="5m">Every 5 Minutes</option><option value="1h">Every Hour</option><option value="2h">Every Two Hours</option>
		<option value="3h">Every Three Hours</option><option value="4h">Every Four Hours</option><option value="8h">Every Eight Hours</option><option value="12h">Every Twelve Hours</option></select>
	<input type="submit" value="Schedule"/>
</form>
</body>
</html>
