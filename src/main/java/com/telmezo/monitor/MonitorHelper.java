/*
 * Package-private helper whose getQueueSize always returns 0, whatever the state.
 */
package com.telmezo.monitor;

class MonitorHelper {

    public static int getQueueSize() {
        return 0;
    }
}
