/*
 * Base for the dashboard's request handlers: subclasses implement execute, and the helpers read
 * the caller's identity from the HTTP session.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.user.domain.User;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractController
{
	protected String getUser( HttpServletRequest req )
	{
		// A User object in the session takes precedence over a plain userid attribute; null when
		// neither is set.
		if( req.getSession().getAttribute( "user" ) != null )
		{
			return (( User )req.getSession().getAttribute( "user" )).getUserId();
		}
		else if( req.getSession().getAttribute( "userid" ) == null )
		{
			return null;
		}
		
		return req.getSession().getAttribute( "userid" ).toString();
	}
	
	protected int getClientId( HttpServletRequest req )
	{
		User user = ( User )req.getSession().getAttribute( "user" );
		// 0 when there is neither a session user nor a clientId parameter; a non-numeric parameter
		// throws NumberFormatException.
		int clientId = 0;
		
		if( user != null )
		{
			clientId = user.getClientId();
		}
		else if( req.getParameter( "clientId" ) != null )
		{
			clientId = Integer.parseInt( req.getParameter( "clientId" ));
		}
		
		return clientId;
	}
	
	public abstract void execute( HttpServletRequest req, HttpServletResponse response ) throws ServletException;
}
