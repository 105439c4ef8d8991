/*
 * Hosts the dashboard screen. trySetupData sets the title, swaps a DashFragment into the content
 * container, hides the top-right button and sends taps on the top-left back button to onClick,
 * which calls onBackPressed.
 */
package net.eldazo.sahara.ui.dash;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class DashActivity extends BaseActivity {

    @IOC(id=R.id.title_text)
    private TextView mTitleText;
    @IOC(id=R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id=R.id.title_more)
    private ImageView mTitleMore;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_dash;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText("仪表盘");
        DashFragment content = new DashFragment();
        // replace leaves only this fragment in R.id.content and drops any fragment already there.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, content).commit();
        mTitleMore.setVisibility(View.INVISIBLE);//隐藏右上角按钮
        // The activity itself is the listener, so this tap reaches onClick below, which handles
        // only title_back.
        mTitleBack.setOnClickListener(DashActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back: {//左上角返回键
                onBackPressed();
            }
            break;
        }
    }
}
