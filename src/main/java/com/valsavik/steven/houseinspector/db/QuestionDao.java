/*
 * Reads and inserts Question rows through an ORMLite Dao from the shared DatabaseHelper. Searches
 * include exact matches on one or two columns and a substring search combined with exact position
 * and part_name filters. Each method prints SQLException and returns null or 0 instead of
 * throwing.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.valsavik.steven.houseinspector.bean.Question;

import java.sql.SQLException;
import java.util.List;

public class QuestionDao {
	private Context context;
	
	private DatabaseHelper helper;
	private Dao<Question, Integer> QuestionDaoOpe;
    public QuestionDao(Context context){
    	this.context=context;
    	try{
    		this.helper=DatabaseHelper.getHelper(context);
    		this.QuestionDaoOpe=helper.getDao(Question.class);
    	}catch(SQLException e){
    		e.printStackTrace();
    	}
    }
    public List SearchBy(String column,String id){
		List list = null;
		try {
			list = QuestionDaoOpe.queryForEq(column, id);
		}catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
    public List SearchByM(String type1,String key1,String position,String typename){
    	List list = null;
    	QueryBuilder<Question, Integer> queryBuilder = QuestionDaoOpe.queryBuilder();
		Where<Question, Integer> where= queryBuilder.where();
		// key1 is wrapped in % wildcards, so type1 matches when it contains key1 anywhere: key1
		// crack matches wall crack. A % or _ inside key1 also acts as a LIKE wildcard. The three
		// clauses are ANDed in order, so position and part_name must match exactly.
		try {
			where.like( type1, "%"+key1+"%");
			where.and();
			where.eq("position", position);
			where.and();
			where.eq("part_name", typename);
			where.prepare();
			list=queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
    public List SearchBytwo(String type1,String key1,String type2,String key2 ){
		List list = null;
		QueryBuilder<Question, Integer> queryBuilder = QuestionDaoOpe.queryBuilder();
		Where<Question, Integer> where= queryBuilder.where();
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
     * Returns the row count from create, or 0 if it throws.
     */
    public int add(Question cm) {
		try {
			return QuestionDaoOpe.create(cm);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public Question get(int id){
		Question question=null;
		try {
			question=this.QuestionDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return question;
	}
	public List listAll() {
		List list = null;
		try {
			list = QuestionDaoOpe.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
}
