/*
 * Keeps the logged-in User in a "user" cookie rather than in server state. setupSession serializes
 * the User, Base64-encodes it and appends "." plus an HMAC-SHA256 of that text. isAuthenticated
 * and getUser verify the HMAC before deserializing under a class-name filter, and any failure
 * counts as not logged in.
 */
package com.norlavan.awae.strategy.auth.impl;

import com.norlavan.awae.domain.User;
import com.norlavan.awae.strategy.auth.AuthStrategy;
import com.norlavan.awae.util.SecurityTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.util.WebUtils;

public class AdvancedAuth implements AuthStrategy {

    private static final Logger logger = LoggerFactory.getLogger(AdvancedAuth.class);

    // signs the user cookie; made anew on each start, like the reset-token key
    private static final SecretKeySpec KEY = new SecretKeySpec(SecurityTools.getNewKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256");

    /**
     * A new Mac per call keeps request threads from sharing one stateful Mac; the tag is the
     * standard Base64 form of the 32-byte digest.
     */
    private static String sign(String value) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(KEY);
        return Base64.getEncoder().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    private static ObjectInputStream openUserStream(String value) throws IOException, GeneralSecurityException {
        // Standard Base64 has no '.', so the last dot splits payload from signature; with no dot,
        // lastIndexOf gives -1 and the cookie is rejected.
        int dot = value.lastIndexOf('.');
        // MessageDigest.isEqual takes the same time wherever the bytes differ, so timing does not
        // show how much of a supplied tag matched.
        if (dot < 0 || !MessageDigest.isEqual(sign(value.substring(0, dot)).getBytes(StandardCharsets.UTF_8),
                value.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
            throw new IOException("Unsigned user cookie");
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(Base64.getDecoder().decode(value.substring(0, dot)));
        return new ObjectInputStream(bais) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Strips array markers so that element types are checked: "[Ljava.lang.String;"
                // becomes "java.lang.String", while "[I" becomes "I".
                String name = desc.getName().replaceFirst("^\\[+L?", "").replaceFirst(";$", "");
                // Single-letter results are primitive array codes and pass; other classes resolve
                // only under java. or the domain package, and anything else aborts the read.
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
            // A cookie holding some other allowed class fails this cast, and the exception is
            // caught as unauthenticated.
            User u = (User) ois.readObject();
            ois.close();
            return true;
        } catch( Exception e ) {
            logger.error("caught exception deserializing in AdvancedAuth.isAuthenticated() : " + e.getMessage());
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
            // Failures return null without logging, unlike isAuthenticated.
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
            String value = Base64.getEncoder().encodeToString(baos.toByteArray());
            res.addCookie(new Cookie("user", value + "." + sign(value)));
        } catch (Exception e) {
            // On failure an empty cookie is set, which later checks reject because it has no dot.
            res.addCookie(new Cookie("user", ""));
        }
    }

    @Override
    public void terminateSession(HttpServletRequest req, HttpServletResponse res) {

        Cookie c = new Cookie("user","");
        c.setMaxAge(0);
        res.addCookie(c);
        // getSession(false) avoids creating a session only to invalidate it.
        if(req.getSession(false) != null) {
            req.getSession().invalidate();
        }
    }
}
