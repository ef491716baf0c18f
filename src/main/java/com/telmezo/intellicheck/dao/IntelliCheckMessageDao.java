/*
 * Persistence contract for monitor messages: insert one, or fetch those created within a time
 * window.
 */
package com.telmezo.intellicheck.dao;

import com.telmezo.intellicheck.domain.Message;

import java.util.Date;
import java.util.List;

public interface IntelliCheckMessageDao {

	public void insert(Message message);
	
	public List<Message> getMessages(Date from, Date to, int max);
}
