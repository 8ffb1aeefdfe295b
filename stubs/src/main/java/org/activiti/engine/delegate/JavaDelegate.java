/*
 * Stand-in for the process engine's API (see README): what a service task's delegate expression
 * may name.
 */
package org.activiti.engine.delegate;

public interface JavaDelegate {

    void execute(DelegateExecution execution);
}
