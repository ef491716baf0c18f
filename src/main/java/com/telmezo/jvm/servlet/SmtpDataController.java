/*
 * Reports whether SMTP is configured by writing the DAO's boolean to the response body as the text
 * "true" or "false". An IOException is logged, and the body is then left empty.
 */
package com.telmezo.jvm.servlet;

import com.telmezo.config.dao.SMTPConfigDao;
import com.telmezo.config.dao.SMTPConfigDaoImpl;
import com.telmezo.utils.Log;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class SmtpDataController {

	SMTPConfigDao smtpConfDao = new SMTPConfigDaoImpl();

	public SmtpDataController() {}

	public void fetchSmtpConfigured(HttpServletRequest request,	HttpServletResponse response) {
		try {
			
			boolean isSmtpConfigured = smtpConfDao.fetchSmtpConfigured();
			PrintWriter writer;
			writer = new PrintWriter(response.getOutputStream());
			writer.write(isSmtpConfigured +"");
			// The PrintWriter buffers, so without this flush the value would not be sent.
			writer.flush();
		} catch (IOException e) {
			Log.printStacktrace(e);
			Log.logMessage("Failed to get data from SmtpDataController : " + e.getMessage(), Log.WARN);
		}
	}
}
