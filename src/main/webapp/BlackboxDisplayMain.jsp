<%-- Stored black boxes (the "Show Results" form of RunBlackBoxService): each server, session and snapshot time of the last seven days, linked to BlackboxDisplay.jsp --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,java.util.ArrayList,java.util.Date,java.text.SimpleDateFormat,com.telmezo.utils.MySQLUtils,org.apache.commons.lang.StringEscapeUtils" %>
<html>
<head><title>Black Boxes</title></head>
<body>
<h2>Black Boxes</h2>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>Server</th><th>Session</th><th>Taken</th></tr>
<% SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   List params = new ArrayList();
   params.add(new java.sql.Timestamp(System.currentTimeMillis() - 7L * 24 * 3600 * 1000));
   List rows = new MySQLUtils().getMultiColumnObjectList("select server_name_id, session_id, dt from blackbox where dt >= ? order by dt desc", params);
   for (Object row : rows) { List r = (List) row;
	   String server = String.valueOf(r.get(0));
	   String sessionId = format.format(java.sql.Timestamp.valueOf(String.valueOf(r.get(1))));
	   String date = format.format(java.sql.Timestamp.valueOf(String.valueOf(r.get(2)))); %>
	<tr><td><%= StringEscapeUtils.escapeHtml(server) %></td><td><%= sessionId %></td>
		<td><a href="BlackboxDisplay.jsp?server=<%= java.net.URLEncoder.encode(server, "UTF-8") %>&session=<%= java.net.URLEncoder.encode(sessionId, "UTF-8") %>&date=<%= java.net.URLEncoder.encode(date, "UTF-8") %>"><%= date %></a></td></tr>
<% } %>
</table>
</body>
</html>
