/*
 * Quartz job that, on each run, takes the current collection contexts and inserts each one still
 * reachable through its weak reference as a record tagged with this server's name. Runs are
 * serialized on a class-wide lock, and any exception is logged rather than passed back to the
 * scheduler.
 */
package com.telmezo.collection.monitors;

import com.telmezo.aop.shared.CollectionsContext;
import com.telmezo.aop.shared.CollectionsContextManager;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.profiling.dao.CollectionContextDaoImpl;
import com.telmezo.utils.Log;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This job writes out collections context summary for collections that run within
 * a CollectionsContext
 *
 */
public class CollectionContextWriterJob implements Job {
	
	/**
	 * Static so it is shared by every instance; Quartz makes a new job object per run, so an
	 * instance field would not stop overlapping runs.
	 */
	private static Object lock = new Object();

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		Log.debug("Running CollectionContextWriterJob ");
		
		synchronized (lock) {
			
			try{
				CollectionsContext[] collections = CollectionsContextManager.getCollections();
		
				if(collections != null && collections.length > 0){

					String currentServerName = ServerRuntimeService.getApplicareServerName();
					
					CollectionContextDaoImpl daoImpl = new CollectionContextDaoImpl();
					
					for(int i=0;i<collections.length;i++){
						// get collection context
						CollectionsContext cc = collections[i];
						// context objects can get gc'd before they are logged here
						if(cc.getWeakReference().get() != null){
							daoImpl.insertCollection(cc, currentServerName);
						}
					}
				}

			}catch(Exception e){
				Log.error("Failed to execute CollectionContextWriterJob ", e);
				e.printStackTrace();
			}
		}
	}
}
