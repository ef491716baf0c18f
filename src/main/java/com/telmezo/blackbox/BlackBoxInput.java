/*
 * Request the black-box applet sends, serialized, to the GetDataForBlackbox servlet: the stage
 * (writeFile, bean or name), the id of the snapshot file the stages share, the MBean type ("s" when
 * the stage needs none), and the server, session and date of the stored snapshot.
 */
package com.telmezo.blackbox;

import java.io.Serializable;

public class BlackBoxInput implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataType;

	private String fileName;

	private String type;

	private String serverName;

	private String sessionId;

	private String dateTime;

	public BlackBoxInput(String dataType, String fileName, String type, String serverName, String sessionId, String dateTime) {
		this.dataType = dataType;
		this.fileName = fileName;
		this.type = type;
		this.serverName = serverName;
		this.sessionId = sessionId;
		this.dateTime = dateTime;
	}

	public String getDataType() {
		return dataType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getType() {
		return type;
	}

	public String getServerName() {
		return serverName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getDateTime() {
		return dateTime;
	}
}
