<%-- Scheduled blackouts by application, server or alert, and alert recipients (ScheduledBlackouts) --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Scheduled Blackouts</title></head>
<body>
<h2>Scheduled Blackouts</h2>
<s:actionerror/>
<s:actionmessage/>
<table border="1">
	<tr><th>Description</th><th>Frequency</th><th>Start</th><th>End</th><th>Type</th><th>Targets</th><th>Active</th><th></th></tr>
	<s:iterator value="boList">
	<tr>
		<td><s:property value="description"/></td>
		<td><s:property value="frequency"/></td>
		<td><s:property value="start_date"/></td>
		<td><s:property value="end_date"/></td>
		<td><s:property value="type"/></td>
		<td><s:property value="list"/></td>
		<td><s:property value="blackoutActive"/></td>
		<td>
			<s:url var="editUrl" action="ScheduledBlackouts_editBlackout" namespace="/configuration"><s:param name="id" value="id"/></s:url>
			<s:url var="deleteUrl" action="ScheduledBlackouts_deleteBlackout" namespace="/configuration"><s:param name="id" value="id"/></s:url>
			<a href="<s:property value="#editUrl"/>">Edit</a>
			<a href="<s:property value="#deleteUrl"/>">Delete</a>
		</td>
	</tr>
	</s:iterator>
</table>

<h3>Blackout</h3>
<s:form action="ScheduledBlackouts_saveBlackout" namespace="/configuration" method="post">
	<s:hidden name="id"/>
	<s:select name="type" list="{'App','Server','Alert'}" headerKey="-1" headerValue="Select" label="Blackout By"/>
	<s:select name="cmb_app" list="listApps" multiple="true" label="Applications"/>
	<s:select name="cmb_servers" list="listServers" multiple="true" label="Servers"/>
	<s:select name="cmb_alert" list="listAllAlerts" multiple="true" label="Alerts"/>
	<s:textfield name="descrition" label="Description"/>
	<s:select name="frequency" list="{'Once','Everyday','Weekly','Monthly'}" label="Frequency"/>
	<s:textfield name="dp_start_at" label="Start (yyyy-mm-dd hh:mm:ss)"/>
	<s:textfield name="dp_stop_at" label="End (yyyy-mm-dd hh:mm:ss)"/>
	<s:submit value="Save Blackout"/>
</s:form>

<h3>Alert Recipients</h3>
<s:form action="ScheduledBlackouts_saveAlertsConfiguration" namespace="/configuration" method="post">
	<s:select name="apps" list="listApps" headerKey="Application name..." headerValue="Application name..." label="Application"/>
	<s:select name="servers" list="listServers" headerKey="Select Server" headerValue="Select Server" label="Server"/>
	<s:select name="selectedAlert" list="listAllAlerts" headerKey="Select Alert" headerValue="Select Alert" label="Alert"/>
	<s:checkbox name="globalAlerts" fieldValue="true" label="All Alerts"/>
	<s:textfield name="email" label="New E-mail"/>
	<s:select name="selectedEmails" list="listEmails" multiple="true" label="E-mails"/>
	<s:select name="selectedUsers" list="listUsers" multiple="true" label="Users"/>
	<s:submit value="Save"/>
	<s:submit value="Add E-mail" action="ScheduledBlackouts_addAlertsConfigurationEmail"/>
</s:form>
</body>
</html>
