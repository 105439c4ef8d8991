/*
 * Picks the first screen at startup from stored preferences: the intro screen on first use,
 * otherwise the login screen or the main screen depending on whether a saved token exists.
 */
package net.eldazo.sahara.ui.welcome;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.User;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.sahara.ui.loginregister.LoginActivity;
import net.eldazo.sahara.ui.main.MainActivity;

public class GuideActivity extends BaseActivity {

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_guide;
    }

    @Override
    protected void trySetupData() {
        // A missing preference defaults to true, so a fresh install counts as first use.
        boolean isFirst = PreferenceUtil.getBoolean("first_use", true);
        if (isFirst) {
            ToActivity(BeginActivity.class, true);
            // The flag is cleared here, so later launches skip the intro.
            PreferenceUtil.commitBoolean("first_use", false);
        } else {
            String token = PreferenceUtil.getString("token", "");
            // An absent token reads as an empty string and leads to login.
            if(StringUtil.isEmpty(token)) {
                ToActivity(LoginActivity.class, true);
            } else {
                Intent intent = new Intent();
                // The user is rebuilt from the JSON stored under userInfo and passed to the main
                // screen.
                User user = JSON.parseObject(PreferenceUtil.getString("userInfo",null), User.class);
                intent.putExtra("user", user);
                ToActivity(intent, MainActivity.class, true);
            }
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any message, whatever its content, opens the main screen.
            ToActivity(MainActivity.class, true);
        }
    };

}
