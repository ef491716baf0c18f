<%-- Lists the saved custom reports of a type and deletes the chosen ones (posts to ManageCustomReport.do) --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.telmezo.reports.BeanClasses.CustomReportMBean,com.telmezo.reports.dataclass.SchedulerBean,com.telmezo.servlets.ManageCustomReportForm" %>
<% String reportType = request.getParameter("reportType");
   ManageCustomReportForm form = (ManageCustomReportForm) request.getAttribute("ManageCustomReportForm");
   List list = form != null && form.getResult() != null ? form.getResult() : new SchedulerBean().getCustomRports(reportType);
   String esc = org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(reportType)); %>
<html>
<head><title>Custom Report Administration</title></head>
<body>
<h2><%= esc %></h2>
<form action="<%= request.getContextPath() %>/ManageCustomReport.do" method="post">
	<input type="hidden" name="reportType" value="<%= esc %>"/>
	<table border="1">
		<tr><th></th><th>Report</th><th>Server</th><th>Columns</th><th>Order by</th><th>Group by</th><th>Notes</th></tr>
<% for (Object o : list) { CustomReportMBean r = (CustomReportMBean) o; %>
		<tr><td><input type="checkbox" name="customReportRL" value="<%= r.getRl() %>"/></td>
			<td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(r.getReportDesc()) %></td>
			<td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(r.getServerName()) %></td>
			<td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(r.getCustCol1() + " " + r.getCustCol2() + " " + r.getCustCol3()) %></td>
			<td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(r.getOrderBy()) %></td>
			<td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(r.getGroupBy()) %></td>
			<td><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(r.getNotes()) %></td></tr>
<% } %>
	</table>
	<input type="submit" value="Delete"/>
</form>
</body>
</html>
