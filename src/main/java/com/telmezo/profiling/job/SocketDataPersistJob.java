/*
 * A Quartz job that dumps the network records held by SocketManager into a new file in this
 * server's network cache directory, as length-delimited protobuf messages. The file is created
 * under a temporary name and renamed with a .dat suffix only after its stream closes.
 */
package com.telmezo.profiling.job;

import com.telmezo.aop.agent.Config;
import com.telmezo.aop.agent.Log;
import com.telmezo.aop.proto.NetworkDef;
import com.telmezo.aop.shared.SocketManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SocketDataPersistJob implements Job {
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
			File dir = new File(Config.applicareHome + "/networkcache/" + Config.serverName);

			if (!dir.exists()) {
				dir.mkdirs();
			}
			// If more than 5 files are already there, nothing more is dumped
			if (dir.list().length > 5) {
				// For example, with five files present one more is written; from six files on,
				// each run stops here.
				Log.print(0, "[Applicare] Maximum storage limit for network transaction tracking data exceeded and future tracking data might be discarded");
				return;
			}
			OutputStream out = null;
			File tmpFile = null;
			try {
				try{
				// With a null suffix createTempFile names the file network_ plus a unique part
				// plus .tmp, so it ends up as ….tmp.dat. An empty list still leaves an empty file
				// that gets renamed.
				tmpFile = File.createTempFile("network_", null, dir);
				out = new FileOutputStream(tmpFile);
				List<NetworkDef.NetworkProto> list = SocketManager.getNetworkList();
				if ((list != null) && (list.size() > 0)) {
					for (NetworkDef.NetworkProto proto : list) {
						proto.writeDelimitedTo(out);
					}
				}
				}catch(Exception e){
					e.printStackTrace();
				}
			} finally {
				try {
					if (out != null) {
						out.close();
						// Rename runs only when the stream was opened, and the renamed file counts
						// toward the limit above.
						tmpFile.renameTo(new File(tmpFile.getAbsolutePath() + ".dat"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}	
	}
}
