/*
 * ORMLite-mapped region of a floor plan, linked to its plan by huxinid. It stores a peizhiid
 * reference, a creation time, delete and update flags, and two x and two y values kept as Strings.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

public class Huxinquyu {

    //主键
    @DatabaseField(generatedId = false)private int id;
    //外键
    @DatabaseField(columnName = "huxinid")private int huxinid;
    //时间
    @DatabaseField(columnName = "create_time")private String create_time;
    /**
     * A plain int column; ORMLite does not check that it refers to an existing row.
     */
    @DatabaseField(columnName = "peizhiid")private int peizhiid;
    //删除标志
    @DatabaseField(columnName = "isdelete")private int isdelete;
    //更新标志：0表示无更新，1表示有新增，2表示有修改
    @DatabaseField(columnName = "update_flag")private int update_flag;

    //x
    @DatabaseField(columnName = "x1")private String x1;
    //x
    @DatabaseField(columnName = "x2")private String x2;
    //y
    @DatabaseField(columnName = "y1")private String y1;
    //y
    @DatabaseField(columnName = "y2")private String y2;

    public void Huxinquyu(){

    }

    /**
     * Any int is accepted; an unset region holds 0.
     */
    public void setUpdate_flag(int update_flag) {
        this.update_flag = update_flag;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * huxinid ties the region to a Huxin id; as a plain int, nothing here checks that the parent
     * exists.
     */
    public void setHuxinid(int huxinid) {
        this.huxinid = huxinid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public void setPeizhiid(int peizhiid) {
        this.peizhiid = peizhiid;
    }

    /**
     * The coordinates are Strings, so any numeric use must parse them, and a null or non-numeric
     * value reaches the caller unchanged.
     */
    public void setX1(String x1) {
        this.x1 = x1;
    }

    public void setX2(String x2) {
        this.x2 = x2;
    }

    public void setY1(String y1) {
        this.y1 = y1;
    }

    public void setY2(String y2) {
        this.y2 = y2;
    }

    public int getUpdate_flag() {
        return update_flag;
    }

    public int getHuxinid() {
        return huxinid;
    }

    public int getId() {
        return id;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public int getPeizhiid() {
        return peizhiid;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Returns the stored text exactly as set, with no conversion.
     */
    public String getX1() {
        return x1;
    }

    public String getX2() {
        return x2;
    }

    public String getY1() {
        return y1;
    }

    public String getY2() {
        return y2;
    }
}
