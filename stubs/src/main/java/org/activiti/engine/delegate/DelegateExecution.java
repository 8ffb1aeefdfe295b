/*
 * Stand-in for the process engine's API (see README): a running process, as a service task sees it.
 */
package org.activiti.engine.delegate;

import java.util.Map;

public interface DelegateExecution {

    String getProcessInstanceId();

    /** The element that calls the delegate. */
    String getCurrentActivityId();

    Map<String, Object> getVariables();

    Object getVariable(String name);

    void setVariable(String name, Object value);
}
