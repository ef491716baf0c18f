/*
 * JSP tag handler that gates a page on the product license. It always includes its body, then at
 * the end tag asks Authorization for a license status. For a rejected status it writes a full HTML
 * notice and stops the rest of the page. The container supplies the PageContext and the objName
 * attribute through the setters before the tag methods run, and doEndTag reads both. Statuses 1
 * through 5 always produce a notice, and any other status passes only when isAuthorized accepts
 * objName.
 */
package com.telmezo.pack;

import com.telmezo.utils.Authorization;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

public class init  implements Tag {

	private PageContext pageContext;
	private Tag parent;
	/**
	 * Holds the status read by the latest doEndTag; each call overwrites it before any branch
	 * reads it, so an earlier value is never used.
	 */
	int x = 0;
	/**
	 * Page name handed to isAuthorized; it stays null unless the tag attribute sets it, and it is
	 * passed on unchanged, null included.
	 */
	String objName = null;
	/**
	 * Fetched once, when the handler instance is constructed, so every doEndTag on this instance
	 * queries the same object.
	 */
	Authorization authorization = Authorization.getInstance();
	
	public init() {
		super();
	}

	/**
	 * Setter for the objName tag attribute, which the container calls before doStartTag.
	 */
	public void setObjName(String objName)
	{
		this.objName = objName;
	}
	
	/**
	 * The body is written to the output before doEndTag runs, so any license notice comes after
	 * the body text rather than replacing it.
	 */
	public int doStartTag()
		throws JspException
	{
		// EVAL_BODY_INCLUDE
		return 1;
	}

