/*
 * Mutable bean for a forum thread that ThreadMapper fills row by row. creator holds the creating
 * user's id, not a name, and replies is whatever count the query supplies, since the bean computes
 * nothing itself.
 */
package com.norlavan.awae.domain;

/**
 * A forum thread with the count of its posts.
 */
public class ForumThread {

    private int id;
    private String title;
    private int creator;
    private int replies;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCreator() {
        return creator;
    }

    public void setCreator(int creator) {
        this.creator = creator;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }
}
