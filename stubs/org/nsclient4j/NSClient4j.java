/*
 * Stand-in for org.nsclient4j.NSClient4j (the NSClient4j library, served by no public registry): a
 * client of the NSClient protocol that NSClient/NSClient++ Windows agents serve (TCP, default port
 * 12489). Each request is one line "password&command&argument"; command 8 reads a Windows
 * performance counter and the reply is its value, or a text starting with "ERROR".
 */
package org.nsclient4j;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NSClient4j
{
	private static final int CHECK_COUNTER = 8;
	private static final int TIMEOUT = 5000;

	private String hostName;
	private int portNumber;
	private String password;

	public NSClient4j(String hostName, int portNumber) throws NSClient4JException
	{
		this(hostName, portNumber, "None");
	}

	public NSClient4j(String hostName, int portNumber, String password) throws NSClient4JException
	{
		if(hostName == null || portNumber <= 0 || portNumber > 65535)
		{
			throw new NSClient4JException("Invalid NSClient address " + hostName + ":" + portNumber);
		}
		this.hostName = hostName;
		this.portNumber = portNumber;
		this.password = password == null ? "None" : password;
	}

	public String getPerfMonCounter(String counterName) throws NSClient4JException
	{
		String reply = send(CHECK_COUNTER + "&" + counterName);
		if(reply.startsWith("ERROR"))
		{
			throw new NSClient4JException(reply);
		}
		return reply;
	}

	private String send(String request) throws NSClient4JException
	{
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(hostName, portNumber), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			OutputStream out = socket.getOutputStream();
			out.write((password + "&" + request).getBytes("ISO-8859-1"));
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while((n = in.read(buffer)) > 0)
			{
				reply.write(buffer, 0, n);
			}
			return new String(reply.toByteArray(), "ISO-8859-1").trim();
		}
		catch(Exception e)
		{
			throw new NSClient4JException("NSClient request failed: " + e.getMessage(), e);
		}
		finally
		{
			try
			{
				socket.close();
			}
			catch(Exception e)
			{
			}
		}
	}
}
