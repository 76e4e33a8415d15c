/*
 * Holds the current authentication strategy and forwards each session call to it. init chooses
 * between AdvancedAuth's signed-cookie sessions and SimpleAuth's servlet-session attributes based
 * on the advanced_auth setting. ConfigService calls resetStrategy when that setting changes, so
 * users logged in under one strategy are not seen by the other.
 */
package com.norlavan.awae.service;

import com.norlavan.awae.domain.User;
import com.norlavan.awae.strategy.auth.AuthStrategy;
import com.norlavan.awae.strategy.auth.impl.AdvancedAuth;
import com.norlavan.awae.strategy.auth.impl.SimpleAuth;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SessionService {

    private static final Logger logger = LoggerFactory.getLogger(SessionService.class);

    @Autowired
    private ConfigService configService;

    private AuthStrategy authStrat;

    @PostConstruct
    public void init() {
        // parseBoolean is true only for "true" in any letter case; any other value, null included,
        // selects simple auth.
        if (Boolean.parseBoolean(configService.getConfigValue("advanced_auth"))) {
            logger.info("Setting advanced auth handler");
            authStrat = new AdvancedAuth();
        } else {
            logger.info("Setting simple auth handler");
            authStrat = new SimpleAuth();
        }
    }

    public void resetStrategy() {
        // Rereading the setting builds a fresh strategy object; AdvancedAuth's signing key is
        // static, so its cookies stay valid across resets within one run.
        this.init();
    }

    public boolean isAuthenticated(HttpServletRequest req){
        return authStrat.isAuthenticated(req);
    }

    public User getUser(HttpServletRequest req) {
        return authStrat.getUser(req);
    }

    public void setupSession(HttpServletRequest req, HttpServletResponse res, User u) {
        authStrat.setupSession(req, res, u);
    }

    public void terminateSession(HttpServletRequest req, HttpServletResponse res) {
        authStrat.terminateSession(req, res);
    }
}
