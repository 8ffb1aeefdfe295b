/*
 * Stand-in for the office-protocol servlet library (see README): the results of an UpdateListItems
 * batch.
 */
package com.xaldon.officeservices.lists;

public class UpdateListItemsResults {

    private final StringBuilder xml = new StringBuilder();

    public void addUpdateListItemResult(UpdateListItemResult result) {
        xml.append(result.toXml());
    }

    public String toXml() {
        return "<Results xmlns:z=\"#RowsetSchema\">" + xml + "</Results>";
    }
}
