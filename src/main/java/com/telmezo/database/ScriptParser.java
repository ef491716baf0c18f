/*
 * Splits a SQL script into statements. Lines are trimmed and joined with single spaces until a
 * line ending in the terminator closes the statement, and that terminator character is dropped.
 */
package com.telmezo.database;

import com.telmezo.utils.FileUtil;
import com.telmezo.utils.Log;

import java.util.ArrayList;

public class ScriptParser
{
	public static ArrayList<String> parse(String file, String terminator)
	{
		Log.info("Parsing SQL script: " + file);
		
		ArrayList<String> statements = new ArrayList<String>();
		String contents = FileUtil.getContents(file);
		String lines[] = contents.split("\n");
		
		StringBuilder statement = new StringBuilder();
		
		for (String line : lines)
		{
			String l = line.trim();
			// A terminator only counts at the end of a line, and any text after the last
			// terminated line is not returned.
			if (l.endsWith(terminator))
			{
				// Removes exactly one character, so the terminator must be a single character such
				// as ; or /.
				statement.append( l.substring(0, l.length()-1) );
				statements.add(statement.toString());
				statement = new StringBuilder();
			}
			else
			{
				statement.append(l).append(" ");
			}
		}
		
		return statements;
	}
	
	public static void main(String[] args)
	{
		ArrayList<String> list = parse("E:/workspace/applicare_generic_schema/ddl/oracle/OraSchema.sql", "/");
		int i=0;
		for (String s : list) System.out.println((i++) + ": " + s);
	}
}
