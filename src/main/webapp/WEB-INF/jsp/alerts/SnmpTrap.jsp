<%-- SNMP trap forwarding settings (SnmpTrapAction): receiver address and version, test trap --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>SNMP Trap Settings</title></head>
<body>
<h2>SNMP Trap Settings</h2>
<s:actionerror/>
<s:actionmessage/>
<s:fielderror/>
<s:form action="SnmpTrap_saveConfiguration" namespace="/configuration" method="post">
	<s:select name="protocol" list="protocolList" label="Protocol"/>
	<s:textfield name="ipAddress" label="Receiver IP Address"/>
	<s:textfield name="port" label="Port"/>
	<s:select name="version" list="versionList" label="Version"/>
	<s:submit value="Save"/>
	<s:submit value="Send Test Trap" action="SnmpTrap_sendTestTrapMessage"/>
</s:form>
</body>
</html>
