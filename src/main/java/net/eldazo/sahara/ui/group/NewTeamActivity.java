/*
 * Lets the user create a new team, or shows an existing team passed in the "Team" extra in
 * read-only form so it can be left. Tapping the cover opens PhotoSelectDialog, and onResult starts
 * the camera or the gallery. onActivityResult then sends the picture to a 160x160 PNG crop
 * (startPhotoZoom) and uploads the cropped file, keeping the returned value in cover for the
 * create request. Managers also see the first three member heads, which are refreshed when
 * ManagerMemberActivity returns result 200. The activity finishes with result 200 and the new team
 * after creating, or 205 after leaving.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.dialog.PhotoSelectDialog;
import net.eldazo.sahara.entity.Team;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;

/**
 * Implements OnResultListener so PhotoSelectDialog can report which picture source was chosen
 * through onResult.
 */
public class NewTeamActivity extends BaseActivity implements BaseDialog.OnResultListener{
	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;

	@IOC(id = R.id.team_image)
	private SimpleDraweeView mTeamImage;
	@IOC(id = R.id.team_check_layout)
	private RelativeLayout mCheckLayout;
	@IOC(id = R.id.new_group_name)
	private EditText mGroupName;
	@IOC(id = R.id.new_group_location)
	private EditText mGroupLocation;
	@IOC(id = R.id.new_group_contact)
	private EditText mGroupContact;
	@IOC(id = R.id.new_group_intro)
	private EditText mGroupIntro;
	@IOC(id = R.id.new_group_checked)
	private CheckBox mGroupChecked;
	@IOC(id = R.id.new_group)
	private ImageView mNewGroup;
	@IOC(id = R.id.team_member_manager)
	private TableRow mTeamMemerManager;


	@IOC(id = R.id.team_member_1)
	private SimpleDraweeView mTeamMember1;
	@IOC(id = R.id.team_member_2)
	private SimpleDraweeView mTeamMember2;
	@IOC(id = R.id.team_member_3)
	private SimpleDraweeView mTeamMember3;

