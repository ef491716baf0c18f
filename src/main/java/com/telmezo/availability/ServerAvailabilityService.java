/*
 * Filters server availability configurations by the logged-in user's access. Users who can reach
 * every application get the DAO's full list. Everyone else gets only the entries whose server id
 * matches a server held in their session.
 */
package com.telmezo.availability;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.availability.dao.ServerAvailabilityConfig;
import com.telmezo.availability.dao.ServerAvailabilityConfigDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ServerAvailabilityService {

    /**
     * Gets the server availability configurations visible to the logged-in user.
     * @return all configurations if the user can access every application, otherwise only those of the user's servers
     */
    public List<ServerAvailabilityConfig> getServerAvailabilityConfigRestrictWithUserId()
    {
       
        if(Utils.loggedInUserCanAccessAllApplication())
        {
            return new ServerAvailabilityConfigDaoImpl().getServerAvailability();
        }
        else
        {
            List<ServerAvailabilityConfig> serverAvailabilityConfigs = new ServerAvailabilityConfigDaoImpl().getServerAvailability();
            // A null or empty DAO result is returned as it is, so callers can receive null.
            if(serverAvailabilityConfigs!=null && serverAvailabilityConfigs.size() > 0 )
            {
                List<ServerInfo> finalUserServers = Utils.getLoggedInUserServerInfoFromSession();
                List<ServerAvailabilityConfig> finalServerConfigs = new ArrayList<ServerAvailabilityConfig>();
                // With no servers in the session the loop is skipped, and an empty list is
                // returned instead of the unfiltered one.
                if(finalUserServers!=null && finalUserServers.size() > 0)
                {
                    for (ServerAvailabilityConfig config : serverAvailabilityConfigs) {
                        for (ServerInfo serverInfo : finalUserServers) {
                            // Each matching session server adds the config again, so a session
                            // that lists the same rl value twice yields that config twice.
                            if(serverInfo.getRl() == config.getServer_id())
                            {
                                finalServerConfigs.add(config);
                            }
                        }
                    }
                }
                Log.debug("----------------------------final conf:"+finalServerConfigs.size());
                return finalServerConfigs;
            }
            else
            {
            return serverAvailabilityConfigs;
            }
        }
        
    }
    
}
