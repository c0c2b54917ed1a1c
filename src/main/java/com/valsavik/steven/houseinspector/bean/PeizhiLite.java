/*
 * Carries the same four part properties as Peizhi, namely part_name, order_id, part_type and
 * part_node, through plain getters and setters. It has no id, no bookkeeping fields and no
 * @DatabaseField annotations.
 */
package com.valsavik.steven.houseinspector.bean;

public class PeizhiLite {
	
	  
	private String part_name;
			 
	private int order_id;
			
	private int part_type;
			
	private String part_node;
			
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
	

}
