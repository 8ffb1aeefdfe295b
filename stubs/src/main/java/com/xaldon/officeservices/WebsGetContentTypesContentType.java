/*
 * Stand-in for the office-protocol servlet library (see README): an entry of the webs service's content type list. The program
 * hands none on.
 */
package com.xaldon.officeservices;

public class WebsGetContentTypesContentType {
}
