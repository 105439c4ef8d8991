/*
 * Shows a confirm/cancel prompt with an optional message and reports the choice through the base
 * class's mOnResultListener. Sure reports code 0 and cancel reports -1000, both with an empty
 * string, and both dismiss the dialog. The message comes from setMsgId, applied during setup, or
 * from setMessage once the views exist.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.BaseDialog;

public class TipsDialog extends BaseDialog {

    @IOC(id = R.id.cancel)
    private TextView mCancel;
    @IOC(id = R.id.sure)
    private TextView mSure;
    @IOC(id = R.id.tips_message)
    private TextView mMessage;

    private int msgId;

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void trySetupData() {
        mSure.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        // A msgId of 0 means no resource was set, so the layout's own text is kept.
        if(msgId!=0)
        mMessage.setText(msgId);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_tips;
    }

    /**
     * Only stores the id; it takes effect only if it is called before trySetupData runs.
     */
    public void setMsgId(int msgId){
        this.msgId = msgId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel dismisses before notifying, while sure notifies first, so a listener sees
                // the dialog in a different state for each button.
                this.dismiss();
                if(mOnResultListener!=null) {
                    mOnResultListener.onResult(-1000, "");
                }
                break;
            case R.id.sure:
                if(mOnResultListener!=null) {
                    mOnResultListener.onResult(0, "");
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    public void setMessage(String mes){
        // mMessage is null until the views are bound, so calls made before then do nothing.
        if(mMessage!=null)
        mMessage.setText(mes);
    }
}
