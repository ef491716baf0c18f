/*
 * Runs a daemon loop that, about once a minute, reconciles this server's log records with the disk
 * and the index. Each pass loads the records, deletes those marked deleted or whose AUTO file is
 * gone, and runs a cached LogFollower for every file record. It then scans DIR records for
 * untracked files and inserts them as AUTO records for the next pass to follow. followerCache
 * keeps one follower per record id across passes.
 */
package com.telmezo.loganalyzer;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.loganalyzer.dao.LogAnalyzerDao;
import com.telmezo.loganalyzer.dao.LogAnalyzerDaoImpl;
import com.telmezo.loganalyzer.domain.LogFile;
import com.telmezo.loganalyzer.solr.SolrService;
import com.telmezo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogAnalyzerService
{
	private static final LogAnalyzerDao dao = new LogAnalyzerDaoImpl();
	
	private static final Map<Integer,LogFollower> followerCache = new HashMap<Integer, LogFollower>();
	
	private static final SolrService solrService = new SolrService();

	public static void start()
	{
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				while(true)
				{
					try
					{
						// if indexing (solr) service is not running
						// then wait and check again
						if (!solrService.isServerUp()) 
						{
							try
							{
								Log.debug("Applicare indexing service not avaialable");
								Thread.sleep(60000); // 60 secs
								continue;
							}
							catch(InterruptedException ex)
							{
								// An interrupt here only restarts the check; only an interrupt in
								// the end-of-pass sleep stops the thread.
								continue;
							}
						}
								
						long start = System.currentTimeMillis();
						
						List<LogFile> list = dao.getLogs(ServerRuntimeService.getApplicareServerName());
						
						List<LogFile> dirs = new ArrayList<LogFile>();
						// Paths of the file records followed this pass, so the directory scan
						// inserts no second record for a tracked file.
						Set<String> files = new HashSet<String>();
						Log.info("Number of Log files: "+list.size()); 
						for(LogFile l : list)
						{
							Log.info("Processing Log file: "+l.getName()); 
							if (l.getStatus().equalsIgnoreCase("deleted"))
							{
								LogAnalyzerService.delete(l.getId());
								continue;
							}
							
							if (!l.getType().equals("DIR"))
							{
								if (l.getType().equals("AUTO"))
								{
									File f = new File(l.getPath());
									if (!f.exists())
									{
										delete(l.getId());
										continue;
									}
								}
								files.add(l.getPath());
								Log.info("Starting follower service on Log file: "+l.getName());
								// runFollower calls run directly, so files are processed one after
								// another on this thread.
								LogAnalyzerService.runFollower(l);
							}
							else
							{
								Log.info("Found DIR and adding to list: "+l.getName());
								dirs.add(l);
							}
						}
						
						for(LogFile dl : dirs)
						{
							Log.info("Processing files from DIR: "+dl.getName()); 
							File dir = new File(dl.getPath());
							File[] children = dir.listFiles();
							if (dir.exists() && dir.isDirectory() && children != null)
							{
								for(File file : children)
								{
									Log.info("Processing file: "+file.getName()); 
									if (!files.contains(file.getAbsolutePath()))
									{
										// Only files whose first bytes yield a date pattern are
										// registered; the rest are checked again every pass.
										String p = LogFollower.detectDatePattern(file.getAbsolutePath());
										if (p != null)
										{
											LogFile lf = new LogFile();
											lf.setServer(ServerRuntimeService.getApplicareServerName());
											lf.setName(file.getName());
											lf.setPath(file.getAbsolutePath());
											lf.setParent(dl.getId());
											lf.setType("AUTO");
											lf.setPattern(p);
											
											Log.info("Adding file to DB: "+file.getName()); 
											dao.insert(lf);
										}
									}
								}
							}
						}
						
						// Sleeps out the rest of a 60-second cycle from start: a 15-second pass
						// sleeps 45 seconds, a 70-second pass goes straight on.
						long sleep = (start + 60000) - System.currentTimeMillis();
						if (sleep > 0)
						{
							try
							{
								Thread.sleep(sleep);
							}
							catch(InterruptedException ex)
							{
								return;
							}
						}
					}
					catch(Throwable e)
					{
						// Any failure waits 60 seconds, logs the trace and retries, so the loop
						// keeps running after a failed pass.
						try
						{ 
							// wait 60secs before retrying
							Thread.sleep(60000);
						}
						catch(InterruptedException ex) {}
						
						Log.printStacktrace(e);
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * Drops the index entries, the cached follower and its tracking file, then the database row.
	 */
	public static void delete(int id)
	{
		solrService.delete(id);
		LogFollower f = followerCache.remove(id);
		if (f != null)
		{
			f.deleteTrackingFile();
		}
		dao.delete(id);
	}
	
	private static void runFollower(LogFile l)
	{
		LogFollower follower = followerCache.get(l.getId());
		if (follower == null)
		{
			follower = new LogFollower(l);
			followerCache.put(l.getId(), follower);
		}
		
		follower.run();
	}
	
	public static void main(String a[])
	{
		// The worker is a daemon thread, so this loop keeps the JVM alive.
		start();
		while(true)
		{
			try
			{
				Thread.sleep(5000);
			}
			catch(InterruptedException ex) {}
		}
	}
}
