/*
 * Wraps an ORMLite Dao for Ban rows, obtained from the shared DatabaseHelper, to insert, fetch by
 * id, list, search by column values and delete by id. Every method catches SQLException, prints
 * the trace and returns a fallback (0, null or an empty list) instead of throwing. SearchBy and
 * SearchBytwo also drop rows whose isdelete flag is 1 after the query returns. The other reads
 * return flagged rows as well.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valsavik.steven.houseinspector.bean.Ban;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BanDao {
	private Context context;
	private DatabaseHelper helper;
	private Dao<Ban, Integer> BanDaoOpe;

	public BanDao(Context context) {
		this.context = context;
		try {
			helper = DatabaseHelper.getHelper(context);
			// If getHelper or getDao throws, the trace is printed and BanDaoOpe stays null, so
			// every later call on this object throws NullPointerException.
			BanDaoOpe = helper.getDao(Ban.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public int add(Ban ban) {
		try {
			return BanDaoOpe.create(ban);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only when create throws; otherwise the row count reported by create is returned.
		return 0;
	}
	public Ban get(int id){
		Ban ban=null;
		try {
			ban=BanDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return ban;
	}
	public List listAll() {
		List list = null;
		try {
			list = BanDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	// Rows flagged as deleted are filtered out of the result
	public List SearchBy(String column,int id){
		List<Ban> list = null;
		try {
			list = BanDaoOpe.queryForEq(column, id);
			// Decrementing i after a removal re-checks the slot that the next element shifted
			// into: with flags [0,1,1,0], both middle rows are removed and two rows remain.
			for(int i=0;i<list.size();i++){
				if(list.get(i).getIsdelete()==1){
					list.remove(i);
					i--;
				}
			}
		}catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	// Rows flagged as deleted are filtered out of the result
	public List SearchBytwo(String type1,String key1,String type2,String key2 ){
		List list=null;
		QueryBuilder<Ban, Integer> queryBuilder = BanDaoOpe.queryBuilder();
		Where<Ban, Integer> where= queryBuilder.where();
		// Starting from an empty list means a failure while building or running the query returns
		// an empty list, whereas SearchBy returns null in that case.
		list = new ArrayList();
		try {
			where.eq(type1, key1);
			where.and();
			where.eq(type2, key2);
			where.prepare();
			list=queryBuilder.query();
			for(int i = 0; i < list.size(); i ++) {
				if(((Ban) list.get(i)).getIsdelete()==1){
					list.remove(i);
					i--;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	public List Search_workid_key(String workid, String type ) {
		List list = null ;
		QueryBuilder<Ban, Integer> queryBuilder = BanDaoOpe.queryBuilder();
		Where<Ban, Integer> where= queryBuilder.where();
		try {
			where.eq("workid", workid);
			where.and();
			where.eq("type", type);
			where.prepare();
			list=queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
		
	}

	public List Search_workid_type(String workid,String type){
		List list =null;
		QueryBuilder<Ban, Integer> queryBuilder = BanDaoOpe.queryBuilder();
		Where<Ban, Integer> where= queryBuilder.where();
		
		try {
			where.eq("workid", workid);
			where.and();
			where.eq("type", type);
			where.prepare();
			list=queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
		
	}
	public List queryBuilder(){
		List list =null;
		QueryBuilder<Ban, Integer> queryBuilder = BanDaoOpe.queryBuilder();
		Where<Ban, Integer> where= queryBuilder.where();
		
		try{
		where.eq("workid", "");
		where.and();
		where.eq("id", "");
		where.prepare();
		list=queryBuilder.query();
		 }catch (SQLException e) {
				e.printStackTrace();
			}
		 return list;
	}
	public int delete(String id){
		int c=0;
		
		try {
			// Deletes through a where clause on the id column and returns how many rows matched; 0
			// means no row matched or the delete threw.
			DeleteBuilder<Ban, Integer> deleteBuilder = BanDaoOpe.deleteBuilder();  
			deleteBuilder.where().eq("id", id);  
			c=deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return c;
	}
	

}
