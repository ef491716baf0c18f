<%-- SNMP devices (ManageSnmpDevice): list, add, edit, test, delete, and MIB upload --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>SNMP Devices</title></head>
<body>
<h2>SNMP Devices</h2>
<s:actionerror/>
<s:actionmessage/>
<table border="1">
	<tr><th>Category</th><th>Name</th><th>IP</th><th>Port</th><th>Version</th><th>MIB</th><th></th></tr>
	<s:iterator value="deviceList">
	<tr>
		<td><s:property value="category"/></td>
		<td><s:property value="name"/></td>
		<td><s:property value="ip"/></td>
		<td><s:property value="port"/></td>
		<td><s:property value="snmpVersion"/></td>
		<td><s:property value="mibOrganization"/> / <s:property value="mibName"/></td>
		<td>
			<s:url var="editUrl" action="ManageSnmpDevice_getDevice" namespace="/configuration"><s:param name="deviceName" value="name"/></s:url>
			<s:url var="deleteUrl" action="ManageSnmpDevice_deleteDevice" namespace="/configuration"><s:param name="deviceName" value="name"/></s:url>
			<a href="<s:property value="#editUrl"/>">Edit</a>
			<a href="<s:property value="#deleteUrl"/>">Delete</a>
		</td>
	</tr>
	</s:iterator>
</table>

<h3>Device</h3>
<s:form action="ManageSnmpDevice_AddDevice" namespace="/configuration" method="post">
	<s:select name="category" list="categoryList" label="Category"/>
	<s:textfield name="categoryName" label="Custom Category"/>
	<s:textfield name="deviceName" label="Device Name"/>
	<s:textfield name="host" label="Host"/>
	<s:textfield name="port" label="Port"/>
	<s:select name="snmpVersion" list="snmpVersionList" label="SNMP Version"/>
	<s:textfield name="community" label="Community"/>
	<s:select name="securityLevel" list="securityLevelList" label="Security Level"/>
	<s:textfield name="userName" label="User Name"/>
	<s:password name="password" label="Password" showPassword="true"/>
	<s:select name="authProtocol" list="authProtocolList" label="Authentication Protocol"/>
	<s:select name="encryptionProtocol" list="encryptionList" label="Encryption Protocol"/>
	<s:password name="encryptionPassword" label="Encryption Password" showPassword="true"/>
	<s:select name="mibOrganization" list="mibOrganisationList" label="MIB Organization"/>
	<s:select name="mibName" list="mibNameList" label="MIB Name"/>
	<s:submit value="Add"/>
	<s:submit value="Update" action="ManageSnmpDevice_editDevice"/>
	<s:submit value="Test" action="ManageSnmpDevice_testDevice"/>
</s:form>

<h3>MIBs</h3>
<s:form action="ManageSnmpDevice_addMibs" namespace="/configuration" method="post" enctype="multipart/form-data">
	<s:textfield name="mibsOrganization" label="Organization"/>
	<s:textfield name="mibsName" label="MIB Name"/>
	<s:file name="mibFileName" label="MIB File"/>
	<s:submit value="Upload"/>
	<s:submit value="Delete MIB" action="ManageSnmpDevice_deleteMibByName"/>
</s:form>
</body>
</html>
