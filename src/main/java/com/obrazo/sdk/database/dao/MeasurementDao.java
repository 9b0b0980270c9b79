/*
 * Maps Measurement objects to rows of the measurement table through the positional arrays of
 * Measurement. Reads fill each object with setValues, and inserts turn values() into named
 * columns. It works on the SQLiteDatabase passed in and never opens or closes it.
 */
package com.obrazo.sdk.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obrazo.sdk.database.Measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the measurement table of AppDatabase.
 */
public class MeasurementDao {
    private final SQLiteDatabase db;

    public MeasurementDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<Measurement> getAll() {
        List<Measurement> result = new ArrayList<>();
        // Selecting exactly COLUMNS makes cursor index i match COLUMNS[i], and ordering by id
        // returns rows in insert order. An empty table gives an empty list.
        try (Cursor cursor = db.query(Measurement.TABLE, Measurement.COLUMNS, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                long[] values = new long[Measurement.COLUMNS.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = cursor.getLong(i);
                }
                Measurement measurement = new Measurement();
                measurement.setValues(values);
                result.add(measurement);
            }
        }
        return result;
    }

    public void insert(Measurement measurement) {
        ContentValues row = new ContentValues();
        long[] values = measurement.values();
        for (int i = 0; i < values.length; i++) {
            row.put(Measurement.COLUMNS[i], values[i]);
        }
        // Throws SQLException instead of returning -1 when the insert fails.
        db.insertOrThrow(Measurement.TABLE, null, row);
    }

    public void deleteAll() {
        db.delete(Measurement.TABLE, null, null);
    }
}
