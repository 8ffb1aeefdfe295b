/*
 * Stand-in for the process engine's API (see README): the runtime exception the engine throws.
 */
package org.activiti.engine;

public class ActivitiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ActivitiException(String message) {
        super(message);
    }
}
