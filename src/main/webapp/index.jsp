<%-- Welcome page of /applicare/: sends the browser to the console login --%>
<% response.sendRedirect(request.getContextPath() + "/login/console.jsp"); %>
