package com.norlavan.awae.dao;

import com.norlavan.awae.domain.ForumActivity;
import com.norlavan.awae.domain.ForumPost;
import com.norlavan.awae.domain.ForumThread;
import com.norlavan.awae.domain.mappers.ForumActivityMapper;
import com.norlavan.awae.domain.mappers.PostMapper;
import com.norlavan.awae.domain.mappers.ThreadMapper;
import com.norlavan.awae.util.SecurityTools;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class ForumDao {
    private static final Logger logger = LoggerFactory.getLogger(ForumDao.class);

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Returns a list of ForumThreads
     * 
     * @return
     */
    public List<ForumThread> getAllThreads() {
        String sql = "SELECT t.id, t.title, t.creator_id, count(p.*) as replies "
                     + "FROM threads t  LEFT OUTER JOIN posts p ON p.thread_id = t.id "
                     + "GROUP BY t.id, t.title, t.creator_id; ";

        return jdbcTemplate.query(sql, new ThreadMapper());
    }


    /**
     * Returns a list of ForumThreads ordered by param:sort, which is run through the sanitizer
     * 
     * @param sort
     * @return
     */
    public List<ForumThread> getAllThreadsSorted(String sort) {
        String orderBy = orderByTerm(SecurityTools.sanitizeString(sort),
            "t.id", "t.title", "t.creator_id", "id", "title", "creator_id", "replies");

        StringBuilder sql = new StringBuilder()
            .append("SELECT t.id, t.title, t.creator_id, count(p.*) as replies ")
            .append("FROM threads t  LEFT OUTER JOIN posts p ON p.thread_id = t.id ")
            .append("GROUP BY t.id, t.title, t.creator_id ");

        if (orderBy != null) {
            sql.append("ORDER BY ").append(orderBy);
        }

        return jdbcTemplate.query(sql.toString(), new ThreadMapper());
    }


    /**
     * Returns the column from param:columns named by param:sort, optionally followed by ASC or DESC,
     * or null if param:sort does not name one of them
     * 
     * @param sort
     * @param columns
     * @return
     */
    private static String orderByTerm(String sort, String... columns) {
        if (sort == null) {
            return null;
        }
        String[] parts = sort.trim().split("\\s+");
        if (parts.length > 2) {
            return null;
        }
        if (parts.length == 2 && !parts[1].equalsIgnoreCase("ASC") && !parts[1].equalsIgnoreCase("DESC")) {
            return null;
        }
        for (String column : columns) {
            if (column.equalsIgnoreCase(parts[0])) {
                return parts.length == 2 ? column + " " + parts[1].toUpperCase() : column;
            }
        }
        return null;
    }


    /**
     * Returns the ForumThread for id = param:id
     * 
     * @param id
     * @return
     */
    public ForumThread getThreadById(int id) {
        String sql = "SELECT t.id, t.title, t.creator_id, count(p.*) as replies "
                     + "FROM threads t  LEFT OUTER JOIN posts p ON p.thread_id = t.id "
                     + "WHERE t.id = ? "
                     + "GROUP BY t.id, t.title, t.creator_id; ";

        return jdbcTemplate.queryForObject(sql, new Object[] {id}, new ThreadMapper());
    }


    /**
     * Returns a list of ForumPosts belonging to thread id = param:`id`
     * 
     * @param id
     * @return
     */
    public List<ForumPost> getPostsForThread(int id) {
        String sql = "SELECT p.id, p.thread_id, p.message, p.owner_id, u.username as owner_name FROM posts p "
                     + "LEFT OUTER JOIN users u "
                     + "ON p.owner_id = u.id "
                     + "where p.thread_id = ? "
                     + "ORDER BY p.id ASC;";

        return jdbcTemplate.query(sql, new Object[] {id}, new PostMapper());
    }


    /**
     * Creates a new row in the threads table with title = param:title created by creator_id = param:`creatorId`
     * 
     * @param title
     * @param creatorId
     * @return
     */
    public int createNewThread(String title, int creatorId) {

        String query = "INSERT INTO threads(title, creator_id) VALUES (?, ?) RETURNING id;";
        return jdbcTemplate.queryForObject(query, new Object[] {title, creatorId}, Integer.class);
    }


    /**
     * Attaches the message param:`message` to thread id param:`threadId`
     * 
     * @param threadId
     * @param posterId
     * @param message
     * @return
     */
    public int addPostToThread(int threadId, int posterId, String message) {
        String q = "INSERT INTO posts(thread_id, owner_id, message) VALUES (?, ?, ?);";

        return jdbcTemplate.update(q, new Object[] {threadId, posterId, message});
    }


    public List<ForumPost> getAllPostsForUser(int id, String sort) {


        String sql = "SELECT p.id, p.thread_id, p.message, p.owner_id, u.username as owner_name FROM posts p "
                     + "LEFT OUTER JOIN users u "
                     + "ON p.owner_id = u.id "
                     + "where u.id = ? ";

        if (!sort.equals("")) {
            // if sort is supplied and names a selected column, append order by, ascending unless sort gives a direction
            String orderBy = orderByTerm(SecurityTools.sanitizeString(sort),
                "p.id", "p.thread_id", "p.message", "p.owner_id", "u.username",
                "id", "thread_id", "message", "owner_id", "owner_name");
            if (orderBy != null) {
                sql += new StringBuilder()
                    .append("ORDER BY ")
                    .append(orderBy)
                    .append(orderBy.contains(" ") ? ";" : " ASC;")
                    .toString();
            }
        }

        return jdbcTemplate.query(sql, new Object[] {id}, new PostMapper());
    }


    /**
     * Returns the forum activity of param:user, ordered by param:sort if supplied
     * 
     * @param user
     * @param sort
     * @return
     */
    public List<ForumActivity> getUserActivitySorted(String user, String sort) {
        String q;
        try {
            q = "select t.id as \"threadId\", t.title, p.message "
                + "from threads t "
                + "right outer join posts p "
                + "on t.id = p.thread_id "
                + " inner join users u "
                + "on p.owner_id = u.id "
                + "where u.username = ?";

            if (!sort.equals("")) {
                // if sort is supplied and names a selected column, append order by, ascending unless sort gives a direction
                String orderBy = orderByTerm(SecurityTools.sanitizeString(sort),
                    "t.id", "t.title", "p.message", "\"threadId\"", "title", "message");
                if (orderBy != null) {
                    q += new StringBuilder()
                        .append(" ORDER BY ")
                        .append(orderBy)
                        .append(orderBy.contains(" ") ? "" : " ASC")
                        .toString();
                }
            }

            return jdbcTemplate.query(q, new Object[] {user}, new ForumActivityMapper());
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }

        return new ArrayList<ForumActivity>();
    }


    public List<ForumActivity> getUserActivity(String user) {
        String q;
        try {
            q = "select t.id as \"threadId\", t.title, p.message "
                + "from threads t "
                + "right outer join posts p "
                + "on t.id = p.thread_id "
                + " inner join users u "
                + "on p.owner_id = u.id "
                + "where u.username = ? "
                + "ORDER BY p.thread_id, p.id ASC";

            return jdbcTemplate.query(q, new Object[] {user}, new ForumActivityMapper());
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }
        return new ArrayList<ForumActivity>();
    }


    public int getThreadCount() {
        String q;
        try {
            q = "select count(id) as \"threadCount\" from threads";
            return jdbcTemplate.queryForObject(q, Integer.class);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }

        return 0;
    }


    public int getPostCount() {
        String q;
        try {
            q = "select count(id) as \"postCount\" from posts";
            return jdbcTemplate.queryForObject(q, Integer.class);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
        }

        return 0;
    }
}
