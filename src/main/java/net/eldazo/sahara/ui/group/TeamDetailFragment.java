/*
 * Fetches a list of users for the team id from the "teamId" argument through teamSearchTop and
 * shows it in a vertical recycler list with FriendTopAdapter. The adapter is built over the users
 * list before the request, and the response fills that same list in place.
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

public class TeamDetailFragment extends BaseFragment<TeamDetailActivity> {

	@IOC(id = R.id.layout_recycler)
	private RecyclerView mLayoutRecycler;

	private FriendTopAdapter mAdapter;

	private ArrayList<User> users;

	@Override
	protected int getLayoutResouce() {
		return R.layout.layout_recycler;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		final int teamId = getArguments().getInt("teamId");
		// The adapter keeps this list instance, so responses must clear and refill it rather than
		// replace it.
		users = new ArrayList<>();
		mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
		mAdapter = new FriendTopAdapter(mActivity, R.layout.layout_friend_top_item, users);
		mLayoutRecycler.setAdapter(mAdapter);

		mSahara.api.teamSearchTop(teamId, new API.ResponseListener() {
			@Override
			public void onResponse(int returnCode, String returnMsg, String returnData) {
				if(returnCode == 3) {
					// A parse result of null leaves the current list unchanged.
					List<User> userList = JSON.parseArray(returnData, User.class);
					if(userList != null) {
						users.clear();
						users.addAll(userList);
						mAdapter.notifyDataSetChanged(-1);
					}
				} else {
					Tips(returnMsg);
				}
				// Content is shown after success or after a non-success code, but not after a
				// network error.
				setContentShown(true);
			}

			@Override
			public void onErrorResponse(String error) {
				Tips(error);
			}
		});

	}
}
