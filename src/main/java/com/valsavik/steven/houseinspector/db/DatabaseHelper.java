/*
 * Opens one SQLite file that holds a table for each of the ten bean classes in TABLES, and hands
 * every DAO the same helper through getHelper. onCreate builds the tables when the file is new.
 * onUpgrade runs when DB_VERSION is raised, and it ends by calling onCreate again.
 */
package com.valsavik.steven.houseinspector.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valsavik.steven.houseinspector.bean.Ban;
import com.valsavik.steven.houseinspector.bean.Beizhu;
import com.valsavik.steven.houseinspector.bean.Customer;
import com.valsavik.steven.houseinspector.bean.Huxin;
import com.valsavik.steven.houseinspector.bean.Huxinquyu;
import com.valsavik.steven.houseinspector.bean.MyTask;
import com.valsavik.steven.houseinspector.bean.Peizhi;
import com.valsavik.steven.houseinspector.bean.Problem;
import com.valsavik.steven.houseinspector.bean.Project;
import com.valsavik.steven.houseinspector.bean.Question;

import java.sql.SQLException;

/**
 * One SQLite database for every ORMLite bean the DAOs use; the DAOs share the single instance.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DB_NAME = "houseinspector.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * file.
     */
    private static final int DB_VERSION = 1;
    /**
     * A bean class must be listed here to get a table, because both onCreate and onUpgrade loop
     * over this array.
     */
    private static final Class<?>[] TABLES = {Ban.class, Beizhu.class, Customer.class, Huxin.class,
            Huxinquyu.class, MyTask.class, Peizhi.class, Problem.class, Project.class, Question.class};
    private static DatabaseHelper sInstance;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The method is synchronized so that two threads cannot each build a helper. It stores the
     * application context and not the caller's, so an Activity passed in is not held by the static
     * field.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // createTableIfNotExists keeps onCreate harmless when a table already exists.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // If a table cannot be created, opening the database fails instead of going on with a
            // partial schema.
            throw new RuntimeException(e);
        }
    }

    //升级时删表重建
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true argument ignores errors, so a table that was never created does not
                // stop the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // The tables are rebuilt through the same path as on first install, so the schema always
        // comes from TABLES.
        onCreate(database, connectionSource);
    }
}
