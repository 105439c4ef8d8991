/*
 * Creates, drops and registers the SQLite tables of fourteen greenDAO entity DAOs over one
 * database, and opens sessions on it. An OpenHelper subclass builds every table through
 * createAllTables when Android first creates the database file. DevOpenHelper answers any version
 * change by dropping all tables and creating them again. The DaoMaster constructor registers the
 * same fourteen DAO classes under SCHEMA_VERSION. Each newSession call then builds a DaoSession
 * from that shared database handle and config map, so adding an entity means updating
 * createAllTables, dropAllTables and the constructor together.
 */
package net.eldazo.sahara.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import net.eldazo.sahara.model.WalkingStepDao;
import net.eldazo.sahara.model.RunningStepDao;
import net.eldazo.sahara.model.TargetStepDao;
import net.eldazo.sahara.model.TargetWeightDao;
import net.eldazo.sahara.model.RunKilometerDao;
import net.eldazo.sahara.model.WalkHistoryDao;
import net.eldazo.sahara.model.RunHistoryDao;
import net.eldazo.sahara.model.RunKilometerHistoryDao;
import net.eldazo.sahara.model.WeightDao;
import net.eldazo.sahara.model.HeartDao;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes Android call
     * onUpgrade on an existing database, which with DevOpenHelper erases all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * With ifNotExists true each statement gains IF NOT EXISTS, so calling this on a database that
     * already has some of the tables does not throw; with false an existing table makes execSQL
     * fail.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        RunDao.createTable(db, ifNotExists);
        RunNumDao.createTable(db, ifNotExists);
        MusicDao.createTable(db, ifNotExists);
        GPSDao.createTable(db, ifNotExists);
        WalkingStepDao.createTable(db, ifNotExists);
        RunningStepDao.createTable(db, ifNotExists);
        TargetStepDao.createTable(db, ifNotExists);
        TargetWeightDao.createTable(db, ifNotExists);
        RunKilometerDao.createTable(db, ifNotExists);
        WalkHistoryDao.createTable(db, ifNotExists);
        RunHistoryDao.createTable(db, ifNotExists);
        RunKilometerHistoryDao.createTable(db, ifNotExists);
        WeightDao.createTable(db, ifNotExists);
        HeartDao.createTable(db, ifNotExists);
    }

    /**
     * With ifExists true a table that is not there is skipped instead of raising an SQL error.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        RunDao.dropTable(db, ifExists);
        RunNumDao.dropTable(db, ifExists);
        MusicDao.dropTable(db, ifExists);
        GPSDao.dropTable(db, ifExists);
        WalkingStepDao.dropTable(db, ifExists);
        RunningStepDao.dropTable(db, ifExists);
        TargetStepDao.dropTable(db, ifExists);
        TargetWeightDao.dropTable(db, ifExists);
        RunKilometerDao.dropTable(db, ifExists);
        WalkHistoryDao.dropTable(db, ifExists);
        RunHistoryDao.dropTable(db, ifExists);
        RunKilometerHistoryDao.dropTable(db, ifExists);
        WeightDao.dropTable(db, ifExists);
        HeartDao.dropTable(db, ifExists);
    }

    /**
     * Leaves onUpgrade abstract, so a concrete helper must decide how to handle a version change.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // false is enough here because onCreate only runs for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Ignores oldVersion and newVersion and discards every row of every table; IF EXISTS
            // keeps the drop from failing if a table was never created.
            dropAllTables(db, true);
            // Recreating right after the drop leaves the schema complete before the helper hands
            // the database out.
            onCreate(db);
        }
    }

    /**
     * Each registered class gets a DaoConfig in daoConfigMap, which every session later reuses to
     * build its DAO instances.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(RunDao.class);
        registerDaoClass(RunNumDao.class);
        registerDaoClass(MusicDao.class);
        registerDaoClass(GPSDao.class);
        registerDaoClass(WalkingStepDao.class);
        registerDaoClass(RunningStepDao.class);
        registerDaoClass(TargetStepDao.class);
        registerDaoClass(TargetWeightDao.class);
        registerDaoClass(RunKilometerDao.class);
        registerDaoClass(WalkHistoryDao.class);
        registerDaoClass(RunHistoryDao.class);
        registerDaoClass(RunKilometerHistoryDao.class);
        registerDaoClass(WeightDao.class);
        registerDaoClass(HeartDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes repeated loads of the same key within one session return the same
        // object instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
