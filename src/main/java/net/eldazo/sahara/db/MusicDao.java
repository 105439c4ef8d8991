/*
 * Maps Music objects to the MUSIC SQLite table for greenDAO's AbstractDao. Nine columns keep one
 * fixed order (id, time, start, end, musicId, musicImg, musicName, musicSinger, like) across
 * Properties, createTable, bindValues and both readEntity methods. AbstractDao uses bindValues for
 * inserts and updates, readKey and readEntity for query cursors, and updateKeyAfterInsert to store
 * the new row id. Null fields are left unbound and written as NULL, and NULL columns read back as
 * null. The Boolean like is stored as an INTEGER, and the Float start and end go in as REAL.
 */
package net.eldazo.sahara.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MusicDao extends AbstractDao<Music, Long> {

    public static final String TABLENAME = "MUSIC";

    public static class Properties {
        /**
         * Each ordinal equals the column's position after the cursor offset and is one less than
         * its bind index, e.g. Like is ordinal 8, column offset+8 and bind index 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Time = new Property(1, Long.class, "time", false, "TIME");
        public final static Property Start = new Property(2, Float.class, "start", false, "START");
        public final static Property End = new Property(3, Float.class, "end", false, "END");
        public final static Property MusicId = new Property(4, String.class, "musicId", false, "MUSIC_ID");
        public final static Property MusicImg = new Property(5, String.class, "musicImg", false, "MUSIC_IMG");
        public final static Property MusicName = new Property(6, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property MusicSinger = new Property(7, String.class, "musicSinger", false, "MUSIC_SINGER");
        /**
         * LIKE is an SQL keyword, and createTable writes it quoted like every other column name.
         */
        public final static Property Like = new Property(8, Boolean.class, "like", false, "LIKE");
    };

    public MusicDao(DaoConfig config) {
        super(config);
    }

    public MusicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The flag only adds IF NOT EXISTS, so the call succeeds on a database where MUSIC already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUSIC' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TIME' INTEGER," + // 1: time
                "'START' REAL," + // 2: start
                "'END' REAL," + // 3: end
                "'MUSIC_ID' TEXT," + // 4: musicId
                "'MUSIC_IMG' TEXT," + // 5: musicImg
                "'MUSIC_NAME' TEXT," + // 6: musicName
                "'MUSIC_SINGER' TEXT," + // 7: musicSinger
                "'LIKE' INTEGER);"); // 8: like
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUSIC'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Music entity) {
        // Clearing first matters because null fields below are skipped; otherwise a reused
        // statement would keep the previous Music's values in those slots.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // An unbound id is inserted as NULL, so AUTOINCREMENT chooses the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
 
        Float start = entity.getStart();
        if (start != null) {
            // The float is widened to double for the REAL column and narrowed back with getFloat
            // on read, e.g. 1.5f round-trips unchanged.
            stmt.bindDouble(3, start);
        }
 
        Float end = entity.getEnd();
        if (end != null) {
            stmt.bindDouble(4, end);
        }
 
        String musicId = entity.getMusicId();
        if (musicId != null) {
            // Strings are bound as TEXT; an empty string is stored as text and is not turned into
            // NULL.
            stmt.bindString(5, musicId);
        }
 
        String musicImg = entity.getMusicImg();
        if (musicImg != null) {
            stmt.bindString(6, musicImg);
        }
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(7, musicName);
        }
 
        String musicSinger = entity.getMusicSinger();
        if (musicSinger != null) {
            stmt.bindString(8, musicSinger);
        }
 
        Boolean like = entity.getLike();
        if (like != null) {
            // Stores true as 1 and false as 0; a null like binds nothing, so the column keeps NULL
            // and the three states stay apart.
            stmt.bindLong(9, like ? 1l: 0l);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Music readEntity(Cursor cursor, int offset) {
        // like is read as a short, and any nonzero value becomes true, e.g. a stored 2 reads as
        // true and 0 as false.
        Music entity = new Music( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // time
            cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // start
            cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // end
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // musicImg
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // musicName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // musicSinger
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // like
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Music entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setStart(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setEnd(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setMusicId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusicImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMusicName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMusicSinger(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Same decoding as the constructor path, applied to an existing instance so callers can
        // refresh it in place.
        entity.setLike(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }

    @Override
    protected Long updateKeyAfterInsert(Music entity, long rowId) {
        // Copies the SQLite row id onto the entity so it can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Music entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // true permits AbstractDao to update Music entities in place.
        return true;
    }

}
