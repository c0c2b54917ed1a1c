/*
 * Wraps an ORMLite Dao for Problem rows from the shared DatabaseHelper. It offers insert, changing
 * a row's id, fetch by id, listing, one- and two-column equality searches, and two ways of
 * deleting by id. The two-column queries build an AND of two equality clauses on a new
 * QueryBuilder each call. Each SQLException is printed and replaced by null, 0 or no action.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valsavik.steven.houseinspector.bean.Problem;

import java.sql.SQLException;
import java.util.List;

public class ProblemDao {
	private Context context;
	private DatabaseHelper helper;
	private Dao<Problem, Integer> ProblemDaoOpe;
	public ProblemDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			ProblemDaoOpe = helper.getDao(Problem.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the row count from create, or 0 when create throws.
	 */
	public int add(Problem cm) {
		try {
			return ProblemDaoOpe.create(cm);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * ORMLite's updateId rewrites the key of the stored row for pb to the given id, so pb must
	 * hold the id under which it is currently stored.
	 */
	public void updateId(Problem pb,int id ) {
		try {
			 ProblemDaoOpe.updateId(pb, id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public Problem get(int id){
		Problem problem=null;
		try {
			problem=ProblemDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return problem;
	}
	public List listAll() {
		List list = null;
		try {
			list = ProblemDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	public List SearchBy(String column,String key){
		List list = null;
		try {
			list = ProblemDaoOpe.queryForEq(column,key);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List SearchBytwo(String type1,String key1,String type2,String key2 ){
		List list = null;
		QueryBuilder<Problem, Integer> queryBuilder = ProblemDaoOpe.queryBuilder();
		Where<Problem, Integer> where= queryBuilder.where();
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
	/**
	 * Runs the query at once and returns rows whose banid and part columns both equal the
	 * arguments, or null if it throws.
	 */
	public List queryBuilder(String banid,String part){
		List list =null;
		QueryBuilder<Problem, Integer> queryBuilder = ProblemDaoOpe.queryBuilder();
		Where<Problem, Integer> where= queryBuilder.where();
		
		try{
		where.eq("banid", banid);
		where.and();
		where.eq("part", part);
		where.prepare();
		list=queryBuilder.query();
		 }catch (SQLException e) {
				e.printStackTrace();
			}
		 return list;
	}
	/**
	 * Deletes by primary key through deleteById and discards the count; delete(String) below
	 * instead matches the id column against a string and returns the count.
	 */
	public void deletebyid(int id){
		try{
		this.ProblemDaoOpe.deleteById(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int delete(String id){
		int c=0;
		
		try {
			 DeleteBuilder<Problem, Integer> deleteBuilder = ProblemDaoOpe.deleteBuilder();  
			deleteBuilder.where().eq("id", id);  
			c=deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return c;
	}
}
