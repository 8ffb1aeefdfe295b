/*
 * Acts as the root of the file system. Each child name is parsed as a RelatedContent id and
 * resolved to a folder, but only when the record exists and the current user may download it.
 * Listing returns nothing, so content is reachable only by knowing its id. Name, timestamps and
 * metadata are fixed when the root is constructed. Every change operation is refused with null or
 * false.
 */
package com.welvaren.repo.vfs;

import com.welvaren.domain.runtime.RelatedContent;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.runtime.PermissionService;
import com.welvaren.service.runtime.RelatedContentService;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.protocol.VermeerRequest;
import com.xaldon.officeservices.protocol.VermeerReturnDictionary;
import com.xaldon.officeservices.protocol.VermeerReturnDictionaryDirectory;
import com.xaldon.officeservices.vfs.VFSDocumentNode;
import com.xaldon.officeservices.vfs.VFSNode;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The root folder displayed after accessing the URL from the WebDAV client
 * 
 */
public class ActivitiVfsRoot implements VFSNode {
    
    protected VermeerReturnDictionary vermeerMetaInfo;
    /**
     * Captured once at construction and reported as both the creation and the modification time.
     */
    protected Date timestamp = new Date();
    /**
     * Shared empty list returned by listing, so callers must not add to it.
     */
    protected static List<VFSNode> emptyList = new ArrayList<VFSNode>(0);
    protected static final String NODE_NAME = "";
    private RelatedContentService contentService;
    private PermissionService permissionService;
    
    public ActivitiVfsRoot(RelatedContentService contentService,
            PermissionService permissionService) {
        this.contentService = contentService;
        this.permissionService = permissionService;
        // Built once here and returned unchanged by every metadata request.
        vermeerMetaInfo = new VermeerReturnDictionaryDirectory(timestamp, 
                timestamp,
                ActivitiRepoVirtualFileSystem.LISTID_ROOT_DOCUMENTS);
    }

    @Override
    public VFSNode getContainmentByName(UserData userData, String name, int callContext) {
        RelatedContent content = null;
        try {
            // The name "42" looks up record 42. A non-numeric or empty name throws
            // NumberFormatException and yields null. The record fetched here is carried down
            // through the folder to the document, whose lock and checkout checks read its owners.
            content = contentService.getRelatedContentFetchLockAndCheckoutOwner(Long.parseLong(name));
        } catch (NumberFormatException nfe) {
            return null;
        }
        
        if (content == null) return null;
        // A permission denial returns null just as a missing record does, so a caller cannot tell
        // the two apart.
        if (!permissionService.canDownloadContent(SecurityUtils.getCurrentUserObject(), content)) return null;
        
        // Returns the middle level of the path, whose child is the document named by the content
        // name.
        return new ActivitiRelatedContentFolder(content, contentService);
    }

    @Override
    public List<VFSNode> getEnumerableContainees(UserData userData, int callContext) {
        return emptyList;
    }

    @Override
    public String getName(int callContext) {
        return NODE_NAME;
    }

    @Override
    public VermeerReturnDictionary getVermeerMetaInfoDictionary(int callContext) {
        return vermeerMetaInfo;
    }

    @Override
    public Date getDateLastModified(int callContext) {
        return timestamp;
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

    @Override
    public boolean rename(String newName, int callContext) {
        return false;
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

}
