/*
 * Lets the user pick a body weight on two wheels, whole kilograms plus a tenths digit, then saves
 * it locally and pushes it to the server. trySetupData fills both wheels and registers this
 * activity as their change listener. onChanged copies each wheel's selected index into curKg or
 * curG and refreshes the label. The tick button builds a Weight from those two fields and inserts
 * it through the session's DAO. syncWeight then marks that same object as synced when the server
 * answers with code 3; the other taps toggle collapsible table rows.
 */
package net.eldazo.sahara.ui.target;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.model.Weight;
import net.eldazo.sahara.model.WeightDao;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.tool.widget.wheel.OnWheelChangedListener;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.tool.widget.wheel.adapters.AbstractWheelTextAdapter;
import net.eldazo.sahara.ui.BaseActivity;

public class InputWeightActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    @IOC(id = R.id.cur_height)
    private TextView mCurHeight;
    @IOC(id = R.id.curHeight_row)
    private TableRow mCurHeightRow;
    @IOC(id = R.id.target_curHeight_content)
    private TableRow mCurHeightContent;
    @IOC(id = R.id.target_height_content)
    private TableRow mTargetHeightContent;
    @IOC(id = R.id.target_finish_content)
    private TableRow mFinishContent;
    @IOC(id=R.id.cur_wheel_kg)
    private WheelView mCurWheelKg;
    @IOC(id=R.id.cur_wheel_g)
    private WheelView mCurWheelG;
    /**
     * Selected index of the kilogram wheel; its items run 0 to 100 in steps of one, so the index
     * equals the kilogram value.
     */
    private int curKg;
    /**
     * Selected index of the second wheel, 0 to 9. It is used as the tenths digit in both the label
     * and the saved weight, not the wheel's displayed item value.
     */
    private int curG;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_input_weight;
    }

    private WeightDao mWeightDao;

    @Override
    protected void trySetupData() {
        mTitleText.setText("添加体重");
        mTitleMore.setImageResource(R.mipmap.ic_tick);
        mWeightDao=mSahara.session.getWeightDao();

        ArrayList<Integer> kgs=new ArrayList<>();
        ArrayList<Integer> gs=new ArrayList<>();

        int i;
        // 101 items, 0 through 100 inclusive.
        for(i=0;i<=100;i++){
            kgs.add(i);
        }

        // Ten items: 0, 100, ..., 900.
        for(i=0;i<1000;i=i+100){
            gs.add(i);
        }

        mCurWheelKg.setViewAdapter(new Adapter(this,kgs));
        mCurWheelG.setViewAdapter(new Adapter(this,gs));

        mCurWheelKg.addChangingListener(this);
        mCurWheelG.addChangingListener(this);

        mCurWheelKg.setVisibleItems(7);
        mCurWheelG.setVisibleItems(7);
        mCurHeightRow.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mTitleMore.setOnClickListener(this);

        // Both fields are still 0 here, so the wheels open on their first items.
        mCurWheelKg.setCurrentItem(curKg);
        mCurWheelG.setCurrentItem(curG);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.title_more:
                Weight weight=new Weight();
                weight.setTime(System.currentTimeMillis());
                // Index 3 on the second wheel and 70 on the first give 3/10f + 70 = 70.3.
                weight.setWeight(Integer.valueOf(curG)/10f+curKg);
                // The row id returned by the insert is copied back so the later update in
                // syncWeight targets this same row.
                long id= mWeightDao.insert(weight);
                weight.setId(id);
                syncWeight(weight);
                Tips("保存成功");
                onBackPressed();
                break;
            case R.id.curHeight_row:
                // isShown also returns false when an ancestor is hidden, so the toggle decides
                // from actual on-screen visibility rather than this row's own flag.
                if(mCurHeightContent.isShown()){
                    mCurHeightContent.setVisibility(View.GONE);
                }else{
                    mCurHeightContent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.target_height_row:
                if(mTargetHeightContent.isShown()){
                    mTargetHeightContent.setVisibility(View.GONE);
                }else{
                    mTargetHeightContent.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.target_finish_row:
                if(mFinishContent.isShown()){
                    mFinishContent.setVisibility(View.GONE);
                }else{
                    mFinishContent.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    private void syncWeight(final Weight weight) {
        //同步到服务器
        Sahara.getInstance().api.syncWeight(weight, new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // Only return code 3 marks the record synced; any other code, and every
                // onErrorResponse, leaves the stored row as it was inserted.
                if(returnCode==3){
                    weight.setIsSync(true);
                    mWeightDao.update(weight);
                }
            }

            @Override
            public void onErrorResponse(String error) {

            }
        });
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        switch (wheel.getId()){
            case R.id.cur_wheel_kg:
                curKg=newValue;
                // Both branches use the same format so the label always shows both parts; kilogram
                // index 70 and second index 3 give "70.3 KG".
                mCurHeight.setText(String.format("%d.%d KG",curKg,curG));
                break;
            case R.id.cur_wheel_g:
                curG=newValue;
                mCurHeight.setText(String.format("%d.%d KG",curKg,curG));
                break;
        }
    }


    class Adapter extends AbstractWheelTextAdapter{

        private ArrayList<Integer> items;

        protected Adapter(Context context,ArrayList<Integer> items) {
            super(context);
            this.items=items;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // An out-of-range index renders as an empty string instead of throwing.
            return index >=0 && index<items.size() ? String.valueOf(items.get(index)) : "";
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }
    }
}
