/*
 * Builds the process engine's configuration as a bean and publishes each engine service through
 * it, so the program's classes can inject RepositoryService, RuntimeService and the rest by type.
 * Every service bean reads from the one configuration bean. The engine finds delegate beans in the
 * Spring context through its bean resolver. A single JPA transaction manager is registered under
 * two names, one for the engine and one for the program's data.
 */
package com.welvaren.conf;

import javax.persistence.EntityManagerFactory;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.runtime.Clock;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;

/**
 * Exposes the process engine and its services as beans; a service task's delegate expression names
 * one of the program's beans. The engine and the program's own data share one transaction manager,
 * which the code names activitiTransactionManager.
 */
@Configuration
public class ActivitiEngineConfiguration {

    @Bean(name = {"transactionManager", "activitiTransactionManager"})
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    @Bean
    public ProcessEngineConfigurationImpl processEngineConfiguration(ApplicationContext applicationContext) {
        ProcessEngineConfigurationImpl processEngineConfiguration = new ProcessEngineConfigurationImpl();
        // An unknown name gives null instead of the exception getBean would throw, so the engine
        // sees a missing bean rather than a failed lookup.
        processEngineConfiguration.setBeanResolver(name -> applicationContext.containsBean(name) ? applicationContext.getBean(name) : null);
        return processEngineConfiguration;
    }

    @Bean
    public RepositoryService repositoryService(ProcessEngineConfigurationImpl processEngineConfiguration) {
        return processEngineConfiguration.getRepositoryService();
    }

    @Bean
    public RuntimeService runtimeService(ProcessEngineConfigurationImpl processEngineConfiguration) {
        return processEngineConfiguration.getRuntimeService();
    }

    @Bean
    public TaskService taskService(ProcessEngineConfigurationImpl processEngineConfiguration) {
        return processEngineConfiguration.getTaskService();
    }

    @Bean
    public HistoryService historyService(ProcessEngineConfigurationImpl processEngineConfiguration) {
        return processEngineConfiguration.getHistoryService();
    }

    @Bean
    public ManagementService managementService(ProcessEngineConfigurationImpl processEngineConfiguration) {
        return processEngineConfiguration.getManagementService();
    }

    /**
     * Exposes the engine's clock so that code outside the engine can read the same time the engine
     * works with.
     */
    @Bean
    public Clock clock(ProcessEngineConfigurationImpl processEngineConfiguration) {
        return processEngineConfiguration.getClock();
    }
}
