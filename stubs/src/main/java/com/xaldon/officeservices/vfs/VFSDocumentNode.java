/*
 * Stand-in for the office-protocol servlet library (see README): a document, its content, its
 * lock and its checkout.
 */
package com.xaldon.officeservices.vfs;

import com.xaldon.officeservices.FieldInformation;
import com.xaldon.officeservices.lists.CheckinType;
import com.xaldon.officeservices.protocol.VermeerRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

public interface VFSDocumentNode extends VFSNode {

    String getMimeString(int callContext);

    long getSize(int callContext);

    boolean isModifiedSince(Date lastSeen, int callContext);

    boolean isLocked();

    boolean isCheckedOut();

    String getLockOwner();

    Date getLockExpiry();

    Date getCheckoutDate();

    String getCheckoutOwner();

    int checkout(int timeout, String webdavLockToken, int callContext);

    /**
     * Checks the document out (timeout 0) or locks it for the timeout in minutes.
     *
     * @return 0 when done, 1 when another user holds it, 2 when it fails
     */
    int checkout(int timeout, String webdavLockToken, int callContext, boolean checkoutToLocal);

    /**
     * @param releaseShortTermLock true to unlock, false to undo the checkout
     */
    boolean uncheckout(boolean releaseShortTermLock, int callContext);

    boolean checkin(String comment, boolean keepCheckedOut, int callContext, CheckinType checkinType);

    int getCheckoutState(int callContext);

    String getCheckoutOwner(int callContext);

    String getWebdavLockToken(String currentLockToken, int callContext);

    void emitContent(OutputStream outputStream, int callContext);

    /**
     * @param end the position after the last byte to write
     */
    void emitContentRange(OutputStream outputStream, long start, long end, boolean multipartHint, int callContext);

    boolean storeContent(VermeerRequest vermeerRequest, int callContext);

    boolean storeContent(InputStream in, int callContext);

    /** The earlier versions, as {@link VFSDocumentVersion}s. */
    List<?> getVersions(int callContext);

    String getContentTypeName();

    String getContentTypeId();

    List<FieldInformation> getFields();
}
