<%-- Mobile application tokens (MobileAction): add or edit an application, list, edit and delete the saved ones --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Mobile Applications</title></head>
<body>
<h2>Mobile Applications</h2>
<s:actionerror/>
<s:actionmessage/>
<s:form action="MobileApplication_execute" namespace="/configuration" method="post">
	<s:hidden name="isupdate"/>
	<s:hidden name="editAbleId"/>
	<s:textfield name="applicationName" value="%{mgtDto.applicationName}" label="Application Name"/>
	<s:select name="deviceType" value="%{mgtDto.deviceType}" label="Device Type" list="#{'Select Device':'Select Device', '1':'Android', '2':'iOS'}"/>
	<s:submit value="%{isupdate ? 'Update' : 'Generate Token'}"/>
</s:form>
<table border="1">
	<tr><th>Application Name</th><th>Device Type</th><th>Token</th><th></th></tr>
	<s:iterator value="list">
	<tr>
		<td><s:property value="applicationName"/></td>
		<td><s:property value="deviceType"/></td>
		<td><s:property value="genUid"/></td>
		<td>
			<s:url var="editUrl" action="MobileApplication_editMobileConfig" namespace="/configuration">
				<s:param name="id" value="id"/>
				<s:param name="applicationName" value="applicationName"/>
				<s:param name="deviceType" value="deviceType"/>
			</s:url>
			<s:url var="deleteUrl" action="MobileApplication_deleteEditMobileCon" namespace="/configuration">
				<s:param name="id" value="id"/>
			</s:url>
			<s:a href="%{editUrl}">Edit</s:a> <s:a href="%{deleteUrl}">Delete</s:a>
		</td>
	</tr>
	</s:iterator>
</table>
</body>
</html>
