/*
 * Carries one server's availability-check settings as a serializable bean. The constructor fills
 * the stored settings read from a config row (identity, address, port, alert, threshold, apps,
 * numeric server id and command id). Status, percentage, counter, the two last-state flags and the
 * two times start at their defaults and change only through setters, so callers can keep running
 * check state on the same object.
 */
package com.telmezo.availability.dao;

import java.io.Serializable;

public class ServerAvailabilityConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    /**
     * Filled from the host column by the DAO and read and written through getIP and setIP. The
     * only constructor always assigns it, so the empty default never survives construction.
     */
    private String ip = "";

    private String server = "";
    private int port = 0;
    private String status;
    private int percentage;
    /**
     * Stored as an int; the DAO writes 1 for a true alert flag and 0 for false.
     */
    private int alert;
    private int threshold;
    private String apps;
    private int counter;
    /**
     * Both last-state flags start true and change only through their setters.
     */
    private boolean lastNOT_AVAILABLE = true;
    private boolean lastAVAILABLE = true;
    /**
     * Both times start at 0; only their setters change them.
     */
    private long startTime = 0;
    private long downTime = 0;
    private int server_id;
    /**
     * Receives the constructor's cmd_id argument, which the DAO fills from the cmd_id column.
     */
    private String Command;

    /**
     * Arguments are stored as given, with no null or range checks; ip comes before server in the
     * argument order, and cmd_id fills Command.
     */
    public ServerAvailabilityConfig(String id, String ip, String server,
            int port, int alert, int threshold, String apps, int server_id, String cmd_id) {

        this.id = id;
        this.server = server;
        this.port = port;
        this.ip = ip;
        this.alert = alert;
        this.threshold = threshold;
        this.apps = apps;
        this.server_id = server_id;
        this.Command = cmd_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public String getIP() {
        return ip;
    }

    public void setIP(String address) {
        this.ip = address;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public String getApps() {
        return apps;
    }

    public void setApps(String apps) {
        this.apps = apps;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isLastNOT_AVAILABLE() {
        return lastNOT_AVAILABLE;
    }

    public void setLastNOT_AVAILABLE(boolean lastNOT_AVAILABLE) {
        this.lastNOT_AVAILABLE = lastNOT_AVAILABLE;
    }

    public boolean isLastAVAILABLE() {
        return lastAVAILABLE;
    }

    public void setLastAVAILABLE(boolean lastAVAILABLE) {
        this.lastAVAILABLE = lastAVAILABLE;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    /**
     * @return the server_id
     */
    public int getServer_id() {
        return server_id;
    }

    /**
     * @param server_id the server_id to set
     */
    public void setServer_id(int server_id) {
        this.server_id = server_id;
    }

    /**
     * @return the Command
     */
    public String getCommand() {
        return Command;
    }

    /**
     * @param command the Command to set
     */
    public void setCommand(String command) {
        this.Command = command;
    }
}
