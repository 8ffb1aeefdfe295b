/*
 * Stand-in for the office-protocol servlet library (see README): the meta information of a folder.
 */
package com.xaldon.officeservices.protocol;

import java.util.Date;

public class VermeerReturnDictionaryDirectory extends VermeerReturnDictionary {

    public VermeerReturnDictionaryDirectory(Date created, Date lastModified, String listId) {
        put("vti_isbrowsable", "B", true);
        put("vti_timecreated", "T", created);
        put("vti_timelastmodified", "T", lastModified);
        put("vti_listname", "S", listId);
    }
}
