/*
 * Hosts three ranking screens, for friend, team and company, and switches between them with two
 * drop-down popups opened from the title bar. The title popup picks which fragment is visible
 * through resetData. The more popup forwards a metric choice or the team-setting action to the
 * visible fragment, chosen by currentTop. Both popups send their item clicks back to this
 * activity's onClick, so each menu action is handled there by view id.
 */
package net.eldazo.sahara.ui.group;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

/**
 * 排行榜Activity
 */
public class GroupActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private ImageView        mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView         mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView        mTitleMore;

    /**
     * All three fragments are created once and stay attached. Switching rankings only hides and
     * shows them, so each keeps its loaded list.
     */
    private FragmentManager      mFragmentManager;
    private FriendTopFragment    mFriendTopFragment;//好友榜单
    private TeamTopFragment mTeamTopFragment;//小组榜单
    private CompanyTopFragment mCompanyTopFragment;//公司榜单

    /**
     * centerPop chooses between the friend, team and company rankings. morePop chooses the metric
     * and, for team and company, offers the team-setting entry.
     */
    private PopupWindow centerPop;
    private PopupWindow morePop;

    /**
     * This holds whichever of the three constants below names the visible fragment. The metric and
     * team-setting clicks go to the fragment it names.
     */
    private int    currentTop;
    private final int FRIEND_TOP  = 1;
    private final int TEAM_TOP    = 2;
    private final int COMPANY_TOP = 3;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_group;
    }

    @Override
    protected void trySetupData() {

        mFragmentManager = getSupportFragmentManager();
        mFriendTopFragment = new FriendTopFragment();
        mTeamTopFragment = new TeamTopFragment();
        mCompanyTopFragment = new CompanyTopFragment();

        // 创建Pop
        centerPop = createPop("好友排行", "团队排行", "公司排行");
        // Three strings make createPop build the center layout, but resetData below replaces
        // morePop with a four-item menu before it can be opened.
        morePop = createPop("按步数排行", "按距离排行", "按卡路里排行");

        currentTop = GroupActivity.this.FRIEND_TOP;

        mTitleMore.setOnClickListener(this);
        mTitleBack.setOnClickListener(this);
        mTitleText.setOnClickListener(this);

        // All three fragments are added to the same container in one transaction, and resetData
        // then hides two of them.
        mFragmentManager.beginTransaction()
                .add(R.id.content, mFriendTopFragment)
                .add(R.id.content, mTeamTopFragment)
                .add(R.id.content, mCompanyTopFragment)
                .commit();

        resetData(FRIEND_TOP);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back://返回
                onBackPressed();
                break;
            case R.id.title_text://文本点击
                // Opening one popup first closes the other, so at most one is showing at a time.
                if (morePop.isShowing()) {
                    morePop.dismiss();
                }
                centerPop.showAsDropDown(mTitleText);
                break;
            case R.id.title_more://更多操作
                if (centerPop.isShowing()) {
                    centerPop.dismiss();
                }
                morePop.showAsDropDown(mTitleMore);
                break;
            // The three ranking items come from centerPop, and resetData closes it after
            // switching.
            case R.id.friend_top://好友排行
                mTitleText.setText("好友排行");
                resetData(FRIEND_TOP);
                break;
            case R.id.team_top://团队排行

                mTitleText.setText("团队排行");
                resetData(TEAM_TOP);

                break;
            case R.id.company_top://公司排行
                mTitleText.setText("公司排行");
                resetData(COMPANY_TOP);
                break;
            case R.id.steps_top://按步数排行
                // Each metric item reloads the visible fragment with period 0 and kind -1 for
                // steps, -2 for distance or -3 for calories.
                morePop.dismiss();
                switch (currentTop) {
                    case FRIEND_TOP:
                        mFriendTopFragment.checkType(0, -1);
                        break;
                    case TEAM_TOP:
                        mTeamTopFragment.checkType(0, -1);
                        break;
                    case COMPANY_TOP:
                        mCompanyTopFragment.checkType(0, -1);
                        break;
                }
                break;
            case R.id.distance_top:
                morePop.dismiss();
                switch (currentTop) {
                    case FRIEND_TOP:
                        mFriendTopFragment.checkType(0, -2);
                        break;
                    case TEAM_TOP:
                        mTeamTopFragment.checkType(0, -2);
                        break;
                    case COMPANY_TOP:
                        mCompanyTopFragment.checkType(0, -2);
                        break;
                }
                break;
            case R.id.calories_top:
                morePop.dismiss();
                switch (currentTop) {
                    case FRIEND_TOP:
                        mFriendTopFragment.checkType(0, -3);
                        break;
                    case TEAM_TOP:
                        mTeamTopFragment.checkType(0, -3);
                        break;
                    case COMPANY_TOP:
                        mCompanyTopFragment.checkType(0, -3);
                        break;
                }
                break;
            case R.id.team_setting:
                // For the friend ranking the fourth item reads 取消 and matches no case here, so
                // clicking it only dismisses the popup.
                switch (currentTop){
                    case TEAM_TOP:
                        mTeamTopFragment.teamSetting();
                        break;
                    case COMPANY_TOP:
                        mCompanyTopFragment.teamSetting();
                        break;
                }
                morePop.dismiss();
                break;
        }
    }

    /**
     * 重置数据,切换Fragment
     *
     * @param type 排行类型
     */
    private void resetData(int type) {

        // currentTop is updated first, so later metric clicks reach the fragment being shown here.
        currentTop = type;

        switch (type) {
            case FRIEND_TOP:
                // morePop is rebuilt on each switch so that its fourth item fits the ranking: a
                // cancel entry for friends, and the team-setting entry for team and company.
                morePop = createPop("按步数排行", "按距离排行", "按卡路里排行", "取消");
                mFragmentManager.beginTransaction()
                        .hide(mTeamTopFragment)
                        .hide(mCompanyTopFragment)
                        .show(mFriendTopFragment)
                        .commit();
                break;
            case TEAM_TOP:
                morePop = createPop("按步数排行", "按距离排行", "按卡路里排行", "团队设置");
                mFragmentManager.beginTransaction()
                        .hide(mFriendTopFragment)
                        .hide(mCompanyTopFragment)
                        .show(mTeamTopFragment)
                        .commit();
                break;
            case COMPANY_TOP:
                morePop = createPop("按步数排行", "按距离排行", "按卡路里排行", "团队设置");
                mFragmentManager.beginTransaction()
                        .hide(mFriendTopFragment)
                        .hide(mTeamTopFragment)
                        .show(mCompanyTopFragment)
                        .commit();
                break;

        }

        // The switch may have been triggered from centerPop, so it is closed if still open.
        if (centerPop.isShowing()) {
            centerPop.dismiss();
        }

    }

    /**
     * 创建弹出PopupWindow
     *
     * @param strings Pop-TextView文本,需要3或4个
     * @return 一个新的PopupWindow
     */
    private PopupWindow createPop(String... strings) {
        View contentView;
        // Exactly three strings select the center layout. Any other count selects the more layout,
        // which reads indexes 0 to 3, so it needs at least four strings.
        if (strings.length == 3) {
            contentView = LayoutInflater.from(this).inflate(R.layout.group_center_popup, null);
            TextView friendTop = (TextView) contentView.findViewById(R.id.friend_top);
            TextView teamTop = (TextView) contentView.findViewById(R.id.team_top);
            TextView companyTop = (TextView) contentView.findViewById(R.id.company_top);
            friendTop.setText(strings[0]);
            teamTop.setText(strings[1]);
            companyTop.setText(strings[2]);
            // This activity listens to every item, so popup clicks arrive in onClick keyed by view
            // id.
            friendTop.setOnClickListener(this);
            teamTop.setOnClickListener(this);
            companyTop.setOnClickListener(this);
        } else {
            contentView = LayoutInflater.from(this).inflate(R.layout.group_more_popup, null);
            TextView stepTop = (TextView) contentView.findViewById(R.id.steps_top);
            TextView distanceTop = (TextView)contentView.findViewById(R.id.distance_top);
            TextView caloriesTop = (TextView)contentView.findViewById(R.id.calories_top);
            TextView teamSetting = (TextView) contentView.findViewById(R.id.team_setting);
            stepTop.setText(strings[0]);
            distanceTop.setText(strings[1]);
            caloriesTop.setText(strings[2]);
            teamSetting.setText(strings[3]);
            stepTop.setOnClickListener(this);
            distanceTop.setOnClickListener(this);
            caloriesTop.setOnClickListener(this);
            teamSetting.setOnClickListener(this);
        }
        // The window sizes itself to its content in both directions.
        PopupWindow pw = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, together with outside touch enabled below, tapping
        // outside the window dismisses it.
        pw.setBackgroundDrawable(new BitmapDrawable());//重点
        // The window is not focusable, so it does not take focus from the activity's views.
        pw.setFocusable(false);//其他控件展示效果
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        return pw;
    }

}
