/*
 * Maps one part record for ORMLite, with each field tied to a column of the same name. Plain
 * getter and setter pairs give access, and there is no other logic. Besides the part's name, type,
 * node and order values, it keeps the bookkeeping columns listorder, update_flag, isdelete and the
 * two time strings.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

public class Peizhi {
	/**
	 * With generatedId=false, ORMLite does not generate this value on insert, so the value passed
	 * to setId is stored, or 0 if setId was never called.
	 */
	@DatabaseField(generatedId=false)
	private int id;
			
	@DatabaseField(columnName="part_name")
    private String part_name;
			 
	@DatabaseField(columnName="order_id")
    private int order_id;
			
			
	@DatabaseField(columnName="part_type")
    private int part_type;
			
	@DatabaseField(columnName="part_node")
	private String part_node;

	@DatabaseField(columnName="listorder")
	private int listorder ;
			
	/**
	 * update_flag and isdelete are plain ints. Nothing here restricts them to particular values,
	 * so any int a caller sets is stored.
	 */
	@DatabaseField(columnName="update_flag")
	private int update_flag;
			
			
	@DatabaseField(columnName="isdelete")
	private int isdelete;
			
			
	/**
	 * Both times are Strings stored exactly as set. No date format is parsed or enforced here.
	 */
	@DatabaseField(columnName="update_time")
    private String update_time;
			
	@DatabaseField(columnName="create_time")
    private String create_time;
			

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPart_name() {
		return part_name;
	}
	public void setPart_name(String part_name) {
		this.part_name = part_name;
	}
	public int getOrder_id() {
		return order_id;
	}
	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}
	public int getPart_type() {
		return part_type;
	}
	public void setPart_type(int part_type) {
		this.part_type = part_type;
	}
	public String getPart_node() {
		return part_node;
	}
	public void setPart_node(String part_node) {
		this.part_node = part_node;
	}
	public int getListorder() {
		return listorder;
	}
	public void setListorder(int listorder) {
		this.listorder = listorder;
	}
	public int getUpdate_flag() {
		return update_flag;
	}
	public void setUpdate_flag(int update_flag) {
		this.update_flag = update_flag;
	}
	public int getIsdelete() {
		return isdelete;
	}
	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
			
			
		
			
			
	

}
