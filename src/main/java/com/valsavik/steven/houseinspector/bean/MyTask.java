/*
 * Holds one task record for ORMLite, with building details, scheduling text and two status codes.
 * Each persisted field carries @DatabaseField, and every one except id names its column explicitly
 * with the field's own name. The class has no logic: callers fill it through the setters and read
 * it through the getters. ORMLite reads and writes the annotated fields directly.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

public class MyTask {
	
	/**
	 * With generatedId=false, ORMLite never fills this value on insert, so whatever setId stored
	 * is written. If setId is never called, the int default 0 is stored. No columnName is given,
	 * so the column takes the field's own name.
	 */
	@DatabaseField(generatedId=false)
	private int id;
	
	@DatabaseField(columnName="inspector_id")
	private int inspector_id;
	
	/**
	 * service_type is an int code and service_title is free text. Nothing here checks that the two
	 * agree.
	 */
	@DatabaseField(columnName="service_type")
	private int service_type;
	
	@DatabaseField(columnName="service_title")
	private String service_title;
	
	/**
	 * status2 and status are separate int columns with no range check. Any value passed to either
	 * setter is stored as given, and an unset one reads as 0.
	 */
	@DatabaseField(columnName="status2")
	private int status2;
	
	/**
	 * Most building_ fields are Strings, so area, height and similar values keep whatever text
	 * form they were set with. Nothing here parses them or checks their format.
	 */
	@DatabaseField(columnName="building_name")
	 private String building_name;
	 						
	@DatabaseField(columnName="building_ban")
	 private String building_ban;								
						
	@DatabaseField(columnName="building_number")
	 private String building_number;
						
	@DatabaseField(columnName="building_fabric")
	 private String building_fabric;
						
	@DatabaseField(columnName="building_hetong")
	 private String building_hetong;
						
	@DatabaseField(columnName="building_area")
	 private String building_area;
						
	@DatabaseField(columnName="building_insidearea")
	 private String building_insidearea;
						
	@DatabaseField(columnName="building_height")
	 private String building_height;
						
	/**
	 * building_down and building_up are ints, unlike the other building_ fields, so an unset value
	 * reads back as 0 rather than null.
	 */
	@DatabaseField(columnName="building_down")
	 private int building_down;
						
	@DatabaseField(columnName="building_up")
	 private int building_up;	
	 
	@DatabaseField(columnName="status")
	private int status;
	
	/**
	 * unid and yuyuetime are plain String columns. They are stored exactly as set, with no parsing
	 * or format check in this class.
	 */
	@DatabaseField(columnName="unid")
	 private String unid;
	
	@DatabaseField(columnName="yuyuetime")
	 private String yuyuetime;
	
	public void MyTask(){
		
	} 
	/**
	 * Every getter and setter below only returns or assigns its field. None of them validates
	 * input, so null Strings are accepted and persisted as they are.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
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
			public int getStatus() {
				return status;
			}
			public void setStatus(int status) {
				this.status = status;
			}
			public String getUnid() {
				return unid;
			}
			public void setUnid(String unid) {
				this.unid = unid;
			}
			public String getYuyuetime() {
				return yuyuetime;
			}
			public void setYuyuetime(String yuyuetime) {
				this.yuyuetime = yuyuetime;
			}
	
	

}
