/*
 * Builds plain-text registration and password-reset emails and hands them to Spring's mail sender,
 * which is optional. Any send failure, including a missing sender, is logged and swallowed, so
 * callers never learn whether the mail went out.
 */
package com.norlavan.awae.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

@Service
public class EmailService {

    private static final Logger logger = LoggerFactory.getLogger(EmailService.class);

    /**
     * When no JavaMailSender bean exists, this stays null and each send fails inside the catch in
     * sendMessage.
     */
    @Autowired(required = false)
    private JavaMailSender javaMailSender;

    public void sendRegistration(String to) {

        SimpleMailMessage message = new SimpleMailMessage();
        message.setTo(to);
        message.setSubject("Welcome to L0GICB0MB!");

        StringBuilder sb = new StringBuilder();
        sb.append("Get ready for the adventure of your life. ");
        sb.append("Grab the game client, check the forums, and get hacking! ");

        message.setText(sb.toString());

        this.sendMessage(message);
    }

    public void sendPasswordReset(String to, String token, String url) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setTo(to);
        message.setSubject("L0GICB0MB - Password Reset");
        StringBuilder sb = new StringBuilder();
        sb.append("Having troubles logging in? ");
        sb.append("No worries, go to ");
        // The reset link is the given url followed by "?token=" and the token as passed, with no
        // escaping; for example, url "/reset" and token "abc" yield "/reset?token=abc".
        sb.append(url).append("?token=").append(token);

        message.setText(sb.toString());
        logger.info("Sending email: password reset");
        //send the message
        this.sendMessage(message);
    }

    private void sendMessage(SimpleMailMessage message) {
        try {
            javaMailSender.send(message);
        } catch (Exception e) {
            logger.error("Error sending email - " + e.getLocalizedMessage());
        }
    }

}
