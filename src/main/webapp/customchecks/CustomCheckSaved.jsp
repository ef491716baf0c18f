<%-- Shown when an uploaded custom check has been added to the knowledge base --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Custom Check</title></head>
<body>
<p>The custom check has been added.</p>
</body>
</html>
