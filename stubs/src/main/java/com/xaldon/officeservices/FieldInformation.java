/*
 * Stand-in for the office-protocol servlet library (see README): a field that travels with a
 * copied document. The program hands none on.
 */
package com.xaldon.officeservices;

public class FieldInformation {
}
