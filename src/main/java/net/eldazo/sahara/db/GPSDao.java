/*
 * Maps GPS objects to the GPS SQLite table for greenDAO's AbstractDao. One column order (0 id, 1
 * longitude, 2 latitude) is shared by Properties, createTable, bindValues and both readEntity
 * methods, so a column change must be made in all of them. AbstractDao calls bindValues to fill
 * insert and update statements, readKey and readEntity to turn cursor rows into objects, and
 * updateKeyAfterInsert to copy the new row id back into the object.
 */
package net.eldazo.sahara.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GPSDao extends AbstractDao<GPS, Long> {

    public static final String TABLENAME = "GPS";

    public static class Properties {
        /**
         * Ordinal 0 matches cursor column offset+0 and bind index 1; the true flag marks _id as
         * the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Longitude = new Property(1, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(2, Double.class, "latitude", false, "LATITUDE");
    };

    public GPSDao(DaoConfig config) {
        super(config);
    }

    public GPSDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " keeps the statement well formed when it is joined
        // to the table name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GPS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LONGITUDE' REAL," + // 1: longitude
                "'LATITUDE' REAL);"); // 2: latitude
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GPS'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GPS entity) {
        // Statements are reused across entities and null fields are skipped below, so without
        // clearing, a null field would keep the previous entity's value; a cleared slot binds
        // NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so the insert passes NULL and AUTOINCREMENT assigns the next
        // key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(2, longitude);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(3, latitude);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 3 the id is read
        // from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GPS readEntity(Cursor cursor, int offset) {
        GPS entity = new GPS( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1), // longitude
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2) // latitude
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GPS entity, int offset) {
        // Fills an existing instance in place, mapping NULL columns back to null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLongitude(cursor.isNull(offset + 1) ? null : cursor.getDouble(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(GPS entity, long rowId) {
        // The inserted row id is written onto the object so later update or delete calls find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GPS entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // true tells AbstractDao that GPS entities may be updated in place.
        return true;
    }

}
