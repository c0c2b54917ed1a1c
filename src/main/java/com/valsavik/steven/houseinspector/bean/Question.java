/*
 * Plain data holder that ORMLite maps field by field to the question table. Each annotated field
 * becomes one column under its columnName, and ORMLite reads and writes the private fields
 * directly, so the accessors serve only app code.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row of the question catalogue. id is the server's id and the real primary key
 * (id = true, not generated), so QuestionDao.get works.
 */
public class Question {
    /**
     * The id is not generated, so the caller must set it before create; two rows with the same id
     * collide on the primary key.
     */
    @DatabaseField(id = true, columnName = "id")
    private int id;
    //毛坯 / 精装 / 监理节点
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "testcolumn")
    private String testcolumn;
    @DatabaseField(columnName = "part_name")
    private String part_name;
    @DatabaseField(columnName = "coefficient")
    private int coefficient;
    @DatabaseField(columnName = "position")
    private String position;
    @DatabaseField(columnName = "describe")
    private String describe;
    @DatabaseField(columnName = "biaoshi")
    private int biaoshi;

    /**
     * Only setters exist for id, testcolumn, coefficient and biaoshi, so app code can write these
     * but not read them back through this class.
     */
    public void setId(int id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public void setTestcolumn(String testcolumn) { this.testcolumn = testcolumn; }
    public String getPart_name() { return part_name; }
    public void setPart_name(String part_name) { this.part_name = part_name; }
    public void setCoefficient(int coefficient) { this.coefficient = coefficient; }
    public String getPosition() { return position; }
    public void setPosition(String position) { this.position = position; }
    public String getDescribe() { return describe; }
    public void setDescribe(String describe) { this.describe = describe; }
    public void setBiaoshi(int biaoshi) { this.biaoshi = biaoshi; }
}
