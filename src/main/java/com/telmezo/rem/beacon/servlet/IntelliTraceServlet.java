/*
 * Accepts a protocol-buffer SaasPacket posted in the request body and stores its parts. The data
 * packet list goes to IntelliTraceHistroryService. Each slow trace and each regular trace becomes
 * a BusinessTransaction tagged with the packet's server and client id, and is saved through
 * TransactionRepositoryManager. Any failure prints the stack trace and answers 500, and items
 * saved before the failure stay saved.
 */
package com.telmezo.rem.beacon.servlet;

import com.telmezo.aop.proto.IntelliTraceData;
import com.telmezo.aop.proto.SaaSData;
import com.telmezo.aop.proto.TransactionDef;
import com.telmezo.profiling.IntelliTraceHistroryService;
import com.telmezo.profiling.TransactionRepositoryManager;
import com.telmezo.profiling.domain.BusinessTransaction;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class IntelliTraceServlet
 */
public class IntelliTraceServlet extends HttpServlet {
	
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// Creates the history service singleton at startup rather than on the first request.
		IntelliTraceHistroryService.getInstance();
	}

	/**
	 * @see HttpServlet#service(HttpServletRequest request, HttpServletResponse
	 *      response)
	 */
	protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		res.setHeader("Cache-Control", "no-cache");
		res.setDateHeader("Expires", 0);		
		try{
			SaaSData.SaasPacket sp =  SaaSData.SaasPacket.parseFrom(req.getInputStream());
			IntelliTraceData.DataPacketList d = sp.getDpl();
			IntelliTraceHistroryService.getInstance().insert(d);
			
			// A missing or blank client id maps to 0; a non-numeric one throws and ends in the 500
			// response.
			int clientId = d.getClientId() == null || d.getClientId().trim().length() == 0 ? 0 : Integer.parseInt(d.getClientId());
			
			List<TransactionDef.TransactionProto> list = sp.getSlowTracesList();
			for (TransactionDef.TransactionProto proto : list) {
				BusinessTransaction txn = new BusinessTransaction(sp.getDpl().getServer(), proto);
				txn.setClientId(clientId);
				TransactionRepositoryManager.saveSlowTrace(txn);
			}
			
			list = sp.getTracesList();
			// With no regular traces the request ends here, after the slow traces have already
			// been saved.
			if (list.size() <= 0) {
				return;
			}
			for (TransactionDef.TransactionProto proto : list) {
				BusinessTransaction txn = new BusinessTransaction(sp.getDpl().getServer(), proto);
				txn.setClientId(clientId);
				TransactionRepositoryManager.save(txn);
			}
		}catch(Throwable e) {
			e.printStackTrace();
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
}
