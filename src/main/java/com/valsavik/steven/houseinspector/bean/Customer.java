/*
 * ORMLite-mapped customer record. It holds designer ids and names, customer name and phone, status
 * and type codes, an image and image path, building, unit, layout and four area figures, a quoted
 * price, address parts, company, reminder, appointment, creation and cancel times, a delete flag,
 * a second designer, a remark and an update flag. Every field except id names its column
 * explicitly, and id = true makes the id app-assigned. CustomerLite carries a subset of these
 * fields without annotations.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

public class Customer {
    //客户id
    @DatabaseField(id = true)
    private int id;
    //设计师id
    @DatabaseField(columnName = "uid")
    private int uid;
    //设计师昵称
    @DatabaseField(columnName = "uname")
    private String uname;
    //手机
    @DatabaseField(columnName = "phone")
    private String phone;
    //设计师姓名
    @DatabaseField(columnName = "nicename")
    private String nicename;
    //客户名称
    @DatabaseField(columnName = "nicename2")
    private String nicename2;
    //1预约中2收取摄影费中3已收零款4已分配5已出稿6完成7放弃
    @DatabaseField(columnName = "status")
    private int status;
    //1默认2正常3500站内外4500站外520站季5五星6加五星
    @DatabaseField(columnName = "type")
    private int type;
    //相关图片
    @DatabaseField(columnName = "image")
    private String image;
    /**
     * A separate column from image; the two are set independently, so updating one leaves the
     * other unchanged.
     */
    @DatabaseField(columnName = "imagepath")
    private String imagepath;
    //楼栋
    @DatabaseField(columnName = "building")
    private String building;
    //单元
    @DatabaseField(columnName = "storey")
    private String storey;
    //户型
    @DatabaseField(columnName = "style")
    private String style;
    //面积
    @DatabaseField(columnName = "setarea")
    private String setarea;
    //摄影面积
    @DatabaseField(columnName = "buildarea")
    private String buildarea;
    //送图面积
    @DatabaseField(columnName = "hetongarea")
    private String hetongarea;
    //用图面积
    @DatabaseField(columnName = "usearea")
    private String usearea;
    //最低报价
    @DatabaseField(columnName = "money")
    private int money;
    //省
    @DatabaseField(columnName = "province")
    private String province;
    //市
    @DatabaseField(columnName = "city")
    private String city;
    //区
    @DatabaseField(columnName = "town")
    private String town;
    //详细地址
    @DatabaseField(columnName = "address")
    private String address;
    //公司名
    @DatabaseField(columnName = "companyname")
    private String companyname;
    //动作名称
    @DatabaseField(columnName = "remind")
    private String remind;
    //提醒时间
    @DatabaseField(columnName = "yuyue_time")
    private String yuyue_time;
    //创建时间（修改时间）
    @DatabaseField(columnName = "create_time")
    private String create_time;
    //放弃时间
    @DatabaseField(columnName = "quxiao_time")
    private String quxiao_time;
    //删除标志
    @DatabaseField(columnName = "isdelete")
    private int isdelete;
    //预约摄影设计师id
    @DatabaseField(columnName = "uid2")
    private int uid2;
    //预约摄影设计师名称
    @DatabaseField(columnName = "uname2")
    private String uname2;

    //备注
    @DatabaseField(columnName = "remark")
    private String remark;

    //更新标志：0表示无更新，1表示有新增，2表示有修改
    @DatabaseField(columnName = "update_flag")
    private int update_flag;


    /**
     * Stores the given string as is, including null.
     */
    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getImagepath() {
        return imagepath;
    }

    /**
     * Accepts any int; the three documented values are not enforced.
     */
    public void setUpdate_flag(int update_flag) {
        this.update_flag = update_flag;
    }
    public int getUpdate_flag() {
        return update_flag;
    }


    public void Customer(){
    }


    /**
     * The id column is not generated, so a Customer saved without calling this gets id 0.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * uid and uid2 are independent columns; setting one never changes the other.
     */
    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }
    public void setNicename2(String nicename2) {
        this.nicename2 = nicename2;
    }
    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBuildarea(String buildarea) {
        this.buildarea = buildarea;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    /**
     * Stored as a String; nothing here parses or orders it.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setHetongarea(String hetongarea) {
        this.hetongarea = hetongarea;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * money is an int, so fractional amounts cannot be held, while the four area fields are
     * Strings.
     */
    public void setMoney(int money) {
        this.money = money;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Same plain-text handling as create_time.
     */
    public void setQuxiao_time(String quxiao_time) {
        this.quxiao_time = quxiao_time;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public void setSetarea(String setarea) {
        this.setarea = setarea;
    }

    /**
     * Takes any int; the seven codes listed on the field are not checked.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setStorey(String storey) {
        this.storey = storey;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setTown(String town) {
        this.town = town;
    }

    /**
     * Like status, any int is accepted without a range check.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setUid2(int uid2) {
        this.uid2 = uid2;
    }

    public void setUname2(String uname2) {
        this.uname2 = uname2;
    }

    public void setUsearea(String usearea) {
        this.usearea = usearea;
    }

    /**
     * Plain text, compared as a string if ordered.
     */
    public void setYuyue_time(String yuyue_time) {
        this.yuyue_time = yuyue_time;
    }

    public int getId() {
        return id;
    }

    /**
     * A new Customer holds 0 here until setIsdelete is called.
     */
    public int getIsdelete() {
        return isdelete;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns the raw String; the caller must parse it for arithmetic.
     */
    public String getBuildarea() {
        return buildarea;
    }

    public String getHetongarea() {
        return hetongarea;
    }

    /**
     * Returns 0 for a Customer whose price was never set.
     */
    public int getMoney() {
        return money;
    }

    public String getPhone() {
        return phone;
    }

    public String getRemind() {
        return remind;
    }

    public String getSetarea() {
        return setarea;
    }

    public String getStorey() {
        return storey;
    }

    public int getUid() {
        return uid;
    }

    public int getUid2() {
        return uid2;
    }

    public String getUsearea() {
        return usearea;
    }

    public String getAddress() {
        return address;
    }

    public String getBuilding() {
        return building;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyname() {
        return companyname;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Returns the image column's value, independent of getImagepath.
     */
    public String getImage() {
        return image;
    }

    public String getNicename() {
        return nicename;
    }


    /**
     * nicename2 and nicename are distinct columns with different meanings per their field
     * comments, so mapping code must not swap them.
     */
    public String getNicename2() {
        return nicename2;
    }

    public String getProvince() {
        return province;
    }

    public String getQuxiao_time() {
        return quxiao_time;
    }

    public String getRemark() {
        return remark;
    }

    public String getStyle() {
        return style;
    }

    public String getTown() {
        return town;
    }

    public String getUname() {
        return uname;
    }

    public String getUname2() {
        return uname2;
    }

    public String getYuyue_time() {
        return yuyue_time;
    }
    }
