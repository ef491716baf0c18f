/*
 * Handles the Struts submission that marks monitored MBean properties to be ignored. It processes
 * each entry whose status is not noignore: the entry is split into type, name and property, and an
 * Inactive row with an activation time is inserted into intellicheck_schedule.
 * IntelliCheckIgnoreActiveJob later switches rows whose time has passed to Active. The browser is
 * then redirected to the display page.
 */
package com.telmezo.detection;

import com.telmezo.utils.MySQLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IntelliCheckIgnoreAction extends Action {
	
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception {
		
		
	 response.setHeader("Cache-Control", "no-cache");
	 response.setHeader("Pragma", "no-cache");
	 response.setDateHeader("Expires", 0);

		   MySQLUtils msu = new MySQLUtils();
		   
					   ActionErrors errors=new ActionErrors();
		   IntelliCheckIgnoreForm myForm=(IntelliCheckIgnoreForm)form;
		   String[] ignoreStatus=myForm.getIgnoreStatus();
		   String[] igFinal=myForm.getIgFinal();
		   String sql=null;
		   
			// ignoreStatus and igFinal are read by the same index, so both must be non-null and
			// ignoreStatus must be at least as long as igFinal.
			for(int i=0;i<igFinal.length;i++){   
		   String ignore_for=ignoreStatus[i];
		   if(ignore_for.equalsIgnoreCase("noignore")){
			}else{
				String igMtype=null;
				String igMname=null;
				String igProp=null;
				// each entry is "mbeanType,mbeanName,property"
				StringTokenizer st=new StringTokenizer(igFinal[i],",");
				// Each pass takes three tokens. An entry holding more triples keeps only the last
				// one, and a token count not divisible by three makes nextToken throw
				// NoSuchElementException.
				while(st.hasMoreTokens()){
					System.out.println();
					igMtype=st.nextToken();
					igMname=st.nextToken();
					igProp=st.nextToken();
				}
			
			List list=new ArrayList();
			long timeInMillis =System.currentTimeMillis();
			long timeToSchedule=0;
			// A status that matches none of these labels leaves timeToSchedule at 0. The stored
			// activation_date is then already past, so the next job run activates the row.
			if(ignore_for.equalsIgnoreCase("Ignore for 30 Days")){
		    timeToSchedule= (long) (timeInMillis + 2.62974383E09);
			}else if(ignore_for.equalsIgnoreCase("Ignore for 60 Days")){
			    timeToSchedule= (long) (timeInMillis + 5.25948766E09);
			}else if(ignore_for.equalsIgnoreCase("Ignore for 90 Days")){
			    timeToSchedule= (long) (timeInMillis + 7.88923149E09);
			}
			
			
			String status_flage="Inactive";
			sql="insert into intellicheck_schedule(mbean_type,mbean_name,mbean_prop,ignore_for,status_flage,activation_date) values(?,?,?,?,?,?)";
			list.add(igMtype);
			list.add(igMname);
			list.add(igProp);
			list.add(ignore_for);
			list.add(status_flage);
			list.add(timeToSchedule);
			msu.runExecuteUpdate(sql,list);
			
			}
		   }
		   
		   // Returning null after sendRedirect tells Struts the response is already handled, so no
		   // forward is looked up.
		   response.sendRedirect("detection/inteliCheckDisplay.jsp");
		   return(null);
}

}
