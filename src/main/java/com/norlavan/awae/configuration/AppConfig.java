package com.norlavan.awae.configuration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;

@Configuration
/* This is where autowired injections are found */
@ComponentScan(basePackages = {
    "com.norlavan.awae"
})
/* This is where properties are mapped */
@PropertySource("classpath:application.properties")
public class AppConfig {

    @Autowired
    Environment env;

}
