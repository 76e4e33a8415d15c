/*
 * Turns one result row into a ForumActivity holding a thread's id and title plus a post message,
 * so the query feeding it must name its columns threadId, title and message.
 */
package com.norlavan.awae.domain.mappers;

import com.norlavan.awae.domain.ForumActivity;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class ForumActivityMapper implements RowMapper<ForumActivity> {

    @Override
    public ForumActivity mapRow(ResultSet rs, int rowNum) throws SQLException {

        ForumActivity fa = new ForumActivity();

        fa.setThreadId(rs.getInt("threadId"));
        fa.setThreadTitle(rs.getString("title"));
        fa.setPostMessage(rs.getString("message"));

        return fa;
    }
}
