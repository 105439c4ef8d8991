/*
 * Base dialog whose onCreate sets the layout, injects the @IOC fields found under the window's
 * decor view and then calls trySetupData, so the injected fields are ready inside it. The field
 * walk stops at BaseDialog.
 */
package net.eldazo.lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * 所有Dialog 的基类: 在 onCreate 中设置布局, 注入 @IOC 字段, 再调用 trySetupData
 *
 * @param <S> Application 类型
 */
public abstract class BaseDialog<S> extends Dialog implements View.OnClickListener {

	protected Context mContext;
	/**
	 * Application context, which outlives the Activity passed in.
	 */
	protected Context mBode;
	protected OnResultListener mOnResultListener;
	private Toast mToast;

	public BaseDialog(Context context) {
		// Theme 0 lets Dialog use the context's default dialog theme.
		this(context, 0);
	}

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		mBode = context.getApplicationContext();
	}

	protected abstract int getLayoutResouce();

	protected abstract void trySetupData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResouce());
		BaseActivity.iocView(this, BaseDialog.class, getWindow().getDecorView());
		trySetupData();
	}

	public void setOnResultListener(OnResultListener onResultListener) {
		mOnResultListener = onResultListener;
	}

	/** 轻量级提示 */
	public void Tips(String msg) {
		if (mToast != null)
			mToast.cancel();
		// Shows the toast with the constructor's context; the previous toast is cancelled so that
		// quick calls do not queue.
		mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	@Override
	public void onClick(View v) {
	}

	/** 对话框结果回调 */
	public interface OnResultListener {
		void onResult(int code, String data);
	}
}
