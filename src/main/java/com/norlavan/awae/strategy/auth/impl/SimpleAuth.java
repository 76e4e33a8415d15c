/*
 * Keeps login state in the servlet session: an "authenticated" Boolean and the User object, set
 * together at login and dropped by invalidating the session at logout.
 */
package com.norlavan.awae.strategy.auth.impl;

import com.norlavan.awae.domain.User;
import com.norlavan.awae.strategy.auth.AuthStrategy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleAuth implements AuthStrategy {

    @Override
    public boolean isAuthenticated(HttpServletRequest req) {

        //if no session, not authenticated
        if(req.getSession(false) == null) {
            return false;
        }

        //if no authentication attr in the session, not authenticated
        if(req.getSession().getAttribute("authenticated") == null) {
            return false;
        }

        return (Boolean) req.getSession().getAttribute("authenticated");
    }

    @Override
    public User getUser(HttpServletRequest req) {
        // getSession() creates a session when none exists, so with no login this returns null
        // rather than failing.
        return (User) req.getSession().getAttribute("user");
    }

    @Override
    public void setupSession(HttpServletRequest req, HttpServletResponse res, User u) {
        // Invalidating first makes the next getSession start a new session, so the id and
        // attributes from before login are dropped.
        req.getSession().invalidate();
        req.getSession().setAttribute("authenticated", Boolean.TRUE);
        req.getSession().setAttribute("user",u);
    }

    @Override
    public void terminateSession(HttpServletRequest req, HttpServletResponse res) {
        req.getSession().setAttribute("authenticated", Boolean.FALSE);
        req.getSession().invalidate();
    }
}
