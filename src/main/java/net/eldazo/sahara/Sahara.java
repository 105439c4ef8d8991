/*
 * Application that sets up preferences, Fresco, the local database session and API once per
 * process and exposes them.
 */
package net.eldazo.sahara;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.db.DaoMaster;
import net.eldazo.sahara.db.DaoSession;

public class Sahara extends Application {
    private static Sahara instance;

    /**
     * Must stay public and named api, because BaseActivity.api reads it by reflection.
     */
    public API api;
    public DaoSession session;

    public static Sahara getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before API is created, since API reads the stored token from PreferenceUtil for
        // every request.
        PreferenceUtil.init(this);
        Fresco.initialize(this);
        session = new DaoMaster(new DaoMaster.DevOpenHelper(this, "sahara.db", null).getWritableDatabase()).newSession();
        api = new API(this);
    }

    public API requestAPI() {
        return api;
    }
}
