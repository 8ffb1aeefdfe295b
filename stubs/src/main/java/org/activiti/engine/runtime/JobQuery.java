/*
 * Stand-in for the process engine's API (see README). The stand-in makes no jobs, so it finds none.
 */
package org.activiti.engine.runtime;

import java.util.List;

public class JobQuery {

    /**
     * The tenant is ignored here. Activiti filters jobs by it.
     */
    public JobQuery jobTenantId(String tenantId) {
        return this;
    }

    public JobQuery jobWithoutTenantId() {
        return this;
    }

    public long count() {
        return 0;
    }

    public List<Job> list() {
        return List.of();
    }
}
