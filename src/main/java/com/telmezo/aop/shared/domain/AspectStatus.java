/*
 * The state of one profiling type in the agent's registry: the type name, whether it is switched
 * on, and when it was registered or last switched.
 */
package com.telmezo.aop.shared.domain;

import java.util.Date;

public class AspectStatus {
    private String type;
    private boolean enabled;
    private Date startTime;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
