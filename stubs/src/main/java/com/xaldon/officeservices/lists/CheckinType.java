/*
 * Stand-in for the office-protocol servlet library (see README): the kind of a check-in, by the
 * number the Lists service sends.
 */
package com.xaldon.officeservices.lists;

public enum CheckinType {
    MINOR, MAJOR, OVERWRITE;

    /** The type of the number 0, 1 or 2; a missing number gives a major check-in. */
    public static CheckinType of(String number) {
        return number == null || number.isEmpty() ? MAJOR : values()[Integer.parseInt(number.trim())];
    }
}
