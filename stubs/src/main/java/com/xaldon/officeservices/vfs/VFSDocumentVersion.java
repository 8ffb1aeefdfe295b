/*
 * Stand-in for the office-protocol servlet library (see README): an earlier version of a document.
 */
package com.xaldon.officeservices.vfs;

import java.util.Date;

public interface VFSDocumentVersion {

    String getVersionLabel();

    Date getDateCreated();

    String getCreatedBy();

    long getSize();
}
