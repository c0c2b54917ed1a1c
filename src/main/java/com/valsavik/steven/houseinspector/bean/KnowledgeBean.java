/*
 * Plain holder for one article row, filled through its setters. The id is a long, the counts are
 * ints, and createTime stays the string it was given, with no parsing or time zone handling.
 */
package com.valsavik.steven.houseinspector.bean;

/**
 * One knowledge article in a list (GetstoryList / CollectStoryList).
 */
public class KnowledgeBean {
    private long id;
    private String title;
    private String imgUrl;
    private String abstracts;
    private int commentNum;
    private int likeNum;
    private int collectNum;
    /**
     * isLiked and isCollected are ints. Like likeNum and collectNum, they have setters but no
     * getters in this class.
     */
    private int isLiked;
    private int isCollected;
    private int visitNum;
    private String createTime;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getAbstracts() { return abstracts; }
    public void setAbstracts(String abstracts) { this.abstracts = abstracts; }
    public int getCommentNum() { return commentNum; }
    public void setCommentNum(int commentNum) { this.commentNum = commentNum; }
    public void setLikeNum(int likeNum) { this.likeNum = likeNum; }
    public void setCollectNum(int collectNum) { this.collectNum = collectNum; }
    public void setIsLiked(int isLiked) { this.isLiked = isLiked; }
    public void setIsCollected(int isCollected) { this.isCollected = isCollected; }
    public int getVisitNum() { return visitNum; }
    public void setVisitNum(int visitNum) { this.visitNum = visitNum; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
}
