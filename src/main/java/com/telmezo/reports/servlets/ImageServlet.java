/*
 * Serves the images of an HTML report (/servlets/image?image=<name>). The report print keeps the
 * images of the last exported HTML report in the session attribute IMAGES_MAP (image name to
 * bytes, including the "px" spacer); the requested one is written with its image type.
 */
package com.telmezo.reports.servlets;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.util.JRTypeSniffer;

public class ImageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		HttpSession session = request.getSession(false);
		Map imagesMap = session == null ? null : (Map) session.getAttribute("IMAGES_MAP");
		String name = request.getParameter("image");
		byte[] data = (imagesMap == null || name == null) ? null : (byte[]) imagesMap.get(name);
		if (data == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		String mimeType = JRTypeSniffer.getImageTypeValue(data).getMimeType();
		if (mimeType != null)
			response.setContentType(mimeType);
		response.setContentLength(data.length);
		response.getOutputStream().write(data);
	}
}
