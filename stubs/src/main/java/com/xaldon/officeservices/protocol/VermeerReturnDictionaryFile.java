/*
 * Stand-in for the office-protocol servlet library (see README): the meta information of a
 * document, with its lock and checkout.
 */
package com.xaldon.officeservices.protocol;

import java.util.Date;

public class VermeerReturnDictionaryFile extends VermeerReturnDictionary {

    public VermeerReturnDictionaryFile(long size, boolean locked, boolean checkedOut, Date created, Date lastModified, String createdBy,
            String lastModifiedBy, Date lockCreated, Date lockExpires, Date checkoutDate, String lockOwner, String checkoutOwner,
            String versionLabel) {
        put("vti_filesize", "I", size);
        put("vti_timecreated", "T", created);
        put("vti_timelastmodified", "T", lastModified);
        put("vti_author", "S", createdBy);
        put("vti_modifiedby", "S", lastModifiedBy);
        if (locked) {
            put("vti_sourcecontrollockedby", "S", lockOwner);
            put("vti_sourcecontrollockcreated", "T", lockCreated);
            put("vti_sourcecontrollockexpires", "T", lockExpires);
        }
        if (checkedOut) {
            put("vti_sourcecontrolcheckedoutby", "S", checkoutOwner);
            put("vti_sourcecontrolcheckedoutdate", "T", checkoutDate);
        }
        put("vti_sourcecontrolversion", "S", versionLabel == null ? null : "V" + versionLabel);
    }

    public void setCheckoutToLocal(boolean checkoutToLocal) {
        put("vti_sourcecontrolcheckedouttolocal", "B", checkoutToLocal);
    }
}
