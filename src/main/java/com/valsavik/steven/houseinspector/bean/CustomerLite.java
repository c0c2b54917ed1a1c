/*
 * Unannotated subset of Customer: id, image, nicename2, storey, three of the four area strings and
 * the update flag, without hetongarea. The field names and types match Customer's, so values copy
 * across one to one.
 */
package com.valsavik.steven.houseinspector.bean;

public class CustomerLite {
    private int id;
    //相关图片
    private String image;
    //户型编号
    private String nicename2;
    //楼栋
    private String storey;
    //面积
    private String setarea;
    //摄影面积
    private String buildarea;
    //送图面积
    private String usearea;
    //更新标志：0表示无更新，1表示有新增，2表示有修改
    private int update_flag;


    public void CustomerLite(){
    }
    /**
     * Areas stay Strings, as in Customer, so no conversion is needed.
     */
    public void setBuildarea(String buildarea) {
        this.buildarea = buildarea;
    }
    public void setSetarea(String setarea) {
        this.setarea = setarea;
    }
    public void setUsearea(String usearea) {
        this.usearea = usearea;
    }
    public String getBuildarea() {
        return buildarea;
    }
    public String getSetarea() {
        return setarea;
    }
    public String getUsearea() {
        return usearea;
    }
    /**
     * Any int is accepted; an unset object holds 0.
     */
    public void setUpdate_flag(int update_flag) {
        this.update_flag = update_flag;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public void setNicename2(String nicename2) {
        this.nicename2 = nicename2;
    }
    public void setStorey(String storey) {
        this.storey = storey;
    }
    public int getUpdate_flag() {
        return update_flag;
    }
    public String getImage() {
        return image;
    }
    public String getNicename2() {
        return nicename2;
    }
    public String getStorey() {
        return storey;
    }

    /**
     * A plain int with no column mapping here.
     */
    public void setId(int id) {
        this.id = id;
    }
    public int getId() {
        return id;
    }

}
