/*
 * Keeps an in-memory cache of the configured monitored servers, loaded from ServerDao, and answers
 * lookups of servers, names, application lists and URLs, either across all servers or narrowed to
 * the servers the logged-in user's session allows. init must run first: it sets the admin and
 * embedded flags and builds the singleton, and on an admin agent it starts a polling thread that
 * keeps pinging every cached server over its agent dashboard URL. Pinging writes last-ping time,
 * error codes, name, version and OS straight onto the shared cached ServerInfo objects, which
 * every lookup then reads. addServer and updateServer query a new agent's endpoints, persist the
 * result and rebuild the cache, and removeServer deletes a server together with its dependent
 * rows.
 */
package com.telmezo.config.service;

import com.telmezo.advisor.utils.Utils;
import com.telmezo.alerts.dao.AlertDefinitionDaoImpl;
import com.telmezo.config.dao.ServerDao;
import com.telmezo.config.dao.ServerDaoImpl;
import com.telmezo.config.domain.ServerInfo;
import com.telmezo.database.DatabaseUpdateManager;
import com.telmezo.jvm.dao.SessionInfoDaoImpl;
import com.telmezo.login.TokenManager;
import com.telmezo.login.UserDetailsImpl;
import com.telmezo.rem.domain.CustomIPLocation;
import com.telmezo.user.dao.UserDao;
import com.telmezo.user.dao.UserDaoImpl;
import com.telmezo.user.domain.UserApplication;
import com.telmezo.utils.Authorization;
import com.telmezo.utils.Log;
import com.telmezo.utils.URLUtil;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentMap;

import org.apache.http.NameValuePair;
import org.springframework.dao.EmptyResultDataAccessException;

/**
 * Main Class for Get the Server Related Information
 */
public class ServerRuntimeService {

    private Object lock = new Object ();

    /**
     * Default Create Session ID is a current time
     */
    public static long sessionId_in_long = System.currentTimeMillis ();
    /**
     * Default Session ID is a current Server Time
     */
    public static java.sql.Timestamp sessionId = new java.sql.Timestamp (sessionId_in_long);

    /**
     * The Map <name_of_server,start_time>
     */
    public static Map<String, Long> serversAndTime = new HashMap<String, Long> ();

    /**
     * Boxed so that null can mean "init has not run yet"; isAdmin and isEmbedded throw instead of
     * returning a default while these are still null.
     */
    private static Boolean admin = null;
    private static Boolean embedded = null;

    /**
     * Both DAOs are assigned again in the constructor, so the instance always works with the
     * objects created there.
     */
    private ServerDao serverDao = new ServerDaoImpl();
    private UserDao userDao = new UserDaoImpl();

    /**
     * Stays null until the first accessor triggers refreshServerCache; after that
     * refreshServerCache replaces the whole set rather than editing it, so a caller already
     * iterating an older set keeps that set.
     */
    private Set<ServerInfo> serverCache = null;
    /**
     * Only read and written through getOffset and setOffset; the time-zone offset sent by ping is
     * a separate local value.
     */
    private int offset = 0;

    /**
     * Marker searched for in the agent's dataVersion reply; the version is the text after it up to
     * the next double quote, so a reply containing version="7.2" yields 7.2.
     */
    private static final String VERSIONATTR = "version=\"";

    /**
     * Resolved once at class load: weblogic.Name, then server.name, then "TomcatApl" when
     * APPLICARE_HOME ends in "apl", else null, which makes getDefaultServerName throw.
     */
    private static String defaultServerName = (System.getProperty("weblogic.Name") != null) ?
            System.getProperty("weblogic.Name") :
            (System.getProperty("server.name") == null) ?
                    (ApplicareProperties.APPLICARE_HOME.endsWith("apl") ? "TomcatApl" : null) :
                    System.getProperty("server.name");

    /**
     * Same chain as defaultServerName but with applicare.agent.name checked first; a null result
     * makes getCurrentServerName throw.
     */
    private static String currentServerName = (System.getProperty("applicare.agent.name") != null)
            ? System.getProperty("applicare.agent.name")
            : (System.getProperty("weblogic.Name") != null)
            ? System.getProperty("weblogic.Name")
            : (System.getProperty("server.name") == null)
            ? (ApplicareProperties.APPLICARE_HOME.endsWith("apl") ? "TomcatApl" : null)
            : System.getProperty("server.name");

    /**
     * Checks server.name before weblogic.Name, unlike currentServerName: with weblogic.Name=A,
     * server.name=B and no agent name, currentServerName is A but this field is B.
     */
    private static final String applicareNameOfCurrentRunningServer =
            System.getProperty("applicare.agent.name") != null ?
                    System.getProperty("applicare.agent.name") :
                    System.getProperty("server.name") != null ? System
                            .getProperty("server.name") : currentServerName;

    /**
     * Null until init runs, so getInstance returns null before that point.
     */
    private static ServerRuntimeService instance = null;

    /**
     * Bounded concurrent map; with the library's default weigher each entry weighs one, so it
     * holds at most 1000 entries and evicts older ones once full.
     */
    public static ConcurrentMap <String, CustomIPLocation> customIPCache =
            new ConcurrentLinkedHashMap.Builder <String, CustomIPLocation> ()
                    .maximumWeightedCapacity (1000).build ();

    /**
     * Initializing the Bean instance for this class.
     *
     * @param isAdmin
     *            - A boolean value if Admin agent then <code>true</code> otherwise <code>false</code>
     */
    public static void init(boolean isAdmin) {
        // The flags must be set before the constructor runs, because the constructor calls
        // isAdmin, which throws while admin is null.
        admin = isAdmin;
        // True only when the configured driver class is exactly the Derby embedded driver name; a
        // missing property gives false.
        embedded = "org.apache.derby.jdbc.EmbeddedDriver".equals(ApplicareProperties.get("applicare.dbDriverClass"));
        instance = new ServerRuntimeService();
    }

    private ServerRuntimeService() {
        try {
            System.out.println("[Applicare] Agent starting on server : " + currentServerName);
            serverDao = new ServerDaoImpl();
            userDao = new UserDaoImpl ();
            Log.info("Is Admin: " + isAdmin());
            // The background polling runs only on the admin agent; on other agents last-ping
            // values change only through explicit calls such as addServer or ping.
            if (isAdmin()) {
                Log.info("Starting Polling threads");

                PollingThread thread = new PollingThread();
                thread.start();
            }

        } catch (Exception e) {
            // Failures are only logged, so init still assigns the instance even if starting the
            // thread failed.
            Log.error("Exception creating ServerRuntime Service", e);
        }
    }

    /**
     * Return the instance of this class.
     *
     * @return {@link ServerRuntimeService}
     */
    public static ServerRuntimeService getInstance() {
        return instance;
    }

    /**
     * @return List of {@link ServerInfo} which configured in Server Connection, filtered by the logged in user.
     */
    public synchronized Collection <ServerInfo> getAllServersWithClear() {
        // Returns exactly what getAllServers returns; the cache is not cleared or reloaded here.
        return getAllServers ();
    }

