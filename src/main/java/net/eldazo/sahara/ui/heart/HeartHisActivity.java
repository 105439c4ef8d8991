/*
 * Shows one heart-rate record at a time from the same time-ordered list that HeartActivity plots,
 * starting at the "position" extra. The left and right arrows move curPos one step within the list
 * bounds, then ask HeartHisFragment to refresh and update the date label. The fragment reads
 * mHearts and getCurPos directly, so the list is loaded before the fragment is added. It reuses
 * the weight history layout and its weight_ view ids.
 */
package net.eldazo.sahara.ui.heart;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.HeartDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.tool.util.PopupWindowUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.sahara.ui.article.ArticleListActivity;

public class HeartHisActivity extends BaseActivity {

    @IOC(id = R.id.weight_left)
    private ImageView mWeightLeft;
    @IOC(id = R.id.weight_right)
    private ImageView mWeightRight;
    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    @IOC(id = R.id.weight_date)
    private TextView dateTv;

    private HeartHisFragment mHeartHisFragment;
    /**
     * Public so HeartHisFragment.updateUiData can read records directly.
     */
    public List<Heart> mHearts;

    private PopupWindow mPopupWindow;
    /**
     * Overwritten in trySetupData by the "position" extra, which falls back to 0 when absent.
     */
    private int curPos = 1;


    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_weight_his;
    }

    @Override
    protected void trySetupData() {
        curPos = getIntent().getIntExtra("position", 0);
        mTitleText.setText(R.string.heart);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);
        mWeightLeft.setOnClickListener(this);
        mWeightRight.setOnClickListener(this);
        // Same ascending time query as HeartActivity, so the received position points at the same
        // record.
        mHearts = Sahara.getInstance().session.getHeartDao().queryBuilder().orderAsc(HeartDao.Properties.Time).list();
        changeDateText(mHearts.get(curPos).getTime());

        mHeartHisFragment = new HeartHisFragment();
        // Added only after mHearts is loaded, since the fragment's setup reads the list at curPos.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mHeartHisFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_more:
                if (null != mPopupWindow && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                    return;
                } else {
                    mPopupWindow = PopupWindowUtil.showRunPopupWindow(this, mTitleMore, new PopButtonClickListener());
                }
                break;
            case R.id.weight_left:
                // Requires curPos of at least 1 so the decremented index stays at 0 or above; at 0
                // the click does nothing.
                if (null != mHearts && mHearts.size() != 0 && curPos >= 1) {
                    curPos--;
                    // curPos changes before the refresh because the fragment reads it through
                    // getCurPos.
                    mHeartHisFragment.updateUiData();
                    changeDateText(mHearts.get(curPos).getTime());
                }
                break;
            case R.id.weight_right:
                // curPos may grow only while at most size - 2; e.g. with 5 records it can move
                // from 3 to 4, and at 4 the click is ignored.
                if (null != mHearts && mHearts.size() != 0 && curPos <= mHearts.size() - 2) {
                    curPos++;
                    mHeartHisFragment.updateUiData();
                    changeDateText(mHearts.get(curPos).getTime());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the today string when the record's year and day-of-year match the current date,
     * otherwise a full year-month-day date.
     */
    private void changeDateText(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
            dateTv.setText(R.string.today);
        } else {
            dateTv.setText(DateUtil.dateFormat(c.getTimeInMillis(), "yyyy年MM月dd日"));
        }
    }

    public int getCurPos() {
        return curPos;
    }

    class PopButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (null != mPopupWindow) {
                mPopupWindow.dismiss();
            }
            Intent intent;
            switch (v.getId()) {
                case R.id.tv_consult:
                    intent = new Intent();
                    intent.putExtra("type", 4);
                    ToActivity(intent, ArticleListActivity.class, false);
                    break;
                default:
                    break;
            }
        }
    }
}
