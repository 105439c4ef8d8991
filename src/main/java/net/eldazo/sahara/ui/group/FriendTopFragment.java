/*
 * Shows the signed-in user's friend rankings by steps, distance or calories for the period picked
 * on a radio group, and can open the add-friend and friend-profile screens. checkType is the
 * single entry point for loading. It shows the progress wheel, sends the request for the chosen
 * kind and period, and refills the shared users list in the response callback. GroupActivity calls
 * checkType to change the kind, and the radio group calls it to change the period.
 * onActivityResult reloads the list or removes a row, depending on what the add-friend or profile
 * screen reports back.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.group.FriendTopAdapter;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.sahara.tool.widget.ProgressWheel;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;
import net.eldazo.sahara.ui.friend.AnotherInfoActivity;

/**
 * 好友榜单Fragment
 */
public class FriendTopFragment extends BaseFragment<GroupActivity>
        implements
        RadioGroup.OnCheckedChangeListener,
        View.OnClickListener,
        RecyclerView.ItemClickListener {

    @IOC(id = R.id.friend_radio_group)
    private RadioGroup     mFriendTopGroup;
    @IOC(id = R.id.day_radio_btn)
    private RadioButton    mDayRadioBtn;
    @IOC(id = R.id.layout_recycler)
    private RecyclerView   mLayoutRecycler;
    @IOC(id = R.id.group_add_friend)
    private ImageView      mGroupAddFriend;
    @IOC(id = R.id.tab_text)
    private TextView       mTabText;
    @IOC(id = R.id.group_none_friend)
    private RelativeLayout mGroupNoneFriend;
    @IOC(id = R.id.group_have_friend)
    private LinearLayout mGroupHaveFriend;
    @IOC(id = R.id.progress_wheel)
    private ProgressWheel  mProgressWheel;

    /**
     * The adapter holds the same list as users, and responses clear and refill it in place, so the
     * adapter always reads the current data without being rebuilt.
     */
    private FriendTopAdapter mAdapter;
    private ArrayList<User> users;

    /**
     * The current ranking kind is -1 for steps, -2 for distance and -3 for calories. It is stored
     * so that a period change in onCheckedChanged re-queries the same kind.
     */
    private int type = -1;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_friend_top;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        //initialization button
        mDayRadioBtn.performClick();

        // The day button is clicked above before this listener is attached, so that click sends no
        // request; the first load comes from the explicit checkType call at the end of setup.
        mFriendTopGroup.setOnCheckedChangeListener(this);
        mGroupAddFriend.setOnClickListener(this);

        //RecyclerView
        users = new ArrayList<User>();
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new FriendTopAdapter(mActivity, R.layout.layout_friend_top_item, users);
        mAdapter.setItemClickListener(this);
        mLayoutRecycler.setAdapter(mAdapter);

        // The initial load uses period 0, which matches the day button, and kind -1, which is
        // steps.
        checkType(0, -1);
    }

    /**
     * 修改RecyclerView数据
     *
     * @param order 时间区间
     * @param type  排行类型
     */
    public void checkType(int order, int type) {
        // The progress wheel stays up and the list stays hidden until a callback below calls
        // hideOrShow(true).
        hideOrShow(false);
        this.type = type;
        // A type other than -1, -2 or -3 matches no case, so no request is sent and the progress
        // wheel stays visible.
        switch (type) {
            case -3://卡路里
                mTabText.setText("卡路里");
                mSahara.api.friendCalorieTop(order, new API.ResponseListener() {

                    @Override
                    public void onResponse(int returnCode, String returnMsg, String retrunData) {
                        // Only return code 3 is handled as data, and any other code shows the
                        // server message instead. If parsing yields null, the list is left
                        // unchanged and hideOrShow(true) is not reached.
                        if (returnCode == 3) {
                            List<User> userList = JSON.parseArray(retrunData, User.class);
                            if (userList != null) {
                                users.clear();
                                users.addAll(userList);
                                // The kind is passed along with the refresh, so the adapter knows
                                // which metric the rows hold.
                                mAdapter.notifyDataSetChanged(-3);
                                hideOrShow(true);
                            }
                        } else {
                            hideOrShow(true);
                            Tips(returnMsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        hideOrShow(true);
                        Tips(error);
                    }

                });
                break;
            case -2://距离
                mTabText.setText("距离");
                mSahara.api.friendDistanceTop(order, new API.ResponseListener() {

                    @Override
                    public void onResponse(int returnCode, String returnMsg, String retrunData) {
                        if (returnCode == 3) {
                            List<User> userList = JSON.parseArray(retrunData, User.class);
                            if (userList != null) {
                                users.clear();
                                users.addAll(userList);
                                // The adapter is told the rows now hold distance values.
                                mAdapter.notifyDataSetChanged(-2);
                                hideOrShow(true);
                            }
                        } else {
                            hideOrShow(true);
                            Tips(returnMsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        hideOrShow(true);
                        Tips(error);
                    }
                });
                break;
            case -1://步数
                mTabText.setText("步数");
                mSahara.api.friendStepsTop(order, new API.ResponseListener() {

                    @Override
                    public void onResponse(int returnCode, String returnMsg, String retrunData) {
                        if (returnCode == 3) {
                            // Only the steps query checks for an empty array and swaps to the
                            // no-friend layout. The distance and calorie branches never toggle
                            // these two layouts.
                            JSONArray jsonArray = JSON.parseArray(retrunData);
                            if (jsonArray.size() == 0) {
                                mGroupHaveFriend.setVisibility(View.GONE);
                                mGroupNoneFriend.setVisibility(View.VISIBLE);
                                hideOrShow(true);
                            } else {
                                mGroupHaveFriend.setVisibility(View.VISIBLE);
                                List<User> userList = JSON.parseArray(retrunData, User.class);
                                if (userList != null) {
                                    users.clear();
                                    users.addAll(userList);
                                    mAdapter.notifyDataSetChanged(-1);
                                    hideOrShow(true);
                                }
                            }
                        } else {
                            hideOrShow(true);
                            Tips(returnMsg);
                        }
                        // This runs after any return code, so the content is marked shown whether
                        // or not data arrived.
                        setContentShown(true);
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        hideOrShow(true);
                        setContentShown(true);
                        Tips(error);
                    }

                });
                break;
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        LogUtil.i("Checked ID", checkedId);
        // The week and month buttons, at positions 1 and 2, select periods 1 and 2; the day
        // button selects period 0.
        switch (group.indexOfChild(group.findViewById(checkedId))) {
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

    /**
     * 显示或隐藏progressBAr与RecyclerView
     */
    private void hideOrShow(boolean isShow) {
        // INVISIBLE rather than GONE keeps the list's space in the layout while the wheel is
        // showing.
        if (isShow) {
            mProgressWheel.setVisibility(View.GONE);
            mLayoutRecycler.setVisibility(View.VISIBLE);
        } else {
            mProgressWheel.setVisibility(View.VISIBLE);
            mLayoutRecycler.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_add_friend://添加好友
                // The request code is 0. A result of 200 reloads the day steps ranking in
                // onActivityResult.
                ToActivityForResult(0, AddFriendActivity.class);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 200 from any request reloads with period 0 and kind -1, whatever ranking was
        // on screen.
        if (resultCode == 200) {
            checkType(0, -1);
        }
        // Request 1 is the profile screen opened from onRecyclerItemClick. A result of -200
        // carries back the tapped position, and remove(int) drops that entry by index, or index 0
        // if the extra is missing.
        if (requestCode == 1 && resultCode == -200) {
            users.remove(data.getIntExtra("position", 0));
            mAdapter.notifyDataSetChanged();
            // If removing the entry empties the list, the screen swaps to the no-friend layout,
            // the same one used when the steps query comes back empty.
            if (users.size() == 0) {
                mGroupHaveFriend.setVisibility(View.GONE);
                mGroupNoneFriend.setVisibility(View.VISIBLE);
            } else {
                mGroupHaveFriend.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        // The position indexes users directly, because it is the same list the adapter shows.
        User user = users.get(position);
        Intent intent = new Intent();
        // A missing nickname is sent as the literal text NaN.
        intent.putExtra("name", user.nickName == null ? "NaN" : user.nickName);
        intent.putExtra("otherId", user.id);
        // The position is passed along so that a -200 result can remove the same row.
        intent.putExtra("position", position);
        ToActivityForResult(1, intent, AnotherInfoActivity.class);
    }
}
