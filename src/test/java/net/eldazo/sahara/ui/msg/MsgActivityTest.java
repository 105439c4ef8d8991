/*
 * Builds three accounts and, through helpers imported from GroupActivityTest, has one account
 * create a team. The other two then send a friend request and a join request, and the team owner's
 * MsgActivity is checked. Its left tab lists those requests, each answered in a dialog. Its right
 * tab holds system messages, opened in MsgDetailActivity. Last, the refused user's own list must
 * show the refusal.
 */
package net.eldazo.sahara.ui.msg;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.User;

import static net.eldazo.sahara.ui.group.GroupActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * findViewHolderForAdapterPosition returns null for rows not laid out, so only visible rows
	 * can be opened. The detail screen is built from the intent that tap started.
	 */
	static MsgDetailActivity detail(MsgActivity a, RecyclerView list, int position) {
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		return Robolectric.buildActivity(MsgDetailActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** Answers the request in the list's row with the dialog's button; returns the dialog's name line. */
	static String answer(RecyclerView list, int position, int button, String toast) throws Exception {
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The name is read from the dialog's user block before the button is tapped.
		String name = text(d.findViewById(R.id.tb_user_info), R.id.tv_userName);
		d.findViewById(button).performClick();
		// Waits until the latest tip equals the given text. If that text is already the latest
		// tip, the wait ends at once.
		AppRule.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		return name;
	}

	@Test
	public void readMessagesAcceptAndRefuseRequests() throws Exception {
		User c = account("13800000003");
		User b = account("13800000002");
		User a = account("13800000001");
		// Index 2 of the reply array holds the new team's id as text.
		int team = Integer.parseInt(call(l -> api().createTeam(team("晨跑团", "13800000001", true), l))[2]);
		as(b);
		call(l -> api().addFriend(a.id, l));
		as(c);
		// Index 1 of the reply array holds the reply's message.
		assertEquals("申请已发送", call(l -> api().addTeam(team, l))[1]);

		as(a);
		MsgActivity m = Robolectric.buildActivity(MsgActivity.class).setup().get();
		RecyclerView dyn = m.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
		assertEquals("跑友0003 申请加入跑团 晨跑团", row(dyn, 0, R.id.text));
		assertEquals("跑友0002 请求添加你为好友", row(dyn, 1, R.id.text));
		m.findViewById(R.id.tab_right).performClick();
		RecyclerView sys = m.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler);
		assertEquals("欢迎加入Sahara，开始你的第一次运动吧！", row(sys, 0, R.id.tv_message));
		MsgDetailActivity welcome = detail(m, sys, 0);
		// The welcome message shows the tb_sahara block; the user's request opened below hides it.
		assertTrue(welcome.findViewById(R.id.tb_sahara).isShown());
		// The time must read as yyyy-MM-dd HH:mm:ss.
		assertTrue(text(welcome, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		m.findViewById(R.id.tab_left).performClick();
		assertEquals("跑友0002", answer(dyn, 1, R.id.sure, "已同意"));
		// After the friend request is accepted, the friends ranking lists two entries.
		assertEquals(2, JSON.parseArray(call(l -> api().friendStepsTop(0, l))[2]).size());
		// Passing the tip already shown lets the wait end at once; the request in row 0 stays open
		// and is refused next.
		answer(dyn, 0, R.id.cancel, "已同意");
		assertEquals("跑友0003", answer(dyn, 0, R.id.refuse, "已拒绝"));
		// After the refused join, the team's ranking holds one entry.
		assertEquals(1, JSON.parseArray(call(l -> api().teamSearchTop(team, l))[2]).size());
		MsgDetailActivity read = detail(m, dyn, 1);
		assertFalse(read.findViewById(R.id.tb_sahara).isShown());
		assertEquals("跑友0002 请求添加你为好友", text(read, R.id.tv_message));
		// The answered request in row 0 is drawn in the grey text colour.
		int grey = m.getResources().getColor(R.color.text2_clr);
		assertEquals(grey, ((TextView) dyn.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text)).getCurrentTextColor());

		as(c);
		MsgActivity mc = Robolectric.buildActivity(MsgActivity.class).setup().get();
		View list = mc.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler);
		// The refused user finds the refusal as the first row of their own list.
		assertEquals("跑友0001 拒绝了你的请求", row((RecyclerView) list, 0, R.id.text));
	}
}
