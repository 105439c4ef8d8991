/*
 * Final registration step: checks the height and weight, fills in the rest of the User from the
 * incoming intent and sends it through mSahara.api.validateRegister, with this activity as the
 * listener. requestRegister runs only after toVerify passes. A response with code 3 becomes result
 * 512, which carries the server's message and data back to step 2. Any other code, or an error,
 * only shows a tip and keeps the user on this screen.
 */
package net.eldazo.sahara.ui.loginregister;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class RegisterStep3Activity extends BaseActivity implements API.ResponseListener {


    @IOC(id = R.id.iv_back)
    private ImageView back;
    @IOC(id = R.id.iv_man)
    private ImageView man;
    @IOC(id = R.id.iv_woman)
    private ImageView woman;
    @IOC(id = R.id.bt_sure)
    private Button mSureButton;
    @IOC(id = R.id.tv_height)
    private EditText mHeightText;
    @IOC(id = R.id.tv_weight)
    private EditText mWeightText;

    /**
     * changeSex is the only writer, so this flag always matches the highlighted icon.
     */
    private boolean currentSexIsMan = true;


    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_register_step3;
    }

    @Override
    protected void trySetupData() {
        // Selects man at startup, so the icons and currentSexIsMan agree before any click.
        changeSex(true);
        back.setOnClickListener(this);
        mSureButton.setOnClickListener(this);
        man.setOnClickListener(this);
        woman.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_man:
                changeSex(true);
                break;
            case R.id.iv_woman:
                changeSex(false);
                break;
            case R.id.bt_sure:
                if(toVerify()) {
                    requestRegister();
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private void requestRegister() {
        User user = getIntent().getParcelableExtra("user");
        // The server gets "1" for man and "2" for woman.
        user.sex = currentSexIsMan?"1":"2";
        user.height = mHeightText.getText().toString().trim();
        user.weight = mWeightText.getText().toString().trim();
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // The device ID from TelephonyManager is sent as the registration key.
        user.registKey = tm.getDeviceId();
        String exKey = getIntent().getStringExtra("externalKey");
        // provider defaults to 0 and is copied, together with the external key, only when an
        // externalKey extra is present.
        int provider = getIntent().getIntExtra("provider",0);
        if(exKey!=null){
            user.externalKey = exKey;
            user.exterNalProvider = String.valueOf(provider);
        }
        mSahara.api.validateRegister(user,getIntent().getStringExtra("validateCode"),this);


    }

    private boolean toVerify(){
        boolean isVerified = false;
        try {
            // An empty or non-numeric field throws NumberFormatException; the catch below turns
            // that into a format tip.
            float weight = Float.valueOf(mWeightText.getText().toString().trim());
            float height = Float.valueOf(mHeightText.getText().toString().trim());
            // The bounds are inclusive, so a weight of 20 or 250 passes and 19.9 fails. Weight is
            // checked before height, so each attempt shows at most one range tip.
            if (weight < 20 || weight > 250) {
                Tips("体重范围不正确(20-250 KG)");
            } else if (height < 20 || height > 300) {
                Tips("身高范围不正确(20-300 CM)");
            } else {
                isVerified = true;
            }
        }catch (Exception e){
            Tips("体重或身高格式不正确");
        }
        return isVerified;
    }

    private void changeSex(boolean man){
        if(man) {
            currentSexIsMan = true;
            // The selected icon gets the highlight background and its checked image. The other
            // icon's background is cleared with resource 0 and its plain image is restored.
            this.man.setBackgroundResource(R.mipmap.womanbackground);
            woman.setBackgroundResource(0);
             this.man.setImageResource(R.mipmap.man_check);
            woman.setImageResource(R.mipmap.woman);
        }else {
            currentSexIsMan = false;
            woman.setBackgroundResource(R.mipmap.womanbackground);
            this.man.setBackgroundResource(0);
            woman.setImageResource(R.mipmap.woman_check);
            this.man.setImageResource(R.mipmap.man);
        }
    }


    @Override
    public void onResponse(int returnCode, String returnMsg, String returnData) {
        // setResult is called before onBackPressed, so the 512 result is in place when this screen
        // closes.
        if(returnCode==3) {
            Intent intent = new Intent();
            intent.putExtra("returnMsg",returnMsg);
            intent.putExtra("returnData",returnData);
            setResult(512, intent);
            onBackPressed();
        }else {
            // On any code other than 3, the server message is shown and the user can correct the
            // form and try again.
            Tips(returnMsg);
        }

    }

    @Override
    public void onErrorResponse(String error) {
        Tips(error);
    }
}
