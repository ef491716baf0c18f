/*
 * Takes thread dumps of this JVM and keeps them in table thread_dump. A dump is the XML of all
 * live threads, <thread-info> with one <thread> element each as ThreadDetailWriter writes them,
 * stored under this server's name with the time it was taken as its id.
 */
package com.telmezo.jvm;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.dashboard.dao.ThreadDumpDao;
import com.telmezo.dashboard.dao.ThreadDumpDaoImpl;
import com.telmezo.dashboard.domain.ApplicareThreadDump;
import com.telmezo.jvm.writer.ThreadDetailWriter;
import com.telmezo.utils.Log;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Date;
import java.util.List;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class ThreadDumpService
{
	private static ThreadDumpService instance = new ThreadDumpService();

	private ThreadDumpDao threadDumpDao = new ThreadDumpDaoImpl();

	private ThreadDetailWriter threadDetailWriter = new ThreadDetailWriter();

	public static ThreadDumpService getInstance()
	{
		return instance;
	}

	/**
	 * Dumps every live thread with its full stack and stores the XML.
	 */
	public void writeThreadDump()
	{
		Element root = new Element("thread-info");
		ThreadMXBean threadMBean = ManagementFactory.getThreadMXBean();
		ThreadInfo[] infos = threadMBean.getThreadInfo(threadMBean.getAllThreadIds(), Integer.MAX_VALUE);
		for(ThreadInfo ti : infos)
		{
			// a thread that ended since its id was read has no info
			if(ti != null)
			{
				root.addContent(threadDetailWriter.getThreadElement(ti));
			}
		}
		String xml = new XMLOutputter().outputString(root);
		threadDumpDao.insert(ServerRuntimeService.getApplicareServerName(), xml, new Date());
		Log.logMessage("Thread dump of " + infos.length + " threads stored", Log.INFO);
	}

	public List<ApplicareThreadDump> getDumps()
	{
		return threadDumpDao.getDumps();
	}

	public List<ApplicareThreadDump> getDumpsByServer(String server, Date[] dates)
	{
		return threadDumpDao.getDumpsByServer(server, dates);
	}

	public String getDump(long id)
	{
		return threadDumpDao.getDump(id);
	}

	public void delete(long id)
	{
		threadDumpDao.delete(id);
	}
}
