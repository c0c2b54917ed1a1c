/*
 * Wraps an ORMLite Dao for Project rows from the shared DatabaseHelper to insert, fetch by id,
 * list, search on one int-keyed column or two string-keyed columns, and delete by id. Each method
 * catches SQLException, prints it and falls back to null, 0 or a skipped insert.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valsavik.steven.houseinspector.bean.Project;

import java.sql.SQLException;
import java.util.List;

public class ProjectDao {
private Context context;
	
	private DatabaseHelper helper;
	private Dao<Project, Integer> ProjectDaoOpe;
	public ProjectDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			ProjectDaoOpe = helper.getDao(Project.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns nothing, so callers get no row count and no sign of failure.
	 */
	public void add(Project cm) {
		try {
			ProjectDaoOpe.create(cm);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public Project get(int id){
		Project project=null;
		try {
			project=ProjectDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return project;
	}
	public List listAll() {
		List list = null;
		try {
			list = ProjectDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Rows where column equals the int id. Returns null on SQLException.
	 */
	public List SearchBy(String column,int id){
		List list = null;
		try {
			list = ProjectDaoOpe.queryForEq(column, id);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List SearchBytwo(String type1,String key1,String type2,String key2 ){
		List list = null;
		QueryBuilder<Project, Integer> queryBuilder = ProjectDaoOpe.queryBuilder();
		Where<Project, Integer> where= queryBuilder.where();
		// The two equality clauses are joined by the no-argument and(), which needs the order eq,
		// and, eq; the result is rows matching both key1 in type1 and key2 in type2.
		try {
			where.eq(type1, key1);
			where.and();
			where.eq(type2, key2);
			where.prepare();
			list=queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public int delete(String id){
		int c=0;
		
		try {
			 DeleteBuilder<Project, Integer> deleteBuilder = ProjectDaoOpe.deleteBuilder();  
			deleteBuilder.where().eq("id", id);  
			// The returned count is the number of rows whose id column equals the string; 0 when
			// none match or the delete throws.
			c=deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return c;
	}
	
}
