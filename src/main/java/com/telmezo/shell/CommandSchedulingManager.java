/*
 * Rebuilds the Quartz schedule of remote commands for this server. start first deletes every job
 * in the REMOTE_COMMANDS group so a restart does not leave old jobs behind. It then loads this
 * server's schedules and registers one CommandRunnerJob per schedule with a cron trigger, putting
 * either the command or the group into the job data where CommandRunnerJob looks for it.
 */
package com.telmezo.shell;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.shell.dao.RemoteProcessDao;
import com.telmezo.shell.dao.RemoteProcessDaoImpl;
import com.telmezo.shell.domain.ProcessSchedule;
import com.telmezo.startup.StartApplicare;
import com.telmezo.utils.Log;

import java.util.List;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;

public class CommandSchedulingManager {
	private static final String JOB_GROUP = "REMOTE_COMMANDS";
	public static final CommandSchedulingManager instance = new CommandSchedulingManager();
	private RemoteProcessDao dao = new RemoteProcessDaoImpl();
	private CommandSchedulingManager(){};
	
	public static CommandSchedulingManager getInstance(){
		return instance;
	}
	
	public void start() {		
		Scheduler scheduler = StartApplicare.scheduler;

		// We need to delete all existing jobs
		try {
			// If listing or deleting jobs fails, the error is only logged and scheduling
			// continues.
			String[] details = scheduler.getJobNames(JOB_GROUP);
			Log.info("Number of existing jobs: " + details.length);
			for (String name : details){
				scheduler.deleteJob(name, JOB_GROUP);
			}
		}
		catch (SchedulerException e1) {
			Log.error("CommandSchedulingManager: failed to delete existing jobs", e1);
		}
	
		// Schedule a job for each schedule
		List<ProcessSchedule> list = dao.getSchedules(ServerRuntimeService.getApplicareServerName());
		for(ProcessSchedule s: list){		
			try {
				// The schedule id serves as both the job name and the trigger name within the
				// group, so ids must be unique for every schedule to register.
				JobDetail detail = new JobDetail(s.getId(), JOB_GROUP, CommandRunnerJob.class);
				
				// Any type other than "COMMAND" is treated as a group.
				if(s.getType().equals("COMMAND")){
					detail.getJobDataMap().put("command", dao.getProcess(s.getCmdId()));
				}else{
					detail.getJobDataMap().put("group", dao.getGroup(s.getCmdId()));				
				}				
					
				// The schedule string is read as a cron expression. Any failure here or in
				// scheduleJob is caught below per schedule, so one bad entry skips only itself and
				// the remaining schedules are still registered.
				Trigger trigger = new CronTrigger(s.getId(), JOB_GROUP, s.getSchedule());		
				scheduler.scheduleJob(detail, trigger);
			}
			catch (Exception e) {
				Log.error("CommandSchedulingManager: scheduling exception",e);
			}
		}
	}	
}
