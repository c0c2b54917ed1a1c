/*
 * Inserts, fetches by id and lists MyTask rows through an ORMLite Dao from the shared
 * DatabaseHelper, printing and swallowing any SQLException.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.valsavik.steven.houseinspector.bean.MyTask;

import java.sql.SQLException;
import java.util.List;

public class MyTaskDao {
	private Context context;
	private DatabaseHelper helper;
	private Dao<MyTask, Integer> MyTaskDaoOpe;

	public MyTaskDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			MyTaskDaoOpe = helper.getDao(MyTask.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(MyTask mytask) {
		try {
			MyTaskDaoOpe.create(mytask);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public MyTask get(int id){
		MyTask mytask=null;
		try {
			// queryForId yields null both when no row has this id and when the query throws.
			mytask=MyTaskDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return mytask;
	}
	public List listAll() {
		List list = null;
		try {
			list = MyTaskDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}

}
