/*
 * Stand-in for the process engine's API (see README): jobs, of which the stand-in makes none.
 */
package org.activiti.engine;

import org.activiti.engine.runtime.JobQuery;

public class ManagementService {

    public JobQuery createJobQuery() {
        return new JobQuery();
    }

    public void executeJob(String jobId) {
        // This stub has no jobs, so it always throws; Activiti runs the job when one has the id.
        throw new ActivitiException("No job found with id " + jobId);
    }
}
