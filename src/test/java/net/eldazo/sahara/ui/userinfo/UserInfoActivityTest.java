/*
 * Robolectric tests of the profile screen: editing each field, saving, handing the result back to
 * the mine tab, keeping the birthday picker across a rotation, setting a head picture, and the
 * state after a failed load. Each test logs in an account through TestUser and opens the screen
 * with open, which returns only once the profile has loaded. The tests read the screen through
 * shown and press save through save. The AppRule rule wraps every test, and its await is the
 * polling the helpers rely on.
 */
package net.eldazo.sahara.ui.userinfo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.google.common.io.ByteStreams;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.URL;

import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.AppRule;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.tool.widget.wheel.WheelView;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.mine.TestUser;

import static net.eldazo.sahara.ui.mine.TestUser.click;
import static net.eldazo.sahara.ui.mine.TestUser.text;
import static net.eldazo.sahara.ui.mine.TestUser.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {

	@Rule
	public AppRule app = new AppRule();

	/**
	 * Builds the screen through create, start and resume, then waits until the height text is
	 * filled in, which is the sign here that the profile load finished. The intent may be null, as
	 * when the screen is reopened only to read what was stored.
	 */
	private static UserInfoActivity open(Intent intent) throws Exception {
		final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
		AppRule.await(() -> text(info, R.id.tv_my_info_height).length() > 0);
		return info;
	}

	/**
	 * Joins the five shown fields with single spaces. An empty field leaves two spaces in a row:
	 * an account with no birthday reads "跑友0011 男  172cm 65Kg".
	 */
	private static String shown(Activity info) {
		return text(info, R.id.tv_my_info_nick) + " " + text(info, R.id.tv_my_info_sex) + " " + text(info, R.id.tv_my_info_birthday)
				+ " " + text(info, R.id.tv_my_info_height) + " " + text(info, R.id.tv_my_info_weight);
	}

	/**
	 * Waits until the button is enabled again after the click. The screen keeps it disabled while
	 * the request runs, so this returns after a success or a failure alike, and the caller tells
	 * the two apart by the toast.
	 */
	private static void save(final Activity info) throws Exception {
		info.findViewById(R.id.tv_save_user_info).performClick();
		AppRule.await(() -> info.findViewById(R.id.tv_save_user_info).isEnabled());
	}

	@Test
	public void editsShowSaveAreStoredAndReturnToMineTab() throws Exception {
		// The default nick shown below ends with the last four digits of this phone number.
		TestUser.loggedIn("13800000011", "abc123");
		MainActivity main = TestUser.mineTab();
		main.findViewById(R.id.sv_mine_head_img).performClick();
		// The head image starts the profile screen for a result. The started intent is reused both
		// to open the screen and later to hand its result back to the main screen.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		UserInfoActivity info = open(started.intent);
		assertEquals("跑友0011 男  172cm 65Kg", shown(info));
		View saveButton = info.findViewById(R.id.tv_save_user_info);
		// The save button stays hidden until some value actually changes.
		assertEquals(View.GONE, saveButton.getVisibility());

		// pickers open on the current value; confirming it unchanged is no edit
		Dialog height = click(info, R.id.tr_my_info_height);
		// The height wheel starts at 50, so its item index is the value minus 50: 172 cm is item
		// 122.
		assertEquals(172 - 50, ((WheelView) height.findViewById(R.id.wheel_count)).getCurrentItem());
		height.findViewById(R.id.tv_confirm).performClick();
		assertEquals(View.GONE, saveButton.getVisibility());

		Dialog nick = click(info, R.id.tr_my_info_nick);
		assertEquals("跑友0011", text(nick, R.id.et_content_text));
		// A nick of blanks only is refused with a toast. The dialog stays open, so a new value can
		// be typed into it.
		type(nick, R.id.et_content_text, "  ");
		nick.findViewById(R.id.tv_confirm).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.et_content_text, "晨跑者");
		nick.findViewById(R.id.tv_confirm).performClick();
		// The first real change makes the save button visible.
		assertEquals(View.VISIBLE, saveButton.getVisibility());
		click(info, R.id.tr_my_info_sex).findViewById(R.id.tv_woman).performClick();
		// The weight wheel starts at 25, so item 45 picks 70 kg.
		Dialog weight = click(info, R.id.tr_my_info_weight);
		((WheelView) weight.findViewById(R.id.wheel_count)).setCurrentItem(70 - 25);
		weight.findViewById(R.id.tv_confirm).performClick();
		info.findViewById(R.id.tr_my_info_birthday).performClick();
		// The date picker is shown as a dialog fragment, so pending transactions must run before
		// it can be found by its "birthday" tag.
		info.getFragmentManager().executePendingTransactions();
		DatePickerDialog date = (DatePickerDialog) ((DialogFragment) info.getFragmentManager().findFragmentByTag("birthday")).getDialog();
		// The month is zero-based: 2 is March, which shows as 1995-03-08.
		date.updateDate(1995, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper, so the fields show the picked values before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("晨跑者 女 1995-03-08 172cm 70Kg", shown(info));

		save(info);
		assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, saveButton.getVisibility());
		// A fresh screen reloads the profile from storage and shows the saved values.
		assertEquals("晨跑者 女 1995-03-08 172cm 70Kg", shown(open(null)));

		// Going back sets result code 11111. The main screen is handed that result with its intent
		// and then shows the new nick and the woman icon.
		info.findViewById(R.id.iv_title_back).performClick();
		assertEquals(11111, shadowOf(info).getResultCode());
		shadowOf(main).receiveResult(started.intent, 11111, shadowOf(info).getResultIntent());
		assertEquals("晨跑者", text(main, R.id.tv_mine_user_name));
		assertEquals(R.mipmap.ic_sex_woman, shadowOf(((ImageView) main.findViewById(R.id.iv_ic_sex)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void birthdayPickerKeepsDateAndListenerWhenRotated() throws Exception {
		TestUser.loggedIn("13800000013", "abc123");
		ActivityController<UserInfoActivity> screen = Robolectric.buildActivity(UserInfoActivity.class).setup();
		AppRule.await(() -> text(screen.get(), R.id.tv_my_info_height).length() > 0);
		screen.get().findViewById(R.id.tr_my_info_birthday).performClick();
		final UserInfoActivity info = screen.recreate().get();
		AppRule.await(() -> text(info, R.id.tv_my_info_height).length() > 0);
		DatePickerDialog date = (DatePickerDialog) ((DialogFragment) info.getFragmentManager().findFragmentByTag("birthday")).getDialog();
		date.updateDate(1995, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1995-03-08", text(info, R.id.tv_my_info_birthday));
		assertEquals(View.VISIBLE, info.findViewById(R.id.tv_save_user_info).getVisibility());
	}

	@Test
	public void headPictureFromCameraOrAlbumIsCroppedAndUploadedOnSave() throws Exception {
		TestUser.loggedIn("13800000012", "abc123");
		UserInfoActivity info = open(null);
		// With no external storage the camera is refused with a toast, and no intent is started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(info, R.id.sv_my_head_img).findViewById(R.id.photo_camera).performClick();
		assertEquals("未检测到SD卡，拍照不可用!", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(info, R.id.sv_my_head_img).findViewById(R.id.photo_camera).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera writes its photo to a fixed temp file, and that same URI is later handed to
		// the crop.
		assertTrue(photo.getPath().endsWith("sahara/temp/temp.jpg"));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		// An OK from the camera goes straight to cropping the photo it took.
		assertEquals(photo, shadowOf(info).getNextStartedActivity().getData());

		click(info, R.id.sv_my_head_img).findViewById(R.id.photo_album).performClick();
		Intent album = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The URI picked from the album becomes the data of the crop request.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(photo));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP " + photo, crop.getAction() + " " + crop.getData());
		Uri cropped = crop.getParcelableExtra("output");
		// Creates the cropped file empty, so the first save uploads an empty picture.
		new FileOutputStream(cropped.getPath()).close();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

		// the stand-in refuses an empty picture inside the outer code 100: tip, and save can be pressed again
		save(info);
		// The empty picture is refused with a failure toast, and save can be pressed again.
		assertEquals("更改失败,请稍后再试！", ShadowToast.getTextOfLatestToast());
		// A few bytes, so the upload is not empty and can be compared byte for byte after
		// downloading it back.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
		try (FileOutputStream out = new FileOutputStream(cropped.getPath())) {
			out.write(png);
		}
		save(info);
		assertEquals("资料修改成功", ShadowToast.getTextOfLatestToast());
		// Reads the stored profile through the API and takes its head picture address, which must
		// sit under the server's files path.
		String head = JSON.parseObject(TestUser.call("getUserInfo", () -> Sahara.getInstance().api.getUserInfo()).returnData).getString("headPic");
		assertTrue(head, head.startsWith(info.getString(R.string.server_url) + "files/head_"));
		// Downloading that address gives back exactly the bytes that were uploaded.
		assertArrayEquals(png, ByteStreams.toByteArray(new URL(head).openStream()));
		info.findViewById(R.id.iv_title_back).performClick();
		// Going back hands the new head address to the caller in the "headPic" extra.
		assertEquals(head, shadowOf(info).getResultIntent().getStringExtra("headPic"));
	}

	@Test
	public void failedLoadDisablesRows() throws Exception {
		// A stored token the server rejects makes the profile load fail.
		PreferenceUtil.commitString(Constants.TOKEN, "expired");
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// Waits for any toast, since nothing else on the screen changes when the load fails.
		AppRule.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals("登录已失效,请重新登录", ShadowToast.getTextOfLatestToast());
		// Every editable row, including the head picture, is disabled after the failed load.
		for (int id : new int[]{R.id.sv_my_head_img, R.id.tr_my_info_nick, R.id.tr_my_info_sex, R.id.tr_my_info_birthday,
				R.id.tr_my_info_height, R.id.tr_my_info_weight}) {
			assertFalse(info.findViewById(id).isEnabled());
		}
	}
}
