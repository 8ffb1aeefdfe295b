package com.welvaren.conf;

import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.module.SimpleModule;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Lets JSON request bodies bind to the MultiValueMap that the editor endpoints take.
 */
@Configuration
public class JacksonConfiguration {

    @Bean
    public Module multiValueMapModule() {
        SimpleModule module = new SimpleModule();
        // Jackson cannot build the MultiValueMap interface itself; LinkedMultiValueMap stands in
        // for it and keeps key order.
        module.addAbstractTypeMapping(MultiValueMap.class, LinkedMultiValueMap.class);
        return module;
    }
}
