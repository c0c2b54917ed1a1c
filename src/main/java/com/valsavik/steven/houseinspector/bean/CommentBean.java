/*
 * Plain holder for a user comment: ids, the author's nickname and photo URL, the text, a
 * startLevel rating and the creation time, with no persistence annotations or validation.
 */
package com.valsavik.steven.houseinspector.bean;

public class CommentBean {
    /**
     * The ids here are long, unlike the int ids of the ORMLite beans.
     */
    private long id;
    private long userId;
    private String userNickname;
    private String headPhotoUrl;
    private String content;
    private int startLevel;
    private String createTime;


    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getHeadPhotoUrl() {
        return headPhotoUrl;
    }

    public String getContent() {
        return content;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Takes any int, including negatives; no range is enforced.
     */
    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    /**
     * Kept as text with no parsing.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
