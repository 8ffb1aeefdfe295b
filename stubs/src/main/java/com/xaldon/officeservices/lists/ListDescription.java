/*
 * Stand-in for the office-protocol servlet library (see README): a list of the list collection. The program
 * hands none on.
 */
package com.xaldon.officeservices.lists;

public class ListDescription {
}
