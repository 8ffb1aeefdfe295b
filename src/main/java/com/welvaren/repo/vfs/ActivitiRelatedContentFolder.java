/*
 * Wraps one RelatedContent record as a folder named by its numeric id. Its only child is the
 * record's document, reachable by the exact content name. The root resolves an id to this folder,
 * and this folder resolves a name to an ActivitiRelatedContentDocument, giving paths of the form
 * id/name. Listing returns an empty list, so the child can only be opened by name. Creating,
 * renaming, deleting, moving and copying are refused with null or false.
 */
package com.welvaren.repo.vfs;

import com.welvaren.domain.runtime.RelatedContent;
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
 * Represents one {@link RelatedContent} entry 
 * 
 */
public class ActivitiRelatedContentFolder implements VFSNode {

    private RelatedContent content;
    private RelatedContentService contentService;

    /**
     * One empty list shared by all folders and returned by listing, so callers must not add to it.
     */
    protected static List<VFSNode> emptyList = new ArrayList<VFSNode>(0);
    
    public ActivitiRelatedContentFolder(RelatedContent content, RelatedContentService contentService) {
        this.content = content;
        this.contentService = contentService;
    }
    
    @Override
    public VFSNode getContainmentByName(UserData userData, String name, int callContext) {
        // The match uses String.equals, so it is exact and case-sensitive. Each successful lookup
        // builds a new document wrapper around the same record.
        if (content.getName().equals(name)) {
            return new ActivitiRelatedContentDocument(content, contentService);
        } else {
            return null;
        }
    }

    @Override
    public List<VFSNode> getEnumerableContainees(UserData userData, int callContext) {
        return emptyList;
    }

    @Override
    public String getName(int callContext) {
        // Record id 42 gives the folder name "42", which is the form the root parses back into an
        // id.
        return Long.toString(content.getId());
    }

    @Override
    public VermeerReturnDictionary getVermeerMetaInfoDictionary(int callContext) {
        // Reuses the root's list id, so the folder reports the same list as the root.
        return new VermeerReturnDictionaryDirectory(content.getCreated(), 
                content.getLastModified(),
                ActivitiRepoVirtualFileSystem.LISTID_ROOT_DOCUMENTS);                        
    }

    @Override
    public Date getDateLastModified(int callContext) {
        return content.getLastModified();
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
