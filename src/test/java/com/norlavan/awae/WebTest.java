/*
 * Base for the MockMvc tests: one Spring Boot context for the whole program, plus helpers that
 * register and log in through the real endpoints. Tests share the database, so they rely on
 * newName for rows that do not collide.
 */
package com.norlavan.awae;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The whole program on the README's PostgreSQL database; mail goes to GreenMail's test port.
 */
@SpringBootTest(properties = "spring.mail.port=3025")
@AutoConfigureMockMvc
abstract class WebTest {

    @Autowired
    MockMvc mvc;

    /** A name no earlier run has registered. */
    static String newName(String prefix) {
        // Appends System.nanoTime to the prefix, giving a name like acct123456789, so two calls
        // differ in practice.
        return prefix + System.nanoTime();
    }

    /**
     * Sets no expectation, so a failed registration goes unnoticed here and shows up only in later
     * steps.
     */
    void register(String name, String email, String password) throws Exception {
        mvc.perform(post("/registration").param("register_name", name)
                .param("register_email", email).param("register_password", password));
    }

    /**
     * Fails unless login redirects to /user, then returns the session the request created;
     * getSession(false) gives null if none was created.
     */
    MockHttpSession login(String name, String password) throws Exception {
        return (MockHttpSession) mvc.perform(post("/login").param("login_name", name).param("login_password", password))
            .andExpect(redirectedUrl("/user"))
            .andReturn().getRequest().getSession(false);
    }
}
