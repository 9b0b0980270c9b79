/*
 * Opens one SQLite file per process, holding a single table for Measurement rows.
 * getDatabase(Context) creates the helper from the application context under a class lock, while
 * the no-argument form only reads the shared field. measurementDao() opens the writable database
 * on first use, which runs onCreate when the file is new, and hands out one MeasurementDao for
 * that connection.
 */
package com.obrazo.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrazo.sdk.database.dao.MeasurementDao;

/**
 * The SDK's SQLite database, made once from a context by getDatabase(Context); getDatabase()
 * returns it afterwards, or null while it has not been made.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static final String NAME = "obrazo_sdk.db";
    private static final int VERSION = 1;

    private static volatile AppDatabase instance;

    private MeasurementDao measurementDao;

    private AppDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized AppDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public static AppDatabase getDatabase() {
        return instance;
    }

    public synchronized MeasurementDao measurementDao() {
        if (measurementDao == null) {
            measurementDao = new MeasurementDao(getWritableDatabase());
        }
        return measurementDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Produces e.g. "CREATE TABLE measurement (id INTEGER PRIMARY KEY AUTOINCREMENT, amberSlot
        // INTEGER NOT NULL DEFAULT 0, ...)" with 28 slot columns; id only orders rows in
        // MeasurementDao.getAll.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + Measurement.TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : Measurement.COLUMNS) {
            sql.append(", ").append(column).append(" INTEGER NOT NULL DEFAULT 0");
        }
        db.execSQL(sql.append(")").toString());
    }

    /**
     * Runs only when VERSION is above the stored version. onCreate runs only for a new file, so an
     * existing table keeps its old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
