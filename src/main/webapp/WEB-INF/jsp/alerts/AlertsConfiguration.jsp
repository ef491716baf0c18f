<%-- Alert e-mail recipients per alert, server or application, and a simple blackout form (AlertsConfiguration) --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Alert Recipients</title></head>
<body>
<h2>Alert Recipients</h2>
<s:actionerror/>
<s:actionmessage/>
<s:form action="AlertsConfiguration_saveAlertsConfiguration" namespace="/configuration" method="post">
	<s:select name="apps" list="listApps" headerKey="Application name..." headerValue="Application name..." label="Application"/>
	<s:select name="servers" list="listServers" headerKey="Select Server" headerValue="Select Server" label="Server"/>
	<s:select name="selectedAlert" list="listAllAlerts" headerKey="Select Alert" headerValue="Select Alert" label="Alert"/>
	<s:checkbox name="globalAlerts" fieldValue="true" label="All Alerts"/>
	<s:textfield name="email" label="New E-mail"/>
	<s:select name="selectedEmails" list="listEmails" multiple="true" label="E-mails"/>
	<s:select name="selectedUsers" list="listUsers" multiple="true" label="Users"/>
	<s:submit value="Save"/>
	<s:submit value="Add E-mail" action="AlertsConfiguration_addAlertsConfigurationEmail"/>
	<s:submit value="Show" action="AlertsConfiguration_fetchAlertsConfiguration"/>
</s:form>

<h3>Blackout</h3>
<s:form action="AlertsConfiguration_saveBlackout" namespace="/configuration" method="post">
	<s:select name="apps" list="listApps" headerKey="Application name..." headerValue="Application name..." label="Application"/>
	<s:select name="servers" list="listServers" headerKey="Select Server" headerValue="Select Server" label="Server"/>
	<s:select name="selectedAlert" list="listAllAlerts" headerKey="Select Alert" headerValue="Select Alert" label="Alert"/>
	<s:textfield name="descrition" label="Description"/>
	<s:select name="frequency" list="{'Once','Everyday','Weekly','Monthly'}" label="Frequency"/>
	<s:textfield name="dp_start_at" label="Start (yyyy-mm-dd hh:mm:ss)"/>
	<s:textfield name="dp_stop_at" label="End (yyyy-mm-dd hh:mm:ss)"/>
	<s:submit value="Save Blackout"/>
</s:form>
</body>
</html>
