/*
 * Starts the Spring Boot program, and @EnableAsync lets methods marked @Async run on a separate
 * thread instead of the caller's.
 */
package com.welvaren;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;

@SpringBootApplication
@EnableAsync
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
