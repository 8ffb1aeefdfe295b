/*
 * Stand-in for the office-protocol servlet library (see README): an entry of a list's content type list. The program
 * hands none on.
 */
package com.xaldon.officeservices.lists;

public class ListsGetListContentTypesContentType {
}
