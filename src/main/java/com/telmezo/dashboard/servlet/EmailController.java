/*
 * Handles the email commands routed from the dashboard: adding, deleting and listing the addresses
 * stored for the requesting user through one DAO shared by every instance. Listed addresses come
 * back as XML items, and any failure is logged and answered with HTTP 500.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.profiling.dao.EmailDao;
import com.telmezo.profiling.dao.EmailDaoImpl;
import com.telmezo.utils.Log;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Email Ids.
 * 
 */
public class EmailController extends AbstractController {
    /**
     * Static, so every controller instance uses this one DAO.
     */
    private static EmailDao dao = new EmailDaoImpl();

    @Override
    public void execute(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        // All three operations are scoped to this user id.
        String userId = getUser(req);

        try {
            String command = req.getParameter("q");
            // Only exact command names are accepted, and a null q throws and ends as a 500.
            if (command.equals("emailInsert")) {
                dao.insetEmail(userId, req.getParameter("emailid"));
            } else if (command.equals("emailDelete")) {
                dao.deleteEmail(userId, req.getParameter("emailid"));
            } else if (command.equals("emailGetAll")) {
                List<String> list = dao.getEmails(userId);
                StringBuilder sb = new StringBuilder("<items>\n");
                for (String email : list) {
                    // Each address becomes an escaped id attribute; for example, a&b@x gives <i
                    // id="a&amp;b@x" />. An empty list yields just the items wrapper.
                    sb.append("<i id=\"").append(StringEscapeUtils.escapeXml(email)).append("\" />\n");
                }
                sb.append("</items>");
                res.getWriter().write(sb.toString());
            } else {
            	Log.logMessage("Error executing EmailController: Unknown command " + command, Log.ERROR);
            }
        } catch (Exception e) {
        	Log.logMessage("Error executing EmailController: " + e.getMessage(), Log.ERROR);
            Log.printStacktrace(e);
            // Errors from the DAO or the writer all end here with status 500.
            res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
