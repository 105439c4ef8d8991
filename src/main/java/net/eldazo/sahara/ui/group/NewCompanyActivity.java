/*
 * Builds the screen for creating a company team or, when the launching intent carries a Company,
 * for editing it or leaving it. trySetupData fills the form and wires listeners according to mode
 * and the IsManager flag; onClick validates the form, merges the department rows into the Company
 * and sends a create or update request through mSahara.api. Photo and count dialogs report back
 * through onResult, and the photo path continues through camera or gallery, then crop, then upload
 * in onActivityResult. Each successful request sets a result code and finishes the activity.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.NumDialog;
import net.eldazo.sahara.dialog.PhotoSelectDialog;
import net.eldazo.sahara.entity.Company;
import net.eldazo.sahara.entity.Department;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.LogUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.lib.util.UIUtil;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;

/**
 * Implements OnResultListener so that both PhotoSelectDialog and NumDialog, which are given this
 * activity as listener, deliver their choices to onResult.
 */
public class NewCompanyActivity extends BaseActivity implements BaseDialog.OnResultListener{

	@IOC(id=R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id=R.id.title_more)
	private ImageView mTitleMore;
	@IOC(id=R.id.title_text)
	private TextView mTitleText;
	@IOC(id=R.id.new_company_name)
	private EditText mCompanyName;
	@IOC(id=R.id.new_company_intro)
	private EditText mCompanyIntro;
	@IOC(id=R.id.company_image)
	private SimpleDraweeView mCompanyImage;
	@IOC(id=R.id.new_company_count)
	private TextView mCompanyCount;
	@IOC(id=R.id.new_company_code)
	private EditText mCompanyCode;
	@IOC(id=R.id.add_department)
	private TextView mAddDepartment;
	@IOC(id=R.id.add_department_layout)
	private LinearLayout mDepartmentLayout;
	@IOC(id=R.id.new_company_team)
	private ImageView mCompanyTeam;
	@IOC(id=R.id.out_company_team)
	private ImageView mOutCompanyTeam;
	
