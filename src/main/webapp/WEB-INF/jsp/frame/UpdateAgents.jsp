<%-- Agent update page: lists the running servers as "name - version" and updates the chosen agents
     (Struts 2 UpdateAgents under /configuration) --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Update Agents</title></head>
<body>
<h2>Update Agents</h2>
<s:actionerror/>
<s:actionmessage/>
<s:form action="UpdateAgents_updateAgents" namespace="/configuration" method="post">
	<s:checkboxlist name="selectedServers" label="Running servers" list="listServers"/>
	<s:submit value="Update"/>
</s:form>
<p><a href="<%= request.getContextPath() %>/dashboard/Dashboard.do">Home</a></p>
</body>
</html>
