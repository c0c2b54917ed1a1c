/*
 * ORMLite maps each annotated field to a column of the same name by reflection, using the implicit
 * no-argument constructor. Times stay as text, and type is a string even though it holds numeric
 * codes. Each problem carries up to three images, and each slot has two forms: imageN as stored on
 * the server and imagepathN as a local file. update_flag and isdelete together track what has to
 * be synced or hidden.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row for a problem found on an order (ProblemLite is its upload subset). Unlike the
 * older beans, id is the real primary key (id = true, not generated): local problems get ids from
 * 10000 and server ones keep theirs, and ProblemDao's get, updateId and deletebyid need the key.
 */
public class Problem {
    /**
     * Because id = true with no generation, the caller must set a unique id before create;
     * inserting a second row with the same id fails.
     */
    @DatabaseField(id = true, columnName = "id")
    private int id;
    /**
     * Stored exactly as given, with no date parsing or ordering by ORMLite.
     */
    @DatabaseField(columnName = "create_time")
    private String create_time;
    /**
     * A plain int column holding the order's id, with no foreign-key mapping, so lookups by order
     * query this column directly.
     */
    @DatabaseField(columnName = "order_id")
    private int order_id;
    @DatabaseField(columnName = "part_name")
    private String part_name;
    /**
     * Has a setter but no getter in this class.
     */
    @DatabaseField(columnName = "testcolumn")
    private String testcolumn;
    //删除标志：1表示删除
    @DatabaseField(columnName = "isdelete")
    private int isdelete;
    /**
     * Text like create_time, and also set-only here.
     */
    @DatabaseField(columnName = "update_time")
    private String update_time;
    //1验房 2监理
    @DatabaseField(columnName = "type")
    private String type;
    //0待审核 1待整改 2待复验 3已通过
    @DatabaseField(columnName = "status")
    private int status;
    //系数 0-5
    @DatabaseField(columnName = "coefficient")
    private int coefficient;
    @DatabaseField(columnName = "position")
    private String position;
    @DatabaseField(columnName = "describe")
    private String describe;
    //服务器上的图片相对路径
    @DatabaseField(columnName = "image1")
    private String image1;
    /**
     * Pairs with imagepath2: the same image slot, stored as a server path here and as a local file
     * there.
     */
    @DatabaseField(columnName = "image2")
    private String image2;
    @DatabaseField(columnName = "image3")
    private String image3;
    //本地图片文件路径
    @DatabaseField(columnName = "imagepath1")
    private String imagepath1;
    /**
     * Slot 2 of the local files; each slot can be empty on its own.
     */
    @DatabaseField(columnName = "imagepath2")
    private String imagepath2;
    @DatabaseField(columnName = "imagepath3")
    private String imagepath3;
    //更新标志：0无更新 1新增 2修改 3删除
    @DatabaseField(columnName = "update_flag")
    private int update_flag;

    /**
     * Getters and setters read and write the fields directly, and no value is checked against the
     * codes listed above.
     */
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getCreate_time() { return create_time; }
    public void setCreate_time(String create_time) { this.create_time = create_time; }
    public int getOrder_id() { return order_id; }
    public void setOrder_id(int order_id) { this.order_id = order_id; }
    public String getPart_name() { return part_name; }
    public void setPart_name(String part_name) { this.part_name = part_name; }
    public void setTestcolumn(String testcolumn) { this.testcolumn = testcolumn; }
    public int getIsdelete() { return isdelete; }
    public void setIsdelete(int isdelete) { this.isdelete = isdelete; }
    public void setUpdate_time(String update_time) { this.update_time = update_time; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getCoefficient() { return coefficient; }
    public void setCoefficient(int coefficient) { this.coefficient = coefficient; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public String getDescribe() { return describe; }
    public void setDescribe(String describe) { this.describe = describe; }
    public String getImage1() { return image1; }
    public void setImage1(String image1) { this.image1 = image1; }
    public String getImage2() { return image2; }
    public void setImage2(String image2) { this.image2 = image2; }
    public String getImage3() { return image3; }
    public void setImage3(String image3) { this.image3 = image3; }
    public String getImagepath1() { return imagepath1; }
    public void setImagepath1(String imagepath1) { this.imagepath1 = imagepath1; }
    public String getImagepath2() { return imagepath2; }
    public void setImagepath2(String imagepath2) { this.imagepath2 = imagepath2; }
    public String getImagepath3() { return imagepath3; }
    public void setImagepath3(String imagepath3) { this.imagepath3 = imagepath3; }
    /**
     * Read by sync code to choose what to upload; 0 means there is nothing to send.
     */
    public int getUpdate_flag() { return update_flag; }
    public void setUpdate_flag(int update_flag) { this.update_flag = update_flag; }
}
