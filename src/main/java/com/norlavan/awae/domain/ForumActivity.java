/*
 * Carries one post's message together with the id and title of its thread as a plain mutable bean;
 * the per-user activity page lists these, three for a user who wrote three posts in the tests.
 */
package com.norlavan.awae.domain;

/**
 * One post of a user, with the thread it belongs to.
 */
public class ForumActivity {

    private int threadId;
    private String threadTitle;
    private String postMessage;

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getThreadTitle() {
        return threadTitle;
    }

    public void setThreadTitle(String threadTitle) {
        this.threadTitle = threadTitle;
    }

    public String getPostMessage() {
        return postMessage;
    }

    public void setPostMessage(String postMessage) {
        this.postMessage = postMessage;
    }
}
