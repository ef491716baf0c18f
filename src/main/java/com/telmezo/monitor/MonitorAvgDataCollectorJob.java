/*
 * Quartz job that, for each app, rolls up its servers' response time, connection states, recent
 * error counts and transaction counts into monitor average rows. It takes a time range from
 * DateRangeUtil and asks ServerRuntimeService for the apps and their servers. It then reads
 * averages and counts from the DAOs and writes the result through insertMonitorAvgData. Per-app
 * counters and name lists are reset at the top of each loop pass, so values never carry over from
 * one app to the next.
 */
package com.telmezo.monitor;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.http.reponse.HttpResponseDaoImpl;
import com.telmezo.monitor.dao.MonitorDataDao;
import com.telmezo.monitor.dao.MonitorDataDaoImpl;
import com.telmezo.profiling.dao.HttpErrorContextDaoImpl;
import com.telmezo.profiling.dao.JNDIExceptionContextDaoImpl;
import com.telmezo.profiling.dao.SQLExceptionContextDaoImpl;
import com.telmezo.profiling.dao.TransactionDao;
import com.telmezo.profiling.dao.TransactionDaoImpl;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

// Job to collect tcount, qcount, ucount, avgresponsetime per app and insert into monitoravgdata
public class MonitorAvgDataCollectorJob implements Job {
    
    /**
     * Static, so every job instance the scheduler creates reuses one set of DAOs and the same
     * service singleton.
     */
    private static MonitorDataDao monitorDataDao = new MonitorDataDaoImpl();
    private static TransactionDao transactionDao = new TransactionDaoImpl();
    private static ServerRuntimeService serverRuntimeService = ServerRuntimeService.getInstance();

    private static HttpErrorContextDaoImpl errorContextDao = new HttpErrorContextDaoImpl();
	private static HttpResponseDaoImpl httpResponseDaoImpl = new HttpResponseDaoImpl();
	private static SQLExceptionContextDaoImpl sqlErrorsDaoImpl = new SQLExceptionContextDaoImpl();
	private static JNDIExceptionContextDaoImpl jndiErrorsDaoImpl = new JNDIExceptionContextDaoImpl();
	
    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
    	
        int ucount = 0;
        double avgResponseTime = 0.0f;
        int tcount = 0;
        int qcount = 0;
        int serverUp = 0;
        int slowServer = 0;
        int deadServer = 0;
        
        String upServers = "";
        String deadServers = "";
        String slowServers = "";

        int errorsCount = 0;
        int sqlErrorsCount = 0;
        int jndiErrorsCount = 0;

        Calendar cal = Calendar.getInstance();
        boolean failed = false;
        
