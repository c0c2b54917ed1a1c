/*
 * Wraps an ORMLite Dao for Peizhi rows from the shared DatabaseHelper, offering insert, fetch by
 * id, listing, string-keyed searches on one or two columns and delete by id. The two-column
 * searches build an AND of two equality clauses on a fresh QueryBuilder per call. Each method
 * prints SQLException and returns null or 0.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valsavik.steven.houseinspector.bean.Peizhi;

import java.sql.SQLException;
import java.util.List;

public class PeizhiDao {
private Context context;
	
	private DatabaseHelper helper;
	private Dao<Peizhi, Integer> PeizhiDaoOpe;

	public PeizhiDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			PeizhiDaoOpe = helper.getDao(Peizhi.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(Peizhi cm) {
		try {
			PeizhiDaoOpe.create(cm);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	public Peizhi get(int id){
		Peizhi peizhi=null;
		try {
			peizhi=PeizhiDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return peizhi;
	}
	public List listAll() {
		List list = null;
		try {
			list = PeizhiDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	/**
	 * Unlike the int-keyed SearchBy in several other DAOs, the key here is a String passed
	 * straight to queryForEq.
	 */
	public List SearchBy(String column,String key){
		List list = null;
		try {
			list = PeizhiDaoOpe.queryForEq(column, key);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List Search_peizhi_huxin( String peizhiid,String huxinid ) {
		List list = null ;
		QueryBuilder<Peizhi, Integer> queryBuilder = PeizhiDaoOpe.queryBuilder();
		Where<Peizhi, Integer> where= queryBuilder.where();
		// The no-argument and() joins the clause before it to the clause after it, so the calls
		// must run in the order eq, and, eq. The query returns rows matching both peizhiid and
		// huxinid.
		try {
			where.eq("peizhiid", peizhiid);
			where.and();
			where.eq("huxinid", huxinid);
			where.prepare();
			list=queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	public List SearchBytwo(String type1,String key1,String type2,String key2 ){
		List list = null;
		QueryBuilder<Peizhi, Integer> queryBuilder = PeizhiDaoOpe.queryBuilder();
		Where<Peizhi, Integer> where= queryBuilder.where();
		// Same two-clause AND as Search_peizhi_huxin, but on caller-chosen column names; returns
		// null if any step throws.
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
			DeleteBuilder<Peizhi, Integer> deleteBuilder = PeizhiDaoOpe.deleteBuilder();  
			deleteBuilder.where().eq("id", id);  
			// Returns how many rows had this id string; 0 when none matched or the delete threw.
			c=deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return c;
	}
	

}
