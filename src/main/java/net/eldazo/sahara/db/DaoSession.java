package net.eldazo.sahara.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One DAO per entity table. Each is built on this session's own clone of its config.
     */
    private final RunDao runDao;
    private final RunNumDao runNumDao;
    private final MusicDao musicDao;
    private final GPSDao gPSDao;

    private final DaoConfig runDaoConfig;
    private final DaoConfig runNumDaoConfig;
    private final DaoConfig musicDaoConfig;
    private final DaoConfig gPSDaoConfig;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so the identity scope set up next belongs to this session only, not
        // to other sessions built from the same map. The map must hold all four DAO classes; a
        // missing one makes get() return null and the clone call throws.
        runDaoConfig = daoConfigMap.get(RunDao.class).clone();
        runDaoConfig.initIdentityScope(type);

        runNumDaoConfig = daoConfigMap.get(RunNumDao.class).clone();
        runNumDaoConfig.initIdentityScope(type);

        musicDaoConfig = daoConfigMap.get(MusicDao.class).clone();
        musicDaoConfig.initIdentityScope(type);

        gPSDaoConfig = daoConfigMap.get(GPSDao.class).clone();
        gPSDaoConfig.initIdentityScope(type);

        // Each DAO takes the config prepared above, so the configs must be fully set up before
        // this point.
        runDao = new RunDao(runDaoConfig, this);
        runNumDao = new RunNumDao(runNumDaoConfig, this);
        musicDao = new MusicDao(musicDaoConfig, this);
        gPSDao = new GPSDao(gPSDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic entity methods can find the
        // right one.
        registerDao(Run.class, runDao);
        registerDao(RunNum.class, runNumDao);
        registerDao(Music.class, musicDao);
        registerDao(GPS.class, gPSDao);
    }
    
    /**
     * Empties all four identity caches so later loads read from the database again. Entities the
     * caller already holds are left as they are.
     */
    public void clear() {
        runDaoConfig.getIdentityScope().clear();
        runNumDaoConfig.getIdentityScope().clear();
        musicDaoConfig.getIdentityScope().clear();
        gPSDaoConfig.getIdentityScope().clear();
    }

    public RunDao getRunDao() {
        return runDao;
    }

    public RunNumDao getRunNumDao() {
        return runNumDao;
    }

    public MusicDao getMusicDao() {
        return musicDao;
    }

    public GPSDao getGPSDao() {
        return gPSDao;
    }

}
