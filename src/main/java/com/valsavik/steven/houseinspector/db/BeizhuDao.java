/*
 * Gives create, fetch by id, full listing, single-column equality search and delete-by-id for
 * Beizhu rows, through an ORMLite Dao taken from the shared DatabaseHelper. Each method prints and
 * swallows SQLException, so failures show up only as null results, a 0 delete count or an insert
 * that did not happen.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.valsavik.steven.houseinspector.bean.Beizhu;

import java.sql.SQLException;
import java.util.List;

public class BeizhuDao {


	private Context context;
	private DatabaseHelper helper;
	private Dao<Beizhu, Integer> BeizhuDaoOpe;

	public BeizhuDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			BeizhuDaoOpe = helper.getDao(Beizhu.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns nothing, so an insert failure is visible only in the printed stack trace.
	 */
	public void add(Beizhu beizhu) {
		try {
			BeizhuDaoOpe.create(beizhu);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public Beizhu get(int id){
		Beizhu beizhu=null;
		try {
			beizhu=BeizhuDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beizhu;
	}
	public List listAll() {
		List list = null;
		try {
			list = BeizhuDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Rows where column column equals id, or null if the query throws.
	 */
	public List SearchBy(String column,int id){
		List list = null;
		try {
			list = BeizhuDaoOpe.queryForEq(column, id);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public int delete(String id){
		int c=0;
		
		try {
			DeleteBuilder<Beizhu, Integer> deleteBuilder = BeizhuDaoOpe.deleteBuilder();  
			deleteBuilder.where().eq("id", id);  
			// Returns the number of rows whose id column equals the given string, or 0 when none
			// match or the delete throws.
			c=deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return c;
	}
}
