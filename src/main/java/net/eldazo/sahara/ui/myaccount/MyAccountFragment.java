/*
 * Shows and edits the account's phone number, password and QQ, WeChat and Sina bindings. The
 * presenter is built first, then requestData loads the account, and intents received later go back
 * to the presenter, which answers through the IMyAccountView callbacks here. Dialogs report back
 * through onResult with numeric codes: 120 to 122 start a third-party login, 103 logs out, and 110
 * to 115 and 1110 carry phone, auth-code and password input. A verified third-party login is
 * turned into a bind request by verificationToSuccess.
 */
package net.eldazo.sahara.ui.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;

import net.eldazo.lib.ActivityCache;
import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.BaseFragment;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.ChangePassWordDialog;
import net.eldazo.sahara.dialog.ChangePhoneDialog;
import net.eldazo.sahara.dialog.ProgressDialog;
import net.eldazo.sahara.dialog.ShowContentDialog;
import net.eldazo.sahara.tool.umengthirdauthlogin.IUmengLogin;
import net.eldazo.sahara.tool.umengthirdauthlogin.IUmengLoginResult;
import net.eldazo.sahara.tool.umengthirdauthlogin.UMengOtherLogin;
import net.eldazo.sahara.ui.login.LoginActivity;
import net.eldazo.sahara.ui.myaccount.presenter.IMyAccountPresenter;
import net.eldazo.sahara.ui.myaccount.presenter.MyAccountPresenterImpl;
import net.eldazo.sahara.ui.myaccount.view.IMyAccountView;

