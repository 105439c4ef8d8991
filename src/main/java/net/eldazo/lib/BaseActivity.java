/*
 * Base screen whose onCreate sets the layout, fills the @IOC view fields, puts the screen in
 * ActivityCache and only then lets the subclass load data. addAction sets up one receiver for
 * local broadcasts and download-complete broadcasts, and every broadcast passes loginLost before
 * the subclass's onReceive. mStopped and the static sResumed track visibility, so ToActivity can
 * skip starting a screen while another screen of the app covers this one. The static helpers
 * iocView, loginLost, api and register are shared with BaseDialog and BaseFragment.
 */
package net.eldazo.lib;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

import net.eldazo.lib.api.Result;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.PreferenceUtil;

/**
 * 所有Activity 的基类: 布局, View注入, 广播接收, 跳转与提示
 *
 * @param <A> 接口类型
 * @param <S> Application 类型
 */
public abstract class BaseActivity<A, S> extends FragmentActivity implements View.OnClickListener {

	/**
	 * Single receiver used for both registrations; it is null until the first addAction, which is
	 * what onDestroy checks before unregistering.
	 */
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private Toast mToast;
	/**
	 * True from onStop until the next onStart; read only by ToActivity.
	 */
	private boolean mStopped;
	/** 在前台(onResume 之后)的界面 */
	private static BaseActivity sResumed;

	/**
	 * This object is put into ActivityCache, but onDestroy removes this, so returning any other
	 * object leaves that object in the cache.
	 */
	protected abstract BaseActivity entity();

	protected abstract int getLayoutResouce();

	protected abstract void trySetupData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes first so that iocView can find the ids, and injection comes before
		// trySetupData so that the fields are set when it runs.
		setContentView(getLayoutResouce());
		iocView(this, BaseActivity.class, findViewById(android.R.id.content));
		ActivityCache.getInstance().add(entity());
		trySetupData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mStopped = false;
	}

	@Override
	protected void onStop() {
		mStopped = true;
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sResumed = this;
	}

	@Override
	protected void onPause() {
		// Clears only its own entry, never another screen's.
		if (sResumed == this)
			sResumed = null;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		ActivityCache.getInstance().remove(this);
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/** 应用的接口实例(Application 的 api 字段) */
	@SuppressWarnings("unchecked")
	public A requestAPI() {
		// Reads the public api field of the Application by reflection; the cast to A is unchecked,
		// so a wrong type parameter fails only where the value is used.
		return (A) api(getApplication());
	}

	/**
	 * 注册要接收的广播(本地广播与系统广播), 收到后交给 onReceive; 可多次调用
	 */
	public void addAction(String... actions) {
		// The first call creates the filter and the receiver. Later calls unregister both
		// registrations first, so after addAction("A") and then addAction("B") the receiver is
		// registered once per manager for both A and B.
		if (mReceiver == null) {
			mFilter = new IntentFilter();
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Every broadcast passes the login check before the subclass sees it.
					loginLost(BaseActivity.this, intent);
					BaseActivity.this.onReceive(intent);
				}
			};
		} else {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
			unregisterReceiver(mReceiver);
		}
		for (String action : actions) {
			mFilter.addAction(action);
		}
		register(this, mReceiver, mFilter);
	}

	/** 收到 addAction 注册的广播 */
	public void onReceive(Intent intent) {
	}

	public void ToActivity(Class<? extends Activity> clazz, boolean finish) {
		ToActivity(null, clazz, finish);
	}

	public void ToActivity(Intent intent, Class<? extends Activity> clazz, boolean finish) {
		if (intent == null) {
			intent = new Intent(this, clazz);
		} else {
			intent.setClass(this, clazz);
		}
		// 被应用的另一个界面盖住(onStop 之后, 那个界面在前台)时不再打开新界面, 只按 finish 关闭自己:
		// 如注册界面下的登录界面收到同一个登录回复; 锁屏或退到后台时照常打开
		if (!mStopped || sResumed == null) {
			// With mStopped false the screen always starts; with mStopped true and sResumed set it
			// is skipped, yet the finish below still applies.
			startActivity(intent);
		}
		if (finish) {
			finish();
		}
	}

	/** 轻量级提示 */
	public void Tips(String msg) {
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 注入 host 的类(到 base 为止)中带 @IOC 的字段, 布局中没有的id 跳过
	 */
	static void iocView(Object host, Class<?> base, View root) {
		// Walks from the runtime class up to base without entering it, so fields of base and of
		// its superclasses are never scanned.
		for (Class<?> c = host.getClass(); c != base; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				IOC ioc = field.getAnnotation(IOC.class);
				// Fields without @IOC, and ids that are not in the layout, both leave view null
				// and are skipped.
				View view = ioc == null ? null : root.findViewById(ioc.id());
				if (view == null)
					continue;
				try {
					field.setAccessible(true);
					field.set(host, view);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				// The host must be an OnClickListener; BaseActivity, BaseDialog and BaseFragment
				// all implement it.
				if (ioc.click())
					view.setOnClickListener((View.OnClickListener) host);
			}
		}
	}

	/**
	 * 回复 returnCode 4: 登录已失效(帐号在别处登录). 记下 isOtherLogin, 清除 token, 打开登录界面
	 * (action 为包名 + ".LOGIN", 带 isOtherLogin); token 已清除时不再打开
	 */
	static void loginLost(Context context, Intent intent) {
		Result result = intent.getParcelableExtra("Result");
		// The token check makes this run only once: when two replies with code 4 arrive, the first
		// clears the token and the second returns here.
		if (result == null || result.returnCode != 4 || PreferenceUtil.getString("token", null) == null)
			return;
		PreferenceUtil.commitBoolean("isOtherLogin", true);
		PreferenceUtil.removeKey("token");
		context.startActivity(new Intent(context.getPackageName() + ".LOGIN").setPackage(context.getPackageName())
				.putExtra("isOtherLogin", true));
	}

	static Object api(Application app) {
		try {
			// getField finds only a public field named api, such as Sahara.api; any failure
			// becomes an IllegalStateException.
			return app.getClass().getField("api").get(app);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		// 应用的回复只走本地广播; 系统广播只收下载完成, 它由 DownloadManager 的进程发出, 导出才收得到
		IntentFilter system = new IntentFilter();
		// Only the download-complete action goes to the system registration; without it, the
		// system filter has no actions and matches nothing.
		if (filter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
			system.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		if (Build.VERSION.SDK_INT >= 26) {
			// The three-argument registerReceiver exists from API level 26.
			context.registerReceiver(receiver, system, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, system);
		}
	}
}
