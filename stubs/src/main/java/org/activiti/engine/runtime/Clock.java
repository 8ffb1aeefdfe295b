/*
 * Stand-in for the process engine's API (see README): the time that the engine records. It can be
 * set to another time, e.g. to make back-dated data, and reset to the real time.
 */
package org.activiti.engine.runtime;

import java.util.Date;

public class Clock {

    private volatile Date currentTime;

    public Date getCurrentTime() {
        Date time = currentTime;
        return time != null ? time : new Date();
    }

    public void setCurrentTime(Date currentTime) {
        this.currentTime = currentTime;
    }

    public void reset() {
        currentTime = null;
    }
}
