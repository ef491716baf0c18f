<%-- Problems the detector found on one server in its latest run of today (DetectionDisplay.do, the "Show Results" form of RunDetectorRunAjax.do: server_name, mbean_type, mbean_name) --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,java.util.Vector,java.util.Collections,java.text.SimpleDateFormat,java.util.Date" %>
<%@ page import="com.telmezo.advisor.checks.AdvisorDBUtils,com.telmezo.advisor.dynamic.AdviosrRecommendation,com.telmezo.advisor.dynamic.DynamicAdvisorDBUtils,org.apache.commons.lang.StringEscapeUtils" %>
<html>
<head><title>Detector Results</title></head>
<body>
<% String server = request.getParameter("server_name");
   String type = request.getParameter("mbean_type") == null ? "All Types" : request.getParameter("mbean_type");
   String name = request.getParameter("mbean_name") == null ? "All MBeans" : request.getParameter("mbean_name");
   String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
   Vector runs = new AdvisorDBUtils().getDetectorRunsVector(today, today); %>
<h2>Detector Results: <%= StringEscapeUtils.escapeHtml(server) %></h2>
<% if (runs.isEmpty()) { %>
<p>The detector has not run today.</p>
<% } else {
	   String run = (String) runs.lastElement();
	   List problems = new DynamicAdvisorDBUtils().getDetectorCheckDataForDisplay(server, type, name, Collections.singletonList(run)); %>
<p>Run <%= StringEscapeUtils.escapeHtml(run) %>: <%= problems.size() %> problems.</p>
<table border="1" cellspacing="0" cellpadding="3">
<% for (Object o : problems) { AdviosrRecommendation r = (AdviosrRecommendation) o; %>
	<tr><td><%= StringEscapeUtils.escapeHtml(r.getServerName()) %></td><td><%= StringEscapeUtils.escapeHtml(r.getMBeanType()) %></td>
		<td><%= StringEscapeUtils.escapeHtml(r.getRecommendationArea()) %></td><td><%= StringEscapeUtils.escapeHtml(r.getTopic()) %></td>
		<td><%= StringEscapeUtils.escapeHtml(r.getRecommendation()) %></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
