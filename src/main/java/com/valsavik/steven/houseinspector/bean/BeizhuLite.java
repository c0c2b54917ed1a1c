/*
 * Unannotated copy of Beizhu's id, banid, remark and update flag, leaving out create_time.
 */
package com.valsavik.steven.houseinspector.bean;

public class BeizhuLite {
    //主键
    private int id;
    //外键
    private int banid;
    //备注
    private String remark;
    //更新标志：0表示无更新，1表示有新增，2表示有修改
    private int update_flag;


    public void BeizhuLite(){

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBanid(int banid) {
        this.banid = banid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Accepts any int; an unset object holds 0, the documented "no update" value.
     */
    public void setUpdate_flag(int update_flag) {
        this.update_flag = update_flag;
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
