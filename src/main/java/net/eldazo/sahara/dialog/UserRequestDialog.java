/*
 * Shows an incoming request described by a Message, with sure, refuse and cancel buttons.
 * setInfoLayout fills the header by message type: types 2 and 4 use the sender's picture and
 * nickname, and type 3 uses the team's cover and name. Any other type leaves the header as laid
 * out. Each click reports a code to the listener given in the constructor (0 for sure, -2 for
 * refuse, -1 for cancel) and then dismisses. A tap on the user row reports no code but still
 * dismisses.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Message;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.BaseDialog;

public class UserRequestDialog extends BaseDialog {

    @IOC(id = R.id.cancel)
    private TextView mCancelText;
    @IOC(id = R.id.sure)
    private TextView mSureText;
    @IOC(id = R.id.refuse)
    private TextView mRefuseText;
    @IOC(id = R.id.tb_user_info)
    private TableRow mUserInfo;
    @IOC(id = R.id.iv_userIco)
    private SimpleDraweeView mUserIco;
    @IOC(id = R.id.tv_userName)
    private TextView mNameText;
    @IOC(id = R.id.tv_dialogMessage)
    private TextView mMsgText;

    private Message msg;

    /**
     * msg must not be null, since trySetupData reads it without a check.
     */
    public UserRequestDialog(Context context, Message msg, BaseDialog.OnResultListener resultListener) {
        super(context, R.style.Dialog_Theme);
        mOnResultListener = resultListener;
        this.msg = msg;
    }

    @Override
    protected void trySetupData() {
        setInfoLayout();
        mMsgText.setText(msg.getMessage());
        mUserInfo.setOnClickListener(this);
        mRefuseText.setOnClickListener(this);
        mCancelText.setOnClickListener(this);
        mSureText.setOnClickListener(this);

    }

    private void setInfoLayout() {
        switch (msg.getMessageType()) {
            // For these types getFromUserInfo() must return non-null, and for type 3 getUserTeam()
            // must. Only the image URLs are null-checked.
            case 2:
            case 4:
                // When there is no picture, no load is started and the image view keeps its layout
                // content.
                if (msg.getFromUserInfo().headPic != null)
                    ImageUitl.load( msg.getFromUserInfo().headPic,mUserIco);
                mNameText.setText(msg.getFromUserInfo().nickName);
                break;
            case 3:
                if (msg.getUserTeam().cover != null)
                    ImageUitl.load( msg.getUserTeam().cover,mUserIco);
                mNameText.setText(msg.getUserTeam().name);
                break;
		default:
			break;
        }
    }

    @Override
    public void onClick(View v) {

        // Without a listener the buttons still dismiss the dialog; no code is reported.
        if (mOnResultListener != null) {
            switch (v.getId()) {
                case R.id.cancel:
                    mOnResultListener.onResult(-1, null);
                    break;
                case R.id.sure:
                    mOnResultListener.onResult(0, null);
                    break;
                case R.id.refuse:
                    mOnResultListener.onResult(-2, null);
                    break;
                default:
                    break;
            }
        }

        if (v.getId() == R.id.tb_user_info) {
        }

        // Every click path reaches this line, including the header row.
        this.dismiss();
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_user_request;
    }
}
