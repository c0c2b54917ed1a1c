/*
 * Inserts and reads Huxinquyu rows through an ORMLite Dao from the shared DatabaseHelper: create,
 * fetch by id, full listing and single-column equality search. Each SQLException is printed and
 * turned into a null result or a skipped insert.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valsavik.steven.houseinspector.bean.Huxinquyu;

import java.sql.SQLException;
import java.util.List;

public class HuxinquyuDao {
private Context context;
	
	private DatabaseHelper helper;
	private Dao<Huxinquyu, Integer> HuxinquyuDaoOpe;
	public HuxinquyuDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			// If this throws, HuxinquyuDaoOpe stays null and every later method call throws
			// NullPointerException.
			HuxinquyuDaoOpe = helper.getDao(Huxinquyu.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void add(Huxinquyu huxinquyu) {
		try {
			HuxinquyuDaoOpe.create(huxinquyu);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public Huxinquyu get(int id){
		Huxinquyu huxinquyu=null;
		try {
			huxinquyu=HuxinquyuDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return huxinquyu;
	}
	public List listAll() {
		List list = null;
		try {
			list = HuxinquyuDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	/**
	 * Rows where column equals id, or null if the query throws.
	 */
	public List SearchBy(String column,int id){
		List list = null;
		try {
			list = HuxinquyuDaoOpe.queryForEq(column, id);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

}
