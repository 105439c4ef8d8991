/*
 * Builds one greenDAO session over a single SQLiteDatabase, holding a DAO for each of fourteen
 * entity types. The constructor takes a config map that other sessions may also use. For each DAO
 * class it clones the config, gives the clone an identity scope of the requested type, and builds
 * the DAO on it with this session. It then registers the DAO against its entity class, so the base
 * session can pick a DAO from an entity's class. The cloned configs stay in fields because clear()
 * reaches each identity scope through them, and the getters return the DAO instances built in the
 * constructor.
 */
package net.eldazo.sahara.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

import net.eldazo.sahara.model.WalkingStep;
import net.eldazo.sahara.model.WalkingStepDao;
import net.eldazo.sahara.model.RunningStep;
import net.eldazo.sahara.model.RunningStepDao;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.TargetStepDao;
import net.eldazo.sahara.model.TargetWeight;
import net.eldazo.sahara.model.TargetWeightDao;
import net.eldazo.sahara.model.RunKilometer;
import net.eldazo.sahara.model.RunKilometerDao;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.model.WalkHistoryDao;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.RunHistoryDao;
import net.eldazo.sahara.model.RunKilometerHistory;
import net.eldazo.sahara.model.RunKilometerHistoryDao;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.model.WeightDao;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.HeartDao;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One DAO per entity type, each created once in the constructor and bound to this session and
     * its own cloned config; the getter for each returns this same instance on every call.
     */
    private final RunDao runDao;
    private final RunNumDao runNumDao;
    private final MusicDao musicDao;
    private final GPSDao gPSDao;
    private final WalkingStepDao walkingStepDao;
    private final RunningStepDao runningStepDao;
    private final TargetStepDao targetStepDao;
    private final TargetWeightDao targetWeightDao;
    private final RunKilometerDao runKilometerDao;
    private final WalkHistoryDao walkHistoryDao;
    private final RunHistoryDao runHistoryDao;
    private final RunKilometerHistoryDao runKilometerHistoryDao;
    private final WeightDao weightDao;
    private final HeartDao heartDao;

    /**
     * Per-session config clones; each one carries the identity scope its DAO was built with, and
     * clear() empties that scope through these fields.
     */
    private final DaoConfig runDaoConfig;
    private final DaoConfig runNumDaoConfig;
    private final DaoConfig musicDaoConfig;
    private final DaoConfig gPSDaoConfig;
    private final DaoConfig walkingStepDaoConfig;
    private final DaoConfig runningStepDaoConfig;
    private final DaoConfig targetStepDaoConfig;
    private final DaoConfig targetWeightDaoConfig;
    private final DaoConfig runKilometerDaoConfig;
    private final DaoConfig walkHistoryDaoConfig;
    private final DaoConfig runHistoryDaoConfig;
    private final DaoConfig runKilometerHistoryDaoConfig;
    private final DaoConfig weightDaoConfig;
    private final DaoConfig heartDaoConfig;

    /**
     * The same scope type is applied to all fourteen configs, so every DAO in this session caches
     * entities the same way; db is the single database shared by all of them.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps db for its own work, such as running code inside a database
        // transaction.
        super(db);

        // The config is cloned so the identity scope set up next belongs to this session only, not
        // to other sessions built from the same map. The map must hold all fourteen DAO classes; a
        // missing one makes get() return null and the clone call throws.
        runDaoConfig = daoConfigMap.get(RunDao.class).clone();
        runDaoConfig.initIdentityScope(type);

        runNumDaoConfig = daoConfigMap.get(RunNumDao.class).clone();
        runNumDaoConfig.initIdentityScope(type);

        musicDaoConfig = daoConfigMap.get(MusicDao.class).clone();
        musicDaoConfig.initIdentityScope(type);

        gPSDaoConfig = daoConfigMap.get(GPSDao.class).clone();
        gPSDaoConfig.initIdentityScope(type);

        walkingStepDaoConfig = daoConfigMap.get(WalkingStepDao.class).clone();
        walkingStepDaoConfig.initIdentityScope(type);

        runningStepDaoConfig = daoConfigMap.get(RunningStepDao.class).clone();
        runningStepDaoConfig.initIdentityScope(type);

        targetStepDaoConfig = daoConfigMap.get(TargetStepDao.class).clone();
        targetStepDaoConfig.initIdentityScope(type);

        targetWeightDaoConfig = daoConfigMap.get(TargetWeightDao.class).clone();
        targetWeightDaoConfig.initIdentityScope(type);

        runKilometerDaoConfig = daoConfigMap.get(RunKilometerDao.class).clone();
        runKilometerDaoConfig.initIdentityScope(type);

        walkHistoryDaoConfig = daoConfigMap.get(WalkHistoryDao.class).clone();
        walkHistoryDaoConfig.initIdentityScope(type);

        runHistoryDaoConfig = daoConfigMap.get(RunHistoryDao.class).clone();
        runHistoryDaoConfig.initIdentityScope(type);

        runKilometerHistoryDaoConfig = daoConfigMap.get(RunKilometerHistoryDao.class).clone();
        runKilometerHistoryDaoConfig.initIdentityScope(type);

        weightDaoConfig = daoConfigMap.get(WeightDao.class).clone();
        weightDaoConfig.initIdentityScope(type);

        heartDaoConfig = daoConfigMap.get(HeartDao.class).clone();
        heartDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has been cloned and scoped, because a greenDAO
        // DAO takes its identity scope from the config when it is constructed; building one
        // earlier would leave it without the session's scope.
        runDao = new RunDao(runDaoConfig, this);
        runNumDao = new RunNumDao(runNumDaoConfig, this);
        musicDao = new MusicDao(musicDaoConfig, this);
        gPSDao = new GPSDao(gPSDaoConfig, this);
        walkingStepDao = new WalkingStepDao(walkingStepDaoConfig, this);
        runningStepDao = new RunningStepDao(runningStepDaoConfig, this);
        targetStepDao = new TargetStepDao(targetStepDaoConfig, this);
        targetWeightDao = new TargetWeightDao(targetWeightDaoConfig, this);
        runKilometerDao = new RunKilometerDao(runKilometerDaoConfig, this);
        walkHistoryDao = new WalkHistoryDao(walkHistoryDaoConfig, this);
        runHistoryDao = new RunHistoryDao(runHistoryDaoConfig, this);
        runKilometerHistoryDao = new RunKilometerHistoryDao(runKilometerHistoryDaoConfig, this);
        weightDao = new WeightDao(weightDaoConfig, this);
        heartDao = new HeartDao(heartDaoConfig, this);

        // Each registration maps an entity class to its DAO in the base session, so generic calls
        // given only an entity or its class, such as insert(entity) or load(Run.class, key), find
        // the matching DAO.
        registerDao(Run.class, runDao);
        registerDao(RunNum.class, runNumDao);
        registerDao(Music.class, musicDao);
        registerDao(GPS.class, gPSDao);
        registerDao(WalkingStep.class, walkingStepDao);
        registerDao(RunningStep.class, runningStepDao);
        registerDao(TargetStep.class, targetStepDao);
        registerDao(TargetWeight.class, targetWeightDao);
        registerDao(RunKilometer.class, runKilometerDao);
        registerDao(WalkHistory.class, walkHistoryDao);
        registerDao(RunHistory.class, runHistoryDao);
        registerDao(RunKilometerHistory.class, runKilometerHistoryDao);
        registerDao(Weight.class, weightDao);
        registerDao(Heart.class, heartDao);
    }
    
    /**
     * Empties all fourteen identity caches so later loads read from the database again. Entities the
     * caller already holds are left as they are.
     */
    public void clear() {
        runDaoConfig.getIdentityScope().clear();
        runNumDaoConfig.getIdentityScope().clear();
        musicDaoConfig.getIdentityScope().clear();
        gPSDaoConfig.getIdentityScope().clear();
        walkingStepDaoConfig.getIdentityScope().clear();
        runningStepDaoConfig.getIdentityScope().clear();
        targetStepDaoConfig.getIdentityScope().clear();
        targetWeightDaoConfig.getIdentityScope().clear();
        runKilometerDaoConfig.getIdentityScope().clear();
        walkHistoryDaoConfig.getIdentityScope().clear();
        runHistoryDaoConfig.getIdentityScope().clear();
        runKilometerHistoryDaoConfig.getIdentityScope().clear();
        weightDaoConfig.getIdentityScope().clear();
        heartDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter hands out the DAO built in the constructor; none of them creates or reopens
     * anything.
     */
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

    public WalkingStepDao getWalkingStepDao() {
        return walkingStepDao;
    }

    public RunningStepDao getRunningStepDao() {
        return runningStepDao;
    }

    public TargetStepDao getTargetStepDao() {
        return targetStepDao;
    }

    public TargetWeightDao getTargetWeightDao() {
        return targetWeightDao;
    }

    public RunKilometerDao getRunKilometerDao() {
        return runKilometerDao;
    }

    public WalkHistoryDao getWalkHistoryDao() {
        return walkHistoryDao;
    }

    public RunHistoryDao getRunHistoryDao() {
        return runHistoryDao;
    }

    public RunKilometerHistoryDao getRunKilometerHistoryDao() {
        return runKilometerHistoryDao;
    }

    public WeightDao getWeightDao() {
        return weightDao;
    }

    public HeartDao getHeartDao() {
        return heartDao;
    }

}