public class MyAccountFragment extends
		BaseFragment<API, MyAccountActivity, Sahara> implements
		BaseDialog.OnResultListener, IMyAccountView, IUmengLoginResult {
	@IOC(id=R.id.tv_mine_sina)
	private TextView isSina;
	@IOC(id=R.id.tv_mine_wechat)
	private TextView isWechat;
	@IOC(id=R.id.tv_mine_qq)
	private TextView isQQ;
	@IOC(id=R.id.tv_mine_phone)
	private TextView myPhone;
	@IOC(click=true,id=R.id.tv_change_pwd)
	private TextView chanfePwd;
	@IOC(click=true,id=R.id.tv_exit_login)
	private TextView exitLogin;
	@IOC(click=true,id=R.id.tr_mine_phone)
	private TableRow tPhone;
	@IOC(click=true,id=R.id.tr_mine_qq)
	private TableRow tQQ;
	@IOC(click=true,id=R.id.tr_mine_wechat)
	private TableRow tWechat;
	@IOC(click=true,id=R.id.tr_mine_sina)
	private TableRow tSina;
	private IMyAccountPresenter accountPresenter;
	IUmengLogin iUmengLogin = null;
	private UMShareAPI umShareAPI = null;

	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_my_account;
	}

	@Override
	protected void trySetupData(Bundle savedInstanceState) {
		// The presenter must exist before requestData runs and before any intent reaches
		// onReceive, which forwards to it without a null check.
		accountPresenter = new MyAccountPresenterImpl(this);
		addAction("requestdata",
				"firstRegisterInfo",
				"changephoneno",
				"getauthcode","changePWd","otherThirdBinder");
		accountPresenter.requestData();
	}
	@Override
	protected int barColorResId() {
		return R.color.main_clr;
	}
	@Override
	public void onReceive(Intent intent) {
		super.onReceive(intent);
		accountPresenter.dealReceive(intent);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.tr_mine_phone:
			ChangePhoneDialog phoneDialog = new ChangePhoneDialog(mActivity,
					this);
			phoneDialog.setContent(myPhone.getText().toString());
			// This is the time in milliseconds since the last auth code was sent; within 60 s the
			// dialog resumes the countdown, so a code sent 20000 ms ago gives setStartTime(40000).
			// Before any code is sent, recordAuthCodeTime is 0, the gap is far above 60000, and no
			// countdown is set.
			mTimer = System.currentTimeMillis()-recordAuthCodeTime;
			if(mTimer<=60000){
				phoneDialog.setStartTime(60000-mTimer);
			}
			phoneDialog.show();
			break;
		case R.id.tr_mine_sina:
			// The third argument is the code the dialog reports to onResult when confirmed.
			showBinderDialog(R.string.binder_third, R.string.is_binder_sina,120);
			break;
		case R.id.tr_mine_wechat:
			showBinderDialog(R.string.binder_third, R.string.is_binder_wechat,121);
			break;
		case R.id.tr_mine_qq:
			showBinderDialog(R.string.binder_third, R.string.is_binder_qq,122);
			break;
		case R.id.tv_change_pwd:
			ChangePassWordDialog changePassWordDialog = new ChangePassWordDialog(
					mActivity, this);
			changePassWordDialog.show();
			break;
		case R.id.tv_exit_login:
			showBinderDialog(R.string.exit, R.string.exit_dialog,103);
			break;
		}

	}
	/**
	 * Creates the login helper and share API on the first binding attempt only; later attempts
	 * reuse both.
	 */
	private void initUmeng(){
		if(iUmengLogin==null){
			iUmengLogin = new UMengOtherLogin(this);
		}
		if(umShareAPI==null){
			umShareAPI = UMShareAPI.get(mActivity);
		}
	}
	
	private long mTimer;
	/**
	 * Set from result code 110 and compared with the current time when the phone dialog opens.
	 */
	private long recordAuthCodeTime;
	ProgressDialog progressDialog = null;
	ShowContentDialog contentDialog = null;

	// onSuccessResult 1 is the first-register hint, skipped once the user chose not to see it again
	private void showBinderDialog(int resTitle, int resContent,int onSuccessResult) {
		// The dialog is built once with the first title and content; later calls reuse it and
		// overwrite title and content after show.
		if (contentDialog == null) {
			contentDialog = new ShowContentDialog(mActivity,
					resTitle, resContent, this);
		}
		// A code of 0 keeps whatever success code the reused dialog already has.
		if(onSuccessResult!=0){
			contentDialog.setSuccessCode(onSuccessResult);
			}
		// NOTHING_TIPS is committed as true by showUserAccountInfo whenever the account has a
		// phone number.
		if(onSuccessResult==1&&
				(PreferenceUtil.getBoolean(Constants.NOTHING_TIPS, false))){
			return;
		}else {
			contentDialog.show();
			contentDialog.setTitleResId(resTitle);
			contentDialog.setContentResId(resContent);
			// Only the first-register hint leaves the tips checkbox as it is; every other use
			// hides it.
			if(onSuccessResult!=1){
				contentDialog.setShowTipsCheckBox(false);
			}
		}
	}

	UMShareAPI getUMShareAPI() {
		return umShareAPI;
	}

	@Override
	public void onResult(int resultCode, String result) {
		
		switch (resultCode) {
		// Each binding confirmation closes the dialog and makes sure the login helper and share
		// API exist before starting that platform's login.
		case 120:
			contentDialog.dismiss();
			initUmeng();
			iUmengLogin.loginSina(mActivity, umShareAPI);
			break;
		case 121:
			contentDialog.dismiss();
			initUmeng();
			iUmengLogin.loginWeChat(mActivity, umShareAPI);
			break;
		case 103:
			contentDialog.dismiss();
			// The stored token is removed before LoginActivity is opened, so the login screen
			// starts without the old session.
			PreferenceUtil.removeKey(Constants.TOKEN);
			ActivityCache.getInstance().finishAll();
			ToActivity(LoginActivity.class, true);
			break;
		case 122:
			contentDialog.dismiss();
			initUmeng();
			iUmengLogin.loginQQ(mActivity, umShareAPI);
			break;
		case 111:
			showProgressDialog();
			accountPresenter.changePhoneNum(result);
			break;
		case 112:
			// Type "0" is sent when no phone number is stored and "3" when one is. No progress
			// dialog is shown for this request, and the auth-code callbacks dismiss none.
			accountPresenter.getAuthCode(result,
					StringUtil.isEmpty(PreferenceUtil.getString(Constants.PHONE_NO,null))? "0":"3");//修改电话号码时type传3;
			break;
		case 1110:
			showProgressDialog();
			accountPresenter.registerPhoneAndPwd(result);
			break;
		case 115:
			showProgressDialog();
			accountPresenter.changePwd(result);
			break;
		case 110:
			// Code 110 carries a millisecond timestamp as text; Long.valueOf throws on anything
			// that is not a number.
			recordAuthCodeTime = Long.valueOf(result);
			break;
		default:
			break;
		}
	}

	/**
	 * Created once and reused; the callbacks that dismiss it expect one of the requests in
	 * onResult to have called this first.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(mActivity, R.style.Dialog_Theme,
					"更改中...");
		}
		progressDialog.show();
	}

	@Override
	public void showChangePhoneNoResult(String result,String newPhoneNo) {
		Tips(result);
		progressDialog.dismiss();
		myPhone.setText(newPhoneNo);
	}

	@Override
	public void showChangePhoneNoFail(String result) {
		progressDialog.dismiss();
		Tips(result);

	}

	@Override
	public void tipsSendsAuthSuccess(String result) {
		Tips(result);

	}

	@Override
	public void tipsSendsAuthFail(String result) {
		Tips(result);

	}

	@Override
	public void showChangePwdResult(String result) {
		progressDialog.dismiss();
		Tips(result);

	}

	@Override
	public void tipsGetUserAccountFail(String result) {
		Toast.makeText(mActivity, result, Toast.LENGTH_LONG).show();
		// A failed account load disables every clickable row and button so no edit can start
		// without account data, and the content is still revealed.
		tPhone.setEnabled(false);
		tQQ.setEnabled(false);
		tSina.setEnabled(false);
		tWechat.setEnabled(false);
		chanfePwd.setEnabled(false);
		exitLogin.setEnabled(false);
		setContentShown(true);
	}

	@Override
	public void showUserAccountInfo(String...result) {
		// result holds the Sina, WeChat and QQ binding texts at 0 to 2 and the phone number at 3,
		// so at least four entries are needed.
		isSina.setText(result[0]);
		setNotEnabled(result[0], tSina);
		isWechat.setText(result[1]);
		setNotEnabled(result[1], tWechat);
		isQQ.setText(result[2]);
		setNotEnabled(result[2], tQQ);
		// With a phone number, the first-register hint is turned off from now on; without one,
		// password change is disabled and the hint asks for a number.
		if(!StringUtil.isEmpty(result[3])){
			myPhone.setText(result[3]);
			PreferenceUtil.commitBoolean(Constants.NOTHING_TIPS, true);
		}else {
			chanfePwd.setEnabled(false);
			showBinderDialog(R.string.tips, R.string.has_not_set_phoneno, 1);
		}
		setContentShown(true);
	}
	private void setNotEnabled(String text, TableRow view) {
		// Only the exact text 已绑定 disables the row; other text leaves its state unchanged, and
		// nothing here re-enables it.
		if ("已绑定".equals(text)) {
			view.setEnabled(false);
		}
	}
	
	@Override
	public void tipsFirstRegisterInfoResult(String result) {
		progressDialog.dismiss();
		Tips(result);
		
	}

	@Override
	public void showFirstRegisterPhoneNO() {
		progressDialog.dismiss();
		myPhone.setText(PreferenceUtil.getString(Constants.PHONE_NO,null));
		// Registering a phone number re-enables password change, which showUserAccountInfo
		// disabled when no number existed.
		chanfePwd.setEnabled(true);
	}

	@Override
	public void tipsThirdBinderSuccess(String result, int whoBinder) {
		progressDialog.dismiss();
		Tips(result);
		// whoBinder 0 is QQ, 1 is WeChat and 2 is Sina, an order unlike the dialog codes 120 Sina,
		// 121 WeChat and 122 QQ; other values only show the tip.
		switch (whoBinder) {
		case 0:
			isQQ.setText("已绑定");
			setNotEnabled("已绑定", tQQ);
			break;
		case 1:
			isWechat.setText("已绑定");
			setNotEnabled("已绑定", tWechat);
			break;
		case 2:
			isSina.setText("已绑定");
			setNotEnabled("已绑定", tSina);
			break;
		}
	}
	

	@Override
	public void tipsThirdBinderFail(String result) {
		progressDialog.dismiss();
		Tips(result);
	}

	@Override
	public void verificationToSuccess(String key, int whoByUser) {
		// A verified third-party login sends its key and platform to the presenter as a bind
		// request, with the progress dialog shown until a binder result arrives.
		showProgressDialog();
		accountPresenter.voidOtherBingder(key, whoByUser);
	}

	@Override
	public void verificationToFail(String errorMesaage) {
		Tips(errorMesaage);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The presenter and both dialogs hold this fragment or its activity, so the fields are
		// cleared when the fragment is destroyed.
		accountPresenter=null;
		if(contentDialog!=null){
			contentDialog=null;
		}
		if(progressDialog!=null){
			progressDialog=null;
		}
	}

	
}
