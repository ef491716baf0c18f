/*
 * The process and network-connection snapshots: with snapshots enabled for this server, a run of
 * the minute job stores the top-like process list in processes_snaps and the connection list in
 * netconnections_snaps with one netconnections_snaps_detail row per connection; with them
 * disabled it stores nothing.
 */
package com.telmezo.processesSnapsServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dao.BaseSpringJDBCDao;
import com.telmezo.snapsServices.SnapServicesController;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ProcessesSnapJobTest
{
	/**
	 * Plain JDBC access, through the inherited jdbcTemplate, for setting up rows and counting
	 * them.
	 */
	static class Db extends BaseSpringJDBCDao
	{
		int count(String sql)
		{
			return jdbcTemplate.queryForInt(sql);
		}

		void update(String sql, Object... args)
		{
			jdbcTemplate.update(sql, args);
		}
	}

	private static Db db;

	@BeforeClass
	public static void home() throws Exception
	{
		if (System.getProperty("server.name") == null)
		{
			System.setProperty("server.name", "jvmtest");
		}
		TestHome.init();
		db = new Db();
		// Deleting first leaves exactly one row for this server, with both snapshot kinds disabled
		// and both intervals 0.
		db.update("delete from server where name = ?", ServerRuntimeService.getApplicareServerName());
		db.update("insert into server (name, enable_processes_snaps, snaps_interval_minutes, enable_netconnections_snaps, network_snaps_interval_minutes) values (?,0,0,0,0)", ServerRuntimeService.getApplicareServerName());
	}

	/** The developer licence allows one server: the admin's tests add theirs. */
	@AfterClass
	public static void removeServer()
	{
		db.update("delete from server where name = ?", ServerRuntimeService.getApplicareServerName());
	}

	@Test
	public void enabledSnapshotsAreStoredDisabledOnesNot() throws Exception
	{
		// Emptied first so the counts below are absolute.
		db.update("delete from processes_snaps");
		db.update("delete from netconnections_snaps");
		// With both kinds disabled, the run must store nothing.
		new ProcessesSnapJob().execute(null);
		assertEquals(0, db.count("select count(*) from processes_snaps"));
		assertEquals(0, db.count("select count(*) from netconnections_snaps"));

		// Both snapshot kinds are enabled with an interval of 5 minutes for this server.
		ProcessesSnapServicesController.getInstance().update_ProcessesSnapEnable_Status_Interval(true, 5, ServerRuntimeService.getApplicareServerName());
		SnapServicesController.getInstance().update_NetConnectionSnapEnable_Status_Interval(true, 5, ServerRuntimeService.getApplicareServerName());
		// A listening socket and a connected client ensure that at least one TCP connection and
		// one LISTEN socket exist while the job runs; both are closed only afterwards.
		ServerSocket listener = new ServerSocket(0);
		Socket client = new Socket("127.0.0.1", listener.getLocalPort());
		try
		{
			new ProcessesSnapJob().execute(null);
		}
		finally
		{
			client.close();
			listener.close();
		}
		assertEquals(1, db.count("select count(*) from processes_snaps where server = '" + ServerRuntimeService.getApplicareServerName() + "'"));
		// The tree for this server lists the single stored snapshot, whose id fetches its process
		// XML.
		List<SnapShotDetail> tree = ProcessesSnapServicesController.getInstance().getProcessesSnapsTreeDataOnServer(ServerRuntimeService.getApplicareServerName());
		assertEquals(1, tree.size());
		String xml = ProcessesSnapServicesController.getInstance().getProcessesSnapsAttribValues(tree.get(0).getId());
		assertTrue(xml, xml.startsWith("<items>") && xml.contains("<p ") && xml.contains("processes:"));

		assertEquals(1, db.count("select count(*) from netconnections_snaps where server = '" + ServerRuntimeService.getApplicareServerName() + "' and conn_tcp > 0"));
		// The sum of the per-type connection counts must equal the number of detail rows, one row
		// per connection.
		assertEquals(db.count("select conn_tcp + conn_udp + conn_raw + conn_unix from netconnections_snaps"),
				db.count("select count(*) from netconnections_snaps_detail where server_name = '" + ServerRuntimeService.getApplicareServerName() + "'"));
		// The listener's port appears exactly once in the LISTEN state.
		assertEquals(1, db.count("select count(*) from netconnections_snaps_detail where local_port = " + listener.getLocalPort() + " and state = 'LISTEN'"));

		// not due again within the interval
		new ProcessesSnapJob().execute(null);
		// Still one row each, so the second run stored nothing.
		assertEquals(1, db.count("select count(*) from processes_snaps"));
		assertEquals(1, db.count("select count(*) from netconnections_snaps"));
	}
}