	/**
	 * Returns EVAL_PAGE only when the status is outside 1 to 5 and isAuthorized accepts objName;
	 * every other outcome writes a notice and returns SKIP_PAGE, so nothing after the tag is
	 * rendered.
	 */
	public int doEndTag()
	            throws JspException
	{
		// The status is read once here, and every branch below tests this one value.
		x = authorization.getLicenseStatus();
		// 5 = SKIP_PAGE after printing a license notice, 6 = EVAL_PAGE when authorized
	try{
		// Statuses 1 to 5 are tested before isAuthorized, so they block the page whatever objName
		// holds; each prints the same page frame with its own heading.
		if(x == 1){		
			pageContext.getOut().print("<html>");
				// Every write goes through pageContext.getOut(); an IOException from any of them
				// jumps to the catch and leaves the notice half written.
				pageContext.getOut().print("<meta http-equiv='Content-Type' content='text/html'; charset='iso-8859-1'> <style type='text/css'> .style1 {color: #808080}body { background-color: white;} </style>");
				// These wl tags go into the response as literal text; printing at runtime does not
				// make the container process them as tags.
				pageContext.getOut().print("<wl:stylesheet/>");
				pageContext.getOut().print("<wl:standard-banner homeUrl='banner_example.jsp' helpUrl='readme.html' refreshUrl='banner_example.jsp' newWindowUrl='banner_example.jsp'>");
				pageContext.getOut().print("</wl:standard-banner>");
			pageContext.getOut().print("<center>");

				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<p><h3> Applicare could not find a valid license.</h3>");
				// If the telmezo_home system property is unset, string concatenation prints the
				// word null inside this message.
				pageContext.getOut().print("If you have a valid license pls. copy it in "+System.getProperty("telmezo_home")+" location.");
				pageContext.getOut().print("For more details visit our ");
				pageContext.getOut().print("<a href='http://www.vendor.example'>website</a>");
				pageContext.getOut().print("<p>Tech Support Team");
				pageContext.getOut().print("<br>Northwind Software Ltd.");
			pageContext.getOut().print("</center>");	
			pageContext.getOut().print("</body>");
			pageContext.getOut().print("</html>");
			// SKIP_PAGE makes the notice the end of the response; returning EVAL_PAGE here would
			// render the protected content below the notice.
			return 5;
	}
	else if(x == 2){		
		
			pageContext.getOut().print("<html>");
				pageContext.getOut().print("<meta http-equiv='Content-Type' content='text/html'; charset='iso-8859-1'> <style type='text/css'> .style1 {color: #808080}body { background-color: white;} </style>");
				pageContext.getOut().print("<wl:stylesheet/>");
				pageContext.getOut().print("<wl:standard-banner homeUrl='banner_example.jsp' helpUrl='readme.html' refreshUrl='banner_example.jsp' newWindowUrl='banner_example.jsp'>");
				pageContext.getOut().print("</wl:standard-banner>");
			pageContext.getOut().print("<center>");

				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<p><h3> Applicare license is corrupted.</h3>");
				pageContext.getOut().print("If you have a valid license pls. copy it in "+System.getProperty("telmezo_home")+" location.");
				pageContext.getOut().print("For more details visit our ");
				pageContext.getOut().print("<a href='http://www.vendor.example'>website</a>");
				pageContext.getOut().print("<p>Tech Support Team");
				pageContext.getOut().print("<br>Northwind Software Ltd.");
			pageContext.getOut().print("</center>");	
			pageContext.getOut().print("</body>");
			pageContext.getOut().print("</html>");
			return 5;
	}
	else if(x == 3){		
				
		
			pageContext.getOut().print("<html>");
				pageContext.getOut().print("<meta http-equiv='Content-Type' content='text/html'; charset='iso-8859-1'> <style type='text/css'> .style1 {color: #808080}body { background-color: white;} </style>");
				pageContext.getOut().print("<wl:stylesheet/>");
				pageContext.getOut().print("<wl:standard-banner homeUrl='banner_example.jsp' helpUrl='readme.html' refreshUrl='banner_example.jsp' newWindowUrl='banner_example.jsp'>");
				pageContext.getOut().print("</wl:standard-banner>");
			pageContext.getOut().print("<center>");

				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<p><h3> Applicare license is expired.</h3>");
				pageContext.getOut().print("If you have a valid license pls. copy it in "+System.getProperty("telmezo_home")+" location.");
				pageContext.getOut().print("For more details visit our ");
				pageContext.getOut().print("<a href='http://www.vendor.example'>website</a>");
				pageContext.getOut().print("<p>Tech Support Team");
				pageContext.getOut().print("<br>Northwind Software Ltd.");
			pageContext.getOut().print("</center>");	
			pageContext.getOut().print("</body>");
			pageContext.getOut().print("</html>");
			return 5;
	}
	else if(x == 4){		
				
		
			pageContext.getOut().print("<html>");
				pageContext.getOut().print("<meta http-equiv='Content-Type' content='text/html'; charset='iso-8859-1'> <style type='text/css'> .style1 {color: #808080}body { background-color: white;} </style>");
				pageContext.getOut().print("<wl:stylesheet/>");
				pageContext.getOut().print("<wl:standard-banner homeUrl='banner_example.jsp' helpUrl='readme.html' refreshUrl='banner_example.jsp' newWindowUrl='banner_example.jsp'>");
				pageContext.getOut().print("</wl:standard-banner>");
			pageContext.getOut().print("<center>");

				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<p><h3> Applicare license key is violated.</h3>");
				pageContext.getOut().print("If you have a valid license pls. copy it in "+System.getProperty("telmezo_home")+" location.");
				pageContext.getOut().print("For more details visit our ");
				pageContext.getOut().print("<a href='http://www.vendor.example'>website</a>");
				pageContext.getOut().print("<p>Tech Support Team");
				pageContext.getOut().print("<br>Northwind Software Ltd.");
			pageContext.getOut().print("</center>");	
			pageContext.getOut().print("</body>");
			pageContext.getOut().print("</html>");
			return 5;
	}
	else if(x == 5){		
		
			pageContext.getOut().print("<html>");
				pageContext.getOut().print("<meta http-equiv='Content-Type' content='text/html'; charset='iso-8859-1'> <style type='text/css'> .style1 {color: #808080}body { background-color: white;} </style>");
				pageContext.getOut().print("<wl:stylesheet/>");
				pageContext.getOut().print("<wl:standard-banner homeUrl='banner_example.jsp' helpUrl='readme.html' refreshUrl='banner_example.jsp' newWindowUrl='banner_example.jsp'>");
				pageContext.getOut().print("</wl:standard-banner>");
			pageContext.getOut().print("<center>");

				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<p><h3> Applicare license key is invalid.</h3>");
				pageContext.getOut().print("If you have a valid license pls. copy it in "+System.getProperty("telmezo_home")+" location.");
				pageContext.getOut().print("For more details visit our ");
				pageContext.getOut().print("<a href='http://www.vendor.example'>website</a>");
				pageContext.getOut().print("<p>Tech Support Team");
				pageContext.getOut().print("<br>Northwind Software Ltd.");
			pageContext.getOut().print("</center>");	
			pageContext.getOut().print("</body>");
			pageContext.getOut().print("</html>");
			return 5;
	}
	else if (authorization.isAuthorized(objName)== true){
		return 6;
	}
	else if(x == 0){		
		
			// Status 0 with objName rejected; the heading matches the status 1 text apart from the
			// capital L in License.
			pageContext.getOut().print("<html>");
				pageContext.getOut().print("<meta http-equiv='Content-Type' content='text/html'; charset='iso-8859-1'> <style type='text/css'> .style1 {color: #808080}body { background-color: white;} </style>");
				pageContext.getOut().print("<wl:stylesheet/>");
				pageContext.getOut().print("<wl:standard-banner homeUrl='banner_example.jsp' helpUrl='readme.html' refreshUrl='banner_example.jsp' newWindowUrl='banner_example.jsp'>");
				pageContext.getOut().print("</wl:standard-banner>");
			pageContext.getOut().print("<center>");

				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<p><h3> Applicare could not find a valid License.</h3>");
				pageContext.getOut().print("If you have a valid license pls. copy it in "+System.getProperty("telmezo_home")+" location.");
				pageContext.getOut().print("For more details visit our ");
				pageContext.getOut().print("<a href='http://www.vendor.example'>website</a>");
				pageContext.getOut().print("<p>Tech Support Team");
				pageContext.getOut().print("<br>Northwind Software Ltd.");
			pageContext.getOut().print("</center>");	
			pageContext.getOut().print("</body>");
			pageContext.getOut().print("</html>");
			return 5;
	}
	else{

		// Any other status, for example 7 or -1, whose objName is rejected gets the
		// usage-not-permitted notice, which has its own wording and link layout.
		pageContext.getOut().print("<html>");
				pageContext.getOut().print("<meta http-equiv='Content-Type' content='text/html'; charset='iso-8859-1'> <style type='text/css'> .style1 {color: #808080}body { background-color: white;} </style>");
				pageContext.getOut().print("<wl:stylesheet/>");
				pageContext.getOut().print("<wl:standard-banner homeUrl='banner_example.jsp' helpUrl='readme.html' refreshUrl='banner_example.jsp' newWindowUrl='banner_example.jsp'>");
				pageContext.getOut().print("</wl:standard-banner>");
			pageContext.getOut().print("<center>");

				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");				
				pageContext.getOut().print("<p><h3> Currently installed Applicare license does not permit usage of this area.</h3>");				
				pageContext.getOut().print("If you have a commercial license pls. copy it in "+System.getProperty("telmezo_home")+" location.");
				pageContext.getOut().print("<br>");				
				pageContext.getOut().print("For more details visit us at <a href='http://www.vendor.example'>www.vendor.example</a>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<br>");
				pageContext.getOut().print("<p>Tech Support Team");
				pageContext.getOut().print("<br>Northwind Software Ltd.");
			pageContext.getOut().print("</center>");	
			pageContext.getOut().print("</body>");
			pageContext.getOut().print("</html>");
			return 5;
	}	        
        }
        catch (IOException ie)
        {
        	// A write failure returns 0, which is neither SKIP_PAGE nor EVAL_PAGE, and whatever
        	// part of the notice was already written stays in the response.
        	return 0;
        }
	

	}

	/**
	 * Resets nothing, so objName and x keep their last values for as long as this instance lives.
	 */
	public void release()
	{
	}

	/**
	 * The container calls this before doStartTag; doEndTag needs it set, since every write goes
	 * through it.
	 */
	public void setPageContext(PageContext pageContext)
	{
		this.pageContext = pageContext;
	}

	/**
	 * Stored only so that getParent can return it; no tag method here uses the parent.
	 */
	public void setParent(Tag tag)
	{
		parent = tag;
	}

	public Tag getParent()
	{
		return parent;
	}

}
