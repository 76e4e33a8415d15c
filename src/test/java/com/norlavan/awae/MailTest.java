/*
 * Runs registration and password recovery against a GreenMail SMTP server that the JUnit 5
 * extension starts on the test port WebTest points spring.mail.port at. Each case inspects the
 * captured messages: registration sends one welcome mail, a known address gets a reset link whose
 * token works until the password changes, and an unknown address gets the same redirect and flash
 * text but no mail. The recovery test reads the configured minimum length so its expected message
 * follows the live setting.
 */
package com.norlavan.awae;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.norlavan.awae.service.ConfigService;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.RequestBuilder;

class MailTest extends WebTest {

    /**
     * ServerSetupTest.SMTP listens on port 3025, the port WebTest's spring.mail.port property
     * names.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    ConfigService configService;

    @Test
    void registrationSendsTheWelcomeMail() throws Exception {
        String name = newName("welcome");
        register(name, name + "@example.com", "password1");
        MimeMessage[] mails = greenMail.getReceivedMessages();
        // Exactly one message, so registration sends nothing besides the welcome mail.
        assertThat(mails).hasSize(1);
        assertThat(mails[0].getAllRecipients()[0].toString()).isEqualTo(name + "@example.com");
        assertThat(mails[0].getSubject()).isEqualTo("Welcome to L0GICB0MB!");
    }

    @Test
    void mailedTokenResetsThePasswordOnce() throws Exception {
        String name = newName("reset");
        String email = name + "@example.com";
        register(name, email, "password1");
        // Drops the welcome mail so the size check below counts only the recovery message.
        greenMail.reset();

        // the link names the configured address, not the host the request came in by
        mvc.perform(post("http://other.example/forgotPassword").param("forgot_email", email)).andExpect(redirectedUrl("/interim"))
            .andExpect(flash().attribute("msg", "Password recovery email sent. Please check your inbox."));
        MimeMessage[] mails = greenMail.getReceivedMessages();
        assertThat(mails).hasSize(1);
        String body = GreenMailUtil.getBody(mails[0]).trim();
        assertThat(body).contains("http://localhost:8080/resetPassword?token=");
        // The token is everything after token= up to the end of the trimmed body, so this relies
        // on the link being the last text in the mail.
        String token = body.substring(body.indexOf("token=") + "token=".length());

        mvc.perform(get("/resetPassword").param("token", token)).andExpect(view().name("reset_password"))
            .andExpect(model().attribute("token", token));
        // Each rejected attempt re-renders reset_password and leaves the token usable, which the
        // successful reset further down depends on.
        mvc.perform(reset(token, "password2", "password3")).andExpect(view().name("reset_password"))
            .andExpect(model().attribute("msg", "Passwords do not match"));
        // pass2 has five characters and must fall below password_min_length; the expected text is
        // built from that live setting so a changed value keeps the message comparison exact.
        mvc.perform(reset(token, "pass2", "pass2")).andExpect(view().name("reset_password"))
            .andExpect(model().attribute("msg", "Password is not long enough. Minimum length is "
                + configService.getConfigValue("password_min_length")));
        mvc.perform(reset(token, "password2", "password2")).andExpect(redirectedUrl("/interim"));

        // login asserts the redirect to /user, so this proves the new password works, and the next
        // request proves the old one no longer does.
        login(name, "password2");
        mvc.perform(post("/login").param("login_name", name).param("login_password", "password1"))
            .andExpect(model().attribute("msg", "Invalid username or password."));
        // the secret changed with the password, so the token is spent
        mvc.perform(reset(token, "password4", "password4")).andExpect(redirectedUrl("/index"));
        // A token that is not well formed ends at /index just like a spent one.
        mvc.perform(reset("broken", "password4", "password4")).andExpect(redirectedUrl("/index"));
    }

    /**
     * Builds the reset POST with the token and the two new-password fields that the endpoint
     * compares with each other.
     */
    private static RequestBuilder reset(String token, String password1, String password2) {
        return post("/resetPassword").param("token", token).param("new_password_1", password1).param("new_password_2", password2);
    }

    @Test
    void unknownEmailGetsTheSameAnswerAndNoMail() throws Exception {
        mvc.perform(post("/forgotPassword").param("forgot_email", newName("nobody") + "@example.com"))
            .andExpect(redirectedUrl("/interim"))
            .andExpect(flash().attribute("msg", "Password recovery email sent. Please check your inbox."));
        // No recovery mail is sent for an unknown address, even though the redirect and flash text
        // match the known-address case.
        assertThat(greenMail.getReceivedMessages()).isEmpty();
    }

    @Test
    void tokenKeyIsMadeAnewOnStart() {
        // The stored secret must be 24 characters long and differ from the literal
        // regenerated-on-start, showing that startup replaced it.
        String secret = configService.getConfigValue("secret");
        assertThat(secret).hasSize(24).isNotEqualTo("regenerated-on-start");
    }
}
