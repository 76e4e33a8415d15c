/*
 * Turns one result row into a ForumThread by reading id, title, creator_id and replies by column
 * label, so any query handed this mapper must select or alias exactly those names; a missing label
 * makes the driver throw SQLException.
 */
package com.norlavan.awae.domain.mappers;

import com.norlavan.awae.domain.ForumThread;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ThreadMapper implements RowMapper<ForumThread> {

    @Override
    public ForumThread mapRow(ResultSet rs, int rowNum) throws SQLException {

        ForumThread ft = new ForumThread();

        ft.setId(rs.getInt("id"));
        ft.setTitle(rs.getString("title"));
        ft.setCreator(rs.getInt("creator_id"));
        ft.setReplies(rs.getInt("replies"));

        return ft;
    }
}
