/*
 * Plain mutable bean for a post: its own id, the id of its thread, its text, and its owner as both
 * a numeric id and a display name. Nothing here checks that ownerId and ownerName agree, so
 * whatever fills the bean must set both consistently.
 */
package com.norlavan.awae.domain;

/**
 * A post in a forum thread, with the name of its owner.
 */
public class ForumPost {

    private int id;
    private int threadId;
    private String text;
    private int ownerId;
    private String ownerName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
