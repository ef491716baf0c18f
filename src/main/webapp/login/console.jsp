<%-- Console login: posts the user id and password to Spring Security's form login; keeps the agent's
     url parameter for single sign-on and shows the session's error message after a failed try --%>
<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%
	String url = request.getParameter("url");
	String errorMessage = null;
	String lastUsername = null;
	if ("true".equals(request.getParameter("error"))) {
		errorMessage = (String) session.getAttribute("errorMessage");
		lastUsername = (String) session.getAttribute("LAST_USERNAME");
	}
%>
<html>
<head><title>Applicare Console - Login</title></head>
<body>
<h2>Applicare Console</h2>
<% if (errorMessage != null) { %>
<p class="error" style="color:red"><%= StringEscapeUtils.escapeHtml(errorMessage) %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/login/j_spring_security_check">
	<table>
		<tr><td><label for="j_username">User id</label></td>
			<td><input type="text" id="j_username" name="j_username" value="<%= lastUsername == null ? "" : StringEscapeUtils.escapeHtml(lastUsername) %>"/></td></tr>
		<tr><td><label for="j_password">Password</label></td>
			<td><input type="password" id="j_password" name="j_password"/></td></tr>
	</table>
<% if (url != null) { %>
	<input type="hidden" name="url" value="<%= StringEscapeUtils.escapeHtml(url) %>"/>
<% } %>
	<input type="submit" value="Log in"/>
</form>
</body>
</html>
