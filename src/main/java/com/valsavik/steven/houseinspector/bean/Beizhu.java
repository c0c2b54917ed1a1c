/*
 * ORMLite-mapped note row linked to a parent through banid. It stores a creation time, text and an
 * update flag, and the app assigns its id through id = true.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

public class Beizhu {
    //主键
    @DatabaseField(id = true)
    private int id;
    //外键
    @DatabaseField(columnName = "banid")
    private int banid;
    //时间
    @DatabaseField(columnName = "create_time")
    private String create_time;
    //备注
    @DatabaseField(columnName = "remark")
    private String remark;
    //更新标志：0表示无更新，1表示有新增，2表示有修改
    @DatabaseField(columnName = "update_flag")
    private int update_flag;


    public void Beizhu(){

    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * banid is a plain int column, not an ORMLite foreign object, so the caller has to resolve the
     * parent record.
     */
    public void setBanid(int banid) {
        this.banid = banid;
    }

    /**
     * Stored as a String; nothing here checks its format.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUpdate_flag(int update_flag) {
        this.update_flag = update_flag;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getBanid() {
        return banid;
    }

    public int getId() {
        return id;
    }


    public int getUpdate_flag() {
        return update_flag;
    }

    public String getRemark() {
        return remark;
    }
}
