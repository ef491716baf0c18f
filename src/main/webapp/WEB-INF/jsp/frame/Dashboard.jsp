<%-- Landing page of the console after login (/dashboard/Dashboard.do) --%>
<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ taglib prefix="wl" uri="/WEB-INF/applicare.tld" %>
<wl:init objName="Base"/>
<%
	Object username = session.getAttribute("username");
	Object userid = session.getAttribute("userid");
	String ctx = request.getContextPath();
%>
<html>
<head><title>Applicare Console</title></head>
<body>
<wl:standard-banner helpUrl="APHelp/index.htm"></wl:standard-banner>
<h2>Applicare Console</h2>
<p>Welcome <%= StringEscapeUtils.escapeHtml(String.valueOf(username != null ? username : userid)) %></p>
<ul>
	<li><a href="<%= ctx %>/dashboard?q=settingsGetServers">Servers</a></li>
	<li><a href="<%= ctx %>/configuration/Ldap.do">LDAP settings and user roles</a></li>
	<li><a href="<%= ctx %>/configuration/UpdateAgents.do">Update agents</a></li>
	<li><a href="<%= ctx %>/logout">Logout</a></li>
</ul>
</body>
</html>
