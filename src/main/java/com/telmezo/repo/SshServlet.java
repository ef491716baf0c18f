/*
 * Runs remote agent setup over SSH for POST requests. doPost picks an action from the op
 * parameter: install, start and rc each open a JSch session to the host parameter on port 22 with
 * the given username and password, write a newline-separated shell script into a shell channel,
 * and stream the remote output straight into the HTTP response. The add action registers the host
 * with ServerRuntimeService instead. Errors print their stack trace into the response, and a
 * created session is disconnected in a finally block.
 */
package com.telmezo.repo;

import com.telmezo.config.domain.ServerInfo;
import com.telmezo.config.service.ServerRuntimeService;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SshServlet extends HttpServlet{

	private static final long serialVersionUID = 1L;
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException,IOException {
		
	}
	
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException,IOException {

		// The literal is the receiver of equals, so a missing op parameter fails every test and
		// falls through to the usage text.
		if("install".equals(req.getParameter("op"))){
			installStandaloneAgent(req,resp);
		}else if("start".equals(req.getParameter("op"))){
			startStandaloneAgent(req,resp);
		}else if("rc".equals(req.getParameter("op"))){
			installAsRc(req,resp);
		}else if("add".equals(req.getParameter("op"))){
			// 1. ping the server 
			ServerInfo serverInfo = new ServerInfo();
			// The server is recorded as http on port 9880, and its name is whatever ping returns
			// for that address.
			serverInfo.setAddress(req.getParameter("host"));
			serverInfo.setProtocol("http");
			serverInfo.setPort(9880);	
			serverInfo.setName( ServerRuntimeService.ping(serverInfo, 4000));
			// 2. add the server 
			ServerRuntimeService.getInstance().addServer(serverInfo);
		}else {
			resp.getOutputStream().println("usage : ");
			resp.getOutputStream().println("/SshServlet?op=[install|start|rc|add]");
		}
	}

	private void installAsRc(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Session session = null;
		try {
			  
			  JSch jsch = new JSch();
			  // Host keys are checked against this file; because promptYesNo returns false,
			  // connect throws for a host not listed there and the stack trace goes to the
			  // response.
			  jsch.setKnownHosts("~/.ssh/known_hosts");
			  String host = req.getParameter("host");
			  String user = req.getParameter("username");
			  session=jsch.getSession(user,host , 22);
			  String passwd = req.getParameter("password");
			  session.setPassword(passwd);
			  
			  
			  UserInfo ui=new MyUserInfo(){
				    public void showMessage(String message){
				    }
				    // refuse a host key that known_hosts does not hold
				    public boolean promptYesNo(String message){
				    	return false;
				    }
				  };
				  
			 session.setUserInfo(ui);
			
			session.connect(30000);   // making a connection with timeout.

			Channel channel = session.openChannel("shell");
			
	        StringBuilder builder = new StringBuilder();
	        
	        // With enableSudo set to "on", the sudo parameter is sent as the line after sudo su,
	        // answering the password prompt, so the later commands run in that root shell.
	        if ("on".equals(req.getParameter("enableSudo"))){
	        	builder.append("sudo su\n");
	        	builder.append(req.getParameter("sudo"));
	        	builder.append("\n");
	        }
	        
	        String directory = req.getParameter("dir");
	        // shellQuote lets a dir with spaces or quotes reach cd as one literal argument.
	        builder.append("cd " + shellQuote(directory) + "\n");            
	        // The whole startup command, redirection and trailing & included, is quoted so echo
	        // writes it as text; only the outer >> appends to rc.local, e.g. dir /opt adds the
	        // line /opt/Applicare/server/bin/startup.sh >> /dev/null &. Calling this twice appends
	        // the line twice.
	        builder.append("echo " + shellQuote(directory + "/Applicare/server/bin/startup.sh >> /dev/null &") + " >>/etc/rc.d/rc.local \n");

			// getBytes uses the platform default charset.
			InputStream commandInput=new ByteArrayInputStream(builder.toString().getBytes());

			// The true flag tells JSch not to close these streams with the channel, so the
			// response stream is still open for the catch block.
			channel.setInputStream(commandInput,true);
			channel.setOutputStream(resp.getOutputStream(),true);
			
			channel.connect(3000);
			
			// No exit is sent, so the shell never closes by itself; the method gives the commands
			// a fixed 10 seconds, then disconnects, and later output is not returned.
			Thread.sleep(10000);
			
		}catch(Exception e){
			e.printStackTrace(new PrintStream(resp.getOutputStream(), true));
		}finally{
			if(session != null)
				session.disconnect();
		}
	}	
	private void startStandaloneAgent(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		Session session = null;
		try {
			  
			  JSch jsch = new JSch();
			  jsch.setKnownHosts("~/.ssh/known_hosts");
			  String host = req.getParameter("host");
			  String user = req.getParameter("username");
			  session=jsch.getSession(user,host , 22);
			  String passwd = req.getParameter("password");
			  session.setPassword(passwd);
			  
			  
			  UserInfo ui=new MyUserInfo(){
				    public void showMessage(String message){
				    }
				    // refuse a host key that known_hosts does not hold
				    public boolean promptYesNo(String message){
				    	return false;
				    }
				  };
				  
			 session.setUserInfo(ui);
			
			session.connect(30000);   // making a connection with timeout.

			Channel channel = session.openChannel("shell");
			
	        StringBuilder builder = new StringBuilder();
	        if ("on".equals(req.getParameter("enableSudo"))){
	        	builder.append("sudo su\n");
	        	builder.append(req.getParameter("sudo"));
	        	builder.append("\n");
	        }
	        
	        String directory = req.getParameter("dir");
	        builder.append("cd " + shellQuote(directory) + "\n");            
	        // The relative path runs startup.sh from inside dir, where installStandaloneAgent
	        // unpacks the Applicare archive.
	        builder.append("nohup ./Applicare/server/bin/startup.sh\n");

			InputStream commandInput=new ByteArrayInputStream(builder.toString().getBytes());

			channel.setInputStream(commandInput,true);
			channel.setOutputStream(resp.getOutputStream(),true);
			
			channel.connect(3000);
			
			Thread.sleep(10000);
			
		}catch(Exception e){
			e.printStackTrace(new PrintStream(resp.getOutputStream(), true));
		}finally{
			if(session != null)
				session.disconnect();
		}
	}	


	/**
	 * Builds dir one component at a time, downloads and unpacks the agent archive from this web
	 * server, optionally fetches a JRE, and waits until the remote shell exits.
	 */
	public void installStandaloneAgent(HttpServletRequest req, HttpServletResponse resp) throws IOException {

		Session session = null;
		
		try {
		  
		  JSch jsch = new JSch();
		  jsch.setKnownHosts("~/.ssh/known_hosts");
		  String host = req.getParameter("host");
		  String user = req.getParameter("username");
		  session=jsch.getSession(user,host , 22);
		  String passwd = req.getParameter("password");
		  session.setPassword(passwd);
		  
		  
		  UserInfo ui = new MyUserInfo() {
			    public void showMessage(String message){
			    }
			    // refuse a host key that known_hosts does not hold
			    public boolean promptYesNo(String message){
			    	return false;
			    }
			  };
			  
		   session.setUserInfo(ui);
		
		session.connect(30000);   // making a connection with timeout.

		Channel channel = session.openChannel("shell");
		
        StringBuilder builder = new StringBuilder();
        if ("on".equals(req.getParameter("enableSudo"))){
        	builder.append("sudo su\n");
        	builder.append(req.getParameter("sudo"));
        	builder.append("\n");
        }
        
        String directory = req.getParameter("dir");
        // For an absolute path such as /opt/app, split gives an empty first element; cd / handles
        // the leading slash and the loop skips empty pieces.
        String []subdirs  = directory.split("/");
        if(directory.startsWith("/"))
        	builder.append("cd / \n");
        // create and enter each path component in turn
        for(int i=0;i<subdirs.length;i++){
        	if(subdirs[i].trim().length() == 0)
        		continue;
        	// mkdir on an existing directory only prints an error into the output and the
        	// following cd still runs, so an existing path is entered as is.
        	builder.append("mkdir " + shellQuote(subdirs[i]) + "\n");
        	builder.append("cd " + shellQuote(subdirs[i]) + "\n");
        }
        
        // The archive URL uses this request's server name and port, so the remote host must reach
        // this server under that name.
        builder.append("curl http://"+req.getServerName()+":"+req.getServerPort()+"/applicare/standalone >Applicare.jar \n");
        // The -o flag overwrites existing files without prompting, so reinstalling replaces the
        // unpacked agent.
        builder.append("unzip -o Applicare.jar -d Applicare\n");
        builder.append("chmod +x ./Applicare/server/bin/*.sh\n");
        if ("on".equals(req.getParameter("installJre"))){
        	builder.append("curl http://"+req.getServerName()+":"+req.getServerPort()+"/applicare/jre?os=linux >jre.zip \n");
        	builder.append("unzip -o jre.zip -d jre\n");
        }
        	
        builder.append("ls\n");
        // Two exit lines close the sudo root shell, when there is one, and the login shell, which
        // lets the channel close and ends the wait loop below.
        builder.append("exit\nexit\n");
		InputStream commandInput=new ByteArrayInputStream(builder.toString().getBytes());

		channel.setInputStream(commandInput,true);
		channel.setOutputStream(resp.getOutputStream(),true);
		
		channel.connect(3000);
		
		// Polls every 10 seconds until the remote shell closes, keeping the response open for the
		// whole download; it always waits at least 10 seconds.
		do {
			Thread.sleep(10000);
		} while(!channel.isClosed());
		
	}catch(Exception e){
		e.printStackTrace(new PrintStream(resp.getOutputStream(), true));
	}finally{
		if(session != null)
			session.disconnect();
	}
	}
	
	
	/**
	 * Wraps s in single quotes and turns each embedded quote into '\'' (close, escaped quote,
	 * reopen), e.g. it's becomes 'it'\''s'; null becomes the text null.
	 */
	private static String shellQuote(String s){
		return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
	}
	
	/**
	 * Gives a negative or null answer to every JSch prompt, so login depends only on the password
	 * set on the session.
	 */
	public static abstract class MyUserInfo implements UserInfo, UIKeyboardInteractive{
		  public String getPassword(){ return null; }
		  public boolean promptYesNo(String str){ return false; }
		  public String getPassphrase(){ return null; }
		  public boolean promptPassphrase(String message){ return false; }
		  public boolean promptPassword(String message){ return false; }
		  public void showMessage(String message){ }
		
		  public String[] promptKeyboardInteractive(String destination,
		                                            String name,
		                                            String instruction,
		                                            String[] prompt,
		                                            boolean[] echo){
			  // Returning null cancels keyboard-interactive authentication.
			  return null;
		  }
	}

}
