/*
 * Hosts the weight chart screen: it sets the title, places a WeightFragment in the content
 * container and handles the title-bar clicks. The more button toggles a popup built by
 * PopupWindowUtil, whose buttons report to PopButtonClickListener, and mPopupWindow keeps the
 * popup last shown so the next tap can close it.
 */
package net.eldazo.sahara.ui.weight;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.PopupWindowUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.sahara.ui.article.ArticleListActivity;

public class WeightActivity extends BaseActivity {

    /**
     * Created with the activity and swapped into R.id.content once, in trySetupData.
     */
    private WeightFragment mContent = new WeightFragment();
    private PopupWindow mPopupWindow;

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_weight;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.body_weight_setting);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mContent).commit();
        setOnClickListeners();
    }

    private void setOnClickListeners() {
        mTitleBack.setOnClickListener(this);
        mTitleText.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_more:
                // A tap while the popup is showing closes it; otherwise a new popup is anchored to
                // the more button and kept so it can be closed later.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow = PopupWindowUtil.showRunPopupWindow(this, mTitleMore,new PopButtonClickListener());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the popup's buttons: the popup is dismissed first for any button, then the consult
     * button opens ArticleListActivity with a type extra of 3.
     */
    class PopButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            switch (v.getId()) {
                case R.id.tv_consult:
                    Intent intent = new Intent();
                    intent.putExtra("type", 3);
                    ToActivity(intent, ArticleListActivity.class, false);
                    break;
            }
        }
    }
}
