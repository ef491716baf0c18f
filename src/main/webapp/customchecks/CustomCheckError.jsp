<%-- Shown when a custom check upload is incomplete or could not be saved --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,java.util.ResourceBundle,org.apache.struts.Globals,org.apache.struts.action.ActionMessage,org.apache.struts.action.ActionMessages" %>
<html>
<head><title>Custom Check</title></head>
<body>
<p>The custom check could not be added.</p>
<% ActionMessages errors = (ActionMessages) request.getAttribute(Globals.ERROR_KEY);
   if (errors != null) {
	   ResourceBundle bundle = ResourceBundle.getBundle("com.telmezo.servlets.CustomCheckResources");
	   for (Iterator it = errors.get(); it.hasNext();) { ActionMessage m = (ActionMessage) it.next(); %>
<p><%= bundle.getString(m.getKey()) %></p>
<% } } %>
</body>
</html>
