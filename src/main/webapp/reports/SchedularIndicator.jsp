<%-- State of the report scheduler, with start and shutdown (posts to SchedulerAdministration) --%>
<%@ page contentType="text/html; charset=UTF-8" import="org.quartz.Scheduler,com.telmezo.reports.scheduler.ApplicareSchedulers" %>
<html>
<head><title>Report Scheduler Indicator</title></head>
<body>
<h2>Report Scheduler Indicator</h2>
<% Scheduler sched = ApplicareSchedulers.getInstance().getApplicareReportQuartzScheduler();
   boolean running = sched != null && sched.isStarted() && !sched.isShutdown() && !sched.isInStandbyMode(); %>
<p>The report scheduler is <b><%= running ? "running" : "stopped" %></b>.</p>
<form action="<%= request.getContextPath() %>/reports/SchedulerAdministration" method="post">
	<input type="hidden" name="action" value="<%= running ? "shutdown" : "start" %>"/>
	<input type="submit" value="<%= running ? "Shut down" : "Start" %>"/>
</form>
</body>
</html>
