/*
 * greenDAO mapping between Run objects and the SQLite table RUN. createTable and dropTable manage
 * the schema, bindValues fills an insert or update statement from an entity, and the read methods
 * rebuild entities from cursor rows. The column order _id, DISTANCE, TIME is shared by three
 * things: the Properties ordinals, the statement bind indexes (ordinal + 1) and the cursor
 * offsets. All three must change together. Null fields go in and come back out as SQL NULL.
 */
package net.eldazo.sahara.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class RunDao extends AbstractDao<Run, Long> {

    public static final String TABLENAME = "RUN";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Distance = new Property(1, Float.class, "distance", false, "DISTANCE");
        public final static Property Time = new Property(2, Long.class, "time", false, "TIME");
    };

    public RunDao(DaoConfig config) {
        super(config);
    }

    public RunDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'RUN' (...).
        // Calling it when the table already exists then does nothing instead of raising an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'RUN' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DISTANCE' REAL," + // 1: distance
                "'TIME' INTEGER);"); // 2: time
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RUN'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Run entity) {
        // Clearing first leaves every parameter NULL. A null field skipped below is then stored as
        // NULL, not as a value left over from an entity bound earlier to the same statement.
        stmt.clearBindings();
 
        // A null id stays unbound, so the AUTOINCREMENT _id column assigns the next key itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Float distance = entity.getDistance();
        if (distance != null) {
            // The Float is widened to double for the REAL column; readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(2, distance);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(3, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so with offset 3 the key
        // is read from column 3 and TIME from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Run readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, because getLong or getFloat on a NULL would
        // yield 0 instead of null.
        Run entity = new Run( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1), // distance
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // time
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Run entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDistance(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(Run entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so a Run inserted with a null id
        // carries its real key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Run entity) {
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
