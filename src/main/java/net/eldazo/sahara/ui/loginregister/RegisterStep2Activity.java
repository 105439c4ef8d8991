/*
 * Second registration step: writes the nickname and the birthday into the User parcelable in this
 * activity's own intent, then passes that intent on to step 3. The birthday text is set only
 * through BirthDayDialog's result. A 512 result from step 3 is handed back to this activity's
 * caller, and the activity closes, so the whole chain unwinds.
 */
package net.eldazo.sahara.ui.loginregister;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.BirthDayDialog;
import net.eldazo.sahara.entity.User;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;
import net.eldazo.lib.BaseDialog;

public class RegisterStep2Activity extends BaseActivity implements BaseDialog.OnResultListener{
    @IOC(id = R.id.tv_nickname)
    private EditText mNickText;
    @IOC(id = R.id.tv_birth)
    private TextView mBirthText;
    @IOC(id = R.id.iv_back)
    private ImageView back;
    @IOC(id = R.id.bt_next)
    private Button mNextButton;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_register_step2;
    }

    @Override
    protected void trySetupData() {
        //--绑定事件
        back.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mBirthText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.tv_birth:
                // The dialog starts from the current birthday text and reports back through
                // onResult.
                new BirthDayDialog(this,mBirthText.getText().toString(),this).show();
                break;
            case R.id.bt_next:
                if (toVerify()){
                    // Passing getIntent() gives step 3 every extra this step received, plus the
                    // updated user.
                    ToActivityForResult(256, getIntent(),RegisterStep3Activity.class);
                }
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    private boolean toVerify(){
        boolean isVerified = false;
        String nickName =mNickText.getText().toString().trim();
        String birthDay = mBirthText.getText().toString().trim();
        // Both values are trimmed first, so input made only of whitespace counts as empty.
        if(TextUtils.isEmpty(nickName)||TextUtils.isEmpty(birthDay))
            Tips("昵称或者生日不能为空");
        else {
            isVerified = true;
            Intent intent = getIntent();
            // Needs a "user" extra from the caller; the changed user is put back under the same
            // key so step 3 sees the new fields.
            User user = (User) intent.getParcelableExtra("user");
            user.nickName = nickName;
            user.birthDay = birthDay;
            intent.putExtra("user",user);
        }
        return isVerified;
    }

    //---dialog结果回调--生日
    @Override
    public void onResult(int which, String text) {
        // Only which 0 sets the birthday; other results leave the field unchanged.
        if(which==0)
            mBirthText.setText(text);
    }

    //----拦截返回码,传回给上一个activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 256 is the request code used to start step 3, and 512 is the code step 3 sets when
        // registration succeeds.
        if(requestCode == 256 && resultCode == 512)
        {
            setResult(512,data);
            finish();
        }
    }

}
