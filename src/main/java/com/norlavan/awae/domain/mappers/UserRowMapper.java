/*
 * Builds a User from one row by column label, secret included; JDBC's getBoolean returns false for
 * SQL NULL in isGuest or isAdmin, and getInt turns a NULL id into 0.
 */
package com.norlavan.awae.domain.mappers;

import com.norlavan.awae.domain.User;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class UserRowMapper implements RowMapper<User> {

    @Override
    public User mapRow(ResultSet rs, int rowNum) throws SQLException {

        User u = new User();

        u.setId(rs.getInt("id"));
        u.setUsername(rs.getString("username"));
        u.setEmail(rs.getString("email"));
        u.setGuest(rs.getBoolean("isGuest"));
        u.setAdmin(rs.getBoolean("isAdmin"));
        u.setSecret(rs.getString("secret"));

        return u;
    }
}
