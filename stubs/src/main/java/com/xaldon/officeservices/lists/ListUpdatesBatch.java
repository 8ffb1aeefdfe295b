/*
 * Stand-in for the office-protocol servlet library (see README): the Batch of an UpdateListItems
 * request.
 */
package com.xaldon.officeservices.lists;

import com.xaldon.officeservices.protocol.SoapParameter;

import java.util.List;
import java.util.stream.Collectors;

public class ListUpdatesBatch {

    private final List<ListUpdatesBatchMethod> methods;

    /**
     * @param updates the updates parameter, which holds the Batch
     */
    public ListUpdatesBatch(SoapParameter updates) {
        SoapParameter batch = updates.getFirstSubParameterByName("Batch");
        methods = batch.getSubParameters().stream().filter(parameter -> parameter.getName().equals("Method")).map(ListUpdatesBatchMethod::new)
                .collect(Collectors.toList());
    }

    public List<ListUpdatesBatchMethod> getMethods() {
        return methods;
    }
}
