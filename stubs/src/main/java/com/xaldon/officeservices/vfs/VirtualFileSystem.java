/*
 * Stand-in for the office-protocol servlet library (see README): the folders and documents that
 * the office protocols reach.
 */
package com.xaldon.officeservices.vfs;

import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;

public interface VirtualFileSystem {

    /**
     * @param path the names from the root on, separated by slashes
     * @return the node, or null when there is none
     */
    VFSNode getNodeByPath(UserData userData, String path, int callContext) throws AuthenticationRequiredException;
}
