/*
 * greenDAO mapping between RunNum objects and the SQLite table RUN_NUM. createTable and dropTable
 * manage the schema, bindValues fills an insert or update statement from an entity, and the read
 * methods rebuild entities from cursor rows. The column order _id, NUMBER, TIME is shared by the
 * Properties ordinals, the statement bind indexes (ordinal + 1) and the cursor offsets, so all
 * three must change together. Null fields are stored and read back as SQL NULL.
 */
package net.eldazo.sahara.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class RunNumDao extends AbstractDao<RunNum, Long> {

    public static final String TABLENAME = "RUN_NUM";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Number = new Property(1, Integer.class, "number", false, "NUMBER");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
    };

    public RunNumDao(DaoConfig config) {
        super(config);
    }

    public RunNumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'RUN_NUM' (...),
        // so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RUN_NUM' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NUMBER' INTEGER," + // 1: number
                "'TIME' INTEGER);"); // 2: time
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RUN_NUM'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RunNum entity) {
        // Clearing first leaves every parameter NULL, so a null field skipped below stores NULL
        // rather than a value bound for an earlier entity.
        stmt.clearBindings();
 
        // A null id stays unbound, letting the AUTOINCREMENT _id column assign the next key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer number = entity.getNumber();
        if (number != null) {
            // The Integer is widened to long because SQLite binds integers only as 64-bit.
            // readEntity narrows it back with getInt, which is exact for any value that fit in an
            // Integer.
            stmt.bindLong(2, number);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key sits at offset
        // + 0 and TIME at offset + 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public RunNum readEntity(Cursor cursor, int offset) {
        RunNum entity = new RunNum( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // number
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, RunNum entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNumber(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(RunNum entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a RunNum inserted with a null id
        // carries its real key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(RunNum entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
