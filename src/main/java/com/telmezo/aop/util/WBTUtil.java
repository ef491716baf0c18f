/*
 * Caches a list of WBTContext objects per URI. The first request for a URI creates and stores an
 * empty list, so callers can add to the returned list in place.
 */
package com.telmezo.aop.util;

import com.telmezo.aop.shared.WBTContext;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WBTUtil {
    private static int MAX_SIZE = 1000;
    
    /**
     * The map is in access order, so every get moves a URI to the newest end. An insertion that
     * takes the size past 1000 evicts the least recently used URI together with its list.
     */
    protected Map<String, List<WBTContext>> cache =
                                          new LinkedHashMap<String, List<WBTContext>>
                        (MAX_SIZE, .75F, true) {
                                @Override
                                protected boolean removeEldestEntry(
                                     Map.Entry<String,List<WBTContext>> eldest) {
                                     if(size() > MAX_SIZE) return true;
                                     return false;
                        }
                    };

    public List<WBTContext> getBusinessTransactions(String uri) {
        List<WBTContext> list = cache.get(uri);
        if(list==null) {
            list = new ArrayList<WBTContext>();
            cache.put(uri, list);
        }
        return list;
    }
}