    /**
     * @return Collection of {@link ServerInfo} accessible to the logged in user
     */
    public synchronized Collection <ServerInfo> getAllServers() {
        return getAllServersByLoggedInUser();
    }

    /**
     * @return Names of All Servers accessible to the logged in user
     */
    public synchronized List <String> getAllServerNames() {
        List <String> serverNames = new ArrayList <String> ();
        // One name per accessible server, in the iteration order of the set built by
        // getAllServersByLoggedInUser.
        for (ServerInfo server : getAllServersByLoggedInUser()) {
            serverNames.add(server.getName());
        }

        return serverNames;
    }

    /**
     * @return List of all cached servers, without filtering by user
     */
    public synchronized Collection <ServerInfo> getAllServersWithoutFilterByUser() {
        // Loads the cache on first use; after that this method never reloads it.
        if (serverCache == null) {
            refreshServerCache();
        }

        // The returned set is new, so callers can add or remove entries without touching the
        // cache, but its elements are the cached ServerInfo objects themselves, so setters called
        // on them change the cached state; the polling thread relies on this when it pings the
        // returned servers.
        Set <ServerInfo> localServerCache = new HashSet <ServerInfo> ();
        Iterator <ServerInfo> allServersIterator = serverCache.iterator();

        while (allServersIterator.hasNext()) {
            ServerInfo serverInfo = allServersIterator.next();
            localServerCache.add(serverInfo);
        }

        return localServerCache;
    }

    /**
     * @return List of {@link ServerInfo} those which are applicable for the logged in user
     */
    private synchronized Collection <ServerInfo> getAllServersByLoggedInUser() {
        if (serverCache == null) {
            refreshServerCache();
        }

        //Check User is Normal OR Ldap
        //If user is of type NORMAL - Applicare users then return all servers in the system - No filter of Apps
        if (Utils.loggedInUserCanAccessAllApplication()) {
            Set <ServerInfo> localServerCache = new HashSet <ServerInfo> ();
            Iterator <ServerInfo> allServersIterator = serverCache.iterator();

            while (allServersIterator.hasNext()) {
                ServerInfo serverInfo = allServersIterator.next();
                localServerCache.add(serverInfo);
            }

            return localServerCache;
        } else {
            //If user is of type LDAP
            //Need to take the intersection of servers between LDAP database user server with the server cache based on Server Id
            UserDaoImpl ldapdao = new UserDaoImpl ();
            // Restricted users: each cached server is kept only when the session's server list has
            // an entry with the same getRl(), and it then gets that entry's application list.
            List <ServerInfo> userServers = Utils.getLoggedInUserServerInfoFromSession();

            Set <ServerInfo> userFinalServers = new HashSet <ServerInfo> ();
            Iterator <ServerInfo> allServersIterator = serverCache.iterator();

            while (userServers != null && allServersIterator.hasNext()) {
                ServerInfo allServerInfo = allServersIterator.next();
                Iterator <ServerInfo> userServersIterator = userServers.iterator();

                while (userServersIterator.hasNext()) {
                    ServerInfo userServerInfo = userServersIterator.next();

                    if (userServerInfo.getRl() == allServerInfo.getRl()) {
                        // A new object is built so that setting the user's apps does not overwrite
                        // the apps of the cached server; fields not copied here, such as version,
                        // OS or error, keep whatever a new ServerInfo starts with.
                        ServerInfo newServerInfo = new ServerInfo ();
                        newServerInfo.setAddress(allServerInfo.getAddress());
                        newServerInfo.setLastPing(allServerInfo.getLastPing());
                        newServerInfo.setName(allServerInfo.getName());
                        newServerInfo.setPort(allServerInfo.getPort());
                        newServerInfo.setProtocol(allServerInfo.getProtocol());
                        newServerInfo.setRl(allServerInfo.getRl());
                        newServerInfo.setSoapPort(allServerInfo.getSoapPort());
                        newServerInfo.setType(allServerInfo.getType());
                        //Use the app names specified for the user

                        newServerInfo.setApps(userServerInfo.getApps());
                        userFinalServers.add(newServerInfo);
                    }
                }
            }

            return userFinalServers;
        }
    }

    /**
     * @return List of Distinct Application Names accessible to the logged in user
     */
    public List <String> getDistinctApps() {
        return getDistinctAppsByLoggedInUser();
    }

    /**
     * @return List of Application Name of Logged In User
     */
    private List <String> getDistinctAppsByLoggedInUser() {
        if (serverCache == null) {
            refreshServerCache();
        }

        // Collects the servers to read application lists from: every cached server for full-access
        // users, or the session's own server entries for restricted users.
        List <ServerInfo> filteredServerInfo = new ArrayList <ServerInfo> ();

        //If the user is of type NORMAL - Applicare users then this filtering is not required, all Apps in the system should be returned
        if (Utils.loggedInUserCanAccessAllApplication()) {
            Iterator <ServerInfo> allServersIterator = serverCache.iterator();

            while (allServersIterator.hasNext()) {
                ServerInfo serverInfo = allServersIterator.next();
                filteredServerInfo.add(serverInfo);
            }
        }
        //If the user is of type LDAP - then filter the list
        else {
            // The session list may be null; the check below then leads to an empty result.
            filteredServerInfo = Utils.getLoggedInUserServerInfoFromSession();
        }

        List <String> filteredServerApps = new ArrayList <String> ();
        List <String> distinctServerApps = new ArrayList <String> ();
        if (filteredServerInfo != null && filteredServerInfo.size() > 0) {
            for (ServerInfo serverInfo : filteredServerInfo) {
                filteredServerApps.add(serverInfo.getApps());
            }
        }

        if (filteredServerApps != null && filteredServerApps.size() > 0) {
            for (String s : filteredServerApps) {
                if (s != null && s.length() > 0) {
                    // Application lists are stored as one string separated by "$$"; for example
                    // "appA$$appB" on one server and "appB$$appC" on another give appA, appB, appC
                    // after de-duplication and sorting.
                    String ss[] = s.split("\\$\\$");
                    if (ss != null && ss.length > 0) {
                        for (int i = 0; i < ss.length; i++) {
                            if (!distinctServerApps.contains(ss[i])) {
                                distinctServerApps.add(ss[i]);
                            }
                        }
                    }
                }
            }
        } else {
            // No application strings were found, so an empty list is returned without sorting.
            return distinctServerApps;
        }

        Collections.sort(distinctServerApps);

        return distinctServerApps;
    }

    /**
     * Return the Server details with the specified name, without filtering by user.
     * @param name - Name of the server
     * @return {@link ServerInfo} - Having server details, or null if not found.
     */
    public ServerInfo getServerInfoNew(String name) {
        return getServerInfoByLoggedInUserNew(name);
    }

