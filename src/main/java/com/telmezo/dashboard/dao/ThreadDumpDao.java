/*
 * Contract for storing, listing, fetching and deleting per-server thread dumps, and for staging a
 * dump's threads under generated ids for reports and clearing them afterwards.
 */
package com.telmezo.dashboard.dao;

import com.telmezo.dashboard.domain.ApplicareThreadDump;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface ThreadDumpDao
{
	public void insert( String server, String xml, Date d );
	public List<ApplicareThreadDump> getDumps();
	public List<ApplicareThreadDump> getDumpsByServer( String server, Date[] dates );
	public String getDump( long id );
	public void delete( long id );
	public Map<String, String> insertAllThreadDetailsTemp( String dumpXml, String server );
	public void clearStuckThreadDetails( String server, List<String> ids );
}
