/*
 * Answers an AJAX request for a second list of options. Without an optionSelected parameter it
 * prints the code 803. With any value, even an empty one, it prints the same fixed list whatever
 * was chosen. Returning null tells Struts not to forward, so the printed text is the whole
 * response.
 */
package com.telmezo.advisor.servlets;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RetrieveSecondOptionsAjaxAction extends Action {
  
  public ActionForward execute(ActionMapping mapping, ActionForm form, 
                               HttpServletRequest request, HttpServletResponse response) 
    throws IOException, ServletException {
    
    Logger logger = Logger.getLogger(this.getClass());
    logger.info("==========================================================");
    logger.info("Starting in RetrieveSecondOptionsAjaxAction");
    
    String optionSelected = request.getParameter("optionSelected");
    PrintWriter out = response.getWriter();
    
    if(optionSelected == null) {
      logger.debug("No selected option supplied");
      out.print("803");
    }
    else {
      // Entries are separated by "||", and each entry splits at ";" into two parts.
      String outLine = "ABC;ab||BCD;bc";
      
      out.print(outLine);
    }
    
    return null;
  }

}
