/*
 * Takes one snapshot of the System V message queues of a given user. The user's processes are
 * listed with ps and the queues with ipcs, and both outputs go to one IPCSOutputParser, ps output
 * first. The parsed per-queue stats are then totalled into a TuxQueuePollingStat. Every command
 * runs through runCommand, which reads the process's output before waiting for it to exit.
 */
package com.telmezo.tuxedo.job;

import com.telmezo.tuxedo.domain.TuxQueuePollingStat;
import com.telmezo.tuxedo.domain.TuxQueueStats;
import com.telmezo.tuxedo.parser.IPCSOutputParser;
import com.telmezo.utils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;

class QueueMonitor {
	public TuxQueuePollingStat run(String owner)  {
		String ps = null;
		// Only a non-zero exit from ps ends the poll with null. The job treats a null result as a
		// monitor to skip.
		ExecutionStatus status = runCommand("ps -o pid=\"ProcessID\" -o comm=\"ProcessName\" -u " + owner);
		if (status.getExitCode() != 0) {
			return null;
		}
		ps = status.getStdOut();
		
		IPCSOutputParser parser = new IPCSOutputParser(owner);
		parser.parsePS(ps);
		
		// On Linux, queue and process columns come from two separate ipcs calls, parsed in that
		// order. Any other OS gets them from one ipcs -qop listing, handled by parseQAIX.
		if (System.getProperty("os.name").toLowerCase().indexOf("linux") > -1) {
			String q = null;
			status = runCommand("ipcs -q");
			q = status.getStdOut();
			
			String p = null;
			status = runCommand("ipcs -p");
			p = status.getStdOut();
			
			parser.parseQ(q);
			parser.parseP(p);
		} else {
			String q = null;
			status = runCommand("ipcs -qop");
			q = status.getStdOut();
			
			parser.parseQAIX(q);
		}
		
		List<TuxQueueStats> list = parser.getList();
		
		// The totals are plain int sums over every parsed queue. An empty list gives 0 messages,
		// and the job then sends no queue alerts.
		int messages = 0;
		int size = 0;
		for (TuxQueueStats stat : list) {
			messages += stat.getMessages();
			size += stat.getSize();
		}
		
		TuxQueuePollingStat stat = new TuxQueuePollingStat();
		
		// The poll time is truncated to the whole minute, so a poll at 10:42:37.512 is stored as
		// 10:42:00.000.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		stat.setPolled(c.getTime());
		stat.setStats(list);
		stat.setMessages(messages);
		stat.setSize(size);
		
		return stat;
	}
	
	/**
	 * Runs the command through Runtime.exec, which splits it on whitespace and uses no shell. It
	 * reads all of stdout with each line ending in a newline, then waits for exit and logs a
	 * non-zero code. If exec or the read throws, the default status comes back: exit code 0 and a
	 * null stdout.
	 */
	private ExecutionStatus runCommand(String command) {
		ExecutionStatus status = new ExecutionStatus();
		
		try {
			Process pr = Runtime.getRuntime().exec(command);
			BufferedReader buf = new BufferedReader(new InputStreamReader(pr.getInputStream()));

			String line = "";
			StringBuilder stdout = new StringBuilder();
			while ((line = buf.readLine()) != null) {
				stdout.append(line).append("\n");
			}
			
			int exitCode = pr.waitFor();
			status.setExitCode(exitCode);
			
			if (exitCode != 0) {
				Log.error("[Tux Queue Monitor] Returned a failed exit code for command " + command);
			}
			
			status.setStdOut(stdout.toString());
			
			return status;
		} catch (Exception e) {
			Log.error("[Tux Queue Monitor] Failed to execute command " + command, e);
		}
		
		return status;
	}
	
	/**
	 * Carries the exit code and captured stdout of one command back from runCommand.
	 */
	private static class ExecutionStatus {
		private int exitCode;
		private String stdOut;
		private String stdErr;
		
		public int getExitCode() {
			return exitCode;
		}
		public void setExitCode(int exitCode) {
			this.exitCode = exitCode;
		}
		public String getStdOut() {
			return stdOut;
		}
		public void setStdOut(String stdOut) {
			this.stdOut = stdOut;
		}
		public String getStdErr() {
			return stdErr;
		}
		public void setStdErr(String stdErr) {
			this.stdErr = stdErr;
		}
	}
}
