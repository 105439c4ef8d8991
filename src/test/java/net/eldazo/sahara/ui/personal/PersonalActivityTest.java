/*
 * Robolectric tests for the personal profile screen, checked against both the local Setting and
 * the server's copy of the user. open waits until the user name is filled, which means the profile
 * reply has arrived; edit taps a row, types into its edit dialog and waits for a toast; server
 * reads the user back through the API. The static helpers account, call, api, text and cover come
 * from GroupActivityTest and logIn from SportActivityTest. The tests edit every field, show that a
 * profile that failed to load leaves the name unchanged, and show that logout uploads local walk,
 * run and heart data before it clears the database and token.
 */
package net.eldazo.sahara.ui.personal;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.db.DaoSession;
import net.eldazo.sahara.entity.Setting;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.model.Heart;
import net.eldazo.sahara.model.RunHistory;
import net.eldazo.sahara.model.TargetStep;
import net.eldazo.sahara.model.TargetWeight;
import net.eldazo.sahara.model.WalkHistory;
import net.eldazo.sahara.tool.step.StepService;
import net.eldazo.sahara.tool.widget.wheel.WheelView;

import static net.eldazo.sahara.ui.group.GroupActivityTest.*;
import static net.eldazo.sahara.ui.sport.SportActivityTest.logIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalActivityTest {

	@Rule
	public AppRule app = new AppRule();

	static PersonalActivity open() throws Exception {
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// The name view stays empty until the profile reply fills it, so a non-empty name means
		// the other fields can be read.
		AppRule.await(() -> text(p, R.id.tv_userName).length() > 0);
		return p;
	}

	/** Types the value into the edit dialog the row opens (a number by its keys) and waits for the server's reply. */
	static void edit(PersonalActivity p, int row, String value) throws Exception {
		p.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText field = d.findViewById(R.id.et_content_text);
		// Digits and dots go in as key events rather than setText, so the field's own key handling
		// applies as it would to typing.
		if (value.matches("[0-9.]+")) {
			for (char c : value.toCharArray()) {
				// Maps each character to a key code: '6' gives KEYCODE_0 + 6, and '.' gives
				// KEYCODE_PERIOD.
				int key = c == '.' ? KeyEvent.KEYCODE_PERIOD : KeyEvent.KEYCODE_0 + c - '0';
				field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
				// Each key is sent as a down and an up event, as a real press is.
				field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
			}
		} else {
			// Any other text, the empty string included, is set directly: "" does not match the
			// pattern because + needs at least one character.
			field.setText(value);
		}
		// The toast record is cleared before confirming so the wait sees only the toast this edit
		// produces, not one left by an earlier edit.
		ShadowToast.reset();
		d.findViewById(R.id.tv_confirm).performClick();
		AppRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	static User server() throws Exception {
		// Element 2 of call's result is parsed as the user's JSON.
		return JSON.parseObject(call(l -> api().getUserInfo(l))[2], User.class);
	}

	@Test
	public void editEachFieldOnServerAndSetting() throws Exception {
		account("13800000001");
		PersonalActivity p = open();
		// The account starts with these profile values, so the later asserts show what the edits
		// changed.
		assertEquals("男 1990/5/1 70kg 175cm 50cm", text(p, R.id.tv_sex) + " " + text(p, R.id.tv_birthday) + " "
				+ text(p, R.id.tv_bodyWeight) + " " + text(p, R.id.tv_bodyHeight) + " " + text(p, R.id.tv_stepLength));
		edit(p, R.id.tr_userName, "");
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		edit(p, R.id.tr_userName, "飞毛腿");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		edit(p, R.id.tr_bodyWeight, "65");
		// height and step length take whole numbers: the point key does nothing
		edit(p, R.id.tr_bodyHeight, "17.3");
		edit(p, R.id.tr_stepLength, "6.8");
		// 17.3 and 6.8 become 173 and 68: without the point, the digits join into one whole
		// number.
		assertEquals("173cm 68cm", text(p, R.id.tv_bodyHeight) + " " + text(p, R.id.tv_stepLength));
		p.findViewById(R.id.tr_birthday).performClick();
		Dialog birth = ShadowDialog.getLatestDialog();
		((WheelView) birth.findViewById(R.id.wheel_year)).setCurrentItem(92);
		birth.findViewById(R.id.sure).performClick();
		// Wheel item 92 gives 1992 while month and day stay as they were.
		assertEquals("1992/5/1", text(p, R.id.tv_birthday));
		p.findViewById(R.id.tr_sex).performClick();
		ShadowToast.reset();
		// Choosing woman sends the change, and the toast wait marks the server's reply, as in
		// edit.
		ShadowDialog.getLatestDialog().findViewById(R.id.sex_woman).performClick();
		AppRule.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The avatar is changed last; the server check below polls until its upload has finished.
		cover(p, R.id.iv_userIco);

		Setting s = Setting.getInstance(p);
		// Setting holds the local copy: weight as a float, 65.0, and sex as 2 after the woman
		// choice.
		assertEquals("65.0 173 68 2 1992/5/1", s.getWeight() + " " + s.getHeight() + " " + s.getStepLength() + " " + s.getSex() + " " + s.getDate());
		// The avatar upload ends after the toasts, so the server is polled until headPic ends in
		// .png.
		AppRule.await(() -> server().headPic.endsWith(".png"));
		User u = server();
		// u is kept for the last check, where the headPic sent back as the result must equal the
		// server's.
		assertEquals("飞毛腿 65 173 68 2 1992/5/1", u.nickName + " " + u.weight + " " + u.height + " " + u.distanceStep + " " + u.sex + " " + u.birthDay);
		assertEquals("女 65kg", text(p, R.id.tv_sex) + " " + text(p, R.id.tv_bodyWeight));
		// a decimal weight is kept as entered: logging in again stores it back into the setting
		edit(p, R.id.tr_bodyWeight, "63.5");
		assertEquals("63.5kg", text(p, R.id.tv_bodyWeight));
		shadowOf(p.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(p).clearNextStartedActivities(); // the photo pickers cover() started
		logIn("13800000001", "runner1");
		// Zero tolerance is enough because 63.5 is exact as a float.
		assertEquals(63.5f, Setting.getInstance(p).getWeight(), 0f);
		assertEquals("63.5", server().weight);
		p.onBackPressed();
		Intent back = shadowOf(p).getResultIntent();
		// Going back sets result 200 with the new nick name and the server's avatar address for
		// the screen that opened this one.
		assertEquals(200, shadowOf(p).getResultCode());
		assertEquals("飞毛腿 " + u.headPic, back.getStringExtra("NickName") + " " + back.getStringExtra("headPic"));
	}

	@Test
	public void aProfileThatDidNotLoadIsNotEdited() throws Exception {
		account("13800000001");
		// An invalid token makes the profile request fail, so the fields stay empty.
		PreferenceUtil.commitString(Constants.TOKEN, "expired");
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// The wait ends when the latest dialog has closed after the failed request.
		AppRule.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		p.findViewById(R.id.tr_userName).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_content_text)).setText("飞毛腿");
		d.findViewById(R.id.tv_confirm).performClick();
		// The name is still empty after confirming, so no edit was applied to a profile that never
		// loaded.
		assertEquals("", text(p, R.id.tv_userName));
	}

	@Test
	public void logoutUploadsLocalDataThenClearsIt() throws Exception {
		User me = account("13800000001");
		DaoSession db = Sahara.getInstance().session;
		// day is a timestamp 24 hours earlier, so the seeded records belong to a past day and not
		// to today.
		long day = System.currentTimeMillis() - 24 * 3600 * 1000L;
		// The walk record holds an end value of 4200 for hour 8, which the server read-back at the
		// end expects.
		db.getWalkHistoryDao().insert(new WalkHistory(null, "{\"startHour8\":\"0\",\"endHour8\":\"4200\"}", 8000, 70f, day, false));
		db.getRunHistoryDao().insert(new RunHistory(null, "{\"startHour7\":\"0\",\"endHour7\":\"3000\"}", 5, 70f, day, false));
		db.getHeartDao().insert(new Heart(null, day, 72, false));
		db.getTargetWeightDao().insert(new TargetWeight(null, 70, 5, 65, 0, day, day, 2031, 1, 1));
		db.getTargetStepDao().insert(new TargetStep(1L, 20));

		// an expired sign-in fails the walk upload: nothing is cleared
		PreferenceUtil.commitString(Constants.TOKEN, "expired");
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		p.findViewById(R.id.bt_logout).performClick();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals("确定注销当前账号吗？注销前会先同步本地数据。", text(quit.getWindow().getDecorView(), R.id.tv_dialogMessage));
		quit.findViewById(R.id.sure).performClick();
		// After the failed upload the retry toast shows, the logout button is enabled again and
		// the screen stays open.
		AppRule.await(() -> "注销失败请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(p.findViewById(R.id.bt_logout).isEnabled());
		assertFalse(p.isFinishing());
		// today's steps were saved as a row beside the stored day
		assertEquals(2, db.getWalkHistoryDao().count());

		// The second attempt, after as(me), gets through the uploads.
		as(me);
		p.findViewById(R.id.bt_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure).performClick();
		// Logout ends when the screen finishes; the checks below show result OK, StepService
		// stopped, all five tables empty, the token cleared and first_use stored as false.
		AppRule.await(p::isFinishing);
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals(StepService.class.getName(), shadowOf(p.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, db.getWalkHistoryDao().count() + db.getRunHistoryDao().count() + db.getHeartDao().count()
				+ db.getTargetWeightDao().count() + db.getTargetStepDao().count());
		assertEquals("", PreferenceUtil.getString(Constants.TOKEN, ""));
		assertFalse(PreferenceUtil.getBoolean("first_use", true));

		as(me);
		// The uploaded data is read back from the server: the walk value 4200, one run and a heart
		// rate of 72.
		assertEquals(4200, JSON.parseArray(call(l -> api().getWalkData(l))[2]).getJSONObject(0)
				.getJSONObject("dayData").getIntValue("endHour8"));
		assertEquals(1, JSON.parseArray(call(l -> api().getRunData(l))[2]).size());
		assertEquals(72, JSON.parseArray(call(l -> api().getHeart(l))[2]).getJSONObject(0).getIntValue("heartRate"));
	}
}
