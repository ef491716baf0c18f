<%-- Advisor results of one run on one server (AdvisorDisplay.do, the "Show Results" form of RunAdvisorAjax.do: server_name, cs = run) --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,java.util.ArrayList,java.util.Vector,com.telmezo.advisor.checks.AdvisorDBUtils,com.telmezo.advisor.dynamic.beans.RecommendationDetail" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<html>
<head><title>Advisor Results</title></head>
<body>
<% String server = request.getParameter("server_name");
   String run = request.getParameter("cs");
   AdvisorDBUtils db = new AdvisorDBUtils(); %>
<h2>Advisor Results: <%= StringEscapeUtils.escapeHtml(server) %>, run <%= StringEscapeUtils.escapeHtml(run) %></h2>
<% Vector types = db.getMBeanTypeForAdvisor(run, server);
   if (types.isEmpty()) { %>
<p>No recommendations were stored for this run.</p>
<% } %>
<table border="1" cellspacing="0" cellpadding="3">
<% for (Object type : types) {
	   Vector names = db.getMbeanNameForAdvisor(run, server, (String) type);
	   for (Object name : names) {
		   List recommendations = new ArrayList();
		   recommendations.addAll(db.getRecommendationMbean(run, server, (String) type, (String) name));
		   recommendations.addAll(db.getCRRecommendationMbean(run, server, (String) type, (String) name));
		   recommendations.addAll(db.getCustomCheckMBeanRecommendationMbean(run, server, (String) type, (String) name));
		   for (Object o : recommendations) { RecommendationDetail r = (RecommendationDetail) o; %>
	<tr><td><%= StringEscapeUtils.escapeHtml((String) type) %></td><td><%= StringEscapeUtils.escapeHtml((String) name) %></td>
		<td><%= StringEscapeUtils.escapeHtml(r.getTopic()) %></td><td><%= StringEscapeUtils.escapeHtml(r.getRecommendation()) %></td></tr>
<% } } } %>
</table>
</body>
</html>
