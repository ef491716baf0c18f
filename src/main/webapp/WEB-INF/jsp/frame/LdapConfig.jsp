<%-- LDAP settings, LDAP connection test, LDAP user search and the roles/applications of one LDAP user
     (Struts 2 LdapConfigAction under /configuration) --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>LDAP Configuration</title></head>
<body>
<h2>LDAP Configuration</h2>
<s:actionerror/>
<s:actionmessage/>

<s:form action="Ldap_saveConfiguration" namespace="/configuration" method="post">
	<s:textfield name="servername" label="Server name"/>
	<s:textfield name="port" label="Port"/>
	<s:textfield name="dn" label="Domain (DN)"/>
	<s:textfield name="ldapUserId" label="Bind user DN"/>
	<s:password name="ldapPassword" label="Bind password" showPassword="true"/>
	<s:textfield name="userBase" label="User base"/>
	<s:textfield name="userFilter" label="User filter"/>
	<s:textfield name="groupBase" label="Group base"/>
	<s:textfield name="groupFilter" label="Group filter"/>
	<s:select name="secureEnabled" label="SSL" list="{'false','true'}"/>
	<s:select name="auth" label="LDAP login" list="{'false','true'}"/>
	<s:select name="role" label="Read-only role for users without roles" list="{'false','true'}"/>
	<s:submit value="Save"/>
	<tr><td colspan="2"><input type="submit" value="Test connection" onclick="this.form.action='Ldap_testServerConnection.do'"/></td></tr>
</s:form>

<h3>LDAP users</h3>
<s:form action="Ldap_searchUser" namespace="/configuration" method="post">
	<s:textfield name="searchUserName" label="User id"/>
	<s:textfield name="searchFirstName" label="First name"/>
	<s:textfield name="searchLastName" label="Last name"/>
	<s:submit value="Search"/>
</s:form>
<s:if test="listOfAvailableLdapUser != null && listOfAvailableLdapUser.size() > 0">
<table border="1">
	<tr><th>User id</th><th>First name</th><th>Last name</th><th>Email</th><th>Roles</th><th></th></tr>
	<s:iterator value="listOfAvailableLdapUser">
	<tr>
		<td><s:property value="userId"/></td>
		<td><s:property value="firstName"/></td>
		<td><s:property value="lastName"/></td>
		<td><s:property value="email"/></td>
		<td><s:property value="userRoles"/></td>
		<td><s:if test="canBeEditOrDelete">
			<s:url var="editUrl" action="Ldap_getRoleByUserId" namespace="/configuration"><s:param name="userId" value="userId"/></s:url>
			<s:a href="%{editUrl}">Edit role</s:a>
		</s:if></td>
	</tr>
	</s:iterator>
</table>
</s:if>

<s:if test="userId != null && availableUserRole != null && availableUserRole.size() > 0">
<h3>Role of <s:property value="userId"/></h3>
<s:form action="Ldap_saveLdapUserRole" namespace="/configuration" method="post">
	<s:hidden name="userId"/>
	<s:select name="selectedRole" label="Role" list="availableUserRole" headerKey="Select Role" headerValue="Select Role"/>
	<s:checkbox name="allApplicationsSelected" label="All applications"/>
	<s:checkboxlist name="selectedApplications" label="Applications" list="listApplications"/>
	<s:submit value="Save role"/>
</s:form>
</s:if>
<p><a href="<%= request.getContextPath() %>/dashboard/Dashboard.do">Home</a></p>
</body>
</html>
