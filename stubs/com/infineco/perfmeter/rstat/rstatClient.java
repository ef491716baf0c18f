/*
 * Stand-in for com.infineco.perfmeter.rstat.rstatClient (a Java rstat client library served by no
 * public registry): an ONC RPC client of the rstatd service (program 100001, version 3) on a host.
 * The service's port is asked from the host's portmapper (port 111); protocol 17 is UDP, the only
 * one this stand-in speaks.
 */
package com.infineco.perfmeter.rstat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Random;

public class rstatClient
{
	static final int RSTATPROG = 100001;
	static final int RSTATVERS_TIME = 3;
	static final int PMAPPROG = 100000;
	static final int IPPROTO_UDP = 17;

	private InetAddress host;
	private int port;
	private int timeout = 1000;
	private Random xids = new Random();

	public rstatClient(InetAddress host, int protocol) throws IOException
	{
		if(protocol != IPPROTO_UDP)
		{
			throw new IOException("Only UDP (17) is supported, not " + protocol);
		}
		this.host = host;
		// PMAPPROC_GETPORT(prog, vers, prot, port)
		ByteBuffer reply = call(111, PMAPPROG, 2, 3, new int[] {RSTATPROG, RSTATVERS_TIME, IPPROTO_UDP, 0});
		port = reply.getInt();
		if(port == 0)
		{
			throw new IOException("rstatd is not registered on " + host);
		}
	}

	void setTimeout(int ms)
	{
		timeout = ms;
	}

	ByteBuffer callRstat(int proc) throws IOException
	{
		return call(port, RSTATPROG, RSTATVERS_TIME, proc, new int[0]);
	}

	/**
	 * Sends one RPC call with AUTH_NULL and returns the reply positioned at the procedure's
	 * results.
	 */
	private ByteBuffer call(int toPort, int prog, int vers, int proc, int[] args) throws IOException
	{
		int xid = xids.nextInt();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int[] header = {xid, 0, 2, prog, vers, proc, 0, 0, 0, 0};
		for(int v : header)
		{
			out.writeInt(v);
		}
		for(int v : args)
		{
			out.writeInt(v);
		}
		byte[] request = bytes.toByteArray();
		DatagramSocket socket = new DatagramSocket();
		try
		{
			socket.setSoTimeout(timeout);
			socket.send(new DatagramPacket(request, request.length, host, toPort));
			byte[] buffer = new byte[8192];
			while(true)
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				ByteBuffer reply = ByteBuffer.wrap(buffer, 0, packet.getLength());
				if(reply.getInt() != xid)
				{
					continue;
				}
				if(reply.getInt() != 1 || reply.getInt() != 0)
				{
					throw new IOException("RPC call denied");
				}
				reply.getInt();
				int verfLength = reply.getInt();
				reply.position(reply.position() + ((verfLength + 3) & ~3));
				int acceptStat = reply.getInt();
				if(acceptStat != 0)
				{
					throw new IOException("RPC call not accepted: " + acceptStat);
				}
				return reply;
			}
		}
		finally
		{
			socket.close();
		}
	}
}
