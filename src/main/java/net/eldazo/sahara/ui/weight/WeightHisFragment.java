/*
 * Shows the weight, fat rate and BMI of the record WeightHisActivity has selected, with the BMI
 * also marked on a BMIView scale. trySetup reads the profile values and fixes the scale bands,
 * then updateUiData reads mActivity.mWeights at getCurPos; the activity calls updateUiData again
 * after each arrow click.
 */
package net.eldazo.sahara.ui.weight;

import android.os.Bundle;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.model.Weight;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.util.Calculator;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.tool.widget.BMIView;
import net.eldazo.sahara.ui.BaseFragment;

public class WeightHisFragment extends BaseFragment<WeightHisActivity> {
    @IOC(id = R.id.weight)
    private TextView mWeightTv;
    @IOC(id = R.id.fat_rate)
    private TextView mFatrateTv;
    @IOC(id = R.id.bmi)
    private TextView mBmiTv;

    @IOC(id = R.id.weight_bmi)
    private BMIView bmiView;

    private int height;
    private int age;
    private int sex;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_weight_his;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setContentShown(true);
        // The user's own profile values, as WeightFragment reads them.
        Setting setting = Setting.getInstance(mActivity);
        height = setting.getHeight();
        age = setting.getAge();
        sex = setting.getSex();
        // Fixed six-bound scale, not switched by mode as in WeightFragment, since this view marks
        // only BMI.
        bmiView.setSignArr(new int[]{0,14,18,24,28,42});
        updateUiData();
    }

    public void updateUiData() {
        // Relies on the activity having loaded mWeights and set curPos before this runs.
        Weight mWeight = mActivity.mWeights.get(mActivity.getCurPos());
        mWeightTv.setText(StringUtil.format(mWeight.getWeight()));
        mFatrateTv.setText(StringUtil.format(Calculator.theFatRate(height, mWeight.getWeight(), age, sex)));
        mBmiTv.setText(StringUtil.format1(Calculator.BMI(height, mWeight.getWeight())));

        bmiView.setValue(Float.valueOf(StringUtil.format1(Calculator.BMI(height, mWeight.getWeight()))));
    }
}
