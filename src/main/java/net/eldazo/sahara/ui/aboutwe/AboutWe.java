/*
 * Shows the About screen with its title, the version code, and tappable rows for back, feedback,
 * market rating and the user agreement. Text from FeedbackDialog arrives in onResult, which shows
 * a progress dialog and sends it through AboutWePresenterImpl. The upload reply arrives in
 * onReceive, and the presenter turns it into tipsUploadToSuccess or tipsUploadToFail. A failure
 * opens a ShowContentDialog whose result also returns to onResult and resends the stored text.
 */
package net.eldazo.sahara.ui.aboutwe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.dialog.FeedbackDialog;
import net.eldazo.sahara.dialog.ProgressDialog;
import net.eldazo.sahara.dialog.ShowContentDialog;
import net.eldazo.sahara.ui.aboutwe.presenter.AboutWePresenterImpl;
import net.eldazo.sahara.ui.aboutwe.presenter.IAboutWePresenter;
import net.eldazo.sahara.ui.aboutwe.view.IAboutWe;

/**
 * 关于我们
 */
public class AboutWe extends BaseActivity<net.eldazo.sahara.api.API,Sahara> implements IAboutWe,BaseDialog.OnResultListener {
	
	private IAboutWePresenter wePresenter = null ;              //关于我们模块的相关presenter层实体
	private ProgressDialog progressDialog = null ;

	@IOC(id=R.id.tv_title_text)
	private TextView title ;
	@IOC(id=R.id.iv_title_back,click=true)
	private ImageView back ;

	//评分
	@IOC(id=R.id.tv_grade,click=true)
	private TextView grade ;
	//用户协议
	@IOC(id=R.id.tv_user_agreement,click=true)
	private TextView agreement;
	//版本号
	@IOC(id=R.id.tv_version_num)
	private TextView versionNum;
	//发起反馈
	@IOC(id=R.id.tv_feedback,click=true)
	private TextView feedback;
	//反馈内容
	private String feedbackContent;

	@Override
	protected BaseActivity entity() {
		return this;
	}

	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_about_we;
	}

	@Override
	protected void trySetupData() {
		title.setText("关于我们");
		// Registers the feedback action so the upload reply reaches onReceive.
		addAction(IAboutWePresenter.UPLOAD_FEEDBACK);
		// 版本信息
		versionNum.setText(String.format("V %s.0", getVersionCode(this)));
		// The presenter is created only here, so onResult and onReceive depend on trySetupData
		// having run first.
		wePresenter =  new AboutWePresenterImpl(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		//返回
		case R.id.iv_title_back:  
			finish();  
			break;

		//反馈内容
		case R.id.tv_feedback:
			FeedbackDialog editDialog = new FeedbackDialog(this, this);
			editDialog.show();
			break ;

		//跳到应用市场中相应的app页
		case R.id.tv_grade:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("market://details?id=net.eldazo.sahara");
			intent.setData(uri);
			startActivity(intent);
			break;
			
		case R.id.tv_user_agreement:
			ToActivity(SaharaTermsActivity.class, false);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取应用 版本名称
	 * @param context
	 * @return String
	 */
	public String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	public int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/**
	 * If the lookup throws, the stack trace is printed and null is returned.
	 */
	private PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;

		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);

			return pi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}

	@Override
	public void onResult(int requestCode, String content) {
		// Code 130 is the first submission. It keeps the text for a retry and creates the progress
		// dialog once, then reuses it.
		if(requestCode == 130){
			feedbackContent = content ;
			if(progressDialog == null){
				progressDialog = new ProgressDialog(this ,R.style.Dialog_Theme,
						"上传中...") ;
			}
			progressDialog.show();
			progressDialog.setBackgroundColor(R.drawable.dialog_shape_pro_bg);
			wePresenter.upLoadFeedback(content);
		}else if(requestCode == 103){
			// Code 103 resends the stored text without showing the progress dialog again.
			wePresenter.upLoadFeedback(feedbackContent) ;
		}
	}

	//上传成功
	@Override
	public void tipsUploadToSuccess(String message) {
		progressDialog.dismiss();
		Tips(message);
	}

	//上传失败
	@Override
	public void tipsUploadToFail(String message) {
		progressDialog.dismiss();
		// This activity is the listener, so the retry choice comes back through onResult.
		ShowContentDialog contentDialog = new ShowContentDialog(this , R.string.tips, R.string.again_upload, this);
		contentDialog.show();
	}

	@Override
	public void onReceive(Intent intent) {
		super.onReceive(intent);
		wePresenter.dealReceive(intent);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed before destruction so it does not outlive the window.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null ;
		}

		if(wePresenter != null){
			wePresenter = null ;
		}
		super.onDestroy();
	}
}
