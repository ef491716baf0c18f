/*
 * Applies pending schema scripts. execute looks in the sql/ddl folder for the configured database
 * vendor under the home directory and splits each .sql file into statements with ScriptParser. It
 * runs those statements one by one through DatabaseUpdateDao, then renames the file so it is not
 * run again. A failed statement is logged and skipped, so it neither stops the rest of its file
 * nor prevents the rename. For MySQL, the database's default character set is changed first.
 */
package com.telmezo.database;

import com.telmezo.config.service.ApplicareProperties;
import com.telmezo.utils.FileUtil;
import com.telmezo.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseUpdateManager
{
	private static DatabaseUpdateDao dao = new DatabaseUpdateDao();
	
	public static void execute()
	{
		// When scripts are pending, waits five seconds before running them; an interrupted sleep
		// is ignored.
		if (isWaitingToExecute())
		{
			try
			{
				Thread.sleep(5000);
			}
			catch (Exception ex)
			{}
		}
		
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		
		// setting default character set for mysql
		setDefaultDBCharacterSet(vendor);
		
		String sqlDir = ApplicareProperties.APPLICARE_HOME;
		// The vendor name is lowercased to form the folder name, so Oracle reads sql/ddl/oracle.
		sqlDir += "/sql/ddl/" + vendor.toLowerCase();
		
		File schemaDir = new File(sqlDir);
		Log.info("Schema Dir: " + schemaDir.getAbsolutePath());
		
		if (!schemaDir.exists() || !schemaDir.isDirectory())
		{
			return;
		}
		
		// listFiles guarantees no order, so scripts must not depend on running in a particular
		// sequence.
		for (File f : schemaDir.listFiles())
		{
			if ( !(f.getName().toLowerCase().endsWith(".sql")) ||
				 !f.isFile())
			{
				continue;
			}
			
			 // Oracle scripts end statements with a slash, other vendors with a semicolon.
			 ArrayList<String> statements = ScriptParser.parse(f.getAbsolutePath(), vendor.toLowerCase().equals("oracle") ? "/" : ";");
			 
			 if (vendor.toLowerCase().equals("oracle"))
			 {
				 runStatementsOracle(statements);
			 }
			 else
			 {
			 	runStatements(statements);
			 }
			 
			 // The suffix makes the name stop ending in .sql, which both loops here skip; the
			 // result of the rename is not checked.
			 f.renameTo(new File(f.getAbsolutePath() + "_processed"));
		}
	}
	
	public static boolean isWaitingToExecute()
	{
		String vendor = ApplicareProperties.get("applicare.dbVendor");
		String sqlDir = ApplicareProperties.APPLICARE_HOME;
		
		sqlDir += "/sql/ddl/" + vendor.toLowerCase();
		
		File schemaDir = new File(sqlDir);
		Log.info("Schema Dir: " + schemaDir.getAbsolutePath());
		
		if (!schemaDir.exists() || !schemaDir.isDirectory())
		{
			return false;
		}
		
		for (File f : schemaDir.listFiles())
		{
			if ( !(f.getName().toLowerCase().endsWith(".sql")) ||
				 !f.isFile())
			{
				continue;
			}
			
			// True as soon as any regular .sql file remains.
			return true;
		}
		
		return false;
	}
	
	private static void runStatements(ArrayList<String> statements)
	{
		for (String s : statements)
		{
			
			try
			{
				// Blank statements, such as those produced by consecutive terminators, are
				// skipped.
				if (s.trim().length() > 0)
				{
					dao.execute(s);
				}

			}
			catch (Throwable t)
			{
				// The statement text is appended to logs/sql_errors.log, and the loop goes on to
				// the next statement.
				FileUtil.writeContents(ApplicareProperties.APPLICARE_HOME + "/logs/sql_errors.log", new Date() + ": " + s + "\n", true);
				Log.warn("Failed to execute DB update statement: " + s);
			}
		}
	}
	
	private static void runStatementsOracle(ArrayList<String> statements)
	{ 
		for (String s : statements)
		{
			
			try
			{
				if (s.trim().length() > 0)
				{
					// Oracle over JDBC rejects a trailing semicolon, so "CREATE TABLE t (a INT);"
					// becomes "CREATE TABLE t (a INT)"; x+1 keeps the closing parenthesis.
					if(s.trim().endsWith(");")){
						int x = s.lastIndexOf(");"); 
						s = s.substring(0, x+1);
					}
					
					dao.execute(s);
				}

			}
			catch (Throwable t)
			{
				FileUtil.writeContents(ApplicareProperties.APPLICARE_HOME + "/logs/sql_errors.log", new Date() + ": " + s + "\n", true);
				Log.warn("Failed to execute DB update statement: " + s);
			}
		}
	}
	
	private static void setDefaultDBCharacterSet(String vendor){
		
		try {
			String alterSql = "";
			if(vendor.toLowerCase().equals("mysql")){
				String dbURL=ApplicareProperties.get("applicare.dburl");
				String dbName=dbURL.trim();
				if (dbName.indexOf('?') >= 0)
				{
					dbName=dbName.substring(0, dbName.indexOf('?'));
				}
				dbName=dbName.substring(dbName.lastIndexOf('/')+1);
				 
				alterSql="ALTER DATABASE "+dbName+" CHARACTER SET latin1 COLLATE latin1_swedish_ci";
					
				try
				{
					if (alterSql.trim().length() > 0)
					{
						dao.execute(alterSql);
					}
				
				}catch (Throwable t)
				{
					FileUtil.writeContents(ApplicareProperties.APPLICARE_HOME + "/logs/sql_errors.log", new Date() + ": " + alterSql + "\n", true);
					Log.warn("Failed to execute DB update statement: " + alterSql);
				}
				
			}
			
		} catch (Exception e) {
			FileUtil.writeContents(ApplicareProperties.APPLICARE_HOME + "/logs/sql_errors.log", new Date() + ": " + "DATABASE default CHARACTER SET" + "\n", true);
			Log.warn("Failed to execute DB update default statement: " + "DATABASE default CHARACTER SET");
		}
	}
}
