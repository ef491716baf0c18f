<%-- IntelliCheck ignore list: the ignored MBean properties (intellicheck_schedule) and a form that ignores one more (posts to IntelliCheckIgnore.do, which comes back here) --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,java.util.ArrayList,com.telmezo.utils.MySQLUtils,org.apache.commons.lang.StringEscapeUtils" %>
<html>
<head><title>IntelliCheck Ignore List</title></head>
<body>
<h2>IntelliCheck Ignore List</h2>
<table border="1" cellspacing="0" cellpadding="3">
	<tr><th>MBean Type</th><th>MBean Name</th><th>Property</th><th>Ignore</th><th>Status</th></tr>
<% List rows = new MySQLUtils().getMultiColumnObjectList("select mbean_type, mbean_name, mbean_prop, ignore_for, status_flage from intellicheck_schedule order by rl", new ArrayList());
   for (Object row : rows) { List r = (List) row; %>
	<tr><% for (Object cell : r) { %><td><%= StringEscapeUtils.escapeHtml(String.valueOf(cell)) %></td><% } %></tr>
<% } %>
</table>
<form action="<%= request.getContextPath() %>/IntelliCheckIgnore.do" method="post">
	MBean type, name and property (comma separated): <input type="text" name="igFinal" size="60"/>
	<select name="ignoreStatus"><option>Ignore for 30 Days</option><option>Ignore for 60 Days</option><option>Ignore for 90 Days</option></select>
	<input type="submit" value="Ignore"/>
</form>
</body>
</html>
