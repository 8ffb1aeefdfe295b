/*
 * Registers the office virtual file system as a Spring component. Each root request builds a new
 * ActivitiVfsRoot from the injected content and permission services, and all further path
 * resolution happens through that root.
 */
package com.welvaren.repo.vfs;

import com.welvaren.service.runtime.PermissionService;
import com.welvaren.service.runtime.RelatedContentService;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;
import com.xaldon.officeservices.vfs.StandardVirtualFileSystem;
import com.xaldon.officeservices.vfs.VFSNode;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Implementation of XALDONs {@link StandardVirtualFileSystem} class
 *
 */
@Component
public class ActivitiRepoVirtualFileSystem extends StandardVirtualFileSystem {

        /**
         * List id shared by the root and folder metadata dictionaries.
         */
        public static final String LISTID_ROOT_DOCUMENTS = "{00000000-0000-0000-0000-000000000000}";
        
        @Inject
        private RelatedContentService contentService;
        
        @Inject
        private PermissionService permissionService;
        
         
        @Override
        protected VFSNode getFilesystemRoot(UserData user, int callContext) throws AuthenticationRequiredException {
                // A new root is built on every call, so the root's timestamp is the time of this
                // request.
                return new ActivitiVfsRoot(contentService, permissionService);
        }
                
}
