/*
 * Reads and inserts Huxin rows through an ORMLite Dao from the shared DatabaseHelper: create,
 * equality search on one column, fetch by id and full listing. No delete is offered here, and each
 * method prints and swallows SQLException.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valsavik.steven.houseinspector.bean.Huxin;

import java.sql.SQLException;
import java.util.List;

public class HuxinDao {

	private Context context;
	private DatabaseHelper helper;
	private Dao<Huxin, Integer> HuxinDaoOpe;
	public HuxinDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			HuxinDaoOpe = helper.getDao(Huxin.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(Huxin hx) {
		try {
			HuxinDaoOpe.create(hx);
		} catch (SQLException e) {
			e.printStackTrace();
		}
}
	public List SearchBy(String column,int id){
		List list = null;
		try {
			// Matches rows whose column equals the int id; null comes back only if the query
			// throws.
			list = HuxinDaoOpe.queryForEq(column, id);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public Huxin get(int id){
		Huxin huxin=null;
		try {
			huxin=HuxinDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return huxin;
	}
	
	public List listAll() {
		List list = null;
		try {
			list = HuxinDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}


}
