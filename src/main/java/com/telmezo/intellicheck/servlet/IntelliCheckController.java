/*
 * Serves stored messages over HTTP as XML. init configures the shared XStream once; service
 * dispatches on the q parameter, fetches messages for a date range from the DAO and hands them to
 * writeXML. writeXML wraps each message in a MessageObject, so only its rendered text and creation
 * time reach the output. Any failure is logged and leaves the response body empty.
 */
package com.telmezo.intellicheck.servlet;

import com.telmezo.intellicheck.dao.IntelliCheckMessageDao;
import com.telmezo.intellicheck.dao.IntelliCheckMessageDaoImpl;
import com.telmezo.intellicheck.domain.Message;
import com.telmezo.intellicheck.domain.MessageConstructor;
import com.telmezo.utils.DateRangeUtil;
import com.telmezo.utils.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.StreamException;

import java.io.OutputStream;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IntelliCheckController extends HttpServlet {

    /**
     * One DAO and one XStream exist per servlet instance and are shared by all concurrent
     * requests. XStream must be fully configured in init before the first toXML call.
     */
    private IntelliCheckMessageDao intelliCheckMessageDao = new IntelliCheckMessageDaoImpl();
    private XStream xstream = new XStream();

    @SuppressWarnings("unchecked")
    @Override
    public void init() throws ServletException {
        super.init();
        xstream.alias("items", LinkedList.class);
        xstream.alias("item", MessageObject.class);
        // Every String and long field, here message and created, is written as an attribute of
        // item rather than as a child element.
        xstream.useAttributeFor(String.class);
        xstream.useAttributeFor(long.class);
    }

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException {
        res.setHeader("Cache-Control", "no-cache");
        // Setting Expires to the epoch marks the response as already stale, which backs up the
        // no-cache header.
        res.setDateHeader("Expires", 0);

        String command = req.getParameter("q");
        
        try{
            // Any other command value falls through, and the response is sent with no body.
            if (command.equals("messagesGetByDate")) {
                String range = req.getParameter("d");
                // A missing or non-numeric max throws, the catch below handles it, and nothing is
                // written.
                int max = Integer.parseInt(req.getParameter("max"));
                Date[] dates = DateRangeUtil.getDateFromCode(range);
                List<Message> list = intelliCheckMessageDao.getMessages(dates[0], dates[1], max);
                writeXML(list, res.getOutputStream());
            }
        } 
        catch (Exception e) {
            Log.logMessage("Error excuting IntelliCheckController: ", Log.ERROR);
            e.printStackTrace();
        }
        
    }

    private void writeXML(List<Message> list, OutputStream out) {

        List<MessageObject> objects = new LinkedList<MessageObject>();

        for (Message message : list) {
            // Null entries are skipped; an empty or all-null list still serializes as an empty
            // list.
            if(message != null){
                objects.add(new MessageObject(message));
            }
        }

        try {
            xstream.toXML(objects, out);
        } catch (StreamException e) {
            // stream errors while writing the response are ignored
        }
    }

    /**
     * POJO to be serialized as XML by XStream
     */
    private static class MessageObject {

        public String message;
        public long created;

        public MessageObject(Message message) {
            this.message = MessageConstructor.toMessage(message.getType(), message.getAttributes());
            // The creation time is stored as epoch milliseconds.
            this.created = message.getCreated().getTime();
        }

        public String getMessage() {
            return message;
        }

        public long getCreated() {
            return created;
        }
    }
}
