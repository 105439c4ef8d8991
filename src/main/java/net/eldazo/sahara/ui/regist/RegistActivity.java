/*
 * Two-step sign-up screen. Step one takes phone, code and passwords; step two takes weight, height
 * and sex. A third-party sign-up, flagged by the isThird extra, opens directly on step two. Clicks
 * pass field views and values to the presenter, which reports back through showProgress,
 * hideProgress and registResult. In registResult, a success status string decides whether to go
 * back, reveal step two or open the main screen. Weight and height are picked in a NumChooseDialog
 * whose result returns through onResult.
 */
package net.eldazo.sahara.ui.regist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.api.API;
import net.eldazo.sahara.dialog.NumChooseDialog;
import net.eldazo.sahara.ui.aboutwe.SaharaTermsActivity;
import net.eldazo.sahara.ui.main.MainActivity;
import net.eldazo.sahara.ui.regist.presenter.IRegistPresenter;
import net.eldazo.sahara.ui.regist.presenter.RegistPresenterImpl;
import net.eldazo.sahara.ui.regist.view.IRegistView;

public class RegistActivity extends BaseActivity<API, Sahara> implements IRegistView,
        BaseDialog.OnResultListener {
    @IOC(id = R.id.tv_tel)
    private EditText et_tel;
    @IOC(id = R.id.tv_code)
    private EditText et_code;
    @IOC(id = R.id.tv_pwd)
    private EditText et_pwd;
    @IOC(id = R.id.pwd_confirm)
    private EditText et_pwd_confirm;
    @IOC(id = R.id.iv_back)
    private ImageView img_back;
    @IOC(id = R.id.bt_code)
    private TextView btn_code;
    @IOC(id = R.id.lay_step1)
    private View lay_step1;
    @IOC(id = R.id.lay_step2)
    private View lay_step2;
    @IOC(id = R.id.tv_weight)
    private TextView tv_weight;
    @IOC(id = R.id.tv_height)
    private TextView tv_height;
    @IOC(id = R.id.iv_man)
    private ImageView img_man;
    @IOC(id = R.id.iv_woman)
    private ImageView img_woman;

    @IOC(id = R.id.bt_sure)
    private Button btn_sure;

    @IOC(id = R.id.bt_register)
    private Button btn_register;

    @IOC(id = R.id.tv_rule)
    private TextView tv_rule;

    private IRegistPresenter registPresenter;
    private ProgressDialog progressDialog;
    private NumChooseDialog num_dialog;
    /**
     * Defaults shown at setup and sent unchanged if the user never opens the picker.
     */
    private int weight = 40;
    private int height = 140;
    /**
     * false until a sex icon is tapped, so an untouched form sends "2".
     */
    private boolean currentSexIsMan;

    @Override
    protected BaseActivity entity() {
        return this;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_register_step1;
    }

    @Override
    protected void trySetupData() {
        // Third-party users skip phone, code and password and start at the body details.
        if (getIntent().getBooleanExtra("isThird", false)) {
            lay_step1.setVisibility(View.GONE);
            lay_step2.setVisibility(View.VISIBLE);
        }
        tv_weight.setText("" + weight);
        tv_height.setText("" + height);
        progressDialog = new ProgressDialog(this);
        registPresenter = new RegistPresenterImpl(this);
        // The presenter's actions are registered with the base activity; onReceive passes received
        // intents back to the presenter.
        addAction(registPresenter.addAction());

        // Listeners are set by hand because none of these @IOC fields asks for click wiring.
        img_back.setOnClickListener(this);
        btn_code.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        tv_weight.setOnClickListener(this);
        tv_height.setOnClickListener(this);
        img_man.setOnClickListener(this);
        img_woman.setOnClickListener(this);
        btn_sure.setOnClickListener(this);
        tv_rule.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_code:
                registPresenter.getCode(btn_code, et_tel);
                break;
            case R.id.bt_register:
                registPresenter.nextStep(et_tel, et_code, et_pwd, et_pwd_confirm);
                break;
            case R.id.tv_rule://阅读规则
                ToActivity(SaharaTermsActivity.class, false);
                break;
            case R.id.iv_man:
                changeSex(true);
                break;
            case R.id.iv_woman:
                changeSex(false);
                break;
            case R.id.tv_weight:
                // Arguments give a range of 10 to 300 and result index 0; onResult uses that index
                // to pick the weight field.
                num_dialog = new NumChooseDialog(this, 10, 300, R.string.your_weight, 0, this);
                num_dialog.setContentValue(weight);
                num_dialog.show();
                num_dialog.setShowUnit("KG");
                break;
            case R.id.tv_height:
                // Range 50 to 300 with index 1, which onResult maps to height.
                num_dialog = new NumChooseDialog(this, 50, 300, R.string.your_height, 1, this);
                num_dialog.setContentValue(height);
                num_dialog.show();
                num_dialog.setShowUnit("CM");
                break;
            case R.id.bt_sure://提交初始化
                if (getIntent().getBooleanExtra("isThird", false)) {
                    //第三方注册
                    registPresenter.thirdRegist("" + weight, "" + height, currentSexIsMan ? "1" : "2", getIntent().getStringExtra("thirdType"), getIntent().getStringExtra("thirdKey"));
                } else {
                    String code = et_code.getText().toString().trim();
                    // The trimmed code must be exactly 6 characters; " 12345 " trims to 5 and only
                    // shows the tip.
                    if (code.length() == 6) {
                        registPresenter.regist("" + weight, "" + height, currentSexIsMan ? "1" : "2", code);
                    } else {
                        Tips("请输入正确的验证码");
                    }
                }
                break;
            case R.id.iv_back://返回
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceive(Intent intent) {
        registPresenter.onReceive(intent);
    }

    @Override
    public void getAuthCodeFail(String message) {

    }

    @Override
    public void showProgress(String msg) {
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Cancelling only when shown makes repeated hide calls harmless.
        if (progressDialog.isShowing())
            progressDialog.cancel();
    }

    @Override
    public void registResult(boolean success, String msg) {
        // On success msg is a status: "1" goes back, "0" reveals step two, "2" opens the main
        // screen, and any other value does nothing. On failure msg is shown as a tip.
        if (success) {
            if ("1".equals(msg)) {//注册成功，返回登录页面
                onBackPressed();
            } else if ("0".equals(msg)) {
                lay_step1.setVisibility(View.GONE);
                lay_step2.setVisibility(View.VISIBLE);
            } else if ("2".equals(msg)) {//成功去往mainactivity
                ToActivity(MainActivity.class, true);
            }
        } else {
            Tips(msg);
        }
    }

    @Override
    public String getVersionName() {
        return getPackageInfo(this).versionName;
    }

    /**
     * Looks up this app's own package info; any exception is printed and null is returned.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    @Override
    public void onResult(int index, String value) {
        // index is the one given to the NumChooseDialog constructor. The field and text view are
        // both updated so what is shown matches what is sent.
        switch (index) {
            case 0://体重
                tv_weight.setText(value);
                weight = Integer.parseInt(value);
                break;
            case 1://身高
                tv_height.setText(value);
                height = Integer.parseInt(value);
                break;
            default:
                break;
        }
    }

    /**
     * Marks the chosen icon with the checked image and background and clears the other, keeping
     * currentSexIsMan in step with the display.
     */
    private void changeSex(boolean isMan) {
        if (isMan) {
            currentSexIsMan = true;
            img_man.setBackgroundResource(R.mipmap.womanbackground);
            img_woman.setBackgroundResource(0);
            img_man.setImageResource(R.mipmap.man_check);
            img_woman.setImageResource(R.mipmap.woman);
        } else {
            currentSexIsMan = false;
            img_woman.setBackgroundResource(R.mipmap.womanbackground);
            img_man.setBackgroundResource(0);
            img_woman.setImageResource(R.mipmap.woman_check);
            img_man.setImageResource(R.mipmap.man);
        }
    }
}