	/**
	 * Member list from the "Users" extra; it is set only in manager mode or when the member screen
	 * returns with result 200.
	 */
	private ArrayList<User> users;
	/**
	 * A null team means create mode and a non-null team means view mode, which decides what the
	 * main button does in onClick.
	 */
	private Team team;
	/**
	 * Value returned by the cover upload and copied into team.cover when creating; it stays null
	 * if no picture was uploaded.
	 */
	private String cover;
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_new_team;
	}

	@Override
	protected void trySetupData() {
		mTitleText.setText("创建跑团");

		// The presence of the "Team" extra selects the mode for the whole screen.
		team = getIntent().getParcelableExtra("Team");
		if(team != null) {
			mGroupName.setText(team.name);
			mGroupLocation.setText(team.location);
			mGroupContact.setText(team.bossPhoneNo);
			mGroupIntro.setText(team.intro);
			mGroupChecked.setChecked(team.isConfirm);
			ImageUitl.load(team.cover, mTeamImage);

			mNewGroup.setImageResource(R.drawable.sel_dismiss_team);

			// An existing team is shown as read-only, so every input is disabled.
			mGroupName.setEnabled(false);
			mGroupLocation.setEnabled(false);
			mGroupContact.setEnabled(false);
			mGroupIntro.setEnabled(false);
			mGroupChecked.setEnabled(false);
			// Managers get the member row, and non-managers get the confirm section hidden and the
			// leave image on the button.
			if(team.isManager) {
				mNewGroup.setImageResource(R.drawable.sel_dismiss_team);
				mTeamMemerManager.setVisibility(View.VISIBLE);

				users = getIntent().getParcelableArrayListExtra("Users");
				if(users == null) users = new ArrayList<User>();

				// only the first three members get a head picture
				String[] heads = new String[3];
				// Slots stay null when there are fewer than three users, for example two users
				// fill heads[0] and heads[1] and leave heads[2] empty.
				int i=0;
				if(users.size() > 0) {
					for(User user : users) {
						if(i >= heads.length) break;
						heads[i++] = user.headPic;
					}
				}
				// An empty slot hides its view, so with two users only the third head disappears.
				if(StringUtil.isEmpty(heads[2])) {
					mTeamMember3.setVisibility(View.GONE);
				} else {
					ImageUitl.load(heads[2], mTeamMember3);
				}

				if(StringUtil.isEmpty(heads[1])) {
					mTeamMember2.setVisibility(View.GONE);
				} else {
					ImageUitl.load(heads[1], mTeamMember2);
				}

				// The first slot is loaded even when the member list is empty.
				ImageUitl.load(heads[0], mTeamMember1);

			} else {
				mCheckLayout.setVisibility(View.GONE);
				mNewGroup.setImageResource(R.drawable.sel_out_team);
			}


		}

		mTitleMore.setVisibility(View.INVISIBLE);

		mNewGroup.setOnClickListener(this);
		mTitleBack.setOnClickListener(this);
		mTeamMemerManager.setOnClickListener(this);
		mTeamImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				onBackPressed();
				break;
			case R.id.team_image:
				new PhotoSelectDialog(this, this).show();
				break;
			case R.id.team_member_manager:
				// Member management opens only for a non-empty list, using request code 0; its
				// answer is handled by the resultCode 200 check in onActivityResult.
				if(team.isManager) {
					if(users != null && users.size() > 0) {
						Intent intent = new Intent();
						intent.putExtra("Users", users);
						ToActivityForResult(0, intent, ManagerMemberActivity.class);
					}
				}
				break;
			case R.id.new_group:
				// In create mode the fields are checked in order, and the first failure shows a
				// tip and stops the click with break.
				if(team == null) {
					String groupName = mGroupName.getText().toString().trim();
					String groupLocation = mGroupLocation.getText().toString().trim();
					String groupContact = mGroupContact.getText().toString().trim();
					String groupIntro = mGroupIntro.getText().toString().trim();
					boolean gourpChecked = mGroupChecked.isChecked();

					if(StringUtil.isEmpty(groupName)) {
						Tips("请填写跑团名称");
						break;
					}

					if(StringUtil.isEmpty(groupLocation)) {
						Tips("请填写团队基地");
						break;
					}

					if(StringUtil.isEmpty(groupContact)) {
						Tips("请填写跑团联系人电话");
						break;
					}

					// The format check runs after the emptiness check, so an empty contact gets
					// its own message.
					if(!StringUtil.isMobilePhone(groupContact)) {
						Tips("请正确填写联系人电话");
						break;
					}

					if(StringUtil.isEmpty(groupIntro)) {
						Tips("请填写跑团简介");
						break;
					}
					final int teamResultCode;
					if(team == null) {
						teamResultCode = 200;
						team = new Team();
					} else {
						teamResultCode = 201;
					}

					team.name = groupName;
					team.location = groupLocation;
					team.bossPhoneNo = groupContact;
					team.intro = groupIntro;
					team.isConfirm = gourpChecked;
					team.cover = cover;

					// The button stays disabled while the request is pending so repeated taps
					// cannot send it twice; both failure paths enable it again.
					mNewGroup.setEnabled(false);
					mSahara.api.createTeam(team, new API.ResponseListener() {
						@Override
						public void onResponse(int returnCode, String returnMsg, String returnData) {
							// Return code 3 counts as success, and returnData is parsed as the new
							// numeric team id.
							if (returnCode == 3) {
								Tips("创建跑团成功");

								Intent intent = new Intent();
								team.isManager = true;
								team.id = Integer.valueOf(returnData);
								intent.putExtra("Team", team);
								// The caller receives result 200 with the team marked as managed
								// by this user.
								setResult(teamResultCode, intent);
								finish();
							} else {
								Tips(returnMsg);
								// Resetting team to null keeps the next tap on the create path
								// instead of the leave path.
								team = null;
								mNewGroup.setEnabled(true);
							}
						}

						@Override
						public void onErrorResponse(String error) {
							Tips(error);
							team = null;
							mNewGroup.setEnabled(true);
						}
					});

				} else {
					// In view mode the same button leaves the team, and on success it returns
					// result 205 with no data.
					mSahara.api.outTeam(new API.ResponseListener() {
						@Override
						public void onResponse(int returnCode, String returnMsg, String returnData) {
							if (returnCode == 3) {
								Tips("退出团队成功");

								setResult(205, null);
								finish();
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
		}
	}

	@Override
	public void onResult(int choice, String value) {
		switch(choice) {
			case 2:
				// This path must match the one useCamera reads back after the camera returns.
				takePhoto(new File(Environment.getExternalStorageDirectory(),
						"sahara/temp/temp.jpg"));
				break;
			case 3:
				Intent intent1 = new Intent(Intent.ACTION_PICK, null);
				intent1.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Request code 1 sends the picked image to useGallery.
				startActivityForResult(intent1, 1);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are 1 for gallery, 2 for camera and 3 for crop, and a cancelled gallery
		// pick is dropped because useGallery skips null data.
		switch(requestCode) {
			case 1:
				useGallery(data);
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					useCamera();
				}
				break;
			case 3:
				if(data != null) {
					// The crop was written to cutImgUri by startPhotoZoom, so the preview appears
					// before the upload finishes.
					mTeamImage.setImageURI(cutImgUri);
					Bitmap map = BitmapFactory.decodeFile(cutImgUri.getPath());
					Sahara.getInstance().api.upload(map, new API.ResponseListener() {
						@Override
						public void onResponse(int returnCode, String returnMsg, String returnData) {
							if (returnCode == 3) {
								// After a successful upload every file in the crop directory is
								// deleted, including crops from earlier picks.
								cover = returnData;
								File[] files = new File(cutImgUri.getPath()).getParentFile().listFiles();

								for(File f: files) {
									f.delete();
								}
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
		}

		// Result 200 is checked whatever the request code, and carries the updated "Users" list
		// from the member screen.
		if(resultCode == 200) {
			users = data.getParcelableArrayListExtra("Users");

			// only the first three members get a head picture
			String[] heads = new String[3];
			int i=0;
			if(users.size() > 0) {
				for(User user : users) {
					if(i >= heads.length) break;
					heads[i++] = user.headPic;
				}
			}
			if(StringUtil.isEmpty(heads[2])) {
				mTeamMember3.setVisibility(View.GONE);
			} else {
				ImageUitl.load(heads[2], mTeamMember3);
			}

			if(StringUtil.isEmpty(heads[1])) {
				mTeamMember2.setVisibility(View.GONE);
			} else {
				ImageUitl.load(heads[1], mTeamMember2);
			}

			ImageUitl.load(heads[0], mTeamMember1);
		}
	}

	/** 拍照 */
	public void takePhoto(File file) {
		// 执行拍照前，应该先判断SD卡是否存在
		String SDState = Environment.getExternalStorageState();
		// The camera is started only when external storage is mounted; otherwise a tip is shown.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			File tempFile = file.getParentFile();
			LogUtil.i("image", tempFile.getAbsolutePath());
			if(!tempFile.exists())
			tempFile.mkdirs();

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to the given file, and the result comes back under
			// request code 2.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, 2);
		} else {
			Tips("未检测到SD-card，拍照不可用!");
		}
	}

	/** 使用拍照的图片 */
	public void useCamera() {
		File temp = new File(Environment.getExternalStorageDirectory(),
				"sahara/temp/temp.jpg");
		// Reads the fixed temp path that takePhoto handed to the camera.
		startPhotoZoom(Uri.fromFile(temp));
	}

	/** 使用相册中的图片 */
	public void useGallery(Intent data) {
		if (data != null) {
			startPhotoZoom(data.getData());
		}
	}


	/**
	 * Set fresh on each crop and read back when request code 3 returns.
	 */
	private Uri cutImgUri;

	private void startPhotoZoom(Uri uri) {
		// The millisecond timestamp gives each crop its own file, for example t<millis>.png under
		// ico_temp.
		File file = new File(Environment.getExternalStorageDirectory(), "/ico_temp/t"+System.currentTimeMillis()+".png");
		if(!file.getParentFile().isDirectory()) {
			file.getParentFile().mkdirs();
		}
		cutImgUri = Uri.fromFile(file);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Asks for a square 1:1 crop scaled to 160x160, written to cutImgUri rather than returned
		// in the intent, since return-data is false.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, 3);
	}


}
