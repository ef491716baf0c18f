/*
 * The tests' home directory: a fresh working copy of the home template (home/) at the folder that
 * -Dtelmezo_home names, its Applicare.props pointed at a MariaDB database of the tests' own
 * (-Dtest.db, default applicare_test), dropped and created anew, whose schema the program's own
 * DatabaseUpdateManager then creates from sql/ddl/mysql. Call init() before any class of the
 * program is touched: ApplicareProperties and Log read the home once, when they are loaded.
 * withOneFreeConnection runs a job while all connections of the program's pool but one are held,
 * and fails when it has not ended within 10 s (it waits for a second connection).
 */
package com.telmezo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.io.FileUtils;

public final class TestHome
{
	private static boolean ready = false;

	public static synchronized void init() throws Exception
	{
		if (ready)
		{
			return;
		}
		File home = new File(System.getProperty("telmezo_home"));
		String db = System.getProperty("test.db", "applicare_test");
		FileUtils.deleteDirectory(home);
		FileUtils.copyDirectory(new File(System.getProperty("basedir", "."), "home"), home);
		File props = new File(home, "Applicare.props");
		String text = new String(Files.readAllBytes(props.toPath()), StandardCharsets.ISO_8859_1);
		text = text.replaceAll("(?m)^applicare\\.dburl=.*$", "applicare.dburl=jdbc:mysql://127.0.0.1:3306/" + db);
		Files.write(props.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));

		Connection con = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", "applicare", "applicare");
		try
		{
			Statement st = con.createStatement();
			st.execute("DROP DATABASE IF EXISTS " + db);
			st.execute("CREATE DATABASE " + db);
		}
		finally
		{
			con.close();
		}
		com.telmezo.database.DatabaseUpdateManager.execute();
		ready = true;
	}

	public static <T> T withOneFreeConnection(Callable<T> job) throws Exception
	{
		BasicDataSource pool = (BasicDataSource) com.telmezo.utils.ServiceLocator.getInstance().getDataSource();
		List<Connection> held = new ArrayList<Connection>();
		try
		{
			while (pool.getNumActive() < pool.getMaxActive() - 1)
				held.add(pool.getConnection());
			FutureTask<T> task = new FutureTask<T>(job);
			new Thread(task).start();
			return task.get(10, TimeUnit.SECONDS);
		}
		finally
		{
			for (Connection c : held)
				c.close();
		}
	}
}
