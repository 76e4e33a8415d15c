/*
 * Mutable account bean with an id, name, email, two role flags and a secret string, filled field
 * by field by UserRowMapper. It is Serializable with a fixed serialVersionUID of 1, so a
 * serialized copy stays readable after any field change that Java serialization treats as
 * compatible. The tests build cookie values by serializing User instances.
 */
package com.norlavan.awae.domain;

import java.io.Serializable;

/**
 * A forum account. Serializable: it travels in the HTTP session (SimpleAuth)
 * and in the `user` cookie (AdvancedAuth).
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String username;
    private String email;
    /**
     * Both flags default to false, so a freshly constructed User counts as neither guest nor
     * admin.
     */
    private boolean guest;
    private boolean admin;
    private String secret;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
