package com.welvaren.conf;

import javax.persistence.EntityManagerFactory;

import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;

/**
 * Exposes the process engine as beans. The engine and the program's own data share one
 * transaction manager, which the code names activitiTransactionManager.
 */
@Configuration
public class ActivitiEngineConfiguration {

    @Bean(name = {"transactionManager", "activitiTransactionManager"})
    public JpaTransactionManager transactionManager(EntityManagerFactory entityManagerFactory) {
        return new JpaTransactionManager(entityManagerFactory);
    }

    @Bean
    public ProcessEngineConfigurationImpl processEngineConfiguration() {
        return new ProcessEngineConfigurationImpl();
    }
}
