/*
 * Lets the user choose between camera and album, then reports the choice to the caller's listener
 * and closes. The result codes depend on which constructor ran.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.ui.BaseActivity;

/**
 * Asks for camera or album. Both report result code 102, with "1" for camera and "0" for album;
 * opened from a ui.BaseActivity screen, camera reports 2 and album 3.
 */
public class PhotoSelectDialog extends BaseDialog<Sahara> {

    @IOC(id = R.id.photo_camera)
    private TextView camera;
    @IOC(id = R.id.photo_album)
    private TextView album;
    private int cameraCode = 102;
    private int albumCode = 102;

    public PhotoSelectDialog(Context context, OnResultListener mOnResultListener) {
        super(context, R.style.Dialog_Theme);
        this.mOnResultListener = mOnResultListener;
    }

    /**
     * Java picks this overload by the argument's static type, so a BaseActivity held in a Context
     * variable gets the first constructor and codes 102.
     */
    public PhotoSelectDialog(BaseActivity context, OnResultListener mOnResultListener) {
        this((Context) context, mOnResultListener);
        cameraCode = 2;
        albumCode = 3;
    }

    @Override
    protected void trySetupData() {
        album.setOnClickListener(this);
        camera.setOnClickListener(this);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_photo;
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss; with a null listener a tap reports nothing and
        // only closes the dialog.
        switch (v.getId()) {
            case R.id.photo_camera:
                if (mOnResultListener != null) {
                    mOnResultListener.onResult(cameraCode, "1");
                }
                dismiss();
                break;
            case R.id.photo_album:
                if (mOnResultListener != null) {
                    mOnResultListener.onResult(albumCode, "0");
                }
                dismiss();
                break;
            // Any other view routed to this listener just closes the dialog.
            default:
                dismiss();
                break;
        }
    }
}
