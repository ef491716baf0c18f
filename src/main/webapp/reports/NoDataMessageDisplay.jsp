<%-- Shown by the report print when the report has no pages --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>No Data</title></head>
<body>
<h3><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(request.getParameter("label") == null ? "Report" : request.getParameter("label")) %></h3>
<p>No data is available for the specified criteria.</p>
</body>
</html>
