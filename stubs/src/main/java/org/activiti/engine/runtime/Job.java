/*
 * Stand-in for the process engine's API (see README): work the engine does later, such as a timer.
 * The elements the stand-in runs make no jobs.
 */
package org.activiti.engine.runtime;

import java.util.Date;

public interface Job {

    String getId();

    Date getDuedate();
}
