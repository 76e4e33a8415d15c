package com.norlavan.awae.strategy.auth.impl;

import com.norlavan.awae.domain.User;
import com.norlavan.awae.strategy.auth.AuthStrategy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Base64;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.WebUtils;

public class AdvancedAuth implements AuthStrategy {

    private static final Logger logger = LoggerFactory.getLogger(AdvancedAuth.class);

    private static ObjectInputStream openUserStream(String value) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getDecoder().decode(value));
        return new ObjectInputStream(bais) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName().replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
                if (name.length() > 1 && !name.startsWith("java.") && !name.startsWith("com.norlavan.awae.domain.")) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in user cookie");
                }
                return super.resolveClass(desc);
            }
        };
    }

    @Override
    public boolean isAuthenticated(HttpServletRequest req) {
        try {
            if (WebUtils.getCookie(req, "user") == null) {
                return false;
            }
            String user_string = WebUtils.getCookie(req, "user").getValue();
            ObjectInputStream ois = openUserStream(user_string);
            User u = (User) ois.readObject();
            ois.close();
            return true;
        } catch( Exception e ) {
            logger.error("caught exception deserializing in UserController.getUser() : " + e.getMessage());
            return false;
        }
    }

    @Override
    public User getUser(HttpServletRequest req) {
        try {
            if(WebUtils.getCookie(req, "user") == null) {
                return null;
            }
            String user_string = WebUtils.getCookie(req,"user").getValue();
            ObjectInputStream ois = openUserStream(user_string);
            User u = (User) ois.readObject();
            ois.close();
            return u;
        } catch( Exception e ) {
            return null;
        }
    }

    @Override
    public void setupSession(HttpServletRequest req, HttpServletResponse res, User u) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(u);
            oos.close();
            res.addCookie(new Cookie("user",Base64.getEncoder().encodeToString(baos.toByteArray())));
        } catch (Exception e) {
            res.addCookie(new Cookie("user", ""));
        }
    }

    @Override
    public void terminateSession(HttpServletRequest req, HttpServletResponse res) {

        Cookie c = new Cookie("user","");
        c.setMaxAge(0);
        res.addCookie(c);
        if(req.getSession(false) != null) {
            req.getSession().invalidate();
        }
    }
}
