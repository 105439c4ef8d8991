/*
 * Base activity that sets up each screen in a fixed order: it sets the subclass layout, fetches
 * the application singleton, fills @IOC-annotated fields from that layout by reflection, and then
 * calls trySetupData. That order lets trySetupData use the injected views. It also provides
 * helpers that start activities, optionally finishing this one, and a toast helper that replaces
 * any toast it is still showing.
 */
package net.eldazo.sahara.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

import net.eldazo.sahara.Sahara;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;

/**
 * 项目中所有的Activity 都应该继承与此
 *
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 整个应用程序实例 **/
	protected Sahara mSahara;
	private Toast mToast;

	protected abstract int getLayoutResouce();

	protected abstract void trySetupData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getLayoutResouce());

		mSahara = Sahara.getInstance();

		// Must follow setContentView, because findViewById cannot find anything before a layout is
		// set.
		iocView();

		trySetupData();
	}

	/**
	 * View注册
	 */
	private void iocView() {
		// getDeclaredFields returns only the concrete subclass's own fields, so annotated fields
		// declared in a parent class are not filled.
		Field[] fields = getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				try {
					field.setAccessible(true);
					// Only null fields are filled, so a field that already holds a value keeps it.
					if (field.get(this) == null) {
						IOC annoView = field.getAnnotation(IOC.class);
						if (annoView != null) {
							int annoId = annoView.id();
							field.set(this, findViewById(annoId));
						}
					}
				} catch (Exception e) {
					// A failure on one field is logged and the loop moves on to the next field.
					LogUtil.e("BaseActivity.iocView", e.getMessage());
				}
			}
		}
	}

	/**
	 * 无参数跳转
	 *
	 * @param clazz
	 *            目标Activity Class
	 */
	public void ToActivity(Class<? extends Activity> clazz, boolean finish) {
		ToActivity(null, clazz, finish);
	}

	/**
	 * 携带参数跳转
	 *
	 * @param intent
	 *            跳转意向Intent
	 * @param clazz
	 *            目标Activity Class
	 */
	public void ToActivity(Intent intent, Class<? extends Activity> clazz, boolean finish) {
		// With no intent a new one is built; otherwise the given intent keeps its extras and only
		// its target class is set.
		if (intent == null) {
			intent = new Intent(this, clazz);
		} else {
			intent.setClass(this, clazz);
		}
		startActivity(intent);
		if (finish) {
			finish();
		}
	}

	/**
	 * 无参跳转 携带返回
	 *
	 * @param requestCode
	 * @param clazz
	 */
	public void ToActivityForResult(int requestCode, Class<? extends BaseActivity> clazz) {
		ToActivityForResult(requestCode, null, clazz);
	}

	/**
	 * 带参跳转 携带返回
	 *
	 * @param requestCode
	 * @param intent
	 * @param clazz
	 */
	public void ToActivityForResult(int requestCode, Intent intent, Class<? extends Activity> clazz) {
		if (intent == null) {
			intent = new Intent(this, clazz);
		} else {
			intent.setClass(this, clazz);
		}
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 轻量级提示 不会影响当前Activity的使用 */
	public void Tips(String msg) {
		// Cancelling the previous toast means rapid calls show only the newest message.
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	@Override
	public void onClick(View v) {

	}

}
