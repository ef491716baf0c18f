/*
 * One saved custom report (row of my_reports): its id, description, server, the three chosen
 * columns, notes and the order and group columns, all set once through the constructor. Listed
 * by SchedulerBean.getCustomRports for the custom report administration page.
 */
package com.telmezo.reports.BeanClasses;

public class CustomReportMBean {
	private int rl;
	private String reportDesc = null;
	private String serverName = null;
	private String custCol1 = null;
	private String custCol2 = null;
	private String custCol3 = null;
	private String notes = null;
	private String orderBy = null;
	private String groupBy = null;

	public CustomReportMBean(int rl, String reportDesc, String serverName, String custCol1, String custCol2, String custCol3, String notes, String orderBy,
			String groupBy) {
		this.rl = rl;
		this.reportDesc = reportDesc;
		this.serverName = serverName;
		this.custCol1 = custCol1;
		this.custCol2 = custCol2;
		this.custCol3 = custCol3;
		this.notes = notes;
		this.orderBy = orderBy;
		this.groupBy = groupBy;
	}
	public int getRl() {
		return rl;
	}
	public String getReportDesc() {
		return reportDesc;
	}
	public String getServerName() {
		return serverName;
	}
	public String getCustCol1() {
		return custCol1;
	}
	public String getCustCol2() {
		return custCol2;
	}
	public String getCustCol3() {
		return custCol3;
	}
	public String getNotes() {
		return notes;
	}
	public String getOrderBy() {
		return orderBy;
	}
	public String getGroupBy() {
		return groupBy;
	}
}
