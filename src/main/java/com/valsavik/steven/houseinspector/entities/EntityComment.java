/*
 * Holds one review of an inspector, parsed from a comments response: the reviewer's name and
 * avatar, the text, the time, the star level and the attached images. id and user_id have setters
 * but no getters, so screens read only the other six fields.
 */
package com.valsavik.steven.houseinspector.entities;

/**
 * 对巡检员的一条评价（GetCommonts）。
 */
public class EntityComment {
    private int id;
    private int user_id;
    private String user_nicename;
    private String user_img;
    private String content;
    /**
     * Kept as the server's string; no date parsing is done here.
     */
    private String create_time;
    //评价图片的相对路径，以 "|" 分隔
    private String judgement_image;
    //星级 1-5
    private int level;

    public void setId(int id) { this.id = id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }
    public String getUser_nicename() { return user_nicename; }
    public void setUser_nicename(String user_nicename) { this.user_nicename = user_nicename; }
    public String getUser_img() { return user_img; }
    public void setUser_img(String user_img) { this.user_img = user_img; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreate_time() { return create_time; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }
    /**
     * Returns the joined string unchanged, so splitting it on the separator is left to the caller.
     */
    public String getJudgement_image() { return judgement_image; }
    public void setJudgement_image(String judgement_image) { this.judgement_image = judgement_image; }
    /**
     * The value is not clamped, so any int that was set comes back unchanged.
     */
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
}
