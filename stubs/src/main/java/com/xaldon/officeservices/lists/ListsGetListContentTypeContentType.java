/*
 * Stand-in for the office-protocol servlet library (see README): a content type of a list. The program
 * hands none on.
 */
package com.xaldon.officeservices.lists;

public class ListsGetListContentTypeContentType {
}
