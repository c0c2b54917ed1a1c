/*
 * ORMLite-mapped floor-plan record with an app-assigned id, the id of its customer, a date, a
 * number, an image and image path, and delete and update flags. Huxinquyu rows refer back to it
 * through huxinid.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

public class Huxin {
    //户型id
    @DatabaseField(id = true)
    private int id;
    //客户id
    @DatabaseField(columnName = "customerid")
    private int customerid;
    //户型图日期
    @DatabaseField(columnName = "create_time")
    private String create_time;
    //户型编号
    @DatabaseField(columnName = "title")
    private String title;
    //户型图
    @DatabaseField(columnName = "image")
    private String image;

    /**
     * A column separate from image; the two strings are set independently.
     */
    @DatabaseField(columnName = "imagepath")
    private String imagepath;

    //删除标志
    @DatabaseField(columnName = "isdelete")
    private int isdelete;

    //更新标志：0表示无更新，1表示有新增，2表示有修改
    @DatabaseField(columnName = "update_flag")
    private int update_flag;

    /**
     * Takes any int; an unset record holds 0.
     */
    public void setUpdate_flag(int update_flag) {
        this.update_flag = update_flag;
    }

    public int getUpdate_flag() {
        return update_flag;
    }
    public void Huxin(){

    }
    /**
     * Any int is stored; a new record holds 0.
     */
    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * customerid is a plain int, so ORMLite neither loads nor checks the Customer it names.
     */
    public void setCustomerid(int customerid) {
        this.customerid = customerid;
    }

    /**
     * The id is not generated, so a record saved without calling this gets 0.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public int getCustomerid() {
        return customerid;
    }

    public int getId() {
        return id;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getImagepath() {
        return imagepath;
    }


}
