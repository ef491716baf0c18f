/*
 * Admin start's schema step: DatabaseUpdateManager runs every DDL file of the home on a fresh
 * database, renames each to *_processed, logs failed statements and goes on, and keeps the data
 * when it runs again. The first database connection also stores the plain database password of the
 * home encrypted.
 */
package com.telmezo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telmezo.TestHome;
import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.user.UserService;
import com.telmezo.user.domain.User;
import com.telmezo.utils.FileUtil;
import com.telmezo.utils.ServiceLocator;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class DatabaseUpdateManagerTest
{
	private static File ddl;
	private static JdbcTemplate jdbc;

	@BeforeClass
	public static void setUp() throws Exception
	{
		TestHome.init();
		ddl = new File(ApplicareProperties.APPLICARE_HOME, "sql/ddl/mysql");
		jdbc = new JdbcTemplate(ServiceLocator.getInstance().getDataSource());
	}

	@Test
	public void freshDatabaseGetsTheSchemaAndTheAdmin() throws Exception
	{
		assertTrue(new File(ddl, "frame.sql_processed").isFile());
		assertFalse(new File(ddl, "frame.sql").exists());
		assertFalse(DatabaseUpdateManager.isWaitingToExecute());

		User admin = UserService.getInstance().getUser("admin");
		assertEquals("admin", admin.getPassword());
		assertEquals("ACTIVE", admin.getStatus());
		assertTrue(admin.isAccessAllApplications());
		assertEquals("[ADMIN]", UserService.getInstance().getUserRoles("admin").toString());

		// the plain password of the template was stored encrypted after the first connection
		String props = FileUtil.getContents(ApplicareProperties.FILE_NAME);
		assertTrue(props.contains("applicare.dbPassword=83c79d682a03b25a10b58c35572f8ace"));
		assertEquals("applicare", ApplicareProperties.getEncrypted("applicare.dbPassword"));
	}

	@Test
	public void secondRunKeepsDataAndSkipsFailedStatements() throws Exception
	{
		jdbc.update("insert into settings(name, value) values('kept', 'yes')");
		FileUtil.writeContents(new File(ddl, "more.sql").getPath(),
				"CREATE TABLE IF NOT EXISTS users (x INT);\nINSERT INTO nowhere VALUES (1);\n"
				+ "CREATE TABLE IF NOT EXISTS extra_t (\n\tid INT\n);\n");
		assertTrue(DatabaseUpdateManager.isWaitingToExecute());

		DatabaseUpdateManager.execute();

		assertTrue(new File(ddl, "more.sql_processed").isFile());
		assertEquals("yes", jdbc.queryForObject("select value from settings where name = 'kept'", String.class));
		assertEquals(1, jdbc.queryForInt("select count(*) from users where user_id = 'admin'"));
		assertEquals(0, jdbc.queryForInt("select count(*) from extra_t"));
		String errors = FileUtil.getContents(ApplicareProperties.APPLICARE_HOME + "/logs/sql_errors.log");
		assertTrue(errors.contains("INSERT INTO nowhere VALUES (1)"));
		assertFalse(errors.contains("extra_t"));
	}
}
