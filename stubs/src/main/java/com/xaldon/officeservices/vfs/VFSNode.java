/*
 * Stand-in for the office-protocol servlet library (see README): a folder or document that the
 * office protocols reach. The callContext tells which protocol asks.
 */
package com.xaldon.officeservices.vfs;

import com.xaldon.officeservices.UserData;
import com.xaldon.officeservices.protocol.VermeerRequest;
import com.xaldon.officeservices.protocol.VermeerReturnDictionary;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

public interface VFSNode {

    /** The node of the name within this one, or null. */
    VFSNode getContainmentByName(UserData userData, String name, int callContext);

    List<?> getEnumerableContainees(UserData userData, int callContext);

    String getName(int callContext);

    VermeerReturnDictionary getVermeerMetaInfoDictionary(int callContext);

    Date getDateLastModified(int callContext);

    /** The new document, or null when none is made. */
    VFSDocumentNode createNewFile(UserData userData, String filename, VermeerRequest request, int callContext);

    VFSDocumentNode createNewFile(UserData userData, String filename, InputStream content, int callContext);

    VFSNode createNewFolder(UserData userData, String foldername, int callContext);

    boolean rename(String newName, int callContext);

    boolean delete(int callContext);

    boolean move(UserData userData, String destinationPath, int callContext);

    boolean copy(UserData userData, String destinationPath, int callContext);
}
