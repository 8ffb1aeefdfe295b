/*
 * Stand-in for the office-protocol servlet library (see README): the user a request is made for.
 */
package com.xaldon.officeservices;

public interface UserData {

    String getUsername();
}
