/*
 * Hosts the user info fragment under a titled bar and, on leaving, hands the fragment's head
 * picture, nickname and sex back to the caller as the activity result. trySetupData places the
 * fragment. Both the title back icon and the system back key go through onBackPressed, so the
 * result is set before finishing either way.
 */
package net.eldazo.sahara.ui.userinfo;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;

public class UserInfoActivity extends BaseActivity<API, Sahara> {
    @IOC(id = R.id.tv_title_text)
    private TextView title;

    @IOC(click = true, id = R.id.iv_title_back)
    private ImageView back;

    private UserInfoFragment userInfoFragment;

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_my_info;
    }

    @Override
    protected void trySetupData() {
        initView();
    }

    /**
     * replace puts the fragment into fm_my_info; the field is kept because onBackPressed reads its
     * values.
     */
    private void initView() {
        title.setText("我的资料");

        userInfoFragment = new UserInfoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fm_my_info, userInfoFragment).commit();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.iv_title_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        String[] info = userInfoFragment.getParams();
        if (info != null) {
            intent.putExtra("headPic", info[0]);
            intent.putExtra("nickName", info[1]);
            intent.putExtra("userSex", info[2]);
        }

        setResult(11111, intent);
        super.onBackPressed();
    }
}
