/*
 * Drives the invite flow from the personal screen: its title button opens the invite screen, whose
 * three rows open the WeChat, QQ and contacts invite screens. On the contacts screen the test
 * answers the phone picker with a contact URI, serves a fake cursor for that URI and checks the
 * SMS intent that results, with its address and body. Accounts and text lookups come from the
 * GroupActivityTest helpers.
 */
package net.eldazo.sahara.ui.friend;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;

import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.personal.PersonalActivity;

import static net.eldazo.sahara.ui.group.GroupActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Clicks the view and returns the intent the activity started from that click, which the
	 * caller uses to build the next screen.
	 */
	static Intent next(Activity a, int row) {
		a.findViewById(row).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void inviteByWeChatQqAndContacts() throws Exception {
		account("13800000001");
		PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class, next(p, R.id.title_more)).setup().get();
		assertEquals("邀请好友", text(a, R.id.title_text));
		// One activity class serves both WeChat and QQ, and the intent from each row decides its
		// title and text.
		InviteFromWQActivity wx = Robolectric.buildActivity(InviteFromWQActivity.class, next(a, R.id.tw_invite_wx)).setup().get();
		assertEquals("邀请微信好友", text(wx, R.id.title_text));
		assertEquals("把Sahara分享给微信好友，邀请TA一起运动", text(wx, R.id.tv_text2));
		InviteFromWQActivity qq = Robolectric.buildActivity(InviteFromWQActivity.class, next(a, R.id.tw_invite_qq)).setup().get();
		assertEquals("邀请QQ好友", text(qq, R.id.title_text));

		InviteFromTelListActivity tel = Robolectric.buildActivity(InviteFromTelListActivity.class, next(a, R.id.tw_invite_txl)).setup().get();
		assertEquals("邀请通讯录好友", text(tel, R.id.title_text));
		tel.findViewById(R.id.button).performClick();
		// The contacts screen starts the picker for a result, so the test takes the request from
		// the for-result queue and later answers it with the same intent.
		ShadowActivity.IntentForResult pick = shadowOf(tel).getNextStartedActivityForResult();
		assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, pick.intent.getData());
		// The picked contact is row 3 under the phone content URI, and the result below carries
		// this URI back.
		Uri contact = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "3");
		// Every column answers the same number and moveToFirst always succeeds, so whichever
		// column the screen reads gives 13900001111. close does nothing, so the fake can be closed
		// safely.
		shadowOf(tel.getContentResolver()).setCursor(contact, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return "13900001111";
			}

			public void close() {
			}
		});
		// Delivers RESULT_OK with the contact URI, as the picker would, which makes the screen
		// query the cursor and start the SMS intent.
		shadowOf(tel).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		Intent sms = shadowOf(tel).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900001111", sms.getDataString());
		assertEquals("我在用Sahara跑步和记录健康，一起来运动吧！", sms.getStringExtra("sms_body"));
	}
}
