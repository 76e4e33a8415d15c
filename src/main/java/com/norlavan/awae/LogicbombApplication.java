/*
 * Boots the Spring application: main starts it standalone, and the configure override registers
 * this class as the source when it is deployed as a WAR through SpringBootServletInitializer.
 */
package com.norlavan.awae;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

@SpringBootApplication
public class LogicbombApplication extends SpringBootServletInitializer {

    private static final Logger logger = LoggerFactory.getLogger(LogicbombApplication.class);
    
    public static void main(String[] args) {
        SpringApplication.run(LogicbombApplication.class, args);
    }
    
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        return builder.sources(LogicbombApplication.class);
    }
}
