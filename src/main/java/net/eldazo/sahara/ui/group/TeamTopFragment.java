/*
 * Shows the user's team, its current event and a ranking of team members, and opens screens for
 * team and event actions. trySetup wires the views and calls firstLoad, which fetches the team,
 * the event and the members in one request. checkType then refetches only the ranking for a chosen
 * metric and period. onActivityResult updates the shared team, event and users fields from what
 * the opened screens return. The users list is shared with the adapter, so it is cleared and
 * refilled in place and never replaced.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.group.TeamTopAdapter;
import net.eldazo.sahara.entity.Event;
import net.eldazo.sahara.entity.Team;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.tool.widget.ProgressWheel;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;

public class TeamTopFragment extends BaseFragment<GroupActivity> implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	@IOC(id = R.id.notify_act_add)
	private TextView mActAdd;
	@IOC(id = R.id.notify_act_address)
	private TextView mActAddress;
	@IOC(id = R.id.notify_act_time)
	private TextView mActTime;
	@IOC(id = R.id.notify_act_name)
	private TextView mActTitle;
	@IOC(id = R.id.group_add_team)
	private ImageView mAddTeam;
	@IOC(id = R.id.create_act)
	private ImageView mCreateAct;
	@IOC(id = R.id.group_create_team)
	private ImageView mCreateTeam;
	@IOC(id = R.id.day_radio_btn)
	private RadioButton mDayRadioBtn;
	@IOC(id = R.id.group_have_team)
	private LinearLayout mGroupHaveTeam;
	@IOC(id = R.id.group_none_team)
	private RelativeLayout mGroupNoneTeam;
	@IOC(id = R.id.group_scroll)
	private ScrollView mGroupScroll;
	@IOC(id = R.id.layout_recycler)
	private RecyclerView mLayoutRecycler;
	@IOC(id = R.id.progress_wheel)
	private ProgressWheel mProgressWheel;
	@IOC(id = R.id.tab_text)
	private TextView mTabText;
	@IOC(id = R.id.team_activity_layout)
	private RelativeLayout mTeamActivityLayout;
	@IOC(id = R.id.team_image)
	private SimpleDraweeView mTeamImage;
	@IOC(id = R.id.team_name)
	private TextView mTeamName;
	@IOC(id = R.id.team_other_name)
	private TextView mTeamOtherName;
	@IOC(id = R.id.team_radio_group)
	private RadioGroup mTeamRadioGroup;

	private TeamTopAdapter mAdapter;

	private ArrayList<User> users;
	private Team team;
	private Event event;
	/**
	 * Ranking metric: -1 steps, -2 distance, -3 calories. It starts at -1, so a period change
	 * before any metric is chosen ranks by steps.
	 */
	private int type = -1;
	/** Counts ranking requests so that only the latest one updates the list. */
	private int rankRequest;

	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_team_top;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		// The day button is checked before the radio group listener is attached below, so this
		// starts no ranking request; firstLoad supplies the first list.
		mDayRadioBtn.performClick();

		users = new ArrayList<User>();
		mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity) {
			// Sizes the list to the full height of all rows so it fits inside the scroll view
			@Override
			public void onMeasure(android.support.v7.widget.RecyclerView.Recycler recycler,
					android.support.v7.widget.RecyclerView.State state, int widthSpec, int heightSpec) {
				// With no rows the default measuring applies.
				if (users.size() == 0 || state.getItemCount() == 0) {
					super.onMeasure(recycler, state, widthSpec, heightSpec);
				} else {
					// Every row is taken to be as tall as the first one. With a 60 px first row
					// and 10 users the list measures 600 px, so the scroll view, not the list,
					// does the scrolling.
					View view = recycler.getViewForPosition(0);
					if (view != null) {
						measureChild(view, widthSpec, heightSpec);
						int measuredWidth = View.MeasureSpec.getSize(widthSpec);
						int measuredHeight = view.getMeasuredHeight();
						setMeasuredDimension(measuredWidth, measuredHeight * users.size());
					}
				}
			}
		});
		// The adapter holds this same users list, so later code must change the list in place and
		// then notify the adapter.
		mAdapter = new TeamTopAdapter(mActivity, R.layout.layout_friend_top_item, users);
		mLayoutRecycler.setAdapter(mAdapter);

		mCreateTeam.setOnClickListener(this);
		mAddTeam.setOnClickListener(this);
		mCreateAct.setOnClickListener(this);
		mActAdd.setOnClickListener(this);
		mTeamActivityLayout.setOnClickListener(this);
		mTeamRadioGroup.setOnCheckedChangeListener(this);

		firstLoad();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The request codes 0 to 4 only tag the screens opened here; onActivityResult branches on
		// the result code and ignores them.
		case R.id.create_act:
			Intent activityIntent = new Intent();
			activityIntent.putExtra("teamId", team.id);
			ToActivityForResult(4, activityIntent, NewActActivity.class);
			break;
		case R.id.group_add_team:
			ToActivityForResult(1, AddTeamActivity.class);
			break;
		case R.id.group_create_team:
			//创建小组页面
			ToActivityForResult(0, NewTeamActivity.class);
			break;
		case R.id.team_activity_layout:
			Intent intent = new Intent();
			intent.putExtra("Event", event);
			ToActivityForResult(3, intent, ActDetailActivity.class);
			break;
		case R.id.notify_act_add:
			// Joining needs a loaded event. On code 3 the button is disabled and relabelled so
			// this event is not joined again from here.
			if (event != null) {
				mSahara.api.addAct(event.id, new API.ResponseListener() {
					@Override
					public void onResponse(int returnCode, String returnMsg, String returnData) {
						if (returnCode == 3) {
							Tips("添加活动成功");
							mActAdd.setEnabled(false);
							mActAdd.setText("已加入");
						} else {
							Tips(returnMsg);
						}
					}

					@Override
					public void onErrorResponse(String error) {
						Tips(error);
					}
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// A returned team replaces the current one, the team section is shown and the step ranking
		// reloads with order 0.
		case 200:
			mGroupHaveTeam.setVisibility(View.VISIBLE);
			mGroupNoneTeam.setVisibility(View.GONE);
			team = data.getParcelableExtra("Team");
			ImageUitl.load(team.cover, mTeamImage);
			mTeamName.setText(team.name);
			mTeamOtherName.setText(team.intro);
			checkType(0, -1);
			break;
		// Only the team header is refreshed; visibility and the ranking stay as they are.
		case 201:
			team = data.getParcelableExtra("Team");
			ImageUitl.load(team.cover, mTeamImage);
			mTeamName.setText(team.name);
			mTeamOtherName.setText(team.intro);
			break;
		// Reloads the whole screen from the server through firstLoad.
		case 202:
			mGroupHaveTeam.setVisibility(View.VISIBLE);
			mGroupNoneTeam.setVisibility(View.GONE);
			firstLoad();
			break;
		// Clears team and event and shows the no-team section, so checkType and teamSetting only
		// show a tip afterwards.
		case 205:
			mGroupNoneTeam.setVisibility(View.VISIBLE);
			mGroupHaveTeam.setVisibility(View.GONE);
			mTeamActivityLayout.setVisibility(View.GONE);
			mCreateAct.setVisibility(View.VISIBLE);
			team = null;
			event = null;
			break;
		case 203:
		case 204:
			// This local variable shadows the field. A null extra leaves the current event card
			// unchanged.
			Event event = data.getParcelableExtra("Event");
			if (event != null) {
				this.event = event;
				mTeamActivityLayout.setVisibility(View.VISIBLE);
				mCreateAct.setVisibility(View.GONE);
				mActTitle.setText(event.name);
				mActAddress.setText(event.location);
				// Only the part before the first T of each time is shown, and the two parts are
				// joined into one range.
				String beginDatetime[] = event.beginTime.split("T");
				String endDatetime[] = event.endTime.split("T");
				mActTime.setText(String.format("%s 至 %s", beginDatetime[0], endDatetime[0]));
				mActAdd.setEnabled(!event.join);
				mActAdd.setText(event.join ? "已加入" : "加入");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The content stays hidden until a response or an error arrives, and both paths show it again.
	 */
	private void firstLoad() {
		setContentShown(false);
		mSahara.api.teamFirstTop(new API.ResponseListener() {
			@Override
			public void onResponse(int returnCode, String returnMsg, String returnData) {
				if (returnCode == 3) {
					JSONObject jsonObject = JSON.parseObject(returnData);
					String userTeam = jsonObject.getString("UserTeam");
					if (StringUtil.isNotEmpty(userTeam)) {
						// Every occurrence of the text PhoneNo in the raw team JSON becomes
						// BossPhoneNo before it is parsed into Team.
						userTeam = userTeam.replace("PhoneNo", "BossPhoneNo");
					}
					JSONObject events = jsonObject.getJSONObject("Events");
					String memberList = jsonObject.getString("MemberList");
					List<User> userList = JSON.parseArray(memberList, User.class);
					team = JSON.parseObject(userTeam, Team.class);
					// With no team the no-team section is shown and the method returns early, so
					// it has to show the content itself.
					if (team == null) {
						mGroupNoneTeam.setVisibility(View.VISIBLE);
						setContentShown(true);
						return;
					}
					mGroupHaveTeam.setVisibility(View.VISIBLE);
					// An empty Events object means there is no current event, and the event card
					// is left as it is.
					if (events.size() != 0) {
						event = JSON.parseObject(jsonObject.getString("Events"), Event.class);
						mTeamActivityLayout.setVisibility(View.VISIBLE);
						mCreateAct.setVisibility(View.GONE);
						mActTitle.setText(event.name);
						mActAddress.setText(event.location);
						String[] strings = event.beginTime.split("T");
						String endDatetime[] = event.endTime.split("T");
						mActTime.setText(String.format("%s 至 %s", strings[0], endDatetime[0]));
						mActAdd.setEnabled(!event.join);
						mActAdd.setText(event.join ? "已加入" : "加入");
					}
					mTeamName.setText(team.name);
					mTeamOtherName.setText(team.intro);
					ImageUitl.load(team.cover, mTeamImage);
					mTabText.setText("步数");
					if (userList != null) {
						users.clear();
						users.addAll(userList);
						// -1 tells the adapter the rows are a step ranking, which matches the
						// label set above.
						mAdapter.notifyDataSetChanged(-1);
					}
					// Scrolls back to the top after the list is refilled.
					mGroupScroll.smoothScrollTo(0, 0);
				} else {
					Tips(returnMsg);
				}
				setContentShown(true);
			}

			@Override
			public void onErrorResponse(String error) {
				setContentShown(true);
				Tips(error);
			}
		});
	}

	/**
	 * Reloads the ranking for one metric and period. The order is 0, 1 or 2, taken from the radio
	 * button position, and the type is -1, -2 or -3. The list is emptied and the progress wheel
	 * shows until the reply arrives. Without a team it only shows a tip.
	 */
	public void checkType(int order, final int type) {
		if (team == null) {
			Tips("并未加入团队");
			return;
		}
		users.clear();
		mAdapter.notifyDataSetChanged();
		hideOrShow(false);
		this.type = type;
		// Each call takes a new number. If call 1 answers after call 2 has started, its request 1
		// differs from rankRequest 2 and the reply is dropped, so an older ranking is never
		// appended to a newer one.
		final int request = ++rankRequest;
		switch (type) {
		case -1:
			mTabText.setText("步数");
			mSahara.api.teamStepsTop(order, new API.ResponseListener() {
				@Override
				public void onResponse(int returnCode, String returnMsg, String retrunData) {
					if (request != rankRequest) {
						return;
					}
					if (returnCode == 3) {
						List<User> userList = JSON.parseArray(retrunData, User.class);
						if (userList != null) {
							users.addAll(userList);
							mAdapter.notifyDataSetChanged(type);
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
		case -2:
			mTabText.setText("距离");
			mSahara.api.teamDistanceTop(order, new API.ResponseListener() {
				@Override
				public void onResponse(int returnCode, String returnMsg, String retrunData) {
					if (request != rankRequest) {
						return;
					}
					if (returnCode == 3) {
						List<User> userList = JSON.parseArray(retrunData, User.class);
						if (userList != null) {
							users.addAll(userList);
							mAdapter.notifyDataSetChanged(type);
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
		case -3:
			mTabText.setText("卡路里");
			mSahara.api.teamCalorieTop(order, new API.ResponseListener() {
				@Override
				public void onResponse(int returnCode, String returnMsg, String retrunData) {
					if (request != rankRequest) {
						return;
					}
					if (returnCode == 3) {
						List<User> userList = JSON.parseArray(retrunData, User.class);
						if (userList != null) {
							users.addAll(userList);
							mAdapter.notifyDataSetChanged(type);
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
		default:
			break;
		}
	}

	/**
	 * Opens the team settings screen with the current team and the loaded member list; a team is
	 * needed first.
	 */
	public void teamSetting() {
		if (team == null) {
			Tips("并未加入团队");
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("Team", team);
		intent.putExtra("Users", users);
		ToActivityForResult(2, intent, NewTeamActivity.class);
	}

	/**
	 * While loading, the list is made INVISIBLE rather than GONE, so it keeps its space in the
	 * layout. Showing it again also scrolls back to the top.
	 */
	private void hideOrShow(boolean isShow) {
		if (isShow) {
			mProgressWheel.setVisibility(View.GONE);
			mLayoutRecycler.setVisibility(View.VISIBLE);
			mGroupScroll.smoothScrollTo(0, 0);
		} else {
			mProgressWheel.setVisibility(View.VISIBLE);
			mLayoutRecycler.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogUtil.i("Checked ID", checkedId);
		// The week and month buttons' positions, 1 and 2, pass through as the order. The day
		// button gives order 0.
		switch (group.indexOfChild(group.findViewById(checkedId))) {
		case 1:
			// The stored type is passed back in, so changing the period keeps the current metric.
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
}
