/*
 * Quartz job that runs one scheduled entry. It reads either a single command under "command" or a
 * command group under "group" from its job data, preferring the command when both are present. It
 * then logs the name and hands the entry to ExecutorManager, which queues it on its own thread
 * pool, so execute returns without waiting for the command.
 */
package com.telmezo.shell;

import com.telmezo.shell.domain.CmdGroupDefinition;
import com.telmezo.shell.domain.ProcessDefinition;
import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class CommandRunnerJob implements Job {

	public void execute(JobExecutionContext ctx) throws JobExecutionException {		
		ProcessDefinition def = (ProcessDefinition) ctx.getJobDetail().getJobDataMap().get("command");
		CmdGroupDefinition grp = (CmdGroupDefinition) ctx.getJobDetail().getJobDataMap().get("group");
		String name = def == null ? grp.getName() : def.getName();
		
		
		Log.info("Running schedule: " + name);
		if(def != null){
			ExecutorManager.run(def);
		}else{
			ExecutorManager.run(grp);
		}
	}

}
