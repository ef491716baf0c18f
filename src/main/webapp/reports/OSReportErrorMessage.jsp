<%-- Shown by the report print when the operating system of the server (label) is not known --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>OS Analyzer Report</title></head>
<body>
<p>The OS Analyzer Report could not be made for server <b><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(request.getParameter("label"))) %></b>: its operating system is not known (the agent did not answer or is older than 7.1.8).</p>
</body>
</html>
