/*
 * Stand-in for the office-protocol servlet library (see README): a view of a list. The program
 * hands none on.
 */
package com.xaldon.officeservices.lists;

public class ListsGetListAndViewView {
}
