/*
 * Maps one result row to a ForumPost with its id, thread, text, and owner id and name; the query
 * must supply the snake_case columns read here, and getInt gives 0 where an id column is SQL NULL.
 */
package com.norlavan.awae.domain.mappers;

import com.norlavan.awae.domain.ForumPost;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class PostMapper implements RowMapper<ForumPost> {

    @Override
    public ForumPost mapRow(ResultSet rs, int rowNum) throws SQLException {

        ForumPost fp = new ForumPost();

        fp.setId(rs.getInt("id"));
        fp.setThreadId(rs.getInt("thread_id"));
        fp.setText(rs.getString("message"));
        fp.setOwnerId(rs.getInt("owner_id"));
        fp.setOwnerName(rs.getString("owner_name"));

        return fp;
    }

}
