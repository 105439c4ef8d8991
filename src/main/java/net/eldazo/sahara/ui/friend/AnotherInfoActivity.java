/*
 * Shows another user's profile screen. It builds the title bar from the launching intent and
 * places an AnotherInfoFragment in the content area, which reads the rest of the intent and does
 * the loading.
 */
package net.eldazo.sahara.ui.friend;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class AnotherInfoActivity extends BaseActivity{

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    private AnotherInfoFragment mFragment;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_another_info;
    }

    @Override
    protected void trySetupData() {
        mTitleBack.setOnClickListener(this);
        mTitleMore.setVisibility(View.INVISIBLE);

        // The title is the "name" extra followed by the info_title_name string. getStringExtra
        // returns null when the extra is absent, so the caller has to supply "name".
        mTitleText.setText(getIntent().getStringExtra("name").concat(getResources().getString(R.string.info_title_name)));

        mFragment = new AnotherInfoFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
        }
    }
}
