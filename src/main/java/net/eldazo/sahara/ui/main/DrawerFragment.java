/*
 * Side drawer for MainActivity: shows the avatar and nickname of the user in the fragment
 * arguments and turns each menu click into a screen launch. The profile entry is started for a
 * result. Result 200 refreshes the header, and result -1 finishes the host activity and opens
 * LoginActivity. The equipment entry checks Bluetooth first: if there is no adapter it shows a
 * tip, if the adapter is off it asks through a TipsDialog whose result turns it on, and if it is
 * on it opens LifeBeatActivity.
 */
package net.eldazo.sahara.ui.main;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.dialog.TipsDialog;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.heart.ui.LifeBeatActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.BaseDialog;
import net.eldazo.sahara.ui.BaseFragment;
import net.eldazo.sahara.ui.dash.DashActivity;
import net.eldazo.sahara.ui.health.HealthActivity;
import net.eldazo.sahara.ui.loginregister.LoginActivity;
import net.eldazo.sahara.ui.msg.MsgActivity;
import net.eldazo.sahara.ui.personal.PersonalActivity;
import net.eldazo.sahara.ui.remind.RemindActivity;

public class DrawerFragment extends BaseFragment<MainActivity> implements View.OnClickListener,BaseDialog.OnResultListener {
    @IOC(id = R.id.drawer_dashboard)private TextView mDrawerDashBoard;
    @IOC(id = R.id.drawer_equip)private TextView mDrawerEquip;
    @IOC(id = R.id.drawer_friend)private TextView mDrawerFriend;
    @IOC(id = R.id.drawer_msg)private TextView mDrawerMsg;
    @IOC(id = R.id.drawer_profile)private TextView mDrawerProfile;
    @IOC(id = R.id.drawer_remind)private TextView mDrawerRemind;
    @IOC(id = R.id.drawer_time)private TextView mDrawerTime;
    @IOC(id = R.id.drawer_image)private SimpleDraweeView mDrawerImage;
    @IOC(id = R.id.tv_nickname)private TextView mNickNameText;
    /**
     * Set on each equipment click. onResult uses it, and the dialog that leads to onResult is
     * shown only after this was found non-null.
     */
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_drawer;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        setContentShown(true);

        // getArguments() must not be null; if the user is missing, the header keeps its layout
        // defaults.
        User user = getArguments().getParcelable("user");
        if(user != null){
            ImageUitl.load(user.headPic,mDrawerImage);
            mNickNameText.setText(user.nickName);
        }

        mDrawerTime.setOnClickListener(this);
        mDrawerDashBoard.setOnClickListener(this);
        mDrawerFriend.setOnClickListener(this);
        mDrawerProfile.setOnClickListener(this);
        mDrawerRemind.setOnClickListener(this);
        mDrawerEquip.setOnClickListener(this);
        mDrawerMsg.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.drawer_time :
                ToActivity(HealthActivity.class,false);
                break;
            case R.id.drawer_dashboard:
                ToActivity(DashActivity.class,false);
                break;
            case R.id.drawer_profile :
                // Request code 100 is matched in onActivityResult below.
                ToActivityForResult(100,PersonalActivity.class);
                break;
            case R.id.drawer_remind:
                ToActivity(RemindActivity.class,false);
                break;
            case R.id.drawer_equip:
                mBluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on devices without Bluetooth hardware.
                if (mBluetoothAdapter == null) {
                    Tips("此设备不支持蓝牙功能");
                    break;
                }
                else if (!mBluetoothAdapter.isEnabled())
                {
                    final TipsDialog ensuredialog = new TipsDialog(mActivity);
                    ensuredialog.show();
                    ensuredialog.setMessage("是否开启蓝牙？");
                    // The dialog's result comes back to onResult in this fragment.
                    ensuredialog.setOnResultListener(this);
                }
                else
                {
                    ToActivity(LifeBeatActivity.class,false);
                    break;
                }
                break;
            case R.id.drawer_msg:
                ToActivity(MsgActivity.class,false);
                break;
        }
    }

    @Override
    public void onResult(int which, String text) {
        // Turns Bluetooth on without reading which or text. It does not open LifeBeatActivity, so
        // the equipment entry has to be tapped again.
        mBluetoothAdapter.enable();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 200 is expected to carry the NickName and headPic extras; data is used without a
        // null check.
        if(requestCode == 100 && resultCode == 200)
        {
            //-----------------------------------修改显示信息
            mNickNameText.setText(data.getStringExtra("NickName"));
            ImageUitl.load(data.getStringExtra("headPic"),mDrawerImage);
        }
        // -1 is Activity.RESULT_OK. The host is finished first, then LoginActivity is opened.
        if(requestCode == 100 && resultCode == -1)
        {
            mActivity.finish();
            ToActivity(LoginActivity.class,true);
        }

    }
}
