/*
 * Tests the group screens, meaning the friend, team and company rankings and the flows to find,
 * join, create, edit and leave each, against the app's live API object. Static helpers register
 * accounts through the SMS-code API, switch the acting user by storing that user's token, sync
 * steps, and make friends and teams directly through API calls. Screen flows follow one pattern:
 * start clicks a view and builds the activity it started for a result, keeping the intent, and
 * done waits for that activity to finish, checks its toast and hands its result back to the
 * caller, which then refreshes. The invite tests reuse these helpers by static import.
 */
package net.eldazo.sahara.ui.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.Consumer;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.entity.Company;
import net.eldazo.sahara.entity.Team;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.ui.friend.AnotherInfoActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	@Rule
	public AppRule app = new AppRule();

	public static API api() {
		return Sahara.getInstance().api;
	}

	/** One API request; returns {code, msg, data} once the reply has come. */
	public static String[] call(Consumer<API.ResponseListener> request) throws Exception {
		// Slot 0 holds the code or the error, slot 1 the message and slot 2 the data.
		String[] r = new String[3];
		request.accept(new API.ResponseListener() {
			public void onResponse(int code, String msg, String data) {
				r[1] = msg;
				r[2] = data;
				// The code is stored last, so by the time the wait sees slot 0 set, the message
				// and data are already in place. On an error reply only slot 0 is set, and the
				// other two stay null.
				r[0] = String.valueOf(code);
			}

			public void onErrorResponse(String error) {
				r[0] = error;
			}
		});
		AppRule.await(() -> r[0] != null);
		return r;
	}

	/** Registers the phone through the API and signs it in: nick 跑友 + last 4 digits, 175 cm, 70 kg. */
	public static User account(String phone) throws Exception {
		// The SMS-code request returns the code as its data, and the code is passed straight into
		// validateRegister.
		String code = call(l -> api().getSMSCode(phone, "1", l))[2];
		// The nickname takes the digits after index 7, so 13800000001 becomes 跑友0001. A phone
		// number shorter than 7 characters would throw.
		User u = JSON.parseObject("{phoneNo:'" + phone + "',password:'runner1',nickName:'跑友" + phone.substring(7)
				+ "',birthDay:'1990/5/1',sex:'1',height:'175',weight:'70'}", User.class);
		User me = JSON.parseObject(call(l -> api().validateRegister(u, code, l))[2], User.class);
		as(me);
		return me;
	}

	public static void as(User u) {
		// Storing the token is all it takes to switch users: the later API calls and newly built
		// screens act as this user.
		PreferenceUtil.commitString(Constants.TOKEN, u.token);
	}

	/** The signed-in user's app syncs today's steps. */
	static void walk(int steps) throws Exception {
		walk(steps, 0);
	}

	/** The signed-in user's app syncs the steps of the day daysAgo days before today. */
	static void walk(int steps, int daysAgo) throws Exception {
		// Formatting now as yyyyMMdd and parsing it back gives today's midnight. The long
		// multiplier matters: 25 days is 2,160,000,000 ms, which overflows an int.
		long today = DateUtil.dateFormat(DateUtil.dateFormat(System.currentTimeMillis(), "yyyyMMdd"), "yyyyMMdd").getTime();
		// The day's steps are written as one hourly counter going from 0 to steps.
		WalkHistory w = new WalkHistory(null, "{\"startHour9\":\"0\",\"endHour9\":\"" + steps + "\"}", 10000, 70f,
				today - daysAgo * 86400000L, false);
		call(l -> api().syncStep(Collections.singletonList(w), l));
	}

	/** Taps the ranking's period button (0 今日, 1 本周, 2 本月) in its radio group; returns once the reply is shown. */
	static void period(View top, int group, int position) throws Exception {
		((RadioGroup) top.findViewById(group)).getChildAt(position).performClick();
		View wheel = top.findViewById(R.id.progress_wheel);
		// The ranking shows the progress wheel while a request is out, so the wheel reaching GONE
		// marks the end of the reply.
		AppRule.await(() -> wheel.getVisibility() == View.GONE);
	}

	/** a asks b to be friends; b accepts the newest request in the message centre. */
	public static void friends(User a, User b) throws Exception {
		// The method ends with b signed in, and callers rely on that.
		as(a);
		call(l -> api().addFriend(b.id, l));
		as(b);
		// The newest message is taken to be the first one in the list.
		int msg = JSON.parseArray(call(l -> api().getAllMsg(l))[2]).getJSONObject(0).getIntValue("msgId");
		call(l -> api().dealWithMessage("/Account/ConfirmAddFriend?msgId=" + msg + "&msgResultType=1", l));
	}

	public static Team team(String name, String phone, boolean confirm) {
		// The JSON is built by string concatenation, so a name containing a quote would break it.
		// A true confirm makes the team private, shown as 私密 in the search list.
		return JSON.parseObject("{name:'" + name + "',location:'江滩',bossPhoneNo:'" + phone + "',intro:'" + name
				+ "简介',isConfirm:" + confirm + "}", Team.class);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		// Looks the id up from the window's decor view, so views outside the content area are
		// found too.
		return text(a.getWindow().getDecorView(), id);
	}

	/** The text of view id in the list's row at position, once laid out. */
	public static String row(RecyclerView list, int position, int id) throws Exception {
		// Waits until pending adapter updates are applied and the row exists, so the text read
		// belongs to the latest data and not to a stale or missing holder.
		AppRule.await(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
		return text(item(list, position), id);
	}

	static View item(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static void pop(int id) {
		// Clicks a view inside the most recently shown popup window, such as the title or more
		// menu.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static GroupActivity open() {
		return Robolectric.buildActivity(GroupActivity.class).setup().get();
	}

	/** Picks a ranking (friend_top, team_top, company_top) in the title popup; returns its view once panel shows. */
	static View tab(GroupActivity g, int top, int panel) throws Exception {
		g.findViewById(R.id.title_text).performClick();
		pop(top);
		// The fragments are indexed by ranking: friends 0, teams 1, companies 2.
		View v = g.getSupportFragmentManager().getFragments().get(top == R.id.friend_top ? 0 : top == R.id.team_top ? 1 : 2).getView();
		AppRule.await(() -> v.findViewById(panel).isShown());
		return v;
	}

	/** Clicks the view and builds the screen it started for a result; started[0] keeps that intent. */
	static <T extends Activity> T start(Activity from, View v, Class<T> type, Intent[] started) {
		v.performClick();
		// The intent is kept so that done can deliver the result to the matching request.
		started[0] = shadowOf(from).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** Waits until the screen closes with the toast, then hands its result back. */
	static void done(Activity to, Activity a, Intent started, String toast) throws Exception {
		// Waits for the screen to finish before reading its result code and intent, since a finish
		// that has not happened yet would leave nothing to hand back.
		AppRule.await(a::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		shadowOf(to).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id, String toast) throws Exception {
		a.findViewById(id).performClick();
		AppRule.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Picks a gallery picture for the cover view; the crop app writes a PNG; waits for the upload. */
	public static void cover(Activity a, int view) throws Exception {
		a.findViewById(view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the gallery pick with a media URI, after which the screen asks for a crop.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop request names the output file, and the test writes a 160×160 PNG there, as a
		// crop app would.
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream png = new FileOutputStream(out)) {
			Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The screen deletes the file once its upload is done, so the file's absence marks the end
		// of the upload.
		AppRule.await(() -> !out.exists());
	}

	@Test
	public void rankingsByStepsDistanceCaloriesAndEmptyPanels() throws Exception {
		// A user with no friends, team or company sees the empty panel of each of the three
		// rankings.
		account("13800000003");
		GroupActivity e = open();
		AppRule.await(() -> e.findViewById(R.id.group_none_friend).isShown());
		tab(e, R.id.team_top, R.id.group_none_team);
		tab(e, R.id.company_top, R.id.group_none_company);
		assertEquals("公司排行", text(e, R.id.title_text));

		User a = account("13800000001");
		// a walks 3000 steps today and 4000 three days ago; b walks 5000 today and 6000 twenty
		// days ago.
		walk(3000);
		walk(4000, 3);
		User b = account("13800000002");
		walk(5000);
		walk(6000, 20);
		friends(a, b);
		// friends leaves b signed in, so b creates the team, with b as boss and no confirmation
		// needed.
		int teamId = Integer.parseInt(call(l -> api().createTeam(team("晨跑团", "13800000002", false), l))[2]);
		as(a);
		call(l -> api().addTeam(teamId, l));
		GroupActivity g = open();
		RecyclerView list = g.findViewById(R.id.layout_recycler);
		// Today b leads with 5000 steps ahead of a's 3000.
		assertEquals("跑友0002 5,000", row(list, 0, R.id.top_nickname) + " " + row(list, 0, R.id.top_count));
		assertEquals("3,000", row(list, 1, R.id.top_count));
		// 本周 ranks the last 7 days, 本月 the last 30
		View friendTop = g.getSupportFragmentManager().getFragments().get(0).getView();
		period(friendTop, R.id.friend_radio_group, 1);
		// Over the week a has 3000 + 4000 = 7000, ahead of b's 5000, since b's older walk is
		// outside 7 days.
		assertEquals("跑友0001 7,000", row(list, 0, R.id.top_nickname) + " " + row(list, 0, R.id.top_count));
		period(friendTop, R.id.friend_radio_group, 2);
		// Over the month b has 5000 + 6000 = 11000, ahead of a's 7000.
		assertEquals("跑友0002 11,000", row(list, 0, R.id.top_nickname) + " " + row(list, 0, R.id.top_count));
		g.findViewById(R.id.title_more).performClick();
		pop(R.id.distance_top);
		// The more menu switches the measure, and the list reloads asynchronously, so the test
		// waits for the expected value.
		AppRule.await(() -> "2.50".equals(row(list, 0, R.id.top_count)));
		g.findViewById(R.id.title_more).performClick();
		pop(R.id.calories_top);
		AppRule.await(() -> "108.78".equals(row(list, 1, R.id.top_count)));
		assertEquals("卡路里 181.30", text(g, R.id.tab_text) + " " + row(list, 0, R.id.top_count));
		View team = tab(g, R.id.team_top, R.id.group_have_team);
		assertEquals("晨跑团", text(team, R.id.team_name));
		RecyclerView members = team.findViewById(R.id.layout_recycler);
		// Today b's 5000 puts the boss first, so a is row 1.
		assertEquals("跑友0001", row(members, 1, R.id.top_nickname));
		period(team, R.id.team_radio_group, 1);
		assertEquals("跑友0001 7,000", row(members, 0, R.id.top_nickname) + " " + row(members, 0, R.id.top_count));
		// the manager dismisses the team meanwhile: the next period is refused with a tip and the wheel stops
		as(b);
		call(l -> api().outTeam(l));
		as(a);
		period(team, R.id.team_radio_group, 2);
		// The server refuses the request with this message, and period() returning at all shows
		// that the wheel stopped.
		assertEquals("并未加入团队", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findAddAndDeleteFriends() throws Exception {
		User c = account("13800000003");
		User b = account("13800000002");
		// a is registered last, so a is the one signed in.
		User a = account("13800000001");
		Intent[] started = new Intent[1];
		GroupActivity g0 = open();
		AddFriendActivity find = start(g0, g0.findViewById(R.id.group_add_friend), AddFriendActivity.class, started);
		RecyclerView list = find.findViewById(R.id.layout_recycler);
		// The find list shows other users before any search, with c first.
		assertEquals("跑友0003", row(list, 0, R.id.top_nickname));
		type(find, R.id.friend_search_content, "0002");
		find.findViewById(R.id.friend_search).performClick();
		AppRule.await(() -> list.getAdapter().getItemCount() == 1);
		item(list, 0).findViewById(R.id.top_add).performClick();
		AppRule.await(find::isFinishing);
		// Adding sends a request, and the screen finishes with result code 200.
		assertEquals("添加成功 200", ShadowToast.getTextOfLatestToast() + " " + shadowOf(find).getResultCode());

		AddFriendActivity again = start(g0, g0.findViewById(R.id.group_add_friend), AddFriendActivity.class, started);
		RecyclerView rows = again.findViewById(R.id.layout_recycler);
		// This call only waits for row 1 to be laid out, so that item() below finds it.
		row(rows, 1, R.id.top_nickname);
		AnotherInfoActivity info = info(again, item(rows, 1), started);
		// BMI is 70 / 1.75² = 22.86, shown as 22.9. The button still reads 添加好友 because they are
		// not yet friends.
		assertEquals("跑友0002的资料 175 70.0 22.9 10000 添加好友", text(info, R.id.title_text) + " " + text(info, R.id.tv_height) + " "
				+ text(info, R.id.tv_weight) + " " + text(info, R.id.tv_bmi) + " " + text(info, R.id.tv_goal) + " " + text(info, R.id.delete_friend));
		// a's earlier request to b is still pending, so adding again is refused with a tip.
		tap(info, R.id.delete_friend, "已发送过好友请求");

		friends(a, b);
		// c befriends a as well, and this leaves a signed in.
		friends(c, a);
		GroupActivity g = open();
		RecyclerView top = g.findViewById(R.id.layout_recycler);
		assertEquals("跑友0002", row(top, 1, R.id.top_nickname));
		AnotherInfoActivity other = info(g, item(top, 1), started);
		other.findViewById(R.id.delete_friend).performClick();
		done(g, other, started[0], "删除好友成功");
		// After the delete only a and c remain, and c moves up to row 1.
		AppRule.await(() -> top.getAdapter().getItemCount() == 2);
		assertEquals("跑友0003", row(top, 1, R.id.top_nickname));
	}

	/** A user's profile opened from a list row, once loaded. */
	static AnotherInfoActivity info(Activity from, View rowView, Intent[] started) throws Exception {
		AnotherInfoActivity a = start(from, rowView, AnotherInfoActivity.class, started);
		// The profile fills in from a reply, so the nickname label being non-empty marks it as
		// loaded.
		AppRule.await(() -> text(a, R.id.tv_nickname).length() > 0);
		return a;
	}

	@Test
	public void searchTeamsPagedJoinAndDetail() throws Exception {
		User me = account("13800000020");
		// Eleven users each create a team 跑团n with phone 13800000001 to 13800000011. Only 跑团11
		// needs confirmation.
		for (int i = 1; i <= 11; i++) {
			int n = i;
			String phone = String.format("138000000%02d", n);
			account(phone);
			call(l -> api().createTeam(team("跑团" + n, phone, n == 11), l));
		}
		// account() switched users, so me is signed in again before the screens open.
		as(me);
		GroupActivity g = open();
		View teamTop = tab(g, R.id.team_top, R.id.group_none_team);
		Intent[] started = new Intent[1];
		AddTeamActivity a = start(g, teamTop.findViewById(R.id.group_add_team), AddTeamActivity.class, started);
		RecyclerView list = a.findViewById(R.id.layout_recycler);
		assertEquals("跑团2 公开/1人", row(list, 1, R.id.team_title) + " " + row(list, 1, R.id.team_state_tv));
		// Scrolling to the end loads the next page, giving 12 items. Scrolling again finds no more
		// and shows the 无更多数据 toast.
		list.scrollBy(0, 10000);
		AppRule.await(() -> list.getAdapter().getItemCount() == 12);
		list.scrollBy(0, 10000);
		AppRule.await(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// 跑团1 matches 跑团1, 跑团10 and 跑团11, three rows.
		search(a, "跑团1", 3);
		assertEquals("私密/1人", row(list, 2, R.id.team_state_tv));
		item(list, 2).findViewById(R.id.team_add).performClick();
		AppRule.await(a::isFinishing);
		// Applying to a team that needs confirmation gives 申请加入跑团成功, while an open team gives
		// 加入跑团成功 (below).
		assertEquals("申请加入跑团成功", ShadowToast.getTextOfLatestToast());

		AddTeamActivity b = start(g, teamTop.findViewById(R.id.group_add_team), AddTeamActivity.class, started);
		RecyclerView rows = b.findViewById(R.id.layout_recycler);
		search(b, "跑团2", 1);
		item(rows, 0).performClick();
		// The detail screen is started as a plain activity, not for a result.
		TeamDetailActivity detail = Robolectric.buildActivity(TeamDetailActivity.class, shadowOf(b).getNextStartedActivity()).setup().get();
		assertEquals("跑团2简介 跑友0002", text(detail, R.id.team_other_name) + " " + row(detail.findViewById(R.id.layout_recycler), 0, R.id.top_nickname));
		item(rows, 0).findViewById(R.id.team_add).performClick();
		done(g, b, started[0], "加入跑团成功");
		AppRule.await(() -> teamTop.findViewById(R.id.group_have_team).isShown());

		// a joined team's row, bound where a team to join was, keeps no join listener
		AddTeamActivity c = start(g, teamTop.findViewById(R.id.group_add_team), AddTeamActivity.class, started);
		RecyclerView again = c.findViewById(R.id.layout_recycler);
		assertEquals("加入", row(again, 0, R.id.team_add));
		search(c, "跑团2", 1);
		AppRule.await(() -> "已加入".equals(row(again, 0, R.id.team_add)));
		assertFalse(item(again, 0).findViewById(R.id.team_add).hasOnClickListeners());
	}

	/** Searches once the first page (all teams) has come. */
	static void search(AddTeamActivity a, String key, int rows) throws Exception {
		RecyclerView list = a.findViewById(R.id.layout_recycler);
		// The search is sent only after the first page has shown, so a late first-page reply
		// cannot overwrite the search results.
		AppRule.await(() -> list.getAdapter().getItemCount() >= 11);
		type(a, R.id.group_search_content, key);
		a.findViewById(R.id.group_search).performClick();
		// The list holds one item more than the matching teams, so the wait counts rows + 1.
		AppRule.await(() -> list.getAdapter().getItemCount() == rows + 1);
	}

	static View popView(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Picks y/M/d H:m in the time dialog the button opens. */
	static void time(NewActActivity a, int button, int... ymdhm) {
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		int[] wheels = {R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_hour, R.id.wheel_minute};
		int[] first = {2015, 1, 1, 0, 0};
		// The wheels start at 2015, January, day 1, hour 0 and minute 0, so each index is the
		// value minus that start: 2030 → 15, June → 5, minute 30 → 30.
		for (int i = 0; i < 5; i++) ((WheelView) d.findViewById(wheels[i])).setCurrentItem(ymdhm[i] - first[i]);
		d.findViewById(R.id.sure).performClick();
	}

	@Test
	public void teamWithCoverEventMembersLeaveAndDismiss() throws Exception {
		User b = account("13800000002");
		User c = account("13800000003");
		User me = account("13800000001");
		GroupActivity g = open();
		View teamTop = tab(g, R.id.team_top, R.id.group_none_team);
		Intent[] started = new Intent[1];
		NewTeamActivity n = start(g, teamTop.findViewById(R.id.group_create_team), NewTeamActivity.class, started);
		type(n, R.id.new_group_name, "晨跑团");
		type(n, R.id.new_group_location, "江滩");
		type(n, R.id.new_group_contact, "12345");
		// 12345 is rejected as a contact phone, and with a valid phone the missing intro is
		// reported next.
		tap(n, R.id.new_group, "请正确填写联系人电话");
		type(n, R.id.new_group_contact, "13800000001");
		tap(n, R.id.new_group, "请填写跑团简介");
		cover(n, R.id.team_image);
		type(n, R.id.new_group_intro, "每天六点");
		n.findViewById(R.id.new_group).performClick();
		done(g, n, started[0], "创建跑团成功");
		Team made = shadowOf(n).getResultIntent().getParcelableExtra("Team");
		// The message is the cover URL itself, so a failure shows the URL that did not match.
		assertTrue(made.cover, made.cover.matches("http://.*/files/pic_\\d+_\\d+\\.png"));

		NewActActivity act = start(g, teamTop.findViewById(R.id.create_act), NewActActivity.class, started);
		type(act, R.id.new_act_name, "江滩十公里");
		tap(act, R.id.act_save, "请填写活动地点");
		type(act, R.id.new_act_location, "江滩公园");
		time(act, R.id.new_act_begin, 2030, 6, 9, 19, 30);
		time(act, R.id.new_act_end, 2030, 6, 9, 18, 0);
		// An end of 18:00 before the 19:30 start is refused. An end on the next morning is
		// accepted.
		tap(act, R.id.act_save, "结束时间不能比开始时间小");
		time(act, R.id.new_act_end, 2030, 6, 10, 7, 0);
		act.findViewById(R.id.act_save).performClick();
		done(g, act, started[0], "创建活动成功");
		// The creator is shown as already joined in the new event.
		assertEquals("2030/6/9 至 2030/6/10 已加入", text(teamTop, R.id.notify_act_time) + " " + text(teamTop, R.id.notify_act_add));

		// c and then b join the team, which leaves b signed in.
		for (User u : new User[]{c, b}) {
			as(u);
			call(l -> api().addTeam(made.id, l));
		}
		GroupActivity gb = open();
		View top = tab(gb, R.id.team_top, R.id.team_activity_layout);
		assertEquals("江滩十公里 加入", text(top, R.id.notify_act_name) + " " + text(top, R.id.notify_act_add));
		ActDetailActivity d = start(gb, top.findViewById(R.id.team_activity_layout), ActDetailActivity.class, started);
		assertEquals("江滩公园 跑友0001", text(d, R.id.notify_act_address) + " " + row(d.findViewById(R.id.layout_recycler), 0, R.id.top_nickname));
		d.findViewById(R.id.notify_act_add).performClick();
		done(gb, d, started[0], "加入活动成功");
		// Once b has joined the event, its button is disabled, and the event lists two members:
		// the creator and b.
		assertFalse(top.findViewById(R.id.notify_act_add).isEnabled());
		assertEquals(2, JSON.parseArray(call(l -> api().actMembers(l))[2]).size());
		gb.findViewById(R.id.title_more).performClick();
		NewTeamActivity member = start(gb, popView(R.id.team_setting), NewTeamActivity.class, started);
		// A plain member's settings screen hides the check option, and its main button leaves the
		// team.
		assertFalse(member.findViewById(R.id.team_check_layout).isShown());
		member.findViewById(R.id.new_group).performClick();
		done(gb, member, started[0], "退出团队成功");

		as(me);
		GroupActivity g2 = open();
		View top2 = tab(g2, R.id.team_top, R.id.group_have_team);
		// After b leaves, only the manager and c remain.
		AppRule.await(() -> ((RecyclerView) top2.findViewById(R.id.layout_recycler)).getAdapter().getItemCount() == 2);
		Intent[] setting = new Intent[1];
		g2.findViewById(R.id.title_more).performClick();
		NewTeamActivity view = start(g2, popView(R.id.team_setting), NewTeamActivity.class, setting);
		ManagerMemberActivity m = start(view, view.findViewById(R.id.team_member_manager), ManagerMemberActivity.class, started);
		RecyclerView members = m.findViewById(R.id.layout_recycler);
		assertEquals("跑友0001", row(members, 0, R.id.company_name));
		item(members, 0).findViewById(R.id.company_delete).performClick();
		// Deleting the manager's own row is refused with a message that the user is not a team
		// member.
		AppRule.await(() -> "该用户不是跑团成员".equals(ShadowToast.getTextOfLatestToast()));
		item(members, 1).findViewById(R.id.company_delete).performClick();
		AppRule.await(() -> members.getAdapter().getItemCount() == 1);
		m.findViewById(R.id.title_back).performClick();
		// The member screen hands its result back when closed with the back button.
		done(view, m, started[0], "删除成功");
		view.findViewById(R.id.new_group).performClick();
		done(g2, view, setting[0], "退出团队成功");
		assertTrue(top2.findViewById(R.id.group_none_team).isShown());
		// The manager leaving dismisses the team, and the API then reports that the user is in no
		// team.
		assertEquals("并未加入团队", call(l -> api().teamStepsTop(0, l))[1]);
	}

	static void department(NewCompanyActivity n, String name) {
		n.findViewById(R.id.add_department).performClick();
		LinearLayout rows = n.findViewById(R.id.add_department_layout);
		((EditText) ((TableRow) rows.getChildAt(rows.getChildCount() - 2)).getChildAt(1)).setText(name);
	}

	static String department(View companyTop, int position, int id) {
		ExpandableListView list = companyTop.findViewById(R.id.layout_ex_list);
		// Gives an empty string past the last group, so that waits can poll before the rows
		// arrive.
		if (position >= list.getExpandableListAdapter().getGroupCount()) return "";
		// The group view is built fresh from the adapter with no convertView, so it reflects the
		// adapter's current data.
		return text(list.getExpandableListAdapter().getGroupView(position, false, null, list), id);
	}

	@Test
	public void createEditJoinCompanyWithCodeAndLeave() throws Exception {
		// me walks 5000 steps today and 4000 three days ago; 13800000001 walks 3000 today and
		// creates the company.
		User me = account("13800000002");
		walk(5000);
		walk(4000, 3);
		account("13800000001");
		walk(3000);
		GroupActivity g = open();
		View top = tab(g, R.id.company_top, R.id.group_none_company);
		Intent[] started = new Intent[1];
		NewCompanyActivity n = start(g, top.findViewById(R.id.create_company), NewCompanyActivity.class, started);
		type(n, R.id.new_company_name, "沙漠科技");
		type(n, R.id.new_company_intro, "一起跑");
		tap(n, R.id.new_company_team, "请填写公司验证码");
		type(n, R.id.new_company_code, "4321");
		n.findViewById(R.id.new_company_count).performClick();
		Dialog num = ShadowDialog.getLatestDialog();
		((WheelView) num.findViewById(R.id.wheel_count)).setCurrentItem(4);
		num.findViewById(R.id.sure).performClick();
		department(n, "");
		// A department row left empty blocks adding another row.
		tap(n, R.id.add_department, "请输入部门名称");
		department(n, "研发");
		department(n, "市场");
		cover(n, R.id.company_image);
		n.findViewById(R.id.new_company_team).performClick();
		done(g, n, started[0], "公司团队创建成功");
		// Polls until the second department, 市场, shows with 0 members.
		AppRule.await(() -> "市场（0）".equals(department(top, 1, R.id.department_name)));

		g.findViewById(R.id.title_more).performClick();
		NewCompanyActivity edit = start(g, popView(R.id.team_setting), NewCompanyActivity.class, started);
		assertEquals("4321 500人以下", text(edit, R.id.new_company_code) + " " + text(edit, R.id.new_company_count));
		type(edit, R.id.new_company_intro, "每周跑三次");
		edit.findViewById(R.id.new_company_team).performClick();
		done(g, edit, started[0], "更新公司团队成功");
		Company saved = shadowOf(edit).getResultIntent().getParcelableExtra("Company");
		assertTrue(saved.cover, saved.cover.endsWith(".png"));

		as(me);
		GroupActivity gm = open();
		View mine = tab(gm, R.id.company_top, R.id.group_none_company);
		AddCompanyActivity add = start(gm, mine.findViewById(R.id.add_company), AddCompanyActivity.class, started);
		RecyclerView list = add.findViewById(R.id.layout_recycler);
		assertEquals("每周跑三次", row(list, 0, R.id.company_intro));
		for (String code : new String[]{"1111", "4321"}) {
			item(list, 0).findViewById(R.id.company_add).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.et_content_text)).setText(code);
			d.findViewById(R.id.tv_confirm).performClick();
			// The wrong code 1111 is refused. The right one, 4321, sends the request and closes
			// the screen.
			AppRule.await(() -> ShadowToast.getTextOfLatestToast().startsWith(code.equals("1111") ? "验证码错误" : "申请加入"));
		}
		AppRule.await(add::isFinishing);

		GroupActivity gj = open();
		View joined = tab(gj, R.id.company_top, R.id.group_have_company);
		// 研发 has both users, and today it counts 3000 + 5000 = 8000.
		assertEquals("研发（2） 8,000", department(joined, 0, R.id.department_name) + " " + department(joined, 0, R.id.department_count));
		period(joined, R.id.company_radio_btn, 1);
		// Over the week, me's walk from three days ago is added: 3000 + 5000 + 4000 = 12000.
		assertEquals("研发（2） 12,000", department(joined, 0, R.id.department_name) + " " + department(joined, 0, R.id.department_count));
		gj.findViewById(R.id.title_more).performClick();
		NewCompanyActivity out = start(gj, popView(R.id.team_setting), NewCompanyActivity.class, started);
		// A member's company settings hide the add-department button.
		assertFalse(out.findViewById(R.id.add_department).isShown());
		out.findViewById(R.id.out_company_team).performClick();
		done(gj, out, started[0], "退出团队成功");
		assertTrue(joined.findViewById(R.id.group_none_company).isShown());

		// after leaving, a company of one's own is created and ranked on the same screen
		NewCompanyActivity own = start(gj, joined.findViewById(R.id.create_company), NewCompanyActivity.class, started);
		type(own, R.id.new_company_name, "绿洲");
		type(own, R.id.new_company_intro, "新团队");
		type(own, R.id.new_company_code, "1");
		own.findViewById(R.id.new_company_team).performClick();
		done(gj, own, started[0], "公司团队创建成功");
		// me is alone in the new company, with today's 5000 steps.
		AppRule.await(() -> "绿洲（1） 5,000".equals(department(joined, 0, R.id.department_name) + " " + department(joined, 0, R.id.department_count)));
	}
}
