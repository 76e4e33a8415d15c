package com.norlavan.awae.dao;

import com.norlavan.awae.domain.User;
import com.norlavan.awae.domain.mappers.UserRowMapper;
import com.norlavan.awae.util.SecurityTools;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class UserDao {
    
    @Autowired
    private JdbcTemplate jdbcTemplate;
    
    /**
     * string to return one user by username and password
     */
    private static final String QUERY_FOR_USER_LOGIN = "SELECT * FROM users WHERE username=? and password=?;";
    
    /**
     * string to return one user by id 
     */
    private static final String QUERY_FOR_USER_BY_ID = "SELECT * FROM users WHERE id=?;";
    
    /**
     * string to get one user's password from id 
     */
    private static final String QUERY_FOR_PASSWORD_BY_ID = "SELECT password FROM users WHERE id=?";
    
    /**
     * string to get one user's id from username
     */
    private static final String QUERY_FOR_ID_BY_NAME = "SELECT id FROM users WHERE username=?";
    
    
    private static final String QUERY_FOR_COUNT_BY_NAME = "SELECT count(*) FROM users WHERE username=?";
    
    /**
     * string to set a new password and secret
     */
    private static final String UPDATE_PASSWORD_BY_ID = "UPDATE users SET password=?, secret=? WHERE id=? and email=? and secret=?";

    /**
     * returns a user's id by name
     * 
     * @param username
     * @return
     */
    public Integer getUserIdByName(String username) {
        int exists = jdbcTemplate.queryForObject(QUERY_FOR_COUNT_BY_NAME, new Object[] {username}, Integer.class);
        if (exists == 1) {
            return jdbcTemplate.queryForObject(QUERY_FOR_ID_BY_NAME, new Object[] {username}, Integer.class);
        } else
            return null;
    }
    
    /**
     * returns a list of all user's 
     * 
     * @return
     */
    public List<User> getAllUsers() {
        String q = "SELECT * FROM USERS ORDER BY id;";
        
        return jdbcTemplate.query(q, new UserRowMapper());
  
    }
    
    /**
     * gets a password for a user by id
     * 
     * @param id
     * @return
     */
    public String getPasswordForUser(int id) {
    	try {
    		return jdbcTemplate.queryForObject(QUERY_FOR_PASSWORD_BY_ID, new Object[] {id}, String.class);
    	}
    	catch (EmptyResultDataAccessException e) {
    		return "";
    	}
    }
    
    /**
     * checks if a username exists
     * 
     * @param name
     * @return
     */
    public int checkUsername(String name) {
    	try {
    		return jdbcTemplate.queryForObject("SELECT count(*) FROM users WHERE LOWER(username) = LOWER(?);", new Object[] {name}, Integer.class);
    	}
    	catch (Exception e) {
    		return -1;
    	}
    	
    }
    
    /**
     * queries for a user by id
     * @param id
     * @return
     */
    public User queryForUserById(int id) {
    	try {
			return jdbcTemplate.queryForObject(QUERY_FOR_USER_BY_ID, new UserRowMapper(), new Object[] {id});
		}
		catch(EmptyResultDataAccessException e) {
			return null;
		}
    }
    
    /**
     * queries to update a users password by new password, id, email, and old secret
     * 
     * @param password
     * @param id
     * @param email
     * @param oldSecret
     * @return
     */
    public int updatePassword(String password, int id, String email, String oldSecret) {
        String newSecret = SecurityTools.getNewSecret();
        return jdbcTemplate.update(UPDATE_PASSWORD_BY_ID, new Object[] {
            password, newSecret, id, email, oldSecret
        });
    }
    
    /**
     * add a user by username, email, and password
     * 
     * @param user
     * @param email
     * @param password
     */
    public void addUser(String user, String email, String password) {
        // hashed password needs to be set
        // users created this way cannot be admins
        String q = "INSERT INTO users(username, email, avatar, isGuest, isAdmin, password, secret) VALUES (?, ?, 'blank', true, false, ?, ?);";
        String secret = SecurityTools.getNewSecret();
        jdbcTemplate.update(q, new Object[] {
            user, email, password, secret
        });
    }


    public User getUserByEmail(String email) {
        String q = "SELECT * FROM users where email = ?";
        
        try {
            return jdbcTemplate.queryForObject(q, new Object[] {email}, new UserRowMapper());
        }
        catch (Exception e) {
            return null;
        }
    }
}
