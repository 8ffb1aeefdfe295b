/*
 * Stand-in for the office-protocol servlet library (see README): the request has no user yet.
 */
package com.xaldon.officeservices.exceptions;

public class AuthenticationRequiredException extends Exception {

    private static final long serialVersionUID = 1L;
}
