<%-- Advanced options page (/configuration/Advanced_Options.do, where q=settingsSaveAdvancedOptions
     forwards after saving): the options that command stores in Applicare.props, in a form that saves them again --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.telmezo.config.service.ApplicareProperties,org.apache.commons.lang.StringEscapeUtils" %>
<%
	// request parameter of settingsSaveAdvancedOptions, its property, its label
	String[][] options = {
		{ "snmp", "applicare.useSNMP", "Use SNMP" },
		{ "invokeRSTATD", "applicare.invokeRSTATD", "Invoke RSTATD" },
		{ "useRSTATD", "applicare.useRSTATD", "Use RSTATD" },
		{ "alert_on", "applicare.alertOn", "Alerts on" },
		{ "alertDuration", "applicare.alertDuration", "Alert duration" },
		{ "minTimeBetweenAlerts", "applicare.minTimeBetweenAlerts", "Minimum time between alerts" },
		{ "custAlertClass", "applicare.custAlertClass", "Custom alert class" },
		{ "autoRefreshTime", "applicare.intellitrace.auto_refresh", "IntelliTrace auto refresh (ms)" },
		{ "enableServerTime", "applicare.enable_server_time", "Enable server time" },
		{ "alerts_digest_on", "applicare.intelliCheckAlertsDigestOn", "IntelliCheck alerts digest on" } };
%>
<html>
<head><title>Advanced Options</title></head>
<body>
<h2>Advanced Options</h2>
<form action="<%= request.getContextPath() %>/dashboard" method="post">
<input type="hidden" name="q" value="settingsSaveAdvancedOptions"/>
<table>
<% for (String[] o : options) { String v = ApplicareProperties.get(o[1]); %>
	<tr><td><%= o[2] %></td><td><input type="text" name="<%= o[0] %>" value="<%= StringEscapeUtils.escapeHtml(v == null ? "" : v) %>"/></td></tr>
<% } %>
</table>
<input type="submit" value="Save"/>
</form>
</body>
</html>
