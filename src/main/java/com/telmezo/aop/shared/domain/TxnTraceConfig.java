/*
 * Holds monitoring and tracing switches, filter flags and a slow-time threshold.
 * isFilteringEnabled derives one answer from the filter flags the first time it is asked.
 */
package com.telmezo.aop.shared.domain;

public class TxnTraceConfig {
    private boolean monitoringEnabled;
    private boolean tracingEnabled;
    private boolean onlySLAMax;
    private boolean onlySLAAvg;
    private boolean onlySlow;
    private boolean onlyFailed;
    private boolean ignoreSuccessful;
    /**
     * Defaults to 2; this class fixes no unit.
     */
    private double slowTime = 2;
    /**
     * A Boolean so that null can mean the answer has not been derived yet.
     */
    private Boolean filteringEnabled;

    public boolean isMonitoringEnabled() {
        return monitoringEnabled;
    }

    public void setMonitoringEnabled(boolean monitoringEnabled) {
        this.monitoringEnabled = monitoringEnabled;
    }

    public boolean isTracingEnabled() {
        return tracingEnabled;
    }

    public void setTracingEnabled(boolean tracingEnabled) {
        this.tracingEnabled = tracingEnabled;
    }

    public boolean isOnlySLAMax() {
        return onlySLAMax;
    }

    public void setOnlySLAMax(boolean onlySLAMax) {
        this.onlySLAMax = onlySLAMax;
    }

    public boolean isOnlySLAAvg() {
        return onlySLAAvg;
    }

    public void setOnlySLAAvg(boolean onlySLAAvg) {
        this.onlySLAAvg = onlySLAAvg;
    }

    public boolean isOnlySlow() {
        return onlySlow;
    }

    public void setOnlySlow(boolean onlySlow) {
        this.onlySlow = onlySlow;
    }

    public boolean isOnlyFailed() {
        return onlyFailed;
    }

    public void setOnlyFailed(boolean onlyFailed) {
        this.onlyFailed = onlyFailed;
    }

    public double getSlowTime() {
        return slowTime;
    }

    public void setSlowTime(double slowTime) {
        this.slowTime = slowTime;
    }

    public boolean isIgnoreSuccessful() {
        return ignoreSuccessful;
    }

    public void setIgnoreSuccessful(boolean ignoreSuccessful) {
        this.ignoreSuccessful = ignoreSuccessful;
    }

    /**
     * Derives TRUE if any of onlySLAAvg, onlySLAMax, onlySlow or onlyFailed is set, else FALSE;
     * ignoreSuccessful plays no part. The result is cached and has no setter, so a call returning
     * FALSE followed by setOnlySlow(true) still returns FALSE.
     */
    public boolean isFilteringEnabled() {
        if (filteringEnabled == null) {
            if (isOnlySLAAvg() || isOnlySLAMax() || isOnlySlow() || isOnlyFailed()) {
                filteringEnabled=Boolean.TRUE;
            }else {
                filteringEnabled=Boolean.FALSE;
            }
        }
        return filteringEnabled;
    }
}
