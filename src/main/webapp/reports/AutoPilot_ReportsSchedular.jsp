<%-- Schedules a saved custom report to be mailed (posts to RequestSchedulerServlet) --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.telmezo.reports.BeanClasses.CustomReportMBean,com.telmezo.reports.dataclass.SchedulerBean" %>
<html>
<head><title>Report Scheduler</title></head>
<body>
<h2>Report Scheduler</h2>
<% String message = request.getParameter("message"); if (message != null && message.trim().length() > 0) { %>
<p><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(message) %></p>
<% } %>
<form action="<%= request.getContextPath() %>/reports/RequestSchedulerServlet" method="post">
	<input type="hidden" name="report_type" value="custom"/>
	Report: <select name="my_reports">
<% String[] titles = { "Custom Analyzer Report", "Server Analyzer Report", "Detection Report", "IntelliCheck Report" };
   SchedulerBean bean = new SchedulerBean();
   for (String title : titles) {
	   List list = bean.getCustomRports(title);
	   for (Object o : list) { CustomReportMBean r = (CustomReportMBean) o; %>
		<option value="<%= r.getRl() %>"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(title + ": " + r.getReportDesc()) %></option>
<% } } %>
	</select><br/>
	To: <input type="text" name="textfield"/> Cc: <input type="text" name="textfieldcc"/><br/>
	Period (days): <input type="text" name="Period" value="1"/><br/>
	Day: <select name="frequency"><option value="?">Every day</option><option>SUN</option><option>MON</option><option>TUE</option><option>WED</option><option>THU</option><option>FRI</option><option>SAT</option></select>
	Time: <input type="text" name="Time" value="8" size="2"/>:<input type="text" name="TimeMin" value="0" size="2"/>
	<select name="Time_AM_PM"><option>AM</option><option>PM</option></select><br/>
	<input type="submit" value="Schedule"/>
</form>
<p><a href="<%= request.getContextPath() %>/reports/SchedulerAdministration">Report Scheduler Indicator</a></p>
</body>
</html>
