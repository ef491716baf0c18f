/*
 * Keeps server monitor samples in static maps keyed "clientId:server". data holds the latest 30
 * entries per key and recent holds only the newest, while every entry is also persisted through
 * the DAO. insert fills in the recorded time, and getServers and getRecentStats read recent
 * filtered by client id.
 */
package com.telmezo.rem;

import com.telmezo.rem.dao.ServerMonitorDao;
import com.telmezo.rem.dao.ServerMonitorDaoImpl;
import com.telmezo.rem.domain.ServerMonitorEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ServerMonitorManager {

    private static Map<String, List<ServerMonitorEntry>> data = new ConcurrentHashMap<String, List<ServerMonitorEntry>>();
    private static Map<String, ServerMonitorEntry> recent = new ConcurrentHashMap<String, ServerMonitorEntry>();
    private static ServerMonitorDao serverMonitorDao = new ServerMonitorDaoImpl();

    public static void insert(ServerMonitorEntry e) {

	String key = new StringBuilder(String.valueOf(e.getClientId())).append(
		":").append(e.getServer()).toString();

	Calendar c = Calendar.getInstance();
	// c becomes the start of the current minute.
	c.set(Calendar.MILLISECOND, 0);
	c.set(Calendar.SECOND, 0);

	List<ServerMonitorEntry> list = data.get(key);
	if ((list == null) || (list.size() == 0)) {
	    data.putIfAbsent(key, Collections.synchronizedList(new LinkedList<ServerMonitorEntry>()));
	    list = data.get(key);
	} else {
	    ServerMonitorEntry last = list.get(list.size() - 1);
	    // For consecutive indexes, recorded becomes the previous time plus 60 s, but only if that
	    // lies in the last two minutes. For example, a previous entry at 10:00:00 and now 10:01:30
	    // gives 10:01:00.
	    if (last.getIndex() + 1 == e.getIndex()) {
		long time = last.getRecorded().getTime() + 60000L;
		if ((time < System.currentTimeMillis())
			&& (time > (System.currentTimeMillis() - 120000L))) {
		    e.setRecorded(new Date(time));
		}

	    }

	}

	// An entry that already carries a recorded time keeps it; otherwise the minute-truncated
	// current time is used.
	if (e.getRecorded() == null)
	    e.setRecorded(c.getTime());

	list.add(e);

	// Keeps at most 30 entries per key by dropping the oldest.
	if (list.size() > 30) {
	    list.remove(0);
	}

	recent.put(key, e);
	serverMonitorDao.insert(e);
    }

    /**
     * Returns the live map itself, so callers see and can alter the shared state.
     */
    public static Map<String, List<ServerMonitorEntry>> getData() {
	return data;
    }

    public static Set<String> getServers(String clientId) {
	TreeSet<String> set = new TreeSet<String>();
	// The trailing colon keeps client "1" from matching keys of client "12".
	String prefix = new StringBuilder(String.valueOf(clientId)).append(":")
		.toString();
	for (String s : recent.keySet()) {
	    if (s.startsWith(prefix)) {
		set.add(s.substring(s.indexOf(":") + 1, s.length()));
	    }

	}

	return set;
    }

    public static Map<String, ServerMonitorEntry> getRecentStats(String clientId) {

	Map<String, ServerMonitorEntry> map = new TreeMap<String, ServerMonitorEntry>();

	List<String> delete = new ArrayList<String>();
	String prefix = new StringBuilder(String.valueOf(clientId)).append(":")
		.toString();

	for (String s : recent.keySet())
	{
		if (!s.startsWith(prefix))
		    continue;

	    ServerMonitorEntry e = recent.get(s);

	    // 259,200,000 ms is three days. Such keys are dropped from recent only, while their
	    // history in data stays.
	    if (e.getLastMessageTime() > 259200000L) {
		delete.add(s);
	    } else {
		map.put(s.substring(s.indexOf(":") + 1, s.length()), e);
	    }
	}
	for (String s : delete) {
	    recent.remove(s);
	}

	return map;
    }
}
