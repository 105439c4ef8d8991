/*
 * Tests the events tab of the main screen, an event's detail page and its sign-up form against the
 * server AppRule runs. Rows of the RecyclerView are read through MyCollectActivityTest.row.
 * Replies arrive on worker threads and are waited for with AppRule.await. The first test covers
 * paging, pull-to-refresh, opening a row and the album purchase. The second covers the sign-up
 * form built from the server's flags.
 */
package net.eldazo.sahara.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CPManagerInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.vip.VipZoneActivity;

import static net.eldazo.sahara.ui.mine.TestUser.loggedIn;
import static net.eldazo.sahara.ui.mine.TestUser.next;
import static net.eldazo.sahara.ui.mine.TestUser.reply;
import static net.eldazo.sahara.ui.mycollect.MyCollectActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The events tab, an event's page and its sign-up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityFragmentTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Text of a view in the row at a position.
	 */
	static String text(RecyclerView list, int position, int id) throws Exception {
		return ((TextView) row(list, position, id)).getText().toString();
	}

	/**
	 * Resource id the row's status icon was made from; the list scrolls first so the row is on
	 * screen.
	 */
	static int status(RecyclerView list, int position) throws Exception {
		list.scrollToPosition(position);
		return shadowOf(((ImageView) row(list, position, R.id.img_status)).getDrawable()).getCreatedFromResId();
	}

	/** The events tab of the main screen, loaded. */
	static RecyclerView events(MainActivity main) throws Exception {
		// Clicks the events tab, waits for the list to be inflated, then for more than one item,
		// since the load-more row is counted too.
		main.findViewById(R.id.bt_main_hd).performClick();
		AppRule.await(() -> main.findViewById(R.id.recycle) != null);
		RecyclerView list = main.findViewById(R.id.recycle);
		AppRule.await(() -> list.getAdapter().getItemCount() > 1);
		return list;
	}

	/** A finger drawn down the view from its top. */
	static void pull(View view) {
		// Sends DOWN at y 10, a MOVE every 30 px from y 30 to 990, then UP at y 1000, all at x 100
		// with event times t + y. SwipeRefreshLayout sees one long downward drag from its top.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 1000; y += 30) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	@Test
	public void eventsPagedRefreshedAndOpened() throws Exception {
		loggedIn("13800000011", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView list = events(main);
		// a page of 8 and the load-more row
		assertEquals(9, list.getAdapter().getItemCount());
		assertEquals("城市夜跑10公里", text(list, 0, R.id.txt_title));
		assertEquals("滨江步道", text(list, 0, R.id.txt_locale));
		assertEquals("0人", text(list, 0, R.id.txt_joincount));
		// The first three events have different statuses, so each of the three status icons is
		// checked.
		assertEquals(R.mipmap.ic_activity_applying, status(list, 0));
		assertEquals(R.mipmap.ic_activity_doing, status(list, 1));
		assertEquals(R.mipmap.ic_activity_notapplyed, status(list, 2));

		// at the end page 2 comes, the last; pulled down at the top, page 1 again
		list.scrollBy(0, 100000);
		// Page 2 brings 2 events: 10 events plus the load-more row make 11.
		AppRule.await(() -> list.getAdapter().getItemCount() == 11);
		list.scrollBy(0, 100000);
		// await(() -> true) only idles the looper once. The count staying 11 shows that the last
		// page asks for nothing more.
		AppRule.await(() -> true);
		assertEquals(11, list.getAdapter().getItemCount());
		list.scrollToPosition(0);
		row(list, 0, 0);
		SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
		pull(refresh);
		// The drag alone starts refreshing.
		assertTrue(refresh.isRefreshing());
		// the spinner's view animation, which Robolectric does not run, ends by telling the listener
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
		// The refresh loads page 1 only, back to 8 events plus the load-more row.
		AppRule.await(() -> list.getAdapter().getItemCount() == 9 && !refresh.isRefreshing());

		row(list, 0, 0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The extras are joined into one string so the event id, the IsActivity flag and the title
		// are checked at once.
		assertEquals("1 true 城市夜跑10公里", detail.getStringExtra("articleId") + " " + detail.getBooleanExtra("IsActivity", false) + " " + detail.getStringExtra("Title"));
		main.findViewById(R.id.vip_zone).performClick();
		assertEquals(VipZoneActivity.class.getName(), next(main));
		// the album purchase goes through the music SDK, refused unless paid (test switch)
		main.findViewById(R.id.buy_zj).performClick();
		BuyAlbumActivity album = Robolectric.buildActivity(BuyAlbumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// With paid off the purchase is refused, and with it set the purchase succeeds. The switch
		// is turned off again here, and AppRule also clears it.
		assertEquals("购买失败，未付费", reply(album, R.id.buy1));
		CPManagerInterface.paid = true;
		assertEquals("购买成功", reply(album, R.id.buy4));
		CPManagerInterface.paid = false;
	}

	/**
	 * Scrolls to the row, clicks it and builds the detail screen from the intent that click
	 * started.
	 */
	static ActivityDetailActivity open(MainActivity main, RecyclerView list, int position) throws Exception {
		list.scrollToPosition(position);
		row(list, position, 0).performClick();
		return Robolectric.buildActivity(ActivityDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void signUpFormFromServerFlagsChecksAndStores() throws Exception {
		loggedIn("13800000012", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView list = events(main);
		ActivityDetailActivity detail = open(main, list, 0);
		assertEquals("活动详情", ((TextView) detail.findViewById(R.id.tv_title_text)).getText().toString());
		// The detail page loads the event's web page by its id.
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/activity/page?id=1"));
		detail.findViewById(R.id.btn_apply).performClick();
		// The form is built after the server's reply, so both the dialog and its content container
		// are awaited.
		AppRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lay_content) != null);
		Dialog form = ShadowDialog.getLatestDialog();
		ViewGroup rows = form.findViewById(R.id.lay_content);
		// the fields this event's server flags ask for, in the form's order
		String[] labels = {"姓  名:", "性  别:", "手机号码:", "服装尺码:", "紧急联系人:", "紧急联系电话号码:"};
		String[] values = {"张三", null, "13800000012", null, "李四", "13900000000"};
		// This event asks for six fields, and an empty submit names an empty field.
		assertEquals(6, rows.getChildCount());
		assertTrue(reply(form, R.id.lay_commit).endsWith("不能为空"));
		for (int i = 0; i < 6; i++) {
			// Each form row wraps a layout whose first child is the label and whose second is the
			// input. The input is an EditText for text or a Spinner for a choice, which is set to
			// item 1.
			ViewGroup row = (ViewGroup) ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
			assertEquals(labels[i], ((TextView) row.getChildAt(0)).getText().toString());
			if (values[i] != null) ((EditText) row.getChildAt(1)).setText(values[i]);
			else ((Spinner) row.getChildAt(1)).setSelection(1);
		}
		EditText name = rows.getChildAt(0).findViewById(R.id.edt);
		// With every other field filled, clearing the name alone gives the name's own message.
		name.setText("");
		assertEquals("姓名不能为空", reply(form, R.id.lay_commit));
		name.setText("张三");
		// A complete form is accepted and the dialog closes.
		assertEquals("报名成功", reply(form, R.id.lay_commit));
		assertFalse(form.isShowing());
		// the list counts the sign-up on the row opened
		AppRule.await(() -> text(list, 0, R.id.txt_joincount).equals("1人"));

		// an article (IsActivity false) offers no sign-up
		assertEquals(View.GONE, open(main, list, 3).findViewById(R.id.btn_apply).getVisibility());
	}
}
