/*
 * Interactive console tool that deletes stored data older than a chosen number of days. main loads
 * database settings from a properties file in the directory named by the telmezo_home system
 * property. It then asks for a retention period, shows the resulting cutoff time and asks for
 * confirmation. On confirmation it opens a JDBC connection through getConnection and hands that
 * connection and the cutoff to DataCleanup. The static properties field is shared state, and
 * getConnection only works after main has loaded it.
 */
package com.telmezo.data;

import com.telmezo.utils.Decrypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.Properties;

public class DataCleanupApp
{
    /**
     * Filled by main before any connection is made; it stays null until then.
     */
    private static Properties properties = null;
    
	public static void main(String[] args) 
	{
		File applicareHome = new File(System.getProperty("telmezo_home") + "/Applicare.props");
		if (!applicareHome.exists()) 
		{
			System.out.println("Unable to locate Applicare.props");
			// Exits with status 1 when the file is missing, so nothing below ever runs without
			// settings.
			System.exit(1);
		}
		
		try 
		{
			properties = new Properties();
			properties.load(new FileInputStream(applicareHome));
			
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			
			int days = 0;
			while (true) 
			{
				System.out.print("\nEnter the number of days to retain data: ");
				try 
				{
					String sDays = br.readLine();
					if (sDays == null)
					{
						break;
					}
					try
					{
						days = Integer.parseInt(sDays);
					}
					catch (NumberFormatException nfe)
					{
						System.out.println("\nInvalid number.");
						// A non-numeric entry goes straight back to the prompt without computing a
						// cutoff.
						continue;
					}
					
					Calendar c = Calendar.getInstance();
					// Moves the current time back by the entered days, so 30 gives exactly 30 days
					// before now; a negative number gives a cutoff in the future.
					c.add(Calendar.DATE, -days);
					System.out.print("\nAll data prior to " + c.getTime() + " will be deleted, continue? (y/n): ");
					String confirm = br.readLine();
					
					// Any answer other than y, after trimming and lowercasing, loops back to
					// asking for days.
					if (confirm.toLowerCase().trim().equals("y"))
					{
						Connection con = getConnection();
						try 
						{
							DataCleanup cleanup = new DataCleanup(con, c.getTime(), "Derby".equals(properties.getProperty("applicare.dbVendor")));
							cleanup.cleanup();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							System.out.println("Data cleanup failed... exiting.");
							con.close();
							System.exit(1);
						}
						finally
						{
							// Closed here when cleanup succeeds; when it throws, the catch above
							// closes it before exiting. The loop ends after this one attempt either way.
							con.close();
						}
						
						System.out.println("Data cleanup complete... exiting.");
						break;
					}
				}
				catch (IOException ioe) 
				{
					System.out.println("IO error trying to read your name!");
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public static Connection getConnection() throws Exception 
	{
		Connection conn = null;
		Properties connectionProps = new Properties();
		connectionProps.put("user", properties.getProperty("applicare.dbUsername"));
		// The password is normally stored encrypted; a plain one is used as it is.
		String password = properties.getProperty("applicare.dbPassword");
		try
		{
			password = Decrypter.decryptString(password);
		}
		catch (Exception e)
		{
		}
		connectionProps.put("password", password);

		// Instantiating the driver class by name loads it so it can register with DriverManager
		// before the URL is looked up.
		Class.forName(properties.getProperty("applicare.dbDriverClass")).newInstance();
		System.out.println("Getting connection for URL: " + properties.getProperty("applicare.dburl"));
		
		conn = DriverManager.getConnection(properties.getProperty("applicare.dburl"), connectionProps);
		System.out.println("Connected to database...");
		
		return conn;
	}
}
