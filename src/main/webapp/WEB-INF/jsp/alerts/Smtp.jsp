<%-- SMTP settings page (SendTestMail): edit, test the connection, send a test mail, save --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>SMTP Settings</title></head>
<body>
<h2>SMTP Settings</h2>
<s:actionerror/>
<s:actionmessage/>
<s:fielderror/>
<s:form action="testmail_saveConfiguration" namespace="/configuration" method="post">
	<s:textfield name="hostname" label="SMTP Host"/>
	<s:textfield name="port" label="Port"/>
	<s:textfield name="userID" label="User"/>
	<s:password name="password" label="Password" showPassword="true"/>
	<s:password name="confirmPassword" label="Confirm Password" showPassword="true"/>
	<s:textfield name="mailFrom" label="Mail From"/>
	<s:textfield name="mailTo" label="Send Alerts To"/>
	<s:checkbox name="noAuth" label="No Authentication"/>
	<s:checkbox name="ssl" label="SSL"/>
	<s:submit value="Save"/>
	<s:submit value="Test Connection" action="testmail_testConnection"/>
	<s:submit value="Send Test Email" action="testmail_sendTestEmail"/>
</s:form>
</body>
</html>
