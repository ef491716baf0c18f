/*
 * Reads and writes recorded HTTP response codes, filtered by time range and optionally by server
 * name.
 */
package com.telmezo.http.reponse;

import com.telmezo.aop.shared.HttpResponseContext;

import java.util.List;

public interface HttpResponseDao {

	public List<HttpResponseDetail> getAll(Long from, Long to, String server_name);

	public void insert(HttpResponseContext[] codes, String serverName);
}
