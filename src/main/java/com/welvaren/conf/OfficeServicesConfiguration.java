/*
 * Registers ten servlets for the office protocols when the servlet container starts. Each servlet
 * is created with new, so it is not a Spring bean. register fills its injected fields from the
 * context and then adds it under its own mapping.
 */
package com.welvaren.conf;

import com.welvaren.repo.service.AuthorService;
import com.welvaren.repo.service.BrowsingService;
import com.welvaren.repo.service.CopyService;
import com.welvaren.repo.service.DwsService;
import com.welvaren.repo.service.ListsService;
import com.welvaren.repo.service.SiteDataService;
import com.welvaren.repo.service.VersionsService;
import com.welvaren.repo.service.WebdavService;
import com.welvaren.repo.service.WebsService;
import com.welvaren.repo.service.WorkflowService;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The office document services: WebDAV on /aos/* and the other protocols below /aos/_vti_bin/,
 * each servlet with its injected fields filled from the context.
 */
@Configuration
public class OfficeServicesConfiguration {

    @Bean
    public ServletContextInitializer officeServices(AutowireCapableBeanFactory beanFactory) {
        return context -> {
            register(context, beanFactory, new WebdavService(), "/aos/*");
            register(context, beanFactory, new ListsService(), "/aos/_vti_bin/lists.asmx");
            register(context, beanFactory, new VersionsService(), "/aos/_vti_bin/versions.asmx");
            register(context, beanFactory, new CopyService(), "/aos/_vti_bin/copy.asmx");
            register(context, beanFactory, new DwsService(), "/aos/_vti_bin/dws.asmx");
            register(context, beanFactory, new SiteDataService(), "/aos/_vti_bin/sitedata.asmx");
            register(context, beanFactory, new WebsService(), "/aos/_vti_bin/webs.asmx");
            register(context, beanFactory, new WorkflowService(), "/aos/_vti_bin/workflow.asmx");
            register(context, beanFactory, new BrowsingService(), "/aos/_vti_bin/owssvr.dll");
            register(context, beanFactory, new AuthorService(), "/aos/_vti_bin/_vti_aut/author.dll");
        };
    }

    /**
     * The servlet's simple class name becomes its servlet name, so each class registered here
     * needs a distinct one. Autowiring runs before addServlet so that the fields are set before
     * the container hands the servlet any request.
     */
    private static void register(ServletContext context, AutowireCapableBeanFactory beanFactory, HttpServlet servlet, String mapping) {
        beanFactory.autowireBean(servlet);
        context.addServlet(servlet.getClass().getSimpleName(), servlet).addMapping(mapping);
    }
}
