/*
 * Gives create, fetch by id, full listing, single-column equality search and delete-by-id for
 * Customer rows, through an ORMLite Dao from the shared DatabaseHelper. Each method prints any
 * SQLException and returns null or 0 instead of rethrowing.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.valsavik.steven.houseinspector.bean.Customer;

import java.sql.SQLException;
import java.util.List;

public class CustomerDao {
	

	private Context context;
	private DatabaseHelper helper;
	private Dao<Customer, Integer> CustomerDaoOpe;

	public CustomerDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			// A failure here leaves CustomerDaoOpe null, so later calls on this instance throw
			// NullPointerException rather than SQLException.
			CustomerDaoOpe = helper.getDao(Customer.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(Customer cm) {
		try {
			CustomerDaoOpe.create(cm);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public Customer get(int id){
		Customer customer=null;
		try {
			customer=CustomerDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return customer;
	}
	public List listAll() {
		List list = null;
		try {
			list = CustomerDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	/**
	 * Rows whose column column equals id. Returns null on SQLException rather than an empty list.
	 */
	public List SearchBy(String column,int id){
		List list = null;
		try {
			list = CustomerDaoOpe.queryForEq(column, id);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public int delete(String id){
		int c=0;
		
		try {
			DeleteBuilder<Customer, Integer> deleteBuilder = CustomerDaoOpe.deleteBuilder();  
			deleteBuilder.where().eq("id", id);  
			// The count is the number of rows removed whose id column matched the string; it stays
			// 0 on failure.
			c=deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return c;
	}
}
