/*
 * Shows the user's company page: a header, an optional event card and a ranking of departments.
 * firstLoad reads the company, event and department list from one reply and picks between the
 * no-company and company layouts. The radio group and checkType then reload the ranking for a kind
 * (steps, distance or calories, codes -1 to -3) with an order taken from the checked button. A
 * sequence number drops replies to superseded ranking requests. Results returned from the company
 * screens decide whether to update the header, reload everything or switch to the no-company
 * layout.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.group.CompanyExAdapter;
import net.eldazo.sahara.entity.Company;
import net.eldazo.sahara.entity.Department;
import net.eldazo.sahara.entity.Event;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.tool.widget.ExListView;
import net.eldazo.sahara.tool.widget.ProgressWheel;
import net.eldazo.sahara.ui.BaseFragment;

public class CompanyTopFragment extends BaseFragment<GroupActivity> implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    @IOC(id = R.id.layout_ex_list)
    private ExListView mLayoutExList;

    @IOC(id = R.id.company_activity_layout)
    private RelativeLayout mCompanyActLayout;
    @IOC(id = R.id.notify_act_name)
    private TextView mActTitle;

    @IOC(id = R.id.notify_act_address)
    private TextView mActAddress;

    @IOC(id = R.id.notify_act_time)
    private TextView mActTime;

    @IOC(id = R.id.notify_act_add)
    private TextView mActAdd;

    @IOC(id = R.id.company_image)
    private SimpleDraweeView mCompanyImage;

    @IOC(id = R.id.company_name)
    private TextView mCompanyName;

    @IOC(id = R.id.company_intro)
    private TextView mCompanyIntro;

    @IOC(id = R.id.day_radio_btn)
    private RadioButton mDayRadioBtn;

    //添加公司按钮
    @IOC(id = R.id.add_company)
    private ImageView mAddCompany;

    //公司创建按钮
    @IOC(id = R.id.create_company)
    private ImageView mCreateCompany;

    //创建活动
    @IOC(id = R.id.create_act)
    private ImageView mCreateAct;

    @IOC(id = R.id.group_none_company)
    private RelativeLayout mGroupNoneCompany;

    @IOC(id = R.id.group_have_company)
    private LinearLayout mGroupHaveCompany;

    @IOC(id = R.id.group_scroll)
    private ScrollView mGroupScroll;

    @IOC(id = R.id.progress_wheel)
    private ProgressWheel mProgressWheel;

    @IOC(id = R.id.tab_text)
    private TextView mTabText;

    @IOC(id = R.id.company_radio_btn)
    private RadioGroup mTeamRadioGroup;

    /**
     * Backing list for the ranking adapter. It is also passed whole to the department management
     * screen.
     */
    private ArrayList<Department> departments;

    private CompanyExAdapter mAdapter;
    /**
     * Stays null until a reply names a company. checkType and teamSetting refuse to act while it
     * is null.
     */
    private Company company;

    //活动
    private Event event;

    //是否为管理员
    private boolean isManager = false;

    //记录当前选择的类型
    private int type = -1;

    //最近一次排行请求的序号
    private int mRequestSeq = 0;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_company_top;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        // The day button is clicked before the change listener is attached below, so this only
        // checks it and starts no ranking request. The first data comes from firstLoad.
        mDayRadioBtn.performClick();
        departments  = new ArrayList<>();
        mAdapter = new CompanyExAdapter(mActivity,departments);
        mLayoutExList.setAdapter(mAdapter);
        mCreateCompany.setOnClickListener(this);
        mAddCompany.setOnClickListener(this);
        mTeamRadioGroup.setOnCheckedChangeListener(this);
        firstLoad();
    }

    /**
     * 初始化数据
     */
    private void firstLoad(){
        // The callbacks fill departments and mAdapter, which trySetup creates before calling this
        // method.
        mSahara.api.companyFirstTop(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    JSONObject jsonObject = JSON.parseObject(returnData);
                    String companyTeam = jsonObject.getString("CompanyTeam");
                    JSONObject events = jsonObject.getJSONObject("Events");
                    company = JSON.parseObject(companyTeam, Company.class);
                    // With no company the method returns early, so it shows the content itself and
                    // leaves the company layout hidden.
                    if(company == null){
                        //当前用户没有公司的情况,显示添加按钮
                        mGroupNoneCompany.setVisibility(View.VISIBLE);
                        setContentShown(true);
                        return;
                    }
                    mGroupHaveCompany.setVisibility(View.VISIBLE);
                    // The manager flag is read from the raw CompanyTeam object, not from the
                    // parsed company.
                    isManager = jsonObject.getJSONObject("CompanyTeam").getBoolean("IsManager");
                    // An event card is shown only when Events has fields. Showing it also hides
                    // the create-event button.
                    if (events.size() != 0) {
                        event = JSON.parseObject(jsonObject.getString("Events"), Event.class);
                        mCompanyActLayout.setVisibility(View.VISIBLE);
                        mCreateAct.setVisibility(View.GONE);
                        mActTitle.setText(event.name);
                        mActAddress.setText(event.location);
                        // Only the part before "T" is kept, so a value shaped like
                        // YYYY-MM-DDThh:mm:ss shows as YYYY-MM-DD.
                        String start = event.beginTime.split("T")[0];
                        String end = event.endTime.split("T")[0];
                        mActTime.setText(String.format("%s 至 %s", start, end));
                        // An event the user has joined shows a disabled button.
                        mActAdd.setEnabled(!event.join);
                        mActAdd.setText(event.join ? "已加入" : "加入");
                    }
                    // Non-managers lose the create-event button even when no event exists.
                    if (!isManager) {
                        mCreateAct.setVisibility(View.GONE);
                    }

                    ImageUitl.load(company.cover,mCompanyImage);
                    mCompanyName.setText(company.name);
                    mCompanyIntro.setText(company.intro);
                    mTabText.setText("步数");
                    String departmentsStr = jsonObject.getString("DepartmentList");
                    List<Department> departmentList = JSON.parseArray(departmentsStr, Department.class);
                    if (departmentList != null) {
                        departments.clear();
                        departments.addAll(departmentList);
                        // The argument is the same code as the steps ranking kind, which matches
                        // the tab text set above.
                        mAdapter.notifyDataSetChanged(-1);
                    }
                    // Scrolls the page back to the top once the header and list are filled.
                    mGroupScroll.smoothScrollTo(0, 0);
                }else {
                    Tips(returnMsg);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }
        });
    }

    /**
     * 按类型加载部门排行
     */
    public void checkType(int order,int type){
        // Order is 0, 1 or 2 from onCheckedChanged. Type picks the ranking: -1 steps, -2 distance,
        // -3 calories, as the tab text shows. Any other type sends no request.
        if(company == null){
            Tips("并未加入公司");
        } else {
            // The list is emptied and the progress wheel shown before the request, so the old
            // ranking never sits under a new tab label.
            departments.clear();
            mAdapter.notifyDataSetChanged();
            hideOrShow(false);
            // Storing the type lets the next radio change keep the same ranking kind with a new
            // order.
            this.type = type;
            // For example, a week click gives seq 4 and a month click right after gives seq 5.
            // When the week reply arrives it sees 4 != 5 and is dropped, so only month rows are
            // added.
            final int seq = ++mRequestSeq;
            switch (type) {
                case -1:
                    mTabText.setText("步数");
                    mSahara.api.companyStepsTop(order, new API.ResponseListener() {
                        @Override
                        public void onResponse(int returnCode, String returnMsg, String retrunData) {
                            if (seq != mRequestSeq) return;
                            if(returnCode == 3){
                                List<Department> departmentList = JSON.parseArray(retrunData, Department.class);
                                if (departmentList != null) {
                                    // Rows are appended, which depends on the clear at the start
                                    // of checkType.
                                    departments.addAll(departmentList);
                                    mAdapter.notifyDataSetChanged(-1);
                                }
                            } else {
                                Tips(returnMsg);
                            }
                            hideOrShow(true);
                        }
                        @Override
                        public void onErrorResponse(String error) {
                            hideOrShow(true);
                            Tips(error);
                        }
                    });
                    break;
                case -2:
                    mTabText.setText("距离");
                    mSahara.api.companyDistanceTop(order, new API.ResponseListener() {
                        @Override
                        public void onResponse(int returnCode, String returnMsg, String retrunData) {
                            if (seq != mRequestSeq) return;
                            if(returnCode == 3){
                                List<Department> departmentList = JSON.parseArray(retrunData, Department.class);
                                if (departmentList != null) {
                                    departments.addAll(departmentList);
                                    mAdapter.notifyDataSetChanged(-2);
                                }
                            } else {
                                Tips(returnMsg);
                            }
                            hideOrShow(true);
                        }
                        @Override
                        public void onErrorResponse(String error) {
                            hideOrShow(true);
                            Tips(error);
                        }
                    });
                    break;
                case -3:
                    mTabText.setText("卡路里");
                    mSahara.api.companyCalorieTop(order, new API.ResponseListener() {
                        @Override
                        public void onResponse(int returnCode, String returnMsg, String retrunData) {
                            if (seq != mRequestSeq) return;
                            if(returnCode == 3){
                                List<Department> departmentList = JSON.parseArray(retrunData, Department.class);
                                if (departmentList != null) {
                                    departments.addAll(departmentList);
                                    mAdapter.notifyDataSetChanged(-3);
                                }
                            } else {
                                Tips(returnMsg);
                            }
                            hideOrShow(true);
                        }
                        @Override
                        public void onErrorResponse(String error) {
                            hideOrShow(true);
                            Tips(error);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Swaps the progress wheel and the list. The list goes INVISIBLE rather than GONE, so it keeps
     * its space while loading, and showing it scrolls the page back to the top.
     */
    private void hideOrShow(boolean isShow){
        if (isShow){
            mProgressWheel.setVisibility(View.GONE);
            mLayoutExList.setVisibility(View.VISIBLE);
            mGroupScroll.smoothScrollTo(0, 0);
        }else {
            mProgressWheel.setVisibility(View.VISIBLE);
            mLayoutExList.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 部门管理
     */
    public void teamSetting() {

        // Passes the company, the whole department list and the manager flag to NewCompanyActivity
        // under request 1.
        if(company != null) {
            Intent intent = new Intent();
            intent.putExtra("Company", company);
            intent.putExtra("Departments", departments);
            intent.putExtra("IsManager",isManager);
            ToActivityForResult(1, intent, NewCompanyActivity.class);
        } else {
            Tips("未加入任何公司");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Requests 2 and 0 only label the launch. onActivityResult acts on the result code
            // alone.
            case R.id.add_company:
                ToActivityForResult(2, AddCompanyActivity.class);
                break;
            case R.id.create_company:
                ToActivityForResult(0, NewCompanyActivity.class);
                break;

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The week and month buttons, at positions 1 and 2, map to their own order. The day
        // button gives order 0. The current type is kept.
        LogUtil.i("Checked ID",checkedId);
        // indexOfChild gives -1 when the view is not a direct child of the group, and that case
        // also falls to order 0.
        switch (group.indexOfChild(group.findViewById(checkedId))){
            case 1:
                checkType(1, type);
                break;
            case 2:
                checkType(2, type);
                break;
            default:
                checkType(0, type);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handling depends on resultCode, not requestCode, so the same code from any launched
        // screen is handled the same way. Case 200 has no break: it updates the manager flag,
        // defaulting to true, then runs the 201 steps.
        switch (resultCode){
            //部门列表改变
            case 200:
                isManager = data.getBooleanExtra("IsManager",true);
            //公司建立成功
            case 201:
                // The returned company replaces the header, and checkType(0, -1) reloads the steps
                // ranking with order 0.
                company = data.getParcelableExtra("Company");
                mGroupHaveCompany.setVisibility(View.VISIBLE);
                mGroupNoneCompany.setVisibility(View.GONE);
                ImageUitl.load(company.cover,mCompanyImage);
                mCompanyName.setText(company.name);
                mCompanyIntro.setText(company.intro);
                checkType(0, -1);
                break;
            //公司加入成功
            case 202:
                mGroupHaveCompany.setVisibility(View.VISIBLE);
                mGroupNoneCompany.setVisibility(View.GONE);
                // After joining, the whole page is reloaded, because the event, the manager flag
                // and the departments all come from firstLoad.
                firstLoad();
                break;
            //公司被删除
            case 203:
                mGroupHaveCompany.setVisibility(View.GONE);
                mGroupNoneCompany.setVisibility(View.VISIBLE);
                // With the company nulled, checkType and teamSetting show their no-company tips.
                company = null;
                departments.clear();
                break;
        }

    }

}
