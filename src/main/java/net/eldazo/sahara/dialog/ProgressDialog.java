/*
 * Shows a tips text in a progress layout. The constructors store the text and the outside-touch
 * setting, and trySetupData applies them.
 */
package net.eldazo.sahara.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.eldazo.lib.BaseDialog;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.R;

public class ProgressDialog extends BaseDialog {

    @IOC(id = R.id.tv_tips_content)
    private TextView tipsContent;
    @IOC(id = R.id.ll_progress_layout)
    private LinearLayout mLayoutView;
    private String content;
    private boolean cancelable;

    /**
     * cancelable stays false here, so touches outside do not close the dialog.
     */
    public ProgressDialog(Context context, int theme, String tipsContent) {
        super(context, theme);
        this.content = tipsContent;
    }

    public ProgressDialog(Context context, int theme, String tipsContent, boolean cancelable) {
        super(context, theme);
        this.content = tipsContent;
        this.cancelable = cancelable;
    }

    /**
     * Passes the value to setBackgroundResource, so it has to be a resource id, and mLayoutView
     * must already be bound.
     */
    public void setBackgroundColor(int resColor){
        mLayoutView.setBackgroundResource(resColor);
    }

    @Override
    protected void trySetupData() {
        tipsContent.setText(content);
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.toast_deleting;
    }
}
