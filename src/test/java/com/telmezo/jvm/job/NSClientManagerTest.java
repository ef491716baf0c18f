/*
 * Windows performance counters through NSClient (NSClientManager): a local socket answers every
 * counter request the way an NSClient++ agent does, and the counters reach the manager's stats.
 */
package com.telmezo.jvm.job;

import static org.junit.Assert.assertEquals;

import com.telmezo.TestHome;
import com.telmezo.startup.StartApplicare;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public class NSClientManagerTest
{
	@Test
	public void countersAreReadIntoTheStats() throws Exception
	{
		TestHome.init();
		// Port 0 lets the system pick a free port, which is written into nsclient.properties
		// below.
		final ServerSocket server = new ServerSocket(0);
		Thread agent = new Thread()
		{
			public void run()
			{
				try
				{
					// Serves one connection at a time until server.close in finally makes accept
					// throw, which ends the thread.
					while (true)
					{
						Socket s = server.accept();
						// Reads up to 1024 bytes of the request without parsing it, so every
						// counter gets the same answer, 42.
						s.getInputStream().read(new byte[1024]);
						s.getOutputStream().write("42".getBytes("ISO-8859-1"));
						s.close();
					}
				}
				catch (Exception e)
				{
				}
			}
		};
		// A daemon thread cannot keep the JVM alive if the socket is never closed.
		agent.setDaemon(true);
		agent.start();
		// The host and port file must be written into telmezo_home before the manager is built
		// below.
		Files.write(new File(System.getProperty("telmezo_home"), "nsclient.properties").toPath(),
				("host=127.0.0.1\nport=" + server.getLocalPort() + "\n").getBytes("ISO-8859-1"));
		Properties props = new Properties();
		props.setProperty("org.quartz.scheduler.instanceName", "NSClientManagerTest");
		props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
		props.setProperty("org.quartz.threadPool.threadCount", "2");
		// Two threads and the default job store; it is started because the manager's counters
		// arrive in the background while the test waits.
		Scheduler scheduler = new StdSchedulerFactory(props).getScheduler();
		scheduler.start();
		Scheduler before = StartApplicare.scheduler;
		StartApplicare.scheduler = scheduler;
		try
		{
			// The constructor is not public, so reflection builds a fresh manager.
			Constructor<NSClientManager> make = NSClientManager.class.getDeclaredConstructor();
			make.setAccessible(true);
			NSClientManager manager = make.newInstance();
			// Polls every 100 ms for at most 10 seconds, then lets the assertion report the last
			// value.
			long end = System.currentTimeMillis() + 10000;
			while (manager.getStats().v_swtch != 42 && System.currentTimeMillis() < end)
			{
				Thread.sleep(100);
			}
			assertEquals(42, manager.getStats().v_swtch);
			// v_pswpout is 42 as well, since every reply is 42.
			assertEquals(42, manager.getStats().v_pswpout);
			manager.stop();
		}
		finally
		{
			// The previous scheduler is put back before this one shuts down, and the socket is
			// closed last, which stops the answering thread.
			StartApplicare.scheduler = before;
			scheduler.shutdown();
			server.close();
		}
	}
}
