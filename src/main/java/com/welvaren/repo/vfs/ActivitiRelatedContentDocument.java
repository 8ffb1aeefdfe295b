/*
 * Presents one RelatedContent record as a document node in the office file system, reading its
 * metadata from the record and its bytes from content storage through RelatedContentService. The
 * checkout method is dispatched on timeout: zero means checkout, and any other value means a
 * short-term lock. uncheckout is dispatched on releaseShortTermLock: true means unlock, false
 * means uncheckout. Before a change is delegated to the service, the owner recorded on the record
 * is compared with SecurityUtils.getCurrentUserObject(), and a different owner makes the call
 * fail. The status codes are 0 for success, 1 for held by someone else and 2 for failure.
 * isHistoryNode starts false, and while it is true every content or state change is refused.
 */
package com.welvaren.repo.vfs;

import com.welvaren.content.storage.api.ContentObject;
import com.welvaren.domain.runtime.RelatedContent;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.runtime.RelatedContentService;
import com.xaldon.officeservices.FieldInformation;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.lists.CheckinType;
import com.xaldon.officeservices.protocol.VermeerRequest;
import com.xaldon.officeservices.protocol.VermeerReturnDictionary;
import com.xaldon.officeservices.protocol.VermeerReturnDictionaryFile;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VFSDocumentVersion;
import com.xaldon.officeservices.vfs.VFSNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class ActivitiRelatedContentDocument implements VFSDocumentNode {

    /**
     * Chunk size used by emitContentRange when copying a partial range.
     */
    private static final int COPY_BUFFER_SIZE = 4096;
    private RelatedContent content;
    private RelatedContentService contentService;
    /**
     * Never set to true within this class. While it is true, the checkout, uncheckout, checkin,
     * storeContent and rename calls refuse.
     */
    private boolean isHistoryNode = false;
    
    public ActivitiRelatedContentDocument(RelatedContent content, RelatedContentService contentService) {
        this.content = content;
        this.contentService = contentService;
    }

    @Override
    public String getName(int callContext) {
        return content.getName();
    }

    @Override
    public VermeerReturnDictionary getVermeerMetaInfoDictionary(int callContext) {
        // Size is looked up from content storage, so building this dictionary costs a storage
        // round trip.
        long size = getSize(callContext);
        boolean isLocked = content.isLocked();
        boolean isCheckedOut = content.isCheckedOut();
        Date dateCreated = content.getCreated();
        Date dateModified = content.getLastModified();
        // The creator and last modifier are dereferenced directly, so the record is expected to
        // carry both users.
        String userCreated = content.getCreatedBy().getEmail();
        String userModified = content.getLastModifiedBy().getEmail();
        Date dateLockExpires = null;
        Date dateLockCreated = null;
        String lockOwner = null;
        // Lock dates and owner stay null in the dictionary unless the record is locked, and the
        // same holds for the checkout fields below.
        if (isLocked) {
            dateLockCreated = content.getLockDate();
            dateLockExpires = content.getLockExpiration();
            lockOwner = content.getLockOwner().getEmail();
        }
        Date dateCheckedOut = null;
        String checkoutOwner = null;
        if (isCheckedOut) {
            dateCheckedOut = content.getCheckoutDate();
            checkoutOwner = content.getCheckoutOwner().getEmail();
        }
        String versionLabel = content.getVersionLabel();
        VermeerReturnDictionaryFile dict = new VermeerReturnDictionaryFile(
                size, isLocked, isCheckedOut, dateCreated,
                dateModified, userCreated, userModified, dateLockCreated,
                dateLockExpires, dateCheckedOut, lockOwner, checkoutOwner,
                versionLabel);
        // The checkout-to-local flag is not a constructor argument of the dictionary, so it is set
        // afterwards.
        dict.setCheckoutToLocal(content.isCheckedOutToLocal());
        return dict;
    }

    @Override
    public Date getDateLastModified(int callContext) {
        return content.getLastModified();
    }

    @Override
    public String getMimeString(int callContext) {
        return content.getMimeType();
    }

    @Override
    public long getSize(int callContext) {
        // A fresh storage lookup on each call, since nothing is cached on this node.
        ContentObject contentObject = contentService.getContentStorage().getContentObject(content.getContentStoreId());
        return contentObject.getContentLength();
    }

    @Override
    public boolean isModifiedSince(Date lastSeen, int callContext) {
        // Both times are truncated to whole seconds before comparing. A modification at 1500 ms
        // and a last-seen time of 1999 ms both become 1, so the result is false.
        long lastModifiedSeconds = getDateLastModified(callContext).getTime() / 1000;
        long lastSeenSeconds = lastSeen.getTime() / 1000;
        return lastModifiedSeconds > lastSeenSeconds;
    }

    @Override
    public boolean isLocked() {
        return content.isLocked();
    }
    
    @Override
    public boolean isCheckedOut() {
        return content.isCheckedOut();
    }

    @Override
    public String getLockOwner() {
        return content.getLockOwner().getEmail();
    }

    @Override
    public Date getLockExpiry() {
        return content.getLockExpiration();
    }

    @Override
    public Date getCheckoutDate() {
        return content.getCheckoutDate();
    }

    @Override
    public String getCheckoutOwner() {
        if (content.getCheckoutOwner() != null) {
            return content.getCheckoutOwner().getEmail();
        } else {
            return null;
        }
    }
    
    public boolean isCheckedOutToLocal() {
        return content.isCheckedOutToLocal();
    }    

    @Override
    public int checkout(int timeout, String webdavLockToken, int callContext) {
        // A plain checkout request never checks out to local.
        return checkout(timeout, webdavLockToken, callContext, false);
    }
    
    // Status codes: 0 = success, 1 = already locked, 2 = failure
    @Override
    public int checkout(int timeout, String webdavLockToken, int callContext, boolean checkoutToLocal) {
        // History nodes always answer 2 (failure), whatever the timeout.
        if (isHistoryNode) {
            return 2;
            
        } else if (timeout == 0) {
            // Checkout/Uncheckout node
            return performCheckout(webdavLockToken, callContext, checkoutToLocal);
            
        } else {
            // Lock/Unlock node
            return performLock(timeout, webdavLockToken, callContext);
        }
    }

    /**
     * The lock test passes if either user id is null. An existing checkout by the current user
     * returns 0 without calling the service again, so repeating the request is harmless. Otherwise
     * the service's boolean maps true to 0 and false to 2.
     */
    private int performCheckout(String webdavLockToken, int callContext, boolean checkoutToLocal) {
        if (content.isLocked() && content.getLockOwner().getId() != null 
                && SecurityUtils.getCurrentUserObject().getId() != null 
                && !content.getLockOwner().getId().equals(SecurityUtils.getCurrentUserObject().getId())) {
            // Node locked by another user
            return 1;
        }
        // An existing checkout blocks only when both ids are present and differ.
        if (content.isCheckedOut()) {
            // node is already checked out
            if (content.getCheckoutOwner().getId() != null 
                    && SecurityUtils.getCurrentUserObject().getId() != null 
                    && !content.getCheckoutOwner().getId().equals(SecurityUtils.getCurrentUserObject().getId())) {
                // Node checked out by another user
                return 1;
            }
            // Node already checked out to current user. 
            return 0;
        }
        return contentService.checkout(content, SecurityUtils.getCurrentUserObject(), checkoutToLocal) 
                ? 0 : 2;
    }

    /**
     * A lock or checkout with no recorded owner, or held by the current user, does not block the
     * request. One held by another user returns 1. The timeout arrives in minutes and the service
     * takes seconds, so 30 becomes 1800.
     */
    private int performLock(int timeout, String webdavLockToken, int callContext) {
        Long userId = SecurityUtils.getCurrentUserObject().getId();
        if (content.isLocked()) {
            // Unlike performCheckout, this compares ids without a null guard on the owner's id.
            if (content.getLockOwner() == null || content.getLockOwner().getId().equals(userId)) {
                // Ignore
            } else {
                // Locked by another user
                return 1;
            }
        }
        if (content.isCheckedOut()) {
            if (content.getCheckoutOwner() == null || content.getCheckoutOwner().getId().equals(userId)) {
                // Ignore
            } else {
                // Checked out by another user
                return 1;
            }
        }
        // Timeout is given in minutes
        return contentService.lockContent(content, timeout * 60, SecurityUtils.getCurrentUserObject())
                ? 0 : 2;
    }

    @Override
    public boolean uncheckout(boolean releaseShortTermLock, int callContext) {
        if (isHistoryNode) {
            return false;
        }
        if (releaseShortTermLock) {
            return performUnlock(callContext);
        }
        return performUncheckout(callContext);
    }

    /**
     * Refuses only when another user holds the lock. An unlocked record, or one locked by the
     * current user, goes to the service, whose result is returned as is.
     */
    private boolean performUnlock(int callContext) {
        if (content.isLocked()) {
            if (content.getLockOwner() == null || content.getLockOwner().getId().equals(SecurityUtils.getCurrentUserObject().getId())) {
                // Ignore
            } else {
                // Locked by another user
                return false;
            }
        }
        return contentService.unlock(content);
    }

    /**
     * Refuses only when another user holds the checkout. In every other case, including when the
     * record is not checked out, the service is called.
     */
    private boolean performUncheckout(int callContext) {
        if (content.isCheckedOut()) {
            if (content.getCheckoutOwner() == null || content.getCheckoutOwner().getId().equals(SecurityUtils.getCurrentUserObject().getId())) {
                // Ignore
            } else {
                // Checked out by another user
                return false;
            }
        }
        return contentService.uncheckout(content);
    }

    @Override
    public boolean checkin(String comment, boolean keepCheckedOut, int callContext, CheckinType checkinType) {
        if (isHistoryNode) {
            return false;
        }
        // A record that is not checked out, or checked out by the current user, is passed to the
        // service with the comment and the keepCheckedOut flag.
        if (content.isCheckedOut()) {
            if (content.getCheckoutOwner() == null || content.getCheckoutOwner().getId().equals(SecurityUtils.getCurrentUserObject().getId())) {
                // Ignore
            } else {
                // Checked out by another user
                return false;
            }
        }
        return contentService.checkin(content, comment, keepCheckedOut);
    }

    // States: 2 = checked out, 1 = locked, 0 = none
    @Override
    public int getCheckoutState(int callContext) {
        // Checkout takes precedence over lock, so a record that is both checked out and locked
        // reports 2.
        if (this.isCheckedOut()) {
            return 2;            
        } else if (this.isLocked()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public String getCheckoutOwner(int callContext) {
        if (content.getCheckoutOwner() != null) {
            return content.getCheckoutOwner().getEmail();
        } else {
            return null;
        }
    }

    @Override
    public String getWebdavLockToken(String currentLockToken, int callContext) {
        // Any locked record yields the same constant token, and an unlocked one yields null,
        // whatever currentLockToken is passed.
        return (content.isLocked()) ? ("dummy-webdav-lock-token") : null;
    }

    @Override
    public void emitContent(OutputStream outputStream, int callContext) {
        // Copies the whole stored stream to the caller's output stream. An IOException is rethrown
        // unchecked with the document name. Only the input is closed, and the output stays open
        // for the caller.
        InputStream input = null;
        try {
            ContentObject object = contentService.getContentStorage().getContentObject(content.getContentStoreId());
            input = object.getContent();
            IOUtils.copy(input, outputStream);
        } catch (IOException e) {
            throw new UncheckedIOException("The content of " + content.getName() + " could not be sent", e);
        } finally {
            if (input != null) {
                IOUtils.closeQuietly(input);
            }
        }
    }

    @Override
    public void emitContentRange(OutputStream outputStream, long start, long end, boolean multipartHint, int callContext) {
        InputStream input = null;
        try {
            ContentObject contentObject = contentService.getContentStorage().getContentObject(content.getContentStoreId());
            input = contentObject.getContent();
            // The bytes before start are discarded, and reaching the end of the stream during the
            // skip raises an IOException.
            if (start != 0) {
                IOUtils.skipFully(input, start);
            }
            
            int n = 0;
            // count holds the absolute offset reached so far, so comparisons with end use file
            // positions.
            long count = start;
            boolean stop = false;
            
            byte [] buffer = new byte[COPY_BUFFER_SIZE];
            while (!stop && -1 != (n = input.read(buffer))) { 
                // end is treated as exclusive. With start 100 and end 5000, the first read writes
                // all 4096 bytes (count becomes 4196), and the second writes only 804 bytes before
                // stopping, 4900 bytes in total.
                if (count + n > end) {
                    outputStream.write(buffer, 0, (int) ( end - count));
                    stop = true;
                } else {
                    outputStream.write(buffer, 0, n);
                }
                count = count + n;
            } 
        } catch (IOException e) {
            throw new UncheckedIOException("The content of " + content.getName() + " could not be sent", e);
        } finally {
            if (input != null) {
                IOUtils.closeQuietly(input);
            }
        }
        
    }

    @Override
    public boolean storeContent(VermeerRequest vermeerRequest, int callContext) {
        // Only the request's attached file stream is stored; the rest of the request is not used
        // here.
        return storeContent(vermeerRequest.getAttachedFileInputStream(), callContext);
    }

    @Override
    public boolean storeContent(InputStream in, int callContext) {
        if (isHistoryNode) {
            return false;
        }
        // Replaces the data under the record's existing content store id as the current user.
        // After the service call returns, the result is always true.
        contentService.updateRelatedContentData(content.getId(), content.getContentStoreId(), in, null, SecurityUtils.getCurrentUserObject());
        return true;
    }

    @Override
    public List<?> getVersions(int callContext) {
        // No version history is exposed, and a new empty list is returned on each call.
        return new ArrayList<VFSDocumentVersion>();
    }

    @Override
    public boolean rename(String newName, int callContext) {
        if (isHistoryNode) {
            return false;
        }
        // Changes the name through the service by record id and reports true once the call
        // returns.
        contentService.updateName(content.getId(), newName);
        return true;
    }

    @Override
    public boolean delete(int callContext) {
        return false;
    }

    @Override
    public boolean move(UserData userData, String destinationPath, int callContext) {
        return false;
    }

    @Override
    public boolean copy(UserData userData, String destinationPath, int callContext) {
        return false;
    }

    @Override
    public String getContentTypeName() {
        // The content type name and id are the same constant.
        return "ActivitiRelatedContent";
    }

    @Override
    public String getContentTypeId() {
        return "ActivitiRelatedContent";
    }

    @Override
    public List<FieldInformation> getFields() {
        return new ArrayList<FieldInformation>();
    }

    @Override
    public VFSNode getContainmentByName(UserData userData, String name, int callContext) {
        return null;
    }

    @Override
    public List<?> getEnumerableContainees(UserData userData, int callContext) {
        return null;
    }

    @Override
    public VFSDocumentNode createNewFile(UserData userData, String filename, VermeerRequest request, int callContext) {
        return null;
    }

    @Override
    public VFSDocumentNode createNewFile(UserData userData, String filename, InputStream content, int callContext) {
        return null;
    }

    @Override
    public VFSNode createNewFolder(UserData userData, String foldername, int callContext) {
        return null;
    }

}
