/*
 * Base fragment that wraps the subclass layout in a container holding a progress view and a
 * content view, shows the progress first and leaves setContentShown(true) to the subclass.
 * onCreateView inflates the layouts and injects the views. onActivityCreated stores the host
 * activity and then calls trySetupData, so anything that relies on mActivity works only from that
 * point on. Broadcast handling mirrors BaseActivity and reuses its static helpers and the same
 * login check.
 */
package net.eldazo.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import net.eldazo.sahara.R;

/**
 * 所有Fragment 的基类: 先显示进度View, 数据到达后 setContentShown(true) 显示内容
 *
 * @param <A> 接口类型
 * @param <T> 所在Activity
 * @param <S> Application 类型
 */
public abstract class BaseFragment<A, T extends Activity, S> extends Fragment implements View.OnClickListener {

	/** 内容所在Activity */
	public T mActivity;
	protected Context mBode;
	private View mProgressContainer;
	private View mContentContainer;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private Toast mToast;

	protected abstract int getLayoutResouce();

	protected abstract void trySetupData(Bundle savedInstanceState);

	/** 进度条颜色 */
	protected abstract int barColorResId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Wrapper layout; its progress_container and content_container ids must exist, because
		// setContentShown dereferences both.
		View root = inflater.inflate(R.layout.layout_progress, container, false);
		mProgressContainer = root.findViewById(R.id.progress_container);
		mContentContainer = root.findViewById(R.id.content_container);
		// attachToRoot true puts the subclass layout inside the content container.
		inflater.inflate(getLayoutResouce(), (ViewGroup) mContentContainer, true);
		// Searches only the content container, so ids in the progress part are not injected.
		BaseActivity.iocView(this, BaseFragment.class, mContentContainer);
		// Tints every ProgressBar found under the progress container.
		tintBar(mProgressContainer, getResources().getColor(barColorResId()));
		setContentShown(false);
		return root;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mActivity is set only here, so addAction, Tips and ToActivity need to run after this
		// point.
		mActivity = (T) getActivity();
		mBode = mActivity.getApplicationContext();
		trySetupData(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			// Undoes both registrations made by BaseActivity.register.
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
			mActivity.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/** true 显示内容, false 显示进度 */
	public void setContentShown(boolean shown) {
		mProgressContainer.setVisibility(shown ? View.GONE : View.VISIBLE);
		mContentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("unchecked")
	public A requestAPI() {
		// Uses getActivity() rather than mActivity, so it also works before onActivityCreated once
		// the fragment is attached.
		return (A) BaseActivity.api(getActivity().getApplication());
	}

	/**
	 * 注册要接收的广播(本地广播与系统广播), 收到后交给 onReceive; 可多次调用
	 */
	public void addAction(String... actions) {
		if (mReceiver == null) {
			mFilter = new IntentFilter();
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Runs the login check with the host activity as context before the subclass
					// sees the broadcast.
					BaseActivity.loginLost(mActivity, intent);
					BaseFragment.this.onReceive(intent);
				}
			};
		} else {
			// Repeat calls unregister first, so the receiver is registered once per manager with
			// the enlarged filter.
			LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
			mActivity.unregisterReceiver(mReceiver);
		}
		for (String action : actions) {
			mFilter.addAction(action);
		}
		BaseActivity.register(mActivity, mReceiver, mFilter);
	}

	/** 收到 addAction 注册的广播 */
	public void onReceive(Intent intent) {
	}

	public void ToActivity(Class<? extends Activity> clazz, boolean finish) {
		ToActivity(null, clazz, finish);
	}

	public void ToActivity(Intent intent, Class<? extends Activity> clazz, boolean finish) {
		if (intent == null) {
			intent = new Intent(mActivity, clazz);
		} else {
			intent.setClass(mActivity, clazz);
		}
		// Starts the activity unconditionally; there is no visibility check here as there is in
		// BaseActivity.ToActivity.
		startActivity(intent);
		if (finish) {
			mActivity.finish();
		}
	}

	/** 轻量级提示 */
	public void Tips(String msg) {
		if (mToast != null)
			mToast.cancel();
		mToast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}

	@Override
	public void onClick(View v) {
	}

	private void tintBar(View view, int color) {
		// Recurses through view groups and tints each ProgressBar's indeterminate drawable; other
		// views are left alone.
		if (view instanceof ProgressBar) {
			((ProgressBar) view).getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tintBar(((ViewGroup) view).getChildAt(i), color);
			}
		}
	}
}
