/*
 * Displays the heart rate of the record the host HeartHisActivity currently points at:
 * updateUiData reads the host's mHearts at getCurPos, sets the rate text and feeds the value to
 * the BMIView gauge. The host calls updateUiData again on each arrow click.
 */
package net.eldazo.sahara.ui.heart;

import android.os.Bundle;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.model.Heart;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.tool.widget.BMIView;
import net.eldazo.sahara.ui.BaseFragment;

public class HeartHisFragment extends BaseFragment<HeartHisActivity> {


    @IOC(id = R.id.heart_bmi)
    private BMIView mHeartBmi;
    @IOC(id = R.id.bmp_tv)
    private TextView bmpTv;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_heart_his;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setContentShown(true);
        // Replaced right away by updateUiData with the record's rate.
        mHeartBmi.setValue(29f);
        updateUiData();
    }

    public void updateUiData() {
        Heart mHeart = mActivity.mHearts.get(mActivity.getCurPos());
        // The text drops the fraction via intValue while the gauge gets the full value.
        bmpTv.setText(StringUtil.format(mHeart.getHeartRate().intValue()));
        mHeartBmi.setValue(mHeart.getHeartRate());
    }
}
