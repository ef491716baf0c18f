<%-- One stored black box (server, session, date as yyyy/MM/dd HH:mm:ss): its MBean types and names, or with type and name the attribute values of that MBean --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,java.util.Map,java.util.Date,java.text.SimpleDateFormat" %>
<%@ page import="com.telmezo.blackbox.dao.BlackBoxDaoImpl,com.telmezo.reports.utils.BlackBoxDBUtils,com.telmezo.server.domain.MBeanAttribute,org.apache.commons.lang.StringEscapeUtils" %>
<html>
<head><title>Black Box</title></head>
<body>
<% SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   String server = request.getParameter("server");
   Date sessionId = format.parse(request.getParameter("session"));
   Date date = format.parse(request.getParameter("date"));
   String type = request.getParameter("type");
   String name = request.getParameter("name");
   String link = "BlackboxDisplay.jsp?server=" + java.net.URLEncoder.encode(server, "UTF-8") + "&session=" + java.net.URLEncoder.encode(request.getParameter("session"), "UTF-8")
		   + "&date=" + java.net.URLEncoder.encode(request.getParameter("date"), "UTF-8"); %>
<h2>Black Box: <%= StringEscapeUtils.escapeHtml(server) %>, <%= StringEscapeUtils.escapeHtml(request.getParameter("date")) %></h2>
<% if (type != null && name != null) {
	   String info = new BlackBoxDaoImpl().getBlackBoxAttributes(sessionId, date, server, type); %>
<h3><%= StringEscapeUtils.escapeHtml(type) %>: <%= StringEscapeUtils.escapeHtml(name) %></h3>
<table border="1" cellspacing="0" cellpadding="3">
<% if (info != null) { for (MBeanAttribute attribute : new BlackBoxDBUtils().getBlackBoxAttributes(info, name)) { %>
	<tr><td><%= StringEscapeUtils.escapeHtml(attribute.getName()) %></td><td><%= StringEscapeUtils.escapeHtml(String.valueOf(attribute.getValue())) %></td></tr>
<% } } %>
</table>
<% } else {
	   String info = new BlackBoxDaoImpl().getBlackBoxInfo(sessionId, date, server);
	   if (info != null) { for (Map.Entry<String, List<String>> entry : new BlackBoxDBUtils().getBlackBoxDetails(info).entrySet()) { %>
<h3><%= StringEscapeUtils.escapeHtml(entry.getKey()) %></h3>
<ul>
<% for (String mbean : entry.getValue()) { %>
	<li><a href="<%= link %>&type=<%= java.net.URLEncoder.encode(entry.getKey(), "UTF-8") %>&name=<%= java.net.URLEncoder.encode(mbean, "UTF-8") %>"><%= StringEscapeUtils.escapeHtml(mbean) %></a></li>
<% } %>
</ul>
<% } } } %>
</body>
</html>
