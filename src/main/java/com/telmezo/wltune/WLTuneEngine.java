/*
 * Holds one shared instance that exposes the current session id from ServerRuntimeService, both as
 * a long and parsed into a Timestamp.
 */
package com.telmezo.wltune;

import com.telmezo.config.service.ServerRuntimeService;
import com.telmezo.utils.DateParserUtil;

import java.sql.Timestamp;

public class WLTuneEngine {
	DateParserUtil dateParserUtil = new DateParserUtil();
	static final long  sessionId_in_long = ServerRuntimeService.sessionId_in_long;
	/**
	 * Parsed once, when _instance is created during class initialization; the id is first turned
	 * into a string by concatenating it with "".
	 */
	Timestamp session_id = dateParserUtil.parseTimestampString(ServerRuntimeService.sessionId+"");
	private static WLTuneEngine _instance = new WLTuneEngine();

	public static WLTuneEngine getInstance() {
		return _instance;
	}

	public Timestamp getSessionID() {
		return session_id;
	}
	
	public long getSessionIdInLong(){
		return sessionId_in_long;
	}

}
