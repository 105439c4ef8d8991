/*
 * Tests the About screen reached from the mine tab of a logged-in user: its version, market link,
 * terms page and feedback dialog. TestUser helpers log in, click, type and wait for the toast or
 * reply a click brings. The feedback test reads AppServer's list of stored feedback by reflection
 * on AppRule's private server field, so it sees exactly what reached the server.
 */
package net.eldazo.sahara.ui.aboutwe;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.server.AppServer;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.mine.TestUser;

import static net.eldazo.sahara.ui.mine.TestUser.click;
import static net.eldazo.sahara.ui.mine.TestUser.reply;
import static net.eldazo.sahara.ui.mine.TestUser.text;
import static net.eldazo.sahara.ui.mine.TestUser.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AboutWeTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Logs a user in, opens the mine tab, clicks About and builds the activity from the intent
	 * that click started.
	 */
	private AboutWe open() throws Exception {
		TestUser.loggedIn("13800000031", "abc123");
		MainActivity main = TestUser.mineTab();
		main.findViewById(R.id.tv_about_us).performClick();
		return Robolectric.buildActivity(AboutWe.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void versionMarketLinkAndAgreement() throws Exception {
		AboutWe about = open();
		assertEquals("V 1.0", text(about, R.id.tv_version_num));
		about.findViewById(R.id.tv_grade).performClick();
		Intent market = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Grading opens the market page for the app's package with ACTION_VIEW.
		assertEquals("market://details?id=net.eldazo.sahara", market.getDataString());

		about.findViewById(R.id.tv_user_agreement).performClick();
		SaharaTermsActivity terms = Robolectric.buildActivity(SaharaTermsActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals("用户协议", text(terms, R.id.tv_title_text));
		ArrayList<View> shown = new ArrayList<>();
		// The terms page body is found by its opening text, and exactly one view holds it.
		terms.getWindow().getDecorView().findViewsWithText(shown, "欢迎使用Sahara。", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		terms.findViewById(R.id.iv_title_back).performClick();
		assertTrue(terms.isFinishing());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void feedbackIsStoredAndAFailedUploadIsResent() throws Exception {
		AboutWe about = open();
		// AppRule.server and AppServer.feedbacks are private. The list reference is kept and read
		// after each submit, so later additions show in it.
		Field server = AppRule.class.getDeclaredField("server"), feedbacks = AppServer.class.getDeclaredField("feedbacks");
		server.setAccessible(true);
		feedbacks.setAccessible(true);
		final List<String> stored = (List<String>) feedbacks.get(server.get(app));

		Dialog d = click(about, R.id.tv_feedback);
		// Confirming an empty form gives a toast and stores nothing.
		d.findViewById(R.id.tv_confirm).performClick();
		assertEquals("未输入任何内容!", ShadowToast.getTextOfLatestToast());
		type(d, R.id.et_feedback_content, "希望增加夜跑模式");
		assertEquals("反馈已提交，感谢您的意见", reply(d, R.id.tv_confirm));
		// Each stored entry prints with a leading 1: before its text.
		assertEquals("[1: 希望增加夜跑模式]", stored.toString());

		// the upload fails (the session is lost); the offered resend goes through once it is back
		String token = PreferenceUtil.getString(Constants.TOKEN, null);
		// The real token is kept, then replaced, so the next upload is refused and the dialog
		// asking to resend appears.
		PreferenceUtil.commitString(Constants.TOKEN, "lost");
		d = click(about, R.id.tv_feedback);
		type(d, R.id.et_feedback_content, "配速提示音太小");
		d.findViewById(R.id.tv_confirm).performClick();
		// The resend dialog follows a reply from a worker thread, so it is awaited.
		AppRule.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_show_content) != null);
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("反馈上传失败，是否重新上传？", text(again, R.id.tv_show_content));
		// Restoring the token before confirming lets the resend succeed; the list then holds both
		// entries in order.
		PreferenceUtil.commitString(Constants.TOKEN, token);
		assertEquals("反馈已提交，感谢您的意见", reply(again, R.id.tv_confirm));
		assertEquals("[1: 希望增加夜跑模式, 1: 配速提示音太小]", stored.toString());
	}
}
