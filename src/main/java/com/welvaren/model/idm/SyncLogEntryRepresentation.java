/*
 * Plain bean for one sync log entry: an id, a type string and a timestamp. No constructor fills
 * them, so each stays null until its setter is called.
 */
package com.welvaren.model.idm;

import com.welvaren.model.common.AbstractRepresentation;

import java.util.Date;

public class SyncLogEntryRepresentation extends AbstractRepresentation {

    protected Long id;
    protected String type;
    protected Date timeStamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
