/*
 * Runs OS commands in the background and records their progress. Both run overloads wrap a single
 * command or a group in a RunningProcess and submit it to a fixed pool of five threads, so at most
 * five run at once and the rest wait in the queue. Each RunningProcess stores a run record marked
 * RUNNING, then handles each command in turn: it stores a detail record, spawns the command
 * through ExpectJ (prefixing sudo and sending the decrypted password when credentials exist),
 * waits up to the timeout, captures output and status, and saves the detail. Finally it marks the
 * run COMPLETED or FAILED and saves its duration.
 */
package com.telmezo.shell;

import com.telmezo.shell.dao.RemoteProcessDao;
import com.telmezo.shell.dao.RemoteProcessDaoImpl;
import com.telmezo.shell.domain.CmdGroupDefinition;
import com.telmezo.shell.domain.ProcessDefinition;
import com.telmezo.shell.domain.RemoteCmdRun;
import com.telmezo.shell.domain.RemoteCmdRunDetail;
import com.telmezo.utils.Decrypter;
import com.telmezo.utils.Log;

import expectj.ExpectJ;
import expectj.Spawn;
import expectj.TimeoutException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public  class ExecutorManager {
	private static ExecutorService service = Executors.newFixedThreadPool(5);
	private static RemoteProcessDao remoteProcessDao = new RemoteProcessDaoImpl();
	
	public static final String STATUS_RUNNING = "RUNNING";
	public static final String STATUS_COMPLETED = "COMPLETED";
	public static final String STATUS_FAILED= "FAILED";

	public static void run(ProcessDefinition definition){
		RunningProcess r = new RunningProcess(definition);
		service.execute(r);
	}
	
	public static void run(CmdGroupDefinition definition){
		RunningProcess r = new RunningProcess(definition);
		service.execute(r);
	}
	
	private static class RunningProcess implements Runnable{
		private CmdGroupDefinition group;
		private List<ProcessDefinition> defs;
		private String username;
		private String password;
		/**
		 * One run record per instance. Its id is read after the first insertUpdateRun and written
		 * into every detail, which links the detail rows to this run.
		 */
		private RemoteCmdRun run = new RemoteCmdRun();

		/**
		 * For a group, runs all of its definitions in order using the group's credentials, and
		 * keeps the group for the stop-on-error check.
		 */
		public RunningProcess(CmdGroupDefinition definition){
			group= definition;
			defs = group.getDefinitions();
			username = definition.getUsername();
			password = definition.getPassword();
			
			run.setName(definition.getName());
			run.setType("GROUP");
			run.setServer(definition.getServer());
		}
		
		/**
		 * For a single command, builds a list of one; group stays null, so the stop-on-error check
		 * never applies.
		 */
		public RunningProcess(ProcessDefinition definition){
			defs = new ArrayList<ProcessDefinition>();
			defs.add(definition);
			username = definition.getUsername();
			password = definition.getPassword();
			
			run.setName(definition.getName());
			run.setType("COMMAND");
			run.setServer(definition.getServer());
		}
		
		public void run() {
			// Sudo mode is used only when both username and password of the wrapped group or
			// command are non-null.
			boolean isSudo = username != null && password != null;

			boolean groupFailed = false;
			run.setUsername(username);
			run.setStarted(new Date());
			run.setStatus(STATUS_RUNNING);
			// Saved before any command starts, so the RUNNING state is recorded and the run id is
			// available to the details.
			remoteProcessDao.insertUpdateRun(run);
			
			int i = 0;
			for (ProcessDefinition definition : defs) {	
				Log.info("Running remote command " + definition.getName());
				
				RemoteCmdRunDetail detail = new RemoteCmdRunDetail();
				detail.setName(definition.getName());
				detail.setRunId(run.getId());
				// Gives each command's position within the run, counting from 0.
				detail.setIndex(i++);
				detail.setStarted(new Date());
				detail.setStatus(STATUS_RUNNING);
				remoteProcessDao.insertUpdateRunDetail(detail);
				// The definition's timeout is in minutes and is converted to seconds: 5 gives 300.
				long timeoutSecs = definition.getTimeout() * 60;	
				long start = System.currentTimeMillis();
				ExpectJ expectinator = new ExpectJ(timeoutSecs);
				Spawn shell = null;
				try {					
					String command = "";
					if (isSudo) {
						// clear the sudo timeout
						Spawn sk = expectinator.spawn("sudo -k");
						sk.expectClose(1000);
						sk.stop();					
						
						// create a new command
						command = "sudo -S -p password: ";			
						if(definition.getUsername() != null && definition.getUsername().trim().length() > 0)
							command += "-u " + definition.getUsername() + " ";								
					}
					command += definition.getCommand();
					Log.debug("COMMAND: "+ command);

					shell = expectinator.spawn(command);
					if (isSudo) {
						Log.debug("Its a sudo expecting prompt");
						// Waits a fixed second for the prompt instead of matching its text before
						// sending the password.
						try {Thread.sleep(1000);} catch (InterruptedException e) {}
						
						String password = Decrypter.decryptString(definition.getPassword())+ "\n";
						shell.send(password);						
						Log.debug("password sent");
					}
					
					// wait for process to close
					try {
						shell.expectClose(timeoutSecs);
						int exitCode = shell.getExitValue();
						if (exitCode == 0) {
							detail.setStatus(STATUS_COMPLETED);
						}
						else {
							// check for timeout
							String errStr = "";
							// A non-zero exit is labelled a possible timeout when the elapsed
							// seconds reach the limit, since the process may have been stopped at
							// that point.
							double timeElapsed = Math.ceil((System.currentTimeMillis()-start)/1000);
							if (timeElapsed >= timeoutSecs){
								errStr = "Command possibly terminated due to not completing within the given timeout period. ";
							}
							
							detail.setStderr(errStr + "Process exited with exit code: " + exitCode);
							detail.setStatus(STATUS_FAILED);
						}						
					}catch(TimeoutException t) {
						detail.setStderr("Command terminated due to not completing within the given timeout period.");
						detail.setStatus(STATUS_FAILED);
					}					
				}				
				catch(Exception e){
					detail.setStatus(STATUS_FAILED);
					Log.error("Failed to execute OS command " + definition.getName(), e);
					detail.setStderr(e.getClass().getCanonicalName() + " : " + e.getMessage());							
				}finally{
					try{
						if(shell != null){
							// Output is captured even after a failure. The process's stderr is
							// appended after any message set above, separated by a newline.
							detail.setStdout(shell.getCurrentStandardOutContents());
							
							String stdErr = shell.getCurrentStandardErrContents();
							if(detail.getStderr() == null)
								detail.setStderr(stdErr);
							else
								detail.setStderr(detail.getStderr() + "\n" + stdErr);
							
							// Stops a process that is still running, for example after a timeout.
							if(!shell.isClosed())
								shell.stop();
						}
					}finally{
						// The inner finally makes sure the duration and the detail save happen
						// even if reading the output throws.
						detail.setDuration(System.currentTimeMillis() - detail.getStarted().getTime());
						remoteProcessDao.insertUpdateRunDetail(detail);
						
						// Once set, groupFailed stays true. Without stop-on-error, the remaining
						// commands still run, but the run as a whole ends FAILED.
						if(detail.getStatus().equals(STATUS_FAILED))
							groupFailed = true;
					}					
				}
				
				//check if we should stop
				if(group != null){
					//we have a group
					if(group.isStopOnError() && groupFailed){
						// Leaves the loop after the first failure when the group asks to stop on
						// error, so later commands get no detail record.
						break;
					}
				}
			}
			run.setStatus(groupFailed ? STATUS_FAILED : STATUS_COMPLETED);
			run.setDuration(System.currentTimeMillis() - run.getStarted().getTime());
			remoteProcessDao.insertUpdateRun(run);
		}
		
	}
	
	/**
	 * Standalone manual exercise of ExpectJ close and timeout handling with a fixed ten-second
	 * limit, printing the exit code or a timeout notice; it does not use the thread pool.
	 */
	public static void main( String[] args )
	{
		try
		{
			int timeOutSecs = 10;
			long start = System.currentTimeMillis();
			ExpectJ expectinator = new ExpectJ(timeOutSecs);
			Spawn shell = null;		
			
			shell = expectinator.spawn("mspaint");
			try {
				shell.expectClose(timeOutSecs);
				int exitCode = shell.getExitValue();
				System.out.println("Exit code : " + exitCode);
				if (exitCode != 0) {
					double timeElapsed = Math.ceil((System.currentTimeMillis()-start)/1000);
					System.out.println(timeElapsed);
					if (timeElapsed >= timeOutSecs){
						System.out.println("Possible timeout");
					}
					
				}
			}catch(TimeoutException t) {
				System.out.println("Timed out");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
