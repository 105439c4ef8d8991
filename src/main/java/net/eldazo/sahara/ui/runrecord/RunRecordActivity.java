/*
 * Screen for the run history: it sets the title bar text and hosts a RunRecordFragment, which does
 * the listing, while the back arrow finishes the activity.
 */
package net.eldazo.sahara.ui.runrecord;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;

public class RunRecordActivity extends BaseActivity<API, Sahara> {

    @IOC(click = true, id = R.id.iv_title_back)
    private ImageView back;
    @IOC(id = R.id.tv_title_text)
    private TextView title;
    @IOC(id = R.id.tv_title_more)
    private TextView more;
    private net.eldazo.sahara.ui.runrecord.RunRecordFragment recordFragment;

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_run_record;
    }

    /**
     * Uses replace so the container holds only the new fragment, even if something was already
     * placed there.
     */
    @Override
    protected void trySetupData() {
        title.setText("跑步记录");

        recordFragment = new net.eldazo.sahara.ui.runrecord.RunRecordFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fm_runrecord,recordFragment).commit();

    }

    /**
     * Calls the base handler first; ids other than the back arrow fall through with no effect.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
        }
    }
}
