/*
 * Defines the four session operations that SessionService delegates: checking login, reading the
 * logged-in User, starting a session for a User, and ending it.
 */
package com.norlavan.awae.strategy.auth;

import com.norlavan.awae.domain.User;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AuthStrategy {
    public boolean isAuthenticated(HttpServletRequest req);
    public User getUser(HttpServletRequest req);
    public void setupSession(HttpServletRequest req, HttpServletResponse res, User u);
    public void terminateSession(HttpServletRequest req, HttpServletResponse res);
}
