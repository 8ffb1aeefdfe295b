/*
 * Stand-in for the office-protocol servlet library (see README): resolves a path name by name from
 * the root that the subclass hands on; a path from the server's root loses the current web's path.
 */
package com.xaldon.officeservices.vfs;

import com.xaldon.officeservices.OfficeServlet;
import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.exceptions.AuthenticationRequiredException;

public abstract class StandardVirtualFileSystem implements VirtualFileSystem {

    protected abstract VFSNode getFilesystemRoot(UserData user, int callContext) throws AuthenticationRequiredException;

    @Override
    public VFSNode getNodeByPath(UserData userData, String path, int callContext) throws AuthenticationRequiredException {
        VFSNode node = getFilesystemRoot(userData, callContext);
        String webPath = OfficeServlet.currentWebPath();
        if (!webPath.isEmpty() && String.valueOf(path).startsWith(webPath + "/")) {
            path = path.substring(webPath.length());
        }
        for (String name : String.valueOf(path).split("/")) {
            if (node != null && !name.isEmpty()) {
                node = node.getContainmentByName(userData, name, callContext);
            }
        }
        return node;
    }
}
