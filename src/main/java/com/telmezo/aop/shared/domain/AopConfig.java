/*
 * Collects one configuration: global aspects and a server list, aspects grouped by server name, a
 * default TxnTraceConfig plus named custom ones, the httpCustTags map and two sets of server IPs.
 * Server-specific aspects are built up one at a time through addServerSpecific. Every other field
 * is replaced wholesale by its setter. Fields without an initializer stay null until they are set.
 */
package com.telmezo.aop.shared.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AopConfig {
    private List<AspectConfig> aspects;
    private List<String> servers;
    /**
     * Created eagerly and has no setter, so addServerSpecific can use it without a null check.
     */
    private Map<String, List<AspectConfig>> serverSpecific = new HashMap<String, List<AspectConfig>>();
    private List<String> intelliTraceApps;
    private TxnTraceConfig txnTraceConfig;
    private Map<String, String> httpCustTags;
    private Set<String> remoteServerIps;
    private Set<String> trackedServerIps;
    /**
     * Starts empty, but setCustomTxnConfigs swaps in whatever map is passed, including null.
     */
    private Map<String, TxnTraceConfig> customTxnConfigs = new HashMap<String, TxnTraceConfig>();
    private int txnmode;
    private boolean isPerserver;

    public List<AspectConfig> getAspects() {
        return aspects;
    }

    public void setAspects(List<AspectConfig> aspects) {
        this.aspects = aspects;
    }

    public List<String> getServers() {
        return servers;
    }

    public void setServers(List<String> servers) {
        this.servers = servers;
    }

    /**
     * Creates the list on a server's first entry and appends after that. Duplicates are kept, so
     * adding the same config twice for "s1" yields a list of two.
     */
    public void addServerSpecific(String serverName, AspectConfig config) {
        List<AspectConfig> configs = serverSpecific.get(serverName);
        if (configs == null) {
            configs = new ArrayList<AspectConfig>();
            serverSpecific.put(serverName, configs);
        }
        configs.add(config);
    }

    /**
     * Returns null, not an empty list, for a server name never passed to addServerSpecific.
     */
    public List<AspectConfig> getServerSpecificAspects(String serverName) {
        return serverSpecific.get(serverName);
    }

    /**
     * Hands out the live map, so changes made by the caller alter this configuration.
     */
    public Map<String, List<AspectConfig>> getServerSpecific() {
        return serverSpecific;
    }

    public List<String> getIntelliTraceApps() {
        return intelliTraceApps;
    }

    public void setIntelliTraceApps(List<String> intelliTraceApps) {
        this.intelliTraceApps = intelliTraceApps;
    }

    public TxnTraceConfig getTxnTraceConfig() {
        return txnTraceConfig;
    }

    public void setTxnTraceConfig(TxnTraceConfig txnTraceConfig) {
        this.txnTraceConfig = txnTraceConfig;
    }

    public Map<String, String> getHttpCustTags() {
        return httpCustTags;
    }

    public void setHttpCustTags(Map<String, String> httpCustTags) {
        this.httpCustTags = httpCustTags;
    }

    public Set<String> getRemoteServerIps() {
        return remoteServerIps;
    }

    public void setRemoteServerIps(Set<String> remoteServerIps) {
        this.remoteServerIps = remoteServerIps;
    }

    public Set<String> getTrackedServerIps() {
        return trackedServerIps;
    }

    public void setTrackedServerIps(Set<String> trackedServerIps) {
        this.trackedServerIps = trackedServerIps;
    }

    public Map<String, TxnTraceConfig> getCustomTxnConfigs() {
        return customTxnConfigs;
    }

    public void setCustomTxnConfigs(Map<String, TxnTraceConfig> customTxnConfigs) {
        this.customTxnConfigs = customTxnConfigs;
    }

    public int getTxnmode() {
        return txnmode;
    }

    public void setTxnmode(int txnmode) {
        this.txnmode = txnmode;
    }

    public boolean isPerserver() {
        return isPerserver;
    }

    public void setPerserver(boolean isPerserver) {
        this.isPerserver = isPerserver;
    }
}
