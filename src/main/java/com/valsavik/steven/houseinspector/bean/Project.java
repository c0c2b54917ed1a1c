/*
 * Maps one project record for ORMLite, and every field carries @DatabaseField. Each field is
 * reached through a plain getter and setter with no validation. The column names match the field
 * names except for class_project, which is bound to the column class.
 */
package com.valsavik.steven.houseinspector.bean;

import com.j256.ormlite.field.DatabaseField;

public class Project {
	
	 /**
	  * With generatedId=false, ORMLite leaves this value to the caller, so the value passed to
	  * setId is what gets stored, or 0 if setId was never called.
	  */
	 @DatabaseField(generatedId=false)
	 private int id;

	 @DatabaseField(columnName="uniqueid")
	 private int uniqueid;
		
	 @DatabaseField(columnName="uid")
	 private  int uid;
		
	 @DatabaseField(columnName="customerid")
	 private int customerid;
			
	 @DatabaseField(columnName="manager")
	 private String manager;
			
	 @DatabaseField(columnName="create_time")
	 private String create_time;
			
	 /**
	  * complete_time and complete_time2 are independent String columns, each set and read on its
	  * own. Nothing in this class ties one to the other or checks their format.
	  */
	 @DatabaseField(columnName="complete_time")
	 private String complete_time;
											
	 @DatabaseField(columnName="complete_time2")
	 private String complete_time2;
		
	 @DatabaseField(columnName="type")
	 private int type;
			
	 /**
	  * The column is named class, which is a Java keyword and cannot be a field name. The field is
	  * therefore called class_project, and columnName maps it back to class.
	  */
	 @DatabaseField(columnName="class")
	 private int class_project;
					
	 @DatabaseField(columnName="status")
	 private int status;
					
	 @DatabaseField(columnName="isdelete")
	 private int isdelete;
	 
	 @DatabaseField(columnName="update_flag")
	 private int update_flag; // 标识本地是否更新过的
	 
	 /**
	  * workids is stored as a single String. This class neither splits it nor checks its contents.
	  */
	 @DatabaseField(columnName="workids")
	 private String workids;
	 
	 public String getWorkids() {
		return workids;
	}
	public void setWorkids(String workids) {
		this.workids = workids;
	}
	/**
	 * Plain assignment: any int is accepted, and the default is 0 when the setter is never called.
	 */
	public void setUpdate_flag(int update_flag) {
		 this.update_flag = update_flag;
	 }
	 
	 public int getUpdate_flag() {
		return update_flag;
	}
	public void Project(){
		 
	 } 
	 public void setId(int id) {
			this.id = id;
		}
		public int getId() {
			return id;
		}
		
		public void setUniqueid(int uniqueid) {
			 this.uniqueid = uniqueid;
		 }
		public int getUniqueid() {
			return uniqueid;
		}
		
		public void setUid(int uid) {
			 this.uid = uid;
		 }
		public int getUid() {
			return uid;
		}
		
		public void setCustomerid(int customerid) {
			 this.customerid = customerid;
		 }
		public int getCustomerid() {
			return customerid;
		}
		
		public void setManager(String manager) {
			 this.manager = manager;
		 }
		public String getManager() {
			return manager;
		}
		
		public void setCreate_time(String create_time) {
			 this.create_time = create_time;
		 }
		public String getCreate_time() {
			return create_time;
		}
		
		public void setComplete_time(String complete_time) {
			 this.complete_time = complete_time;
		 }
		public String getComplete_time() {
			return complete_time;
		}
		
			
		public void setComplete_time2(String complete_time2) {
			 this.complete_time2 = complete_time2;
		 }
		public String getComplete_time2() {
			return complete_time2;
		}
		
		public void setType(int type) {
			 this.type = type;
		 }
		public int getType() {
			return type;
		}
													
		
		public void setClass_project(int class_project) {
			 this.class_project = class_project;
		 }
		public int getClass_project() {
			return class_project;
		}
		
		public void setStatus(int status) {
			 this.status = status;
		 }
		public int getStatus() {
			return status;
		}	
		
		public void setIsdelete(int isdelete) {
			 this.isdelete = isdelete;
		 }
		public int getIsdelete() {
			return isdelete;
		}		
		
		 
}
