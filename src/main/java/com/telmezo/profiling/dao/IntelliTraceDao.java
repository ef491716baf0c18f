/*
 * Declares storage for trace packet lists and profiling history, deletion by cutoff date, and
 * lookups of distinct names.
 */
package com.telmezo.profiling.dao;

import com.telmezo.aop.proto.IntelliTraceData;

import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public interface IntelliTraceDao {

	public void insert(IntelliTraceData.DataPacketList dpList);

	/**
	 * Returns nothing; results are written to the supplied OutputStream.
	 */
	public void getData(int clientID, Date fromDate, Date toDate, String server, OutputStream out);

	public void insertProfHist(IntelliTraceData.DataPacketList dpList);

	public void delete(Date till);

	public List<String> getDistinctExternalWebServices();

	public List<String> getDistinctSQLTxns();

}
