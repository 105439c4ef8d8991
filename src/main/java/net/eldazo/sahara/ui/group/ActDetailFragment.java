/*
 * Lists the members of an activity event below ActDetailActivity. trySetup attaches a
 * FriendTopAdapter to a vertical list and fetches the members once, then shows the content
 * whatever the outcome.
 */
package net.eldazo.sahara.ui.group;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.group.FriendTopAdapter;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;

public class ActDetailFragment extends BaseFragment<ActDetailActivity>{

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;

    private FriendTopAdapter mAdapter;

    /**
     * Backing list handed to the adapter. Responses refill it in place instead of replacing it, so
     * the instance passed to the adapter is the one that changes.
     */
    private ArrayList<User> users;

    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_recycler;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        users = new ArrayList<>();
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mAdapter = new FriendTopAdapter(mActivity, R.layout.layout_friend_top_item, users);
        mLayoutRecycler.setAdapter(mAdapter);
        mSahara.api.actMembers(new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                // The length check sends a bare "[]" (length 2) to the else branch along with
                // failure codes. There returnMsg is shown as a tip and the list stays as it was.
                if (returnCode == 3 && returnData.length() > 2){
                    List<User> userList = JSON.parseArray(returnData, User.class);
                    if (userList != null){
                        users.clear();
                        users.addAll(userList);
                        mAdapter.notifyDataSetChanged(-1);
                    }
                }else{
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
}
