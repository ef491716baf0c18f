/*
 * Writes agent log lines to an optional debug file, an optional error file and the console. Every
 * print call builds a timestamped prefix and always appends the line to the debug file when one is
 * open. It echoes the line to standard output only for levels 0 and 1 that are within the
 * configured verbosity. The writers and the verbosity are static and shared by all callers.
 */
package com.telmezo.aop.agent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log
{
	private static String PREFIX = "[";

	private static int		verbosity	= 0;
	private static boolean			showThread = true;
	private static SimpleDateFormat	dateFormat	= new SimpleDateFormat( "HH:mm:ss.SSS" );

	private static PrintWriter writer,errorwriter;

    public static void setVerbosity( int verbosity )
    {
        Log.verbosity = verbosity;
    }

    public static void print( int verbosity, Object s )
    {
        // Levels 0 and 1 always pass this gate, so they always reach the debug file; higher levels
        // pass only up to the configured verbosity. Example: with verbosity 3, a level 3 line goes
        // to the file but never to the console.
        if ( verbosity <= Log.verbosity || verbosity < 2 )
            _print( verbosity, prefix( verbosity ) + s );
    }

    public static void print( int verbosity, Object s, Throwable t )
    {
        if ( verbosity <= Log.verbosity || verbosity < 2 )
        {
            _print( verbosity, prefix( verbosity ) + s );
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter( sw );
            t.printStackTrace( pw );
            // Each stack trace line gets its own prefix so the trace lines up with ordinary
            // entries in the file.
            for ( String line : sw.toString().split( "[\n\r]+" ) )
            {
                _print( verbosity, prefix( verbosity ) + line );
            }
        }
    }

    private static void _print( int verbosity, String s )
    {
        log( s );
        if ( verbosity < 2 && verbosity <= Log.verbosity )
            System.out.println( s );
    }

    public static void setLogFile( String file )
    {
        try
        {
        	print(1, "Opening transformer debug log file: " + file);
            // Autoflush is on, so each println reaches the file at once.
            writer = new PrintWriter( new FileOutputStream( file ), true );
        }
        catch ( FileNotFoundException e )
        {
        	print(1, "Failed to open transformer log file.", e );
        }
    }

    public static void closeLogFile()
    {
        if ( writer != null )
        	writer.close();
        if ( errorwriter != null )
        	errorwriter.close();
    }

    private static void log( String s )
    {
        if ( writer != null )
        	writer.println( s );
    }

    private static String prefix( int verbosity )
    {
        // Example result: "[12:34:56.789 : 1 : main] ".
        String time;
        synchronized ( dateFormat )
        {
            time = dateFormat.format( new Date() );
        }
        return PREFIX + time + " : " + verbosity
                + (showThread ? " : " + Thread.currentThread().getName() : "")
                + "] ";
    }

    public static void logError( String s )
    {
        if ( errorwriter != null )
        	errorwriter.println( s );
    }

    public static void setErrorLogFile( String file )
    {
        try
        {
        	print(1, "Opening transformer error log file: " + file);
            errorwriter = new PrintWriter( new FileOutputStream( file ), true );
        }
        catch ( FileNotFoundException e )
        {
        	print(1, "Failed to open transformer error log file.", e );
        }
    }
}
