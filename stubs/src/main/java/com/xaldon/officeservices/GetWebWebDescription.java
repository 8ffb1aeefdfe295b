/*
 * Stand-in for the office-protocol servlet library (see README): a web that the webs service describes. The program
 * hands none on.
 */
package com.xaldon.officeservices;

public class GetWebWebDescription {
}
