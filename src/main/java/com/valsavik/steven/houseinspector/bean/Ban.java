/*
 * ORMLite-mapped record of one order. It holds the company, the inspector, the service type and
 * node, the appointment time, the property's address, unit, contract and area details, and the
 * status, update and delete flags. Every field except id names its column explicitly, and id =
 * true makes the id app-assigned rather than generated. BanLite carries the same building fields
 * without persistence annotations, but keeps building_down and building_up as Strings.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

public class Ban {
    /**
     * Marked as the table's id column; its value comes from setId and is not generated, so each
     * saved record needs its own id, and an unset one is stored as 0.
     */
    @DatabaseField(id = true)
    private int id;
    //装修公司
    @DatabaseField(columnName = "unid")
    private String unid;
    //公司名称
    @DatabaseField(columnName = "service_title")
    private String service_title;
    //巡检员
    @DatabaseField(columnName = "inspector_id")
    private int inspector_id;
    //巡检类型
    @DatabaseField(columnName = "service_type")
    private int service_type;
    //业主申请状态 1默认 2发起延时 3申请停工 4延期成功 5停工成功
    @DatabaseField(columnName = "status2")
    private int status2;
    //预约时间
    @DatabaseField(columnName = "yuyuetime")
    private String yuyuetime;
    //节点名称
    @DatabaseField(columnName = "service_node")
    private String service_node;
    //装修方式
    @DatabaseField(columnName = "house_decoration")
    private String house_decoration;
    //施工方名称
    @DatabaseField(columnName = "building_name")
    private String building_name;
    //楼盘地址
    @DatabaseField(columnName = "build_address")
    private String building_address;
    //楼栋名
    @DatabaseField(columnName = "building_ban")
    private String building_ban;
    //房号
    @DatabaseField(columnName = "building_number")
    private String building_number;
    //施工方电话
    @DatabaseField(columnName = "building_fabric")
    private String building_fabric;
    //合同编号
    @DatabaseField(columnName = "building_hetong")
    private String building_hetong;
    //建筑面积
    @DatabaseField(columnName = "building_area")
    private String building_area;
    //套内面积
    @DatabaseField(columnName = "building_insidearea")
    private String building_insidearea;
    //户型几室几厅
    @DatabaseField(columnName = "building_height")
    private String building_height;
    /**
     * An int here, while BanLite keeps the same field as a String, so copying between the two
     * needs parsing or formatting.
     */
    @DatabaseField(columnName = "building_down")
    private int building_down;
    /**
     * Counterpart of building_down: an int here, a String in BanLite.
     */
    @DatabaseField(columnName = "building_up")
    private int building_up;
    //工单状态
    @DatabaseField(columnName = "status")
    private int status;
    //更新时间
    @DatabaseField(columnName = "update_time")
    private String update_time;
    //更新标志：0表示无更新，1表示有新增，2表示有修改
    @DatabaseField(columnName = "update_flag")
    private int update_flag;
    //删除标志：1表示删除
    @DatabaseField(columnName = "isdelete")
    private int isdelete;

    /**
     * Backed by the column build_address, not building_address, so any query that names the column
     * must use build_address.
     */
    public String getBuilding_address() {
        return building_address;
    }

    /**
     * The parameter carries the column's name, but the value still goes into building_address.
     */
    public void setBuilding_address(String build_address) {
        this.building_address = build_address;
    }

    public String getService_node() {
        return service_node;
    }

    public void setService_node(String service_node) {
        this.service_node = service_node;
    }

    public String getHouse_decoration() {
        return house_decoration;
    }

    public void setHouse_decoration(String house_decoration) {
        this.house_decoration = house_decoration;
    }

    /**
     * Kept as a plain String; this class neither parses nor checks its format.
     */
    public String getYuyuetime() {
        return yuyuetime;
    }

    public void setYuyuetime(String yuyuetime) {
        this.yuyuetime = yuyuetime;
    }

    public String getUnid() {
        return unid;
    }

    public void setUnid(String unid) {
        this.unid = unid;
    }

    /**
     * A new Ban reports 0 here until setId is called.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * An int id; an unset Ban holds 0.
     */
    public int getInspector_id() {
        return inspector_id;
    }

    public void setInspector_id(int inspector_id) {
        this.inspector_id = inspector_id;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public String getService_title() {
        return service_title;
    }

    public void setService_title(String service_title) {
        this.service_title = service_title;
    }

    /**
     * Returns whatever int was stored; the setter does not limit it to the five documented codes.
     */
    public int getStatus2() {
        return status2;
    }

    public void setStatus2(int status2) {
        this.status2 = status2;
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
     * The area fields are Strings, so any numeric use needs the caller to parse them, and a
     * non-numeric value passes through unchanged.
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

    public int getBuilding_down() {
        return building_down;
    }

    public void setBuilding_down(int building_down) {
        this.building_down = building_down;
    }

    public int getBuilding_up() {
        return building_up;
    }

    public void setBuilding_up(int building_up) {
        this.building_up = building_up;
    }

    /**
     * Like status2, any int is accepted and returned as is.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Stored as text, so ordering by this value compares strings, not times.
     */
    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    /**
     * An unset Ban holds 0, which is the documented "no update" value.
     */
    public int getUpdate_flag() {
        return update_flag;
    }

    /**
     * Takes any int; nothing here restricts the flag to 0, 1 or 2.
     */
    public void setUpdate_flag(int update_flag) {
        this.update_flag = update_flag;
    }

    /**
     * A new Ban holds 0, which is not the documented delete value 1.
     */
    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }


}
