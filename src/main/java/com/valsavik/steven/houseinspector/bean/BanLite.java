/*
 * Plain holder, without ORMLite annotations, for the building details that Ban also stores, plus
 * id and update_time. Unlike Ban it keeps building_down and building_up as Strings, and it has no
 * status, inspector, service or flag fields.
 */
package com.valsavik.steven.houseinspector.bean;

public class BanLite {
    //外键
    private int id;
    //施工方名称
    private String building_name;
    //楼盘地址
    private String building_address;
    //楼栋名
    private String building_ban;
    //房号
    private String building_number;
    //施工方电话
    private String building_fabric;
    //合同编号
    private String building_hetong;
    //建筑面积
    private String building_area;
    //套内面积
    private String building_insidearea;
    //户型几室几厅
    private String building_height;
    //当描述是地下时，填写地下一层 二层楼层编号，施工描述时填写最低施工楼层
    private String building_down;
    //当描述是地下时，填写地上一层 二层楼层编号，施工描述时填写最高施工楼层
    private String building_up;
    //更新时间
    private String update_time;

    /**
     * Same field as Ban's building_address, but there is no column mapping here.
     */
    public String getBuilding_address() {
        return building_address;
    }

    /**
     * The parameter is named like Ban's column, yet the value goes into building_address.
     */
    public void setBuilding_address(String build_address) {
        this.building_address = build_address;
    }

    public void BanLite(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public String getBuilding_ban() {
        return building_ban;
    }

    public void setBuilding_ban(String building_ban) {
        this.building_ban = building_ban;
    }

    public String getBuilding_number() {
        return building_number;
    }

    public void setBuilding_number(String building_number) {
        this.building_number = building_number;
    }

    public String getBuilding_fabric() {
        return building_fabric;
    }

    public void setBuilding_fabric(String building_fabric) {
        this.building_fabric = building_fabric;
    }

    public String getBuilding_hetong() {
        return building_hetong;
    }

    public void setBuilding_hetong(String building_hetong) {
        this.building_hetong = building_hetong;
    }

    /**
     * The area fields are Strings in both classes, so they copy across without conversion.
     */
    public String getBuilding_area() {
        return building_area;
    }

    public void setBuilding_area(String building_area) {
        this.building_area = building_area;
    }

    public String getBuilding_insidearea() {
        return building_insidearea;
    }

    public void setBuilding_insidearea(String building_insidearea) {
        this.building_insidearea = building_insidearea;
    }

    public String getBuilding_height() {
        return building_height;
    }

    public void setBuilding_height(String building_height) {
        this.building_height = building_height;
    }

    /**
     * Copied as text; no format or ordering check happens here.
     */
    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * A String here but an int in Ban, so moving a value into Ban needs parsing and fails on
     * non-numeric text.
     */
    public String getBuilding_down() {
        return building_down;
    }

    public void setBuilding_down(String building_down) {
        this.building_down = building_down;
    }

    /**
     * Has the same String-versus-int difference from Ban as building_down.
     */
    public String getBuilding_up() {
        return building_up;
    }

    public void setBuilding_up(String building_up) {
        this.building_up = building_up;
    }
}
