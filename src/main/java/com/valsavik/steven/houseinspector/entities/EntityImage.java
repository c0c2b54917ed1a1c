package com.valsavik.steven.houseinspector.entities;

import java.io.Serializable;

/**
 * 图片Bean类：type 为 "url"（网络图 pathOriginalImage）、"uri"（Variable.cache 中以 pathOriginalImage
 * 为键的位图）或 "local"（本地文件 pathThumbnail）。Serializable，作为 Intent extra 传递。
 */
public class EntityImage implements Serializable {
    public String type;
    public String pathOriginalImage;
    public String pathThumbnail;
    //服务器上的相对路径，前面接 ApiUtil.imageUrl
    private String imageurl;

    public String getImageurl() { return imageurl; }
    public void setImageurl(String imageurl) { this.imageurl = imageurl; }
}
