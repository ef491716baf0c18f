/*
 * Thin facade over two IntelliTrace DAOs. insert, getData and delete go to IntelliTraceDaoImpl,
 * and biinsert writes the same kind of packet list through BasicIntelliTraceDaoImpl.
 */
package com.telmezo.profiling;

import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.profiling.dao.BasicIntelliTraceDaoImpl;
import com.telmezo.profiling.dao.IntelliTraceDao;
import com.telmezo.profiling.dao.IntelliTraceDaoImpl;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

public class IntelliTraceHistroryService implements Serializable {
	private static final long serialVersionUID = 1L;

	private IntelliTraceDao dao = new IntelliTraceDaoImpl();
	private IntelliTraceDao bidao = new BasicIntelliTraceDaoImpl();

	private static IntelliTraceHistroryService instance;

	/**
	 * Built on the first call rather than at class load, unlike the other managers in this
	 * package.
	 */
	public static IntelliTraceHistroryService getInstance() {
		if (instance == null)
			instance = new IntelliTraceHistroryService();

		return instance;
	}

	public void insert(IntelliTraceData.DataPacketList dplist) {
		dao.insertProfHist(dplist);
	}

	public void biinsert(IntelliTraceData.DataPacketList dplist) {
		bidao.insert(dplist);
	}

	/**
	 * Passes the client id, time window and server through to the DAO, which writes the result to
	 * os; this method neither flushes nor closes os itself.
	 */
	public void getData(int clientId, Date sts, Date ets, String server, OutputStream os) {
		dao.getData(clientId, sts, ets, server, os);

	}

	public void delete(Date ts) {
		dao.delete(ts);
	}

}