    /**
     * Return the Server details with the specified name from all cached servers.
     * @param name - Name of the server
     * @return {@link ServerInfo} - Having server details, or null if not found.
     */
    private ServerInfo getServerInfoByLoggedInUserNew(String name) {
        // Searches the unfiltered cache whatever the user's rights are, and returns the cached
        // object itself, so changing it changes the cache.
        Collection <ServerInfo> list = getAllServersWithoutFilterByUser();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            ServerInfo serverInfo = (ServerInfo) iterator.next();

            // Exact, case-sensitive name match; if two cached servers share a name, which one is
            // returned depends on hash-set order.
            if (serverInfo.getName().equals(name)) {
                return serverInfo;
            }
        }

        return null;
    }

    /**
     * Return filter Server details
     * @return Specified {@link ServerInfo} details
     */
    public ServerInfo getServerInfo(String name) {
        return getServerInfoByLoggedInUser(name);
    }

    /**
     * Return the Server details with the specified name among servers accessible to the logged in user
     * @return Specified {@link ServerInfo} details
     */
    private ServerInfo getServerInfoByLoggedInUser(String name) {
        // Goes through getAllServers, so a restricted user gets a copy carrying only that user's
        // applications, or null when the server is not assigned to the user.
        Collection <ServerInfo> list = getAllServers();

        for (Iterator iterator = list.iterator(); iterator.hasNext();) {
            ServerInfo serverInfo = (ServerInfo) iterator.next();

            if (serverInfo.getName().equals(name)) {
                return serverInfo;
            }
        }

        return null;
    }

    /**
     * Return List of running server ( Server's which is connecting throught agent)
     *
     * @return List of {@link ServerInfo}
     */
    public Collection <ServerInfo> getRunningServers() {
        return getRunningServersByLoggedInUser();
    }

    /**
     * @return List of running {@link ServerInfo} without filtering by user
     */
    public Collection <ServerInfo> getRunningServersWithoutFilterByUser() {
        // Counts a server as running when its last ping is positive; ping stores -1 after a failed
        // contact.
        Collection <ServerInfo> allServers = getAllServersWithoutFilterByUser();
        Collection <ServerInfo> runningServers = new ArrayList <ServerInfo> ();

        for (ServerInfo s : allServers) {
            if (s.getLastPing() > 0) {
                runningServers.add(s);
            }
        }

        return runningServers;
    }

    /**
     * @return List of RunningServer {@link ServerInfo} filter by User
     */
    private Collection <ServerInfo> getRunningServersByLoggedInUser() {
        Collection <ServerInfo> allServers = getAllServers();
        Collection <ServerInfo> runningServers = new ArrayList <ServerInfo> ();

        for (ServerInfo s : allServers) {
            // Unlike the unfiltered variant, this one also requires the type to be Java, .Net or
            // Node.js, so a server whose type is null or anything else never counts as running
            // here.
            if (s.getLastPing() > 0 &&
                    ("Java".equals(s.getType()) ||
                            ".Net".equals(s.getType()) ||
                            "Node.js".equals(s.getType()))) {
                runningServers.add(s);
            }
        }

        return runningServers;
    }

    /**
     * Return the ServerInfo specified by name
     * @return Specified {@link ServerInfo} details
     */
    public ServerInfo getServer(String name) {
        return getServerByLoggedInUser(name);
    }

    /**
     * Return the specified server details filtered by the logged in user
     * @return Specified {@link ServerInfo} details
     */
    private ServerInfo getServerByLoggedInUser(String name) {
        // Reads from the database rather than the cache, so last-ping state from polling is
        // whatever the DAO returns.
        if (Utils.loggedInUserCanAccessAllApplication()) {
            return serverDao.findServer(name);
        } else {
            // For restricted users the result goes through filterServerInfo; any exception,
            // including a missing server, yields null.
            try {
                ServerInfo serverInfo = serverDao.findServer(name);

                return filterServerInfo(serverInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * @return List of {@link ServerInfo} All Servers But filter By login User
     */
    public List <ServerInfo> getAllServersFilterByUserWithoutCache() {
        // Bypasses the cache and reads every server from the database on each call.
        List <ServerInfo> userServers = Utils.getLoggedInUserServerInfoFromSession();

        List <ServerInfo> userFinalServers = new ArrayList <ServerInfo> ();

        List <ServerInfo> allServers = serverDao.getServers();

        if (userServers != null && allServers != null && allServers.size() > 0) {
            Iterator <ServerInfo> allServersIterator = allServers.iterator();

            while (allServersIterator.hasNext()) {
                ServerInfo allServerInfo = allServersIterator.next();
                Iterator <ServerInfo> userServersIterator = userServers.iterator();

                while (userServersIterator.hasNext()) {
                    ServerInfo userServerInfo = userServersIterator.next();

                    if (userServerInfo.getRl() == allServerInfo.getRl()) {
                        // Sets the user's application list directly on the object the DAO
                        // returned; a server with no matching session entry is left out.
                        allServerInfo.setApps(userServerInfo.getApps());
                        userFinalServers.add(allServerInfo);
                    }
                }
            }
        } else {
            return new ArrayList <ServerInfo> ();
        }

        return userFinalServers;
    }

    /**
     * @return Names of servers filtered by App and by the servers accessible to the logged in user
     */
    public List <String> getServersFilterByAppAndUser(String app) {
        // Full-access users get the DAO's name list for the app as it comes, unsorted; restricted
        // users get the intersection with their session servers by getRl(), sorted.
        if (Utils.loggedInUserCanAccessAllApplication()) {
            return serverDao.getServers(app);
        } else {
            List <ServerInfo> serverInfos = serverDao.getServerNameAndId(app);

            List <String> nameList = new ArrayList <String> ();

            List <ServerInfo> loggedInUserServerInfoFromSession = Utils.getLoggedInUserServerInfoFromSession();

            if (serverInfos != null && serverInfos.size() > 0 && loggedInUserServerInfoFromSession != null &&
                    loggedInUserServerInfoFromSession.size() > 0) {
                for (ServerInfo server : serverInfos) {
                    for (ServerInfo serverInfo : loggedInUserServerInfoFromSession) {
                        if (serverInfo.getRl() == server.getRl()) {
                            nameList.add(server.getName());
                        }
                    }
                }
            } else {
                // Returns empty when either the DAO list or the session list is empty or null.
                return nameList;
            }

            Collections.sort(nameList);
            return nameList;
        }
    }

    /**
     * Filter the ServerInfo present by Login user
     * @return Actual detail of server for user
     */
    private ServerInfo filterServerInfo(ServerInfo serverInfo) {
        // Changes the passed object: on the first session entry with the same getRl() it replaces
        // that object's application list and returns it; returns null when serverInfo is null, the
        // session list is empty, or no entry matches.
        List <ServerInfo> userServerList = Utils.getLoggedInUserServerInfoFromSession();

        if ((serverInfo != null) && (userServerList != null) && (userServerList.size() > 0)) {
            for (Iterator iterator = userServerList.iterator(); iterator.hasNext();) {
                ServerInfo server = (ServerInfo) iterator.next();

                if (server.getRl() == serverInfo.getRl()) {
                    serverInfo.setApps(server.getApps());

                    return serverInfo;
                }
            }
        }

        return null;
    }

    /**
     * <ul>
     * <li>Contacts the agent and adds the server connection info</li>
     * <li>Sets the name and type of the ServerInfo object from the agent's responses</li>
     * <li>Updates the user and LDAP user application configuration for the server</li>
     * </ul>
     * @param s
     */
    public void addServer(ServerInfo s) {
        boolean inserted = false;
        try {
            String url = s.getUrl() +
                    "/applicare_agent/dashboard?q=testPing&token=" +
                    TokenManager.SERVER_SECRET_TOKEN;

            Log.debug("Getting server type " + s.getName() + ", url: " + s.getUrl());
            // The testPing reply decides the type: ".Net" and "Node.js" are kept as they are and
            // any other reply, for example "ping", is stored as Java.
            String type = URLUtil.getInstance().getPage(url, 10000, null).trim();
            Log.debug("Server Type returned: '" + type + "'");
            s.setType(".Net".equals(type) ? type : "Node.js".equals(type) ? type : "Java");

            // The result is discarded; the call only makes an exception, which switches to the
            // fallback path, more likely when the agent cannot be reached.
            isPing(url, 10000);

            url = s.getUrl() + "/applicare_agent/dashboard?q=testConnect&token=" +
                    TokenManager.SERVER_SECRET_TOKEN;
            String serverIP = getName(url, 10000);
            // The agent's reply to testConnect replaces the name the caller entered, and all later
            // lookups use that name.
            s.setName(serverIP); // replace the given name with the name returned by the server
            s.setError(0);

            url = s.getUrl() + "/applicare_agent/dashboard?q=dataServerOS&token=" +
                    TokenManager.SERVER_SECRET_TOKEN;
            String serverOS = URLUtil.getInstance().getPage(url, 10000, null).trim();
            s.setServerOS(serverOS);

            ServerVersionUtils.getVersion(s, isAdmin());

            serverDao.insert(s);
            inserted = true;

            // The new entry is placed in the old cache with a fresh last ping before the reload,
            // because refreshServerCache copies last ping and type by name from the old cache, so
            // the reloaded entry shows up as running at once.
            s.setLastPing(System.currentTimeMillis());
            serverCache.add(s);

            // .Net agents are also asked for their session id, which is stored in the session
            // table.
            if (".Net".equals(type)) {
                requestSessionId(s);
            }

            refreshServerCache();
        } catch (Exception e) {
            e.printStackTrace();
            String url = s.getUrl() +
                    "/applicare_agent/dashboard?q=testPing&token=" +
                    TokenManager.SERVER_SECRET_TOKEN;

            String sname = null;
            String ping = null;

            // Fallback attempt: only the replies "ping" and ".Net" pass the check below; any other
            // reply, including "Node.js", throws "not connected", which the inner catch logs and,
            // when no row was stored, passes on to the caller.
            try {
                ping = isPing(url, 10000);
                url = s.getUrl() + "/applicare_agent/dashboard?q=profConfGetServerIP&token=" +
                        TokenManager.SERVER_SECRET_TOKEN;
                getName(url, 10000);
                s.setError(0);

                if (!ping.equals("ping") && !ping.equals(".Net")) {
                    throw new Exception("not connected");
                }

                url = s.getUrl() + "/applicare_agent/dashboard?q=testConnect&token=" +
                        TokenManager.SERVER_SECRET_TOKEN;
                sname = getName(url, 10000);
                s.setName(sname);
                s.setType(".Net".equals(ping) ? ping : "Node.js".equals(ping) ? ping : "Java");

                String osUrl = s.getUrl() + "/applicare_agent/dashboard?q=dataServerOS&token=" +
                        TokenManager.SERVER_SECRET_TOKEN;
                String serverOS = URLUtil.getInstance().getPage(osUrl, 10000, null).trim();
                s.setServerOS(serverOS);

                ServerVersionUtils.getVersion(s, isAdmin());

                // A row the first attempt already stored is not inserted again.
                if (!inserted) {
                    serverDao.insert(s);
                }

                s.setLastPing(System.currentTimeMillis());
                serverCache.add(s);

                if (".Net".equals(ping)) {
                    requestSessionId(s);
                }

                refreshServerCache();
            } catch (Exception e1) {
                e1.printStackTrace();
                if (!inserted) {
                    throw new RuntimeException(e1);
                }
            }
        }

        // Runs once a row is stored, and uses the current name of s, which after a successful
        // attempt is the name the agent returned.
        ServerInfo server = serverDao.findServer(s.getName());

        //We need to update user application table for this server
        updateUserApplication(false, server, s);

        //We need to update ldap user application table for this server
        updateUserApplication(true, server, s);
    }

    /**
     * Assigns the server id to the user applications of this server that have no server id yet.
     * @param isLdapUser
     * @param serverWithId
     * @param s
     */
    private void updateUserApplication(boolean isLdapUser, ServerInfo serverWithId, ServerInfo s) {
        // Run after the insert so that serverWithId carries the stored id. Only rows whose server
        // name equals the server's name and whose server id is still 0 are updated, so rows
        // already bound to a server keep their id.
        List<UserApplication> userApps = userDao.getUserApplications (isLdapUser);

        if (userApps != null && userApps.size() > 0) {
            Iterator<UserApplication> userApplicationsIterator = userApps.iterator();
            while (userApplicationsIterator.hasNext()) {
                UserApplication userApplication = userApplicationsIterator.next();

                if (userApplication.getServerName() != null && s.getName() != null && userApplication.getServerName().equals(s.getName()) && userApplication.getServer_id() == 0) {
                    if (!isLdapUser) {
                        // The flag only selects which table gets written; the id written is the
                        // same for both tables.
                        userDao.updateUserApplication (serverWithId.getRl(), userApplication.getId());
                    } else {
                        userDao.updateLDAPUserApplication (serverWithId.getRl(), userApplication.getId());
                    }
                }
            }
        }
    }

    /**
     * Contacts the agent and updates all the server details.
     * @param s
     */
    public void updateServer(ServerInfo s) {
        try {
            String url = s.getUrl() +
                    "/applicare_agent/dashboard?q=testPing&token=" +
                    TokenManager.SERVER_SECRET_TOKEN;

            Log.debug("Getting server type " + s.getName() + ", url: " + s.getUrl());
            String type = URLUtil.getInstance().getPage(url, 10000, null).trim();
            Log.debug("Server Type returned: '" + type + "'");
            // Same type rule as addServer: any reply other than .Net or Node.js is stored as Java.
            s.setType(".Net".equals(type) ? type : "Node.js".equals(type) ? type : "Java");

            isPing(url, 10000);

            url = s.getUrl() + "/applicare_agent/dashboard?q=profConfGetServerIP&token=" +
                    TokenManager.SERVER_SECRET_TOKEN;
            getName(url, 10000);
            s.setError(0);

            url = s.getUrl() + "/applicare_agent/dashboard?q=dataServerOS&token=" +
                    TokenManager.SERVER_SECRET_TOKEN;
            String serverOS = URLUtil.getInstance().getPage(url, 10000, null).trim();
            s.setServerOS(serverOS);

            ServerVersionUtils.getVersion(s, isAdmin());

            // Persists through update rather than insert, so the server must already exist in the
            // database.
            serverDao.update(s);

            s.setLastPing(System.currentTimeMillis());
            Iterator <ServerInfo> i = serverCache.iterator();
            Boolean found = false;

            while (i.hasNext() && !found) {
                if (i.next().getName().equals(s.getName())) {
                    found = true;
                    i.remove();
                }
            }
            ;

            // As in addServer, the updated object goes into the cache with a fresh last ping
            // before the reload, so refreshServerCache carries that last ping and type over to the
            // reloaded entry.
            serverCache.add(s);

            refreshServerCache();
        } catch (Exception e) {
            String url = s.getUrl() + "/applicare_agent/dashboard?q=testPing&token=" +
                    TokenManager.SERVER_SECRET_TOKEN;

            String sname = null;
            String ping = null;

            // Fallback attempt with the same ping check as addServer; this path can also rename
            // the server from the testConnect reply.
            try {
                ping = isPing(url, 10000);
                url = s.getUrl() + "/applicare_agent/dashboard?q=profConfGetServerIP&token=" +
                        TokenManager.SERVER_SECRET_TOKEN;
                getName(url, 10000);
                s.setError(0);

                if (!ping.equals("ping") && !ping.equals(".Net")) {
                    throw new Exception("not connected");
                }

                url = s.getUrl() + "/applicare_agent/dashboard?q=testConnect&token=" +
                        TokenManager.SERVER_SECRET_TOKEN;
                sname = getName(url, 10000);
                s.setName(sname);
                s.setType(".Net".equals(ping) ? ping : "Node.js".equals(ping) ? ping : "Java");

                String osUrl = s.getUrl() + "/applicare_agent/dashboard?q=dataServerOS&token=" +
                        TokenManager.SERVER_SECRET_TOKEN;
                String serverOS = URLUtil.getInstance().getPage(osUrl, 10000, null).trim();
                s.setServerOS(serverOS);

                ServerVersionUtils.getVersion(s, isAdmin());

                serverDao.update(s);

                s.setLastPing(System.currentTimeMillis());
                Iterator <ServerInfo> i = serverCache.iterator();
                Boolean found = false;

                while (i.hasNext() && !found) {
                    if (i.next().getName().equals(s.getName())) {
                        found = true;
                        i.remove();
                    }
                }
                ;

                serverCache.add(s);

                refreshServerCache();
            } catch (Exception e1) {
                throw new RuntimeException(e1);
            }
        }
    }

    /**
     * Remove the server details and its connection information from whole system,
     * including its alert definitions and user application assignments.
     * @param name
     */
    public void removeServer(String name) {
        // Looked up before the delete so that its id and name are still available for the user
        // application updates below.
        ServerInfo serverInfo = serverDao.findServer(name);

        serverDao.delete(name);
        // Alert definitions are removed by server name, right after the server row.
        new AlertDefinitionDaoImpl().deleteByServerALL(name);

        UserDao userDao = new UserDaoImpl();

        UserDetailsImpl userDetailsImpl = Utils.getLoggedInUserFromSession();
        boolean isLDAPUser = false;

        if (userDetailsImpl != null) {
            isLDAPUser = userDetailsImpl.isLdapUser();
        }

        // Both the normal and the LDAP user application tables are updated, whatever kind of user
        // is logged in.
        userDao.updateServerOfUserApplication(serverInfo.getRl(), serverInfo.getName());
        userDao.updateServerOfLDAPUserApplication(serverInfo.getRl(), serverInfo.getName());

        // Reloads the cache so the removed server stops showing up in lookups.
        refreshServerCache();
    }

    /**
     * Get the Current name of server
     * @return String - Current server connected to
     */
    public static String getCurrentServerName() {
        // A null name means none of the startup properties led to a name.
        if (currentServerName == null) {
            throw new RuntimeException(
                    "Startup property 'server.name' has not been set and Applicare will not function. Please refer installation documents");
        }
        return currentServerName;
    }

    /**
     * Get the Default Server name
     * @return String - Default Server Name
     */
    public static String getDefaultServerName() {
        if (defaultServerName == null) {
            throw new RuntimeException(
                    "Startup property 'server.name' has not been set and Applicare will not function. Please refer installation documents");
        }

        return defaultServerName;
    }

    /**
     * Get the Current running Agent Name
     * @return Applicare name of the currently running server
     */
    public static String getApplicareServerName() {
        Log.info("applicare.agent.name= " + System.getProperty("applicare.agent.name"));
        Log.info("server.name= " + System.getProperty("server.name"));
        Log.info("weblogic.Name= " + System.getProperty("weblogic.Name"));
        return applicareNameOfCurrentRunningServer;
    }

    /**
     * Get the Applicare name of the given server
     * @return Applicare name of the current running server if the name matches it, otherwise the server name
     */
    public static String getApplicareServerName(String serverName) {
        String applicareNameOfServer = null;
        // Case-insensitive: with currentServerName "Server1", the input "server1" gives the agent
        // name of the running server, while any other input is returned unchanged, null included.
        applicareNameOfServer = (serverName != null && serverName
                .equalsIgnoreCase(currentServerName)) ? applicareNameOfCurrentRunningServer : serverName;

        return applicareNameOfServer;
    }

    /**
     * @param serverName Name of the server
     * @return {@link ServerInfo} - Server information.
     */
    public ServerInfo getServerDefinitionByName(String serverName) {
        return getServerDefinitionByNameAndLoggedInUser(serverName);
    }

    /**
     * <ul>
     * <li>Get the ServerInfo from DB </li>
     * <li> Filter the Server by Login User</li>
     * </ul>
     * @param serverName
     * @return Server information according to Login user
     */
    private ServerInfo getServerDefinitionByNameAndLoggedInUser(String serverName) {
        // Only this restricted-user branch turns EmptyResultDataAccessException into null; in the
        // full-access branch anything the DAO throws reaches the caller.
        if (Utils.loggedInUserCanAccessAllApplication()) {
            return serverDao.findServer(serverName);
        } else {
            try {
                ServerInfo serverInfo = serverDao.findServer(serverName);

                return filterServerInfo(serverInfo);
            } catch (EmptyResultDataAccessException e) {
                return null;
            }
        }
    }

    /**
     * @return
     * <ul>
     * <li>Return True - Admin </li>
     * <li>Return False - NonAdmin</li>
     *
     * </ul>
     */
    public boolean isAdmin() {
        // Throws until init has run; the stack trace is printed before throwing so it shows up
        // even if a caller swallows the exception.
        if (admin == null) {
            RuntimeException e = new RuntimeException("Admin check called before initialization.");
            e.printStackTrace();
            throw e;
        }
        return admin;
    }

    /**
     * @return embedded or not
     */
    public boolean isEmbedded() {
        // Same guard as isAdmin, tied to the embedded flag set by init.
        if (embedded == null) {
            RuntimeException e = new RuntimeException("Embedded check called before initialization.");
            e.printStackTrace();
            throw e;
        }
        return embedded;
    }

    /**
     * Get the URL of the specified server
     * @return url
     */
    public String getUrl(String server) {
        return getUrlByLoggedInUser(server);
    }

    /**
     * Get the Server URL among servers accessible to the logged in user
     * @param server - Specified Name
     * @return url of server
     */
    private String getUrlByLoggedInUser(String server) {
        // Searches the user-filtered list, so a server the user may not see gives null, the same
        // as an unknown name.
        Collection <ServerInfo> servers = getAllServers();

        for (Iterator iterator = servers.iterator(); iterator.hasNext();) {
            ServerInfo s = (ServerInfo) iterator.next();

            if (s.getName().equals(server)) {
                return s.getUrl();
            }
        }

        return null;
    }

    /**
     * @return url of running server specified with its name
     */
    public String getRunningServerUrl(String server) {
        return getRunningServerUrlByLoggedInUser(server);
    }

    /**
     * @return ServerInfo of running server specified with its name
     */
    public ServerInfo getRunningServerObj(String server) {
        ServerInfo serverInfo = null;
        // Uses the filtered running list, so the type rule of getRunningServersByLoggedInUser also
        // applies here.
        Collection <ServerInfo> servers = getRunningServers();

        for (ServerInfo s : servers) {
            if (s.getName().equals(server)) {
                serverInfo = s;
                break;
            }
        }

        return serverInfo;
    }

    /**
     * Get the running server's url without user filter
     * @param server - Name of server
     * @return - URL of server
     */
    public String getRunningServerUrlWithoutUserFilter(String server) {
        // Uses the unfiltered running list, which checks only last ping, not type.
        Collection <ServerInfo> servers = getRunningServersWithoutFilterByUser();

        for (Iterator iterator = servers.iterator(); iterator.hasNext();) {
            ServerInfo s = (ServerInfo) iterator.next();

            if (s.getName().equals(server)) {
                return s.getUrl();
            }
        }

        return null;
    }

    /**
     * @return url of running server specified with its name
     */
    private String getRunningServerUrlByLoggedInUser(String server) {
        Collection <ServerInfo> servers = getRunningServers();

        for (Iterator iterator = servers.iterator(); iterator.hasNext();) {
            ServerInfo s = (ServerInfo) iterator.next();

            if (s.getName().equals(server)) {
                return s.getUrl();
            }
        }

        return null;
    }

    /**
     * Builds a URL-encoded query string from the given parameters.
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    private static String getQuery(List <NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        // Pairs with a null name are skipped, the first kept pair is preceded by "?" and later
        // ones by "&", and a null value is encoded as empty; for example [(a,"x
        // y"),(null,"z"),(b,null)] gives "?a=x+y&b=", and an empty list gives "".
        for (NameValuePair pair : params) {
            if (pair.getName() == null) {
                continue;
            }

            if (first) {
                first = false;
                result.append("?");
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Get the Server Name according to Request URL and timeout
     * @param paraurl - URL of server
     * @param timeout - Timeout Interval
     * @return Name of Server
     * @throws Exception - Any error occurred
     */
    public static String getName(String paraurl, int timeout) throws Exception {
        String name = null;

        // Returns the agent's reply trimmed, or null when getPage returns null; exceptions from
        // getPage reach the caller.
        String result = URLUtil.getInstance().getPage(paraurl, timeout, null);
        if (result == null) {
            return null;
        }

        return result.trim();
    }

    /**
     * Requests the given URL and maps the response to "ping", ".Net" or "Node.js";
     * any other or missing response gives "no ping".
     * @param paraurl
     * @param timeout
     * @return
     * @throws Exception
     */
    public static String isPing(String paraurl, int timeout) throws Exception {
        String ping = "no ping";

        String result = URLUtil.getInstance().getPage(paraurl, timeout, null);
        if (result == null) {
            return ping;
        }

        // Matches after trimming and with case kept, so " .Net\n" maps to ".Net", while "PING" or
        // any other text gives "no ping".
        if (result.trim().equals("ping")) {
            ping = "ping";
        } else if (result.trim().equals(".Net")) {
            ping = ".Net";
        } else if (result.trim().equals("Node.js")) {
            ping = "Node.js";
        }

        return ping;
    }

    public static long convertMin(long miliSeconds) {
        // Integer division truncates, so 119999 ms gives 1 minute and 59999 ms gives 0.
        return (miliSeconds / 1000) / 60;
    }

    /**
     * Tells whether the server at address:port is this Applicare admin itself, as
     * applicare.serverIP and applicare.serverPort name it: the ports must be equal and the
     * addresses the same, or both addresses of this machine (127.0.0.1, localhost, a local
     * interface).
     * @param address - address of the server
     * @param port - port of the server
     * @return <code>true</code> if the server is the admin server
     */
    public static boolean isAdminServer(String address, int port) {
        String adminIP = ApplicareProperties.get("applicare.serverIP");
        String adminPort = ApplicareProperties.get("applicare.serverPort");
        if (address == null || adminIP == null || adminPort == null
                || !adminPort.trim().equals(String.valueOf(port))) {
            return false;
        }
        if (address.trim().equalsIgnoreCase(adminIP.trim())) {
            return true;
        }
        return isLocalAddress(address.trim()) && isLocalAddress(adminIP.trim());
    }

    private static boolean isLocalAddress(String address) {
        try {
            InetAddress inetAddress = InetAddress.getByName(address);
            return inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress()
                    || NetworkInterface.getByInetAddress(inetAddress) != null;
        } catch (Exception e) {
            Log.debug("Could not resolve address " + address + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Pings the agent url of the server and updates its status
     * @param s
     * @param timeout
     * @return
     */
    public static String ping(final ServerInfo s, int timeout) {
        try {
            Random r = new Random();
            // The random dmz value makes every ping URL different.
            String url = s.getUrl() +
                    "/applicare_agent/dashboard?q=testPing&token=" +
                    TokenManager.SERVER_SECRET_TOKEN + "&dmz=" + r.nextDouble();

            String sname = null;
            String ping = null;
            // Always uses a 10-second timeout here; the timeout parameter only applies to the
            // testConnect request further down.
            ping = isPing(url, 10000);
            Log.info("ping:" + ping + ",url:" + s.getUrl());

            TimeZone defaultTimeZone = TimeZone.getDefault();
            // Raw offset of the JVM's default time zone in milliseconds, without daylight saving;
            // for UTC+05:30 it is 19800000.
            int offset = defaultTimeZone.getRawOffset();

            url = s.getUrl() +
                    "/applicare_agent/dashboard?q=profConfGetServerIP&offset=" +
                    offset +
                    "&token=" + TokenManager.SERVER_SECRET_TOKEN;
            // The reply is only logged; it changes nothing on s.
            String serverIP = getName(url, 5000);

            Log.info("serverIP:" + serverIP + ", ApplicareProperties.get(ApplicareProperties.PR_APPLICARE_SVR_IP)):" +
                    ApplicareProperties.get("applicare.serverIP"));

            URLThread R1 = new URLThread("ServerRuntimeService Thread-1");

            try {
                // create and start the new thread
                int sec = 1000;
                // A second thread sends its own testPing request, and after the one-second sleep
                // its flag is read, so a reply that takes longer than a second counts as a failure
                // here.
                R1.start(s.getUrl());
                Thread.sleep(1 * sec);

                if (R1.getCorrect()) {
                    Log.info("setting error as 0 R1.getCorrect() is true:");
                    s.setError(0);
                    s.setStart_time(0);
                } else {
                    // On failure the error becomes -3, and start_time is set only if it is still
                    // 0, so it keeps the moment failures began across later failing pings; a
                    // success resets both values to 0.
                    s.setError(-3);
                    if (s.getStart_time() == 0) {
                        s.setStart_time(System.currentTimeMillis());
                    }
                }
                // The probe thread is interrupted once the flag has been read; anything it does
                // afterwards is not looked at by this call.
                R1.interrupt();
            } catch (Exception e) {
                Log.printStacktrace(e);
            }

            if (s.getStart_time() > 0) {
                // After 20 or more whole minutes of failures the error becomes -4 and the method
                // returns null without touching last ping; for example a start_time 20 min 30 s
                // ago gives 20 and trips this check.
                if (convertMin(System.currentTimeMillis() - s.getStart_time()) >= 20) {
                    s.setError(-4);// Terminate the Agent
                    return null;
                }
            }

            if (ping.equals("ping") || ping.equals(".Net") || ping.equals("Node.js")) {
                url = s.getUrl() +
                        "/applicare_agent/dashboard?q=testConnect&token=" +
                        TokenManager.SERVER_SECRET_TOKEN;
                // On a good ping the testConnect reply replaces the name and last ping becomes
                // now; any other ping result goes to the catch block.
                sname = getName(url, timeout);
                s.setName(sname);
                Log.debug("Server Name returned: '" + sname + "'");
                s.setLastPing(System.currentTimeMillis());
            } else {
                throw new Exception("not connected");
            }

            return sname;
        } catch (Exception e) {
            Log.printStacktrace(e);

            // Any failure marks the server as down with last ping -1 and sets the error back to 0,
            // which overwrites a -3 set above.
            s.setLastPing(-1);

            Log.info("Exception in ping method setting error as 0 and return null");
            s.setError(0);

            return null;
        }
    }

    private void refreshServerCache1() {
        // Like refreshServerCache, but it pings every server with a 4-second timeout before
        // swapping the set in, and it copies nothing over from the old cache.
        Set <ServerInfo> newSet = Collections.synchronizedSet(new HashSet <ServerInfo> (serverDao.getServers()));

        // If we have more servers than our license allows then kill off servers off the end of the list.
        int agentCount = Authorization.getInstance().getAgentCount();

        if (newSet.size() > agentCount) {
            int i = 1;

            for (Iterator <ServerInfo> iterator = newSet.iterator(); iterator.hasNext();) {
                iterator.next();

                if (i++ > agentCount) {
                    iterator.remove();
                }
            }
        }

        for (Iterator <ServerInfo> iterator = newSet.iterator(); iterator.hasNext();) {
            ServerInfo server = iterator.next();

            ping(server, 4000);
        }

        serverCache = newSet;
    }

    private void refreshServerCache() {
        // Reloads every server from the database into a new synchronized set; the old cache is
        // still used below to carry state over.
        Set <ServerInfo> newSet = Collections.synchronizedSet(new HashSet <ServerInfo> (serverDao.getServers()));

        // If we have more servers than our license allows then kill off servers off the end of the list.
        int agentCount = Authorization.getInstance().getAgentCount();

        // The licence trim removes the entries visited after the first agentCount in hash-set
        // order, not in database order; for example with 5 servers and a count of 3 the 4th and
        // 5th visited are removed, and a count of 0 removes them all.
        if (newSet.size() > agentCount) {
            int i = 1;

            for (Iterator <ServerInfo> iterator = newSet.iterator(); iterator.hasNext();) {
                iterator.next();

                if (i++ > agentCount) {
                    iterator.remove();
                }
            }
        }

        // Copy the last ping time so that we don't flag all servers as "not yet contacted"
        if (serverCache != null) {
            // Only last ping and type are carried over by name; version, OS, error and start time
            // on the new objects stay as the DAO loaded them.
            for (ServerInfo newServer : newSet) {
                for (Iterator <ServerInfo> iterator = serverCache.iterator(); iterator.hasNext();) {
                    ServerInfo cachedServer = iterator.next();

                    if (newServer.getName().equals(cachedServer.getName())) {
                        newServer.setLastPing(cachedServer.getLastPing());
                        newServer.setType(cachedServer.getType());
                    }
                }
            }
        }

        // A single reference swap; readers holding the old set keep iterating it unchanged.
        serverCache = newSet;
    }

    public Collection <String> getRunningServersNames() {
        return getRunningServersNamesByLoggedInUser();
    }

    /**
     * get running server names accessible to the logged in user.
     *
     * @return
     */
    private Collection <String> getRunningServersNamesByLoggedInUser() {
        // Names come from the user-filtered running list, so its type and last-ping rules apply.
        Collection <String> runningServersNames = new ArrayList <String> ();

        Collection <ServerInfo> runningServers = getRunningServers();

        for (ServerInfo s : runningServers) {
            runningServersNames.add(s.getName());
        }

        return runningServersNames;
    }

    private void requestSessionId(ServerInfo s) {
        try {
            URLUtil util = URLUtil.getInstance();
            // The reply must be a decimal number of epoch milliseconds; anything else throws, and
            // the exception is only logged.
            final String finalStr = util.getPage(s.getUrl() + "/applicare_agent/dashboard?q=sessionId");
            Date session = new Date(Long.parseLong(finalStr.trim()));

            SessionInfoDaoImpl sessionInfoDao = new SessionInfoDaoImpl();

            // The row is inserted only when no row with this date and server name exists yet, so
            // repeated requests for the same session add no duplicates.
            if (sessionInfoDao.findByKey(session, s.getName()) < 1) {
                sessionInfoDao.insert(session, s.getName());
            }
        } catch (Exception e) {
            Log.printStacktrace(e);
        }
    }

    private class PollingThread extends Thread {
        public PollingThread() {
            super.setName("AP_SERVER_POLL");
            // As a non-daemon thread it keeps the JVM alive while it runs.
            super.setDaemon(false);
        }

        @Override
        public void run() {
            //@formatter:off
            if (DatabaseUpdateManager.isWaitingToExecute()) {
                try {
                    Thread.sleep(15000);
                } catch (Throwable e2) {
                    Log.error("Exception while waiting to start polling thread", e2);
                }
            }
            int local_serverPollingInterval_ms = 15000;
            try {
                // A missing or non-numeric property keeps the 15000 ms default.
                local_serverPollingInterval_ms = Integer.parseInt(ApplicareProperties.get("serverPollingInterval_ms"));
            } catch (Exception e) {
            }
            
            // At startup every .Net server is asked for its session id once, before the first
            // polling pass.
            Collection <ServerInfo> startupList = getAllServersWithoutFilterByUser ();
            for (ServerInfo s:startupList) {
                if(".Net".equals(s.getType())) {
                    requestSessionId(s);
                }
            }
            
            // The outer loop starts the inner loop again after any Throwable, so the thread never
            // ends on its own.
            do {
                try {
                    while (true) {
                        long start = System.currentTimeMillis();

                        try {
                            // The set is a fresh copy but holds the cached objects, so the ping
                            // results written below go straight into the cache.
                            Collection <ServerInfo> list = getAllServersWithoutFilterByUser ();

                            for (Iterator <ServerInfo> iterator = list.iterator(); iterator.hasNext();) {
                                ServerInfo s = iterator.next ();

                                try {
                                    // Any value above -1, including 0, counts as up here, while
                                    // the running-server lists need a value above 0.
                                    boolean wasUp = s.getLastPing () > -1;

                                    ServerRuntimeService.ping (s, 1500);

                                    // .Net server has come online - request its session id
                                    if(!wasUp && s.getLastPing () > -1 && ".Net".equals(s.getType())) {
                                        requestSessionId (s);
                                    }
                                    
                                    // Server has restarted another instance and we need to grab onto the new one
                                    if (wasUp && s.getLastPing () == -1) {
                                        ping (s, 5000);
                                    }

                                    // if the server has come online or we have no version, try to obtain version from
                                    // server
                                    if (s.getLastPing () > -1 && (!wasUp || s.getVersion () == null)) {
                                        getVersion (s);
                                        getServerOS (s);

                                        updateVersion (s);
                                    }
                                } catch (Exception e) {
                                    // notification servers are offline too much to log the message every
                                    // x minutes
                                    Log.debug ("Failed to contact server " + s.getName ());
                                }
                            }
                        } catch (Throwable e1) {
                            e1.printStackTrace ();
                        }
                        //@formatter:on
                        long sleep = (start + local_serverPollingInterval_ms) - System.currentTimeMillis();

                        if (sleep < 1) {
                            sleep = 1;
                        }

                        try {
                            Thread.sleep(sleep);
                        } catch (InterruptedException e) { // do nothing
                        }
                    }
                } catch (Throwable e) {
                    Log.error("Exception while running polling thread", e);
                }
            } while (true);
        }

        private void getVersion(ServerInfo s) {
            try {
                URLUtil util = URLUtil.getInstance();
                final String finalStr =
                        util.getPage(s.getUrl() + "/applicare_agent/dashboard?q=dataVersion&token=" +
                                TokenManager.SERVER_SECRET_TOKEN);

                // The version is the text between VERSIONATTR and the next double quote; a reply
                // containing version="7.2 " gives 7.2 after trimming, and a missing marker or
                // closing quote leaves the version unchanged.
                int firstindex = finalStr.indexOf(VERSIONATTR);

                if (firstindex == -1) {
                    return;
                }

                int secondindex = finalStr.indexOf("\"", firstindex + VERSIONATTR.length());

                if (secondindex == -1) {
                    return;
                }

                String versionStr = finalStr.substring(firstindex + VERSIONATTR.length(), secondindex);

                if (versionStr == null || versionStr.length() <= 0) {
                    return;
                } else {
                    versionStr = versionStr.trim();
                }

                s.setVersion(versionStr);
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("Error getting version: " + e.getMessage());
            }
        }

        private void getServerOS(ServerInfo s) {
            try {
                String osUrl = s.getUrl() + "/applicare_agent/dashboard?q=dataServerOS&token=" +
                        TokenManager.SERVER_SECRET_TOKEN;
                // On failure only the message is logged and the server's OS stays as it was.
                String serverOS = URLUtil.getInstance().getPage(osUrl, 10000, null).trim();
                s.setServerOS(serverOS);
            } catch (Exception e) {
                Log.error("Error getting Server OS: " + e.getMessage());
            }
        }

        private void updateVersion(ServerInfo s) {
            try {
                // Only version, OS, port and address are set on the object passed to update; every
                // other field keeps what a new ServerInfo starts with.
                ServerInfo updateServer = new ServerInfo();
                updateServer.setVersion(s.getVersion());
                updateServer.setServerOS(s.getServerOS());
                updateServer.setPort(s.getPort());
                updateServer.setAddress(s.getAddress());
                serverDao.update(updateServer);
            } catch (Throwable e) {
                Log.error("Error on update server status on startup - " + e.getMessage());
            }
        }
    }

    private static class URLThread implements Runnable {
        private Thread t;
        private String threadName;
        /**
         * Set to true only after getPage returns without an exception, and never set back, so each
         * probe is good for one use.
         */
        private boolean correct = false;
        private String serverURL;

        URLThread(String name) {
            threadName = name;
        }

        public void run() {
            try {
                URLUtil.getInstance().getPage(
                        serverURL + "/applicare_agent/dashboard?q=testPing&token=" +
                                TokenManager.SERVER_SECRET_TOKEN);
                correct = true;
            } catch (Exception e) {
                Log.logMessage("Failed to refresh system wide business transaction cache. " +
                        e.getMessage(), Log.INFO);
                Log.printStacktrace(e);
            }
        }

        /**
         * The thread is created only on the first call; another call on the same instance only
         * changes serverURL, which is why ping creates a new URLThread for each call.
         */
        public void start(String serverURL) {
            this.serverURL = serverURL;

            if (t == null) {
                t = new Thread(this, threadName);
                t.start();
            }
        }

        /**
         * start must have been called first, since t is created there.
         */
        public void interrupt() {
            t.interrupt();
        }

        public boolean getCorrect() {
            return correct;
        }
    }

    /**
     * @return id of the logged in user from the session.
     */
    public String getLoggedUserId() {
        // Read from the current session through Utils on every call; nothing is cached here.
        return Utils.getUserIdFromSession();
    }

    /**
     * @return the offset
     */
    public int getOffset() {
        return offset;
    }

    /**
     * @param offset the offset to set
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
