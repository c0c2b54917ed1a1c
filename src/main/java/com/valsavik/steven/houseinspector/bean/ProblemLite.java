package com.valsavik.steven.houseinspector.bean;

/**
 * Not persisted: the Problem fields sent as problem_data. Gson uses the field names as JSON keys,
 * so they must not be renamed; image1-3 carry Base64 JPEGs.
 */
public class ProblemLite {
    private int id;
    private int update_flag;
    private int order_id;
    private int coefficient;
    private String describe;
    private String part_name;
    private String position;
    private String type;
    private String image1;
    private String image2;
    private String image3;

    public void setId(int id) { this.id = id; }
    public void setUpdate_flag(int update_flag) { this.update_flag = update_flag; }
    public int getOrder_id() { return order_id; }
    public void setOrder_id(int order_id) { this.order_id = order_id; }
    public void setCoefficient(int coefficient) { this.coefficient = coefficient; }
    public void setDescribe(String describe) { this.describe = describe; }
    public void setPart_name(String part_name) { this.part_name = part_name; }
    public void setPosition(String position) { this.position = position; }
    public void setType(String type) { this.type = type; }
    public void setImage1(String image1) { this.image1 = image1; }
    public void setImage2(String image2) { this.image2 = image2; }
    public void setImage3(String image3) { this.image3 = image3; }
}
