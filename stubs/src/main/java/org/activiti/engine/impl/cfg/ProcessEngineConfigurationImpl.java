/*
 * Stand-in for the process engine's API (see README): builds the in-memory engine and hands out its
 * services and clock.
 */
package org.activiti.engine.impl.cfg;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.InMemoryProcessEngine;
import org.activiti.engine.runtime.Clock;

import java.util.function.Function;

public class ProcessEngineConfigurationImpl {

    private final Clock clock = new Clock();
    private final InMemoryProcessEngine engine = new InMemoryProcessEngine(clock);
    private final RepositoryService repositoryService = new RepositoryService(engine);
    private final RuntimeService runtimeService = new RuntimeService(engine);
    private final TaskService taskService = new TaskService(engine);
    private final HistoryService historyService = new HistoryService(engine);
    private final ManagementService managementService = new ManagementService();

    /**
     * @param beanResolver finds the bean that a service task's delegate expression names
     */
    public void setBeanResolver(Function<String, Object> beanResolver) {
        engine.setBeanResolver(beanResolver);
    }

    public Clock getClock() {
        return clock;
    }

    public RepositoryService getRepositoryService() {
        return repositoryService;
    }

    public RuntimeService getRuntimeService() {
        return runtimeService;
    }

    public TaskService getTaskService() {
        return taskService;
    }

    public HistoryService getHistoryService() {
        return historyService;
    }

    public ManagementService getManagementService() {
        return managementService;
    }
}
