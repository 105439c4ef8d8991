/*
 * Shows one weight record at a time, stepped with left and right arrows, with its date in the
 * header. It loads all records oldest first into mWeights, starts at the position extra from
 * WeightFragment, and places a WeightHisFragment that reads mWeights and getCurPos; each arrow
 * click moves curPos and then asks the fragment to redraw.
 */
package net.eldazo.sahara.ui.weight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.model.WeightDao;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.ui.BaseActivity;

public class WeightHisActivity extends BaseActivity {
    @IOC(id = R.id.weight_date)
    private TextView mWeightDate;
    @IOC(id = R.id.weight_left)
    private ImageView mWeightLeft;
    @IOC(id = R.id.weight_right)
    private ImageView mWeightRight;

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;

    /**
     * Public so WeightHisFragment can read the record at getCurPos.
     */
    public List<Weight> mWeights;

    private WeightHisFragment mWeightHisFragment;
    private int curPos = 1;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_weight_his;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.body_weight_setting);

        this.curPos = getIntent().getIntExtra("position", 0);
        mWeightLeft.setOnClickListener(this);
        mWeightRight.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);

        // Loaded before the fragment transaction is committed, because the fragment's setup reads
        // this list.
        mWeights = Sahara.getInstance().session.getWeightDao().queryBuilder().orderAsc(WeightDao.Properties.Time).list();
        changeDateText(mWeights.get(curPos).getTime());
        mWeightHisFragment = new WeightHisFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, mWeightHisFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.weight_left:
                // curPos < 1 stops at the first record, so the index never drops below 0.
                if (mWeights == null || mWeights.size() == 0 || curPos < 1) {
                    return;
                }
                // curPos changes before updateUiData because the fragment reads it through
                // getCurPos.
                --curPos;
                mWeightHisFragment.updateUiData();
                changeDateText(mWeights.get(curPos).getTime());
                break;
            case R.id.weight_right:
                // curPos > size - 2 stops at the last record: with 5 records, a click at 3 moves
                // to 4 and a click at 4 returns.
                if (mWeights == null || mWeights.size() == 0 || curPos > mWeights.size() - 2) {
                    return;
                }
                ++curPos;
                mWeightHisFragment.updateUiData();
                changeDateText(mWeights.get(curPos).getTime());
                break;
        }
    }

    /**
     * Shows the today string when the time falls on the current year and day of year, otherwise
     * the full date.
     */
    private void changeDateText(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        if (Calendar.getInstance().get(Calendar.YEAR) == c.get(Calendar.YEAR) && Calendar.getInstance().get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) {
            mWeightDate.setText(R.string.today);
        } else {
            mWeightDate.setText(DateUtil.dateFormat(c.getTimeInMillis(), "yyyy年MM月dd日"));
        }
    }

    public int getCurPos() {
        return curPos;
    }
}
