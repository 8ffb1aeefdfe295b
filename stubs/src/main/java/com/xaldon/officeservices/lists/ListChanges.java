/*
 * Stand-in for the office-protocol servlet library (see README): list items, as the Lists service
 * answers them.
 */
package com.xaldon.officeservices.lists;

public interface ListChanges {

    /** The listitems element of the answer. */
    String toXml();
}