	/**
	 * Number shown in the label of the next department row; it starts at 1 and goes up by one for
	 * every row created.
	 */
	private int index = 1;
	/**
	 * Stays empty until an image upload succeeds; only a non-empty value replaces the company
	 * cover on save.
	 */
	private String imgUrl = "";
	/**
	 * Default size of 100, overwritten by the existing company's count in edit mode or by a
	 * NumDialog choice.
	 */
	private int companyCount = 100;//初始数量
	private Company company;
	/**
	 * One edit text per department row, in creation order, so position i here lines up with
	 * position i in company.departments when saving.
	 */
	private ArrayList<EditText> editTexts;
	/**
	 * Decides whether saving calls updateCompany or createCompany.
	 */
	private boolean isEdit = false;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_new_company;
	}

	@Override
	protected void trySetupData() {
		
		editTexts = new ArrayList<EditText>();
		
		mTitleMore.setVisibility(View.INVISIBLE);
		mTitleText.setText("创建公司团队");
		
		// Edit mode is entered only when the intent carries a Company parcel.
		company = getIntent().getParcelableExtra("Company");
		if(company != null){
			//编辑
			isEdit = true;
			boolean isManager = getIntent().getBooleanExtra("IsManager", false);
			mOutCompanyTeam.setVisibility(View.VISIBLE);
			// Departments arrive in their own extra and replace whatever list the Company parcel
			// held.
			company.departments = getIntent().getParcelableArrayListExtra("Departments");
			mTitleText.setText("公司团队管理");
			ImageUitl.load(company.cover, mCompanyImage);
			
			companyCount = company.count;
			
			mCompanyCount.setText(String.format("%d人以下", company.count));
			mCompanyName.setText(company.name);
			mCompanyIntro.setText(company.intro);
			mCompanyCode.setText(String.valueOf(company.verification));
			
			List<Department> departments = company.departments;
			if(departments != null && departments.size() > 0){
				for(Department department : departments){
					// Rows are editable only for managers, so a non-manager sees the existing
					// department names read-only.
					createDepartment(isManager,department.name);
				}
			}
			
			mOutCompanyTeam.setOnClickListener(this);
			
			// For non-managers the save button, image, count and add-department controls get no
			// click listener, leaving only back and leave-team clickable.
			if(!isManager){
				mAddDepartment.setVisibility(View.GONE);
				mCompanyTeam.setImageResource(R.drawable.sel_dismiss_team);
				mCompanyImage.setEnabled(false);
			}else{
				mAddDepartment.setOnClickListener(this);
				mCompanyTeam.setOnClickListener(this);
				mCompanyImage.setOnClickListener(this);
				mCompanyCount.setOnClickListener(this);
			}
			
		}else{
			mAddDepartment.setOnClickListener(this);
			mCompanyTeam.setOnClickListener(this);
			
			mCompanyImage.setOnClickListener(this);
			mCompanyCount.setOnClickListener(this);
		}
		
		mTitleBack.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.company_image:
			new PhotoSelectDialog(this, this).show();
			break;
		case R.id.new_company_count:
			new NumDialog(this, this).show();
			break;
		case R.id.add_department:
			// A new row is added only when there are no rows yet or the last row has a name, so at
			// most one empty row is open at a time.
			if(editTexts.size() == 0){
				createDepartment(true,"");
			}else{
				EditText lastEdit = editTexts.get(editTexts.size() - 1);
				String departName = lastEdit.getText().toString().trim();
				if(StringUtil.isEmpty(departName)){
					Tips("请输入部门名称");
				}else{
					createDepartment(true,"");
				}
			}
			break;
		case R.id.new_company_team:
			
			// Fields are checked in the order name, intro, code, then every department row, and
			// the first empty one stops the save with a prompt.
			final String name = mCompanyName.getText().toString().trim();
			final String intro = mCompanyIntro.getText().toString().trim();
			final String code = mCompanyCode.getText().toString().trim();

			if(StringUtil.isEmpty(name)){
				Tips("请填写公司名称");
				return;
			}
			
			if(StringUtil.isEmpty(intro)){
				Tips("请填写公司简介");
				return;
			}
			
			if(StringUtil.isEmpty(code)){
				Tips("请填写公司验证码");
				return;
			}
			
			for(EditText departEdit : editTexts){
				if(StringUtil.isEmpty(departEdit.getText().toString().trim())){
					Tips("请输入部门名称");
					return;
				}
			}
			
			
			//初始化company
			if(company == null){
				company = new Company();
			}
			
			company.name = name;
			company.verification = Integer.valueOf(code);
			company.count = companyCount;
			company.intro = intro;
			
			// Existing departments are matched to rows by position: with 2 departments and 3 rows,
			// the first two are renamed in place and a third Department with an empty member list
			// is appended.
			int departSize = 0;
			
			if(company.departments != null && company.departments.size() != 0 ){
				departSize = company.departments.size();
			}
			
			int editSize = editTexts.size();
			if(departSize <= editSize){
				for(int i = 0; i < editSize; i++){
					if(i < departSize){
						company.departments.get(i).name = editTexts.get(i).getText().toString().trim();
					}else{
						Department department = new Department();
						department.name = editTexts.get(i).getText().toString().trim();
						department.member = new ArrayList<>();
						if(company.departments == null){
							company.departments = new ArrayList<Department>();
						}
						company.departments.add(department);
					}
				}
			}
			
			// Keeps the current cover unless a new image was uploaded.
			if(StringUtil.isNotEmpty(imgUrl)) company.cover = imgUrl;
			
			if(isEdit){
				mSahara.api.updateCompany(company, new API.ResponseListener() {
					
					@Override
					public void onResponse(int returnCode, String returnMsg,
							String returnData) {
						// A return code of 3 is handled as success; the updated company goes back
						// to the caller with result code 201.
						if(returnCode == 3){
							Tips("更新公司团队成功");
							Intent intent = new Intent();
							intent.putExtra("Company", company);
							setResult(201, intent);
							finish();
						}else{
							Tips(returnMsg);
						}
					}
					
					@Override
					public void onErrorResponse(String error) {
						Tips(error);
					}
				});
			}else{
				mSahara.api.createCompany(company, new API.ResponseListener() {
					
					@Override
					public void onResponse(int statusCode, String returnMsg,
							String returnData) {
						// On success the new company returns with result code 200 and IsManager
						// set to true, since its creator is treated as manager.
						if(statusCode == 3){
							Tips("公司团队创建成功");
							Intent intent = new Intent();
							intent.putExtra("Company", company);
							intent.putExtra("IsManager", true);
							setResult(200, intent);
							finish();
						}else{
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
		case R.id.out_company_team:
			mSahara.api.outCompany(new API.ResponseListener() {
				
				@Override
				public void onResponse(int returnCode, String returnMsg,
						String returnData) {
					// Leaving returns result code 203 with no data intent.
					if(returnCode == 3){
						Tips("退出团队成功");
						setResult(203, null);
						finish();
					}else{
						Tips(returnMsg);
					}
				}
				
				@Override
				public void onErrorResponse(String error) {
					Tips(error);
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adds a row made of a label "部门N" and a right-aligned edit text prefilled with value,
	 * followed by a 1dp divider line with 8dp above and below.
	 */
	private void createDepartment(boolean enable,String value){
		
		TableRow tableRow = new TableRow(this);
		TableRow.LayoutParams tvParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		TableRow.LayoutParams etParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT,1.0f);
		
		TextView tv = new TextView(this);
		tv.setText(String.format("部门%d", index++));
		tv.setTextColor(super.getResources().getColor(R.color.text_clr));
		tv.setTextSize(16);
		
		EditText et = new EditText(this);
		et.setBackgroundDrawable(null);
		et.setHint("请输入部门名称");
		et.setTextColor(super.getResources().getColor(R.color.text_clr));
		et.setTextSize(16);
		et.setGravity(Gravity.RIGHT);
		if(StringUtil.isNotEmpty(value)){
			et.setText(value);
		}
		et.setEnabled(enable);
		// Registering the edit text here is what makes the row visible to the add-department
		// check, validation and the save merge.
		editTexts.add(et);
		
		tableRow.addView(tv, tvParams);
		tableRow.addView(et, etParams);
		
		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Sets the same 16dp side padding on every call, so repeated rows do not change it.
		mDepartmentLayout.setPadding(UIUtil.dipToPx(this, 16), 0, UIUtil.dipToPx(this, 16), 0);
		
		View view = new View(this);
		view.setBackgroundResource(R.color.line_clr);
		
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(-1, UIUtil.dipToPx(this, 1));
		viewParams.topMargin = UIUtil.dipToPx(this, 8);
		viewParams.bottomMargin = viewParams.topMargin;
		
		mDepartmentLayout.addView(tableRow, parentParams);
		mDepartmentLayout.addView(view,viewParams);
	}
	
	@Override
	public void onResult(int code, String value) {
		// Code 200 carries the chosen head count from NumDialog; codes 2 and 3 choose camera or
		// gallery from PhotoSelectDialog.
		switch (code) {
		case 200:
			companyCount = Integer.parseInt(value);
			mCompanyCount.setText(String.format("%d人以下", companyCount));
			break;
		case 2:

			//拍照
			String saveDir = Environment.getExternalStorageDirectory()+"/sahara/temp/";
			File tempFile = new File(saveDir, "temp.jpg");
			takePhoto(tempFile);
			break;
		case 3:
			//图库
			Intent intent = new Intent(Intent.ACTION_PICK,null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 1 is routed to useGallery in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		}
	}

	/**
	 * Set by startPhotoZoom before the crop starts and read when the crop result (request 3) comes
	 * back.
	 */
	private Uri cutImgUri;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 1 (gallery) and 2 (camera) both lead to a crop request 3, whose output is then
		// uploaded.
		switch (requestCode) {
		case 1:
			// 相册
			useGallery(data);
			break;
		case 2:
			// 相机
			if(resultCode == RESULT_OK){
				useCamera();
			}
			break;
		case 3:
			// 裁剪
			if (data != null) {
	
				// The cropped image is shown right away, before the upload finishes.
				mCompanyImage.setImageURI(cutImgUri);

				Bitmap bitmap = BitmapFactory.decodeFile(cutImgUri.getPath());
				
				mSahara.api.upload(bitmap, new API.ResponseListener() {
							
					@Override
					public void onResponse(int statusCode, String returnMsg,
							String returnData) {
						
						if(statusCode == 3){
							// The uploaded image address from returnData becomes the cover used at
							// the next save.
							imgUrl = returnData;
							
							File cutImgFile = new File(cutImgUri.getPath());
							
							File cutDir = cutImgFile.getParentFile();
							
							// After a successful upload every file in the crop output folder is
							// deleted, not just the current crop.
							File[] tempFiles = cutDir.listFiles();
							
							// 删除裁剪图片temp文件夹所有文件
							for(File tempFile : tempFiles){
								tempFile.delete();
							}
						}else{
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
			default:break;
		}

	}

	public void useCamera(){
		// Must match the path takePhoto passed to the camera as EXTRA_OUTPUT.
		File tempFile = new File(Environment
				.getExternalStorageDirectory(), "sahara/temp/temp.jpg");
		startPhotoZoom(Uri.fromFile(tempFile));
	}
	
	public void useGallery(Intent data){
		if (data != null) {
			startPhotoZoom(data.getData());
		}
	}
	
	private void startPhotoZoom(Uri uri) {

		// The crop output gets a millisecond timestamp in its name, so successive crops write to
		// different files in ico_temp.
		File cutFile = new File(Environment
				.getExternalStorageDirectory(), "/ico_temp/t"+ (System.currentTimeMillis()) +".png");

		if(!cutFile.getParentFile().isDirectory()){
			cutFile.getParentFile().mkdirs();
		}
		
		cutImgUri = Uri.fromFile(cutFile);

		// 裁剪
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		
		// Asks for a square crop scaled to 160 by 160 pixels, written as PNG to cutImgUri instead
		// of being returned inside the result intent.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("scale", true);

		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cutImgUri);
		
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, 3);
	}

	/**
	 * 进行拍照
	 * 
	 * @param file
	 */
	public void takePhoto(File file) {
		// The camera starts only when external storage is mounted, after creating the parent
		// folder of the target file if it is missing; otherwise a prompt is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {//是否指向SD_CARD 
			
			File tempFile = file.getParentFile();
			
			LogUtil.i("image", tempFile.getAbsolutePath());
			
			if (!tempFile.exists()) {
				tempFile.mkdirs();
			}
			
			// 启动相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			// The camera writes its photo to the given file, and the result comes back under
			// request code 2.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			// 开启Activity
			startActivityForResult(intent,2);
		} else {
			Tips("未检测到SD-card，拍照不可用!");
		}
	}
}