        try{
        	
        	List<String> apps = serverRuntimeService.getDistinctApps();

        	// dates[0] is the range start and dates[1] its end. The average uses the whole range,
        	// the error counts a window just before the start, and the transaction counts the last
        	// two minutes before the end.
        	Date[] dates = DateRangeUtil.getDateFromCode(null);
            cal.setTime(dates[0]);
            // cal moves to one minute before the start, so the error counts cover [start - 1 min,
            // start]; for example, a start of 10:05 counts errors from 10:04 to 10:05.
            cal.add(Calendar.MINUTE, -1);

            for(String app:apps){
            	
            	jndiErrorsCount = 0;
            	sqlErrorsCount = 0;
            	errorsCount = 0;
            	deadServer = 0;
            	serverUp = 0;
                slowServer = 0;
                tcount = 0;
                qcount = 0;
                ucount = 0;
                avgResponseTime = 0.0f;
                
                upServers = "";
                deadServers = "";
                slowServers = "";
            	
            	try {
            	List<String> serverNames = serverRuntimeService.getServersFilterByAppAndUser(app);
            	
                // servers of this app as array
                String[] serverNamesArray = new String[serverNames.size()];
                // An app with no servers yields an empty array, and the check below skips it, so
                // no row is written for that app.
                serverNamesArray = serverNames.toArray(serverNamesArray);
                //Get tcount, ucount, qcount for particular set of servers
                if(serverNamesArray.length > 0) {
                    Map<String, Double> resultMap = monitorDataDao.getAvgByServersAndDate(serverNamesArray, dates[0], dates[1]);
                    // Rounds to one decimal place: an "art" of 12.34 becomes round(123.4) = 123,
                    // which divides back to 12.3.
                    avgResponseTime = Math.round(resultMap.get("art") * 10.0) / 10.0;
                    
                    for(ServerInfo serverInfo : serverRuntimeService.getAllServers()) {
                    	// getAllServers returns every known server, so servers that belong to
                    	// other apps are passed over here.
                    	if(!serverNames.contains(serverInfo.getName())) continue;
                    	
                        // Counts every server of this app; the up and dead totals are subtracted
                        // after the loop, leaving the slow count.
                        slowServer++;
                    	// Any status other than "Connected" or "Not Connected" counts as slow.
                    	// Names in each group are joined with "$", for example "s1$s2".
                    	if(serverInfo.getStatus().equals("Connected")){
                            serverUp++;
                            
                            if(upServers.length()>0) {
                            	upServers=upServers+"$";
                            }
                            upServers=upServers+serverInfo.getName(); 
                    	}else if(serverInfo.getStatus().equals("Not Connected")){
                            deadServer++;
                            
                            if(deadServers.length()>0) {
                            	deadServers=deadServers+"$";
                            }
                            deadServers=deadServers+serverInfo.getName();
                    	} else {
                            // slow
                            if(slowServers.length()>0) {
                            	slowServers=slowServers+"$";
                            }
                            slowServers=slowServers+serverInfo.getName();
                        }
                    }
                    // For example, 5 servers with 3 Connected and 1 Not Connected leave 5 - 3 - 1
                    // = 1 slow server.
                    slowServer = slowServer - serverUp - deadServer;


                    // HTTP error contexts and HTTP responses are summed into one error count. Both
                    // use the minute before dates[0], one passed as Dates and the other as epoch
                    // milliseconds.
                    errorsCount += errorContextDao.getTotalRecordsCount(serverNames, new Date[]{cal.getTime(), dates[0]}, null, null);
                    errorsCount += httpResponseDaoImpl.getTotalRecordsCount(cal.getTimeInMillis(), dates[0].getTime(),
                            serverNames, null, null);

                    sqlErrorsCount = sqlErrorsDaoImpl.getTotalRecordsCount(cal.getTime(), dates[0], serverNames);
                    jndiErrorsCount = jndiErrorsDaoImpl.getTotalRecordsCount(cal.getTime(), dates[0], serverNames);

                    // Transaction counts cover the 120000 ms (two minutes) up to dates[1]. Each
                    // entry is keyed by timestamp and holds a comma-separated value.
                    Map<Date,String> txnCountsByTime = transactionDao.getTxnCountsBasedOnApp(new Date(dates[1].getTime()-120000), new Date(dates[1].getTime()), serverNames);

                    if(txnCountsByTime.size()>0) {
                    	for(Map.Entry<Date, String> e: txnCountsByTime.entrySet()) {
                    		// The first field is tcount and the second is ucount, and qcount is
                    		// their difference: "10,4" gives tcount 10, ucount 4 and qcount 6.
                    		// Values with fewer than two fields write no row.
                    		String[] valueArray = e.getValue().split(",");
                    		if(valueArray.length>1) {
                        		// Every row for this app repeats the same average, server status
                        		// and error counts; only the timestamp and the transaction counts
                        		// differ between rows.
                        		monitorDataDao.insertMonitorAvgData(e.getKey(), app, Integer.parseInt(valueArray[0]), avgResponseTime, Integer.parseInt(valueArray[1]), Integer.parseInt(valueArray[0])-Integer.parseInt(valueArray[1]), serverUp, deadServer, slowServer, errorsCount, sqlErrorsCount, jndiErrorsCount, upServers, deadServers, slowServers);
                    		}
                    	}
                    } else {
                    	// With no transaction data, one row is still written at dates[0], with
                    	// tcount, ucount and qcount left at zero.
                    	monitorDataDao.insertMonitorAvgData(dates[0], app, tcount, avgResponseTime, ucount, qcount, serverUp, deadServer, slowServer, errorsCount, sqlErrorsCount, jndiErrorsCount, upServers, deadServers, slowServers);
                    }
                }
            	} catch(Exception ex) {
            	    // An exception for one app, such as a count that fails Integer.parseInt, skips
            	    // only that app; the remaining apps are still processed.
            	    Log.printStacktrace(ex);
            	    failed = true;
            	}
            }
        } catch(Exception e) {
            // An exception outside the per-app work ends the pass, so the remaining apps get no
            // rows in this run.
            Log.printStacktrace(e);
            failed = true;
        }
        // Logged only when no exception occurred during the run.
        if(!failed) {
            Log.info("Successfully completed MonitorAvgDataCollector job");
        }
    }

}
