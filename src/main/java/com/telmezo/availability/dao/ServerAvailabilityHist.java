/*
 * Holds one server_availability_hist row: a status change for serverName, with the new status
 * currentAvail at currentTime and the status it replaced, lastAvail, at lastTime. Times are epoch
 * milliseconds that the DAO converts to and from SQL timestamps, and statuses are single
 * characters such as 'A' and 'C'.
 */
package com.telmezo.availability.dao;

public class ServerAvailabilityHist {

    private long currentTime;
    private long lastTime;
    private String serverName;
    private char currentAvail;
    private char lastAvail;

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public char getCurrentAvail() {
        return currentAvail;
    }

    public void setCurrentAvail(char currentAvail) {
        this.currentAvail = currentAvail;
    }

    public char getLastAvail() {
        return lastAvail;
    }

    public void setLastAvail(char lastAvail) {
        this.lastAvail = lastAvail;
    }

}
