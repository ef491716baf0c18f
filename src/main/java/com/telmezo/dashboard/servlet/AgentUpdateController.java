/*
 * Serves two agent commands chosen by the q parameter: agentUpdate starts an UpdateAgentThread in
 * the background and replies at once, and agentUpdateGet streams agent.jar from the directory in
 * the telmezo_home system property to the response. A missing or other q writes nothing.
 */
package com.telmezo.dashboard.servlet;

import com.telmezo.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AgentUpdateController extends AbstractController
{

	@Override
	public void execute( HttpServletRequest req, HttpServletResponse response )
	{
		String command = req.getParameter( "q" );
		
	    if( command != null )
		{
			if( command.equals( "agentUpdate" ))
			{
				Log.debug( "agentUpdate called" );
				try //to update the agent's jar
				{
					Thread t = new Thread( new UpdateAgentThread() );
					t.start(); //started updating agent jar
					
					// Sent as soon as the thread starts, so "completed!" reports that the update
					// began, not that it finished.
					response.getWriter().write( "completed!" );
				}
				catch( IOException e )
				{
						Log.error( "Error while starting UpdateAgentThread:"+e.getMessage() );
						e.printStackTrace();
				}
				finally
				{
					try
					{
						response.getWriter().close();
					}
					catch( Exception e )
					{
						Log.printStacktrace( e );
					}
				}
			}
			else if( command.equals( "agentUpdateGet" ))
			{
				Log.debug( "started agentUpdateGet" );
				FileInputStream inputStream = null;
				
				OutputStream os = null;
				try
				{
					os =  response.getOutputStream();
					// If the property is unset, concatenation gives the relative path
					// "null/agent.jar".
					File file = new File( System.getProperty( "telmezo_home" )+ "/agent.jar" );
					
					if( file.exists() )
					{
						int bytesRead = 0 ;
						inputStream = new FileInputStream(file);
						Log.debug( "started to write agent.jar into o/p stream:"+ new Date() );
						
						final int BUFFER_SIZE =8*1024;
						byte[] buffer = new byte[ BUFFER_SIZE ];
	
						BufferedInputStream bis = new BufferedInputStream( inputStream );
						// Copies in 8 KB chunks until read returns -1 at end of file.
						while ( ( bytesRead = bis.read( buffer )) != -1  )
						{
					         os.write(buffer, 0, bytesRead);
					    }
						
						Log.debug( "completed:"+new Date() );
						inputStream.close();
					}
					else
					{
						Log.error( "agent.jar not found in applicare home");
						// Still possible here because nothing has been written to the output
						// stream yet.
						response.sendError( HttpServletResponse.SC_NOT_FOUND, "agent.jar not found" );
					}
				}
				catch( Throwable e )
				{
						Log.error( "Error while writing agent.jar into output stream:"+e.getMessage() );
						e.printStackTrace();
				}
				finally
				{
					try 
					{
						// The input stream may already be closed by the success path; closing a
						// FileInputStream again has no effect.
						if (inputStream != null)
							inputStream.close();
						if (os != null)
							os.close();
					}
					catch( IOException e ) 
					{
						e.printStackTrace();
					}
				}
			}	
		}//cmd null	
	}
}
