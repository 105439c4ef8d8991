/*
 * Base fragment that shows a progress layout and places the subclass layout inside it.
 * onCreateView inflates the subclass layout without attaching it and returns layout_progress.
 * onActivityCreated then puts that layout into content_container, fills @IOC fields from it,
 * stores the host activity and application, and calls trySetup. ensureContent finds and caches the
 * progress container, the content container and the optional empty view. setContentShown switches
 * between progress and content, and setContentEmpty switches between the empty view and the
 * content. The view helpers catch and drop their own exceptions.
 */
package net.eldazo.sahara.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.LogUtil;

/**
 * 项目中所有的Fragment 都应该继承与此 表示该Fragment 会显示一个进度条(progressBar)
 * 如果该Fragment 用于显示不是进度View (比如登录界面) 就不应该继承此类
 *
 * 使用时 只需要修改getLayoutResouce() 使用自己的layout即可
 *
 * @param <T>
 */
public abstract class BaseFragment<T extends Activity> extends Fragment {

  /** 是否显示内容(true:显示列表() false:显示进度View) */
  private boolean mContentShown;
  /** 当前是否是空(有listView时使用) */
  private boolean mIsContentEmpty;
  /** 当进度时显示的View */
  private View mProgressContainer;
  /** 当显示完成之后显示的View */
  private View mContentContainer;
  /** 外部填充的View */
  private View mContentView;
  /** 当截面列表显示为空之后显示的View */
  private View mEmptyView;
  /** 需要填充的View */
  private View mInflaterView;
  /** 内容所在Activity */
  public T mActivity;
  /**
   * Holds the toast Tips is currently showing, so the next call can cancel it.
   */
  private Toast mToast;
  /** 整个应用程序实例 **/
  public Sahara mSahara;

  /**
   * Inflated in onCreateView, then placed inside content_container by onActivityCreated.
   */
  protected abstract int getLayoutResouce();

  /**
   * Called last in onActivityCreated, so the injected views, mActivity and mSahara are already
   * set.
   */
  protected abstract void trySetup(Bundle savedInstanceState);

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // getView() already returns the progress layout at this point, so ensureContent can find the
    // containers. The first call also shows progress, because mContentView is still null.
    setContentView(mInflaterView);
    iocView();
    // Both values are set after injection, so they are null while iocView runs. The cast requires
    // the application object to be a Sahara.
    mActivity = (T) getActivity();
    mSahara = (Sahara) mActivity.getApplication();
    trySetup(savedInstanceState);
  }

  /**
   * Returns the subclass layout root, which is not the same view as getView(), the progress
   * wrapper.
   */
  public View getInflaterView() {
    return mInflaterView;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * View注册
   */
  private void iocView() {
    Field[] fields = getClass().getDeclaredFields();
    if (fields != null && fields.length > 0) {
      for (Field field : fields) {
        try {
          field.setAccessible(true);
          if (field.get(this) == null) {
            IOC annoView = field.getAnnotation(IOC.class);
            if (annoView != null) {
              int annoId = annoView.id();
              // Looks up ids in the subclass layout rather than the progress wrapper, so only
              // views from getLayoutResouce() can be injected.
              field.set(this, mInflaterView.findViewById(annoId));
            }
          }
        } catch (Exception e) {
          LogUtil.e("BaseFragment.iocView", e.getMessage());
        }
      }
    }
  }

  /**
   * 无参数跳转
   *
   * @param clazz
   *          目标Activity Class
   */
  public void ToActivity(Class<? extends Activity> clazz, boolean finish) {
    ToActivity(null, clazz, finish);
  }

  /**
   * 携带参数跳转
   *
   * @param intent
   *          跳转意向Intent
   * @param clazz
   *          目标Activity Class
   */
  public void ToActivity(Intent intent, Class<? extends Activity> clazz,
      boolean finish) {
    // A null intent gets a new one; otherwise the given intent keeps its extras and only its
    // target is set. The finish flag closes the host activity, not just the fragment.
    if (intent == null) {
      intent = new Intent(mActivity, clazz);
    } else {
      intent.setClass(mActivity, clazz);
    }
    startActivity(intent);
    if (finish) {
      mActivity.finish();
    }
  }

  /**
   * 无参跳转 携带返回
   *
   * @param requestCode
   * @param clazz
   */
  public void ToActivityForResult(int requestCode,
      Class<? extends BaseActivity> clazz) {
    ToActivityForResult(requestCode, null, clazz);
  }

  /**
   * 带参跳转 携带返回
   *
   * @param requestCode
   * @param intent
   * @param clazz
   */
  public void ToActivityForResult(int requestCode, Intent intent,
      Class<? extends Activity> clazz) {
    if (intent == null) {
      intent = new Intent(mActivity, clazz);
    } else {
      intent.setClass(mActivity, clazz);
    }
    startActivityForResult(intent, requestCode);
  }

  /** 轻量级提示 不会影响当前Activity的使用 */
  public void Tips(String msg) {
    if (mToast != null)
      mToast.cancel();
    mToast = Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT);
    mToast.show();
  }

  /**
   * The subclass layout is inflated with a null parent, so layout attributes on its root element
   * are not applied.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // 动态填充显示
    mInflaterView = inflater.inflate(getLayoutResouce(), null);
    // 填充进度布局 内容View会在之后放入其中
    return inflater.inflate(R.layout.layout_progress, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroyView() {
    // Clearing the cached views means ensureContent looks them up again in the next view instead
    // of reusing views from the destroyed one.
    mContentShown = false;
    mIsContentEmpty = false;
    mEmptyView = null;
    mContentView = null;
    mContentContainer = null;
    mProgressContainer = null;
    super.onDestroyView();
  }

  /**
   * 设置内容View, 放入内容容器中(替换已有的内容View)
   *
   * @param view
   */
  private void setContentView(View view) {
    // An exception thrown in this block is caught below and discarded, so a failure leaves the
    // content unchanged and the method returns normally.
    try {
      ensureContent();
      if (view == null) {
        throw new IllegalArgumentException("\u5185\u5bb9View\u4e0d\u80fd\u4e3a\u7a7a");
      }
      if (!(mContentContainer instanceof ViewGroup)) {
        throw new IllegalStateException("\u4e0d\u80fd\u4f7f\u7528\u81ea\u5b9a\u4e49\u7684View\u5bb9\u5668");
      }
      ViewGroup originalContentView = (ViewGroup) mContentContainer;
      if (mContentView == null) {
        originalContentView.addView(view);
      } else {
        // The new view goes in at the old view's index, so swapping a view at index 0 keeps it
        // first among the container's children.
        int index = originalContentView.indexOfChild(mContentView);
        originalContentView.removeView(mContentView);
        originalContentView.addView(view, index);
      }
      mContentView = view;
    } catch (Exception e) {
      e.getMessage();
    }
  }

  public void setEmptyText(int resId) {
    setEmptyText(getString(resId));
  }

  /**
   * 设置数据为空之后显示的提示信息
   *
   * @param text
   */
  public void setEmptyText(CharSequence text) {
    try {
      ensureContent();
      // Works only when the progress layout has an android.R.id.empty view that is a TextView;
      // otherwise the exception is caught and the text stays unchanged.
      if (mEmptyView == null || !(mEmptyView instanceof TextView)) {
        throw new IllegalStateException("\u4e0d\u80fd\u4f7f\u7528\u81ea\u5b9a\u4e49\u7684View");
      }
      ((TextView) mEmptyView).setText(text);
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * Control whether the content is being displayed, with an animation. You
   * can make it not displayed if you are waiting for the initial data to show
   * in it. Use {@link #setContentShownNoAnimation(boolean)} to switch without
   * animation.
   *
   * @param shown
   *          If true, the content view is shown; if false, the protogress
   *          indication (default) is shown.
   */
  public void setContentShown(boolean shown) {
    setContentShown(shown, true);
  }

  public void setContentShownNoAnimation(boolean shown) {
    setContentShown(shown, false);
  }

  /**
   * Control whether the content is being displayed.
   *
   * @param shown
   *          If true, the content view is shown; if false, the protogress
   *          indication (default) is shown.
   * @param animate
   *          If true, a animation will be displayed, or there will be no
   *          animation;
   */

  private void setContentShown(boolean shown, boolean animate) {
    try {
      ensureContent();
      // Repeated calls with the current state do nothing, so no animation replays.
      if (mContentShown != shown) {
        mContentShown = shown;
        if (shown) {
          // On show, progress fades out and content fades in. Visibility is set right after the
          // animations start.
          if (animate) {
            mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), android.R.anim.fade_out));
            mContentContainer.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), android.R.anim.fade_in));
          } else {
            mProgressContainer.clearAnimation();
            mContentContainer.clearAnimation();
          }
          mProgressContainer.setVisibility(View.GONE);
          mContentContainer.setVisibility(View.VISIBLE);
        } else {
          // On hide, the animations run the other way: progress fades in and content fades out.
          if (animate) {
            mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), android.R.anim.fade_in));
            mContentContainer.startAnimation(AnimationUtils.loadAnimation(
                getActivity(), android.R.anim.fade_out));
          } else {
            mProgressContainer.clearAnimation();
            mContentContainer.clearAnimation();
          }
          mProgressContainer.setVisibility(View.VISIBLE);
          mContentContainer.setVisibility(View.GONE);
        }
      }
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * 当前是否是空
   *
   * @return
   */
  public boolean isContentEmpty() {
    return mIsContentEmpty;
  }

  /**
   * 设置当前内容View是否为空
   *
   * @param isEmpty
   */
  public void setContentEmpty(boolean isEmpty) {
    // Needs setContentView to have run first. If the layout has no android.R.id.empty view,
    // setVisibility throws, the exception is caught, and mIsContentEmpty stays unchanged.
    try {
      ensureContent();
      if (mContentView == null) {
        throw new IllegalStateException("\u5185\u5bb9\u5fc5\u987b\u5148\u521d\u59cb\u5316");
      }
      if (isEmpty) {
        mEmptyView.setVisibility(View.VISIBLE);
        mContentView.setVisibility(View.GONE);
      } else {
        mEmptyView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
      }
      mIsContentEmpty = isEmpty;
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * 从根View中查找进度容器、内容容器和空View
   */
  private void ensureContent() {
    // The views are looked up once and then cached until onDestroyView clears them.
    if (mContentContainer == null || mProgressContainer == null) {
      View root = getView();
      if (root == null) {
        throw new IllegalStateException("\u5185\u5bb9View\u672a\u521b\u5efa");
      }
      mProgressContainer = root.findViewById(R.id.progress_container);
      if (mProgressContainer == null) {
        throw new RuntimeException("\u4f60\u7684\u8fdb\u5ea6\u754c\u9762id\u5fc5\u987b\u4e3aprogress_container");
      }
      mContentContainer = root.findViewById(R.id.content_container);
      if (mContentContainer == null) {
        throw new RuntimeException("\u4f60\u7684\u8fdb\u5ea6\u754c\u9762id\u5fc5\u987b\u4e3acontent_container");
      }
      // The empty view is optional and starts hidden.
      mEmptyView = root.findViewById(android.R.id.empty);
      if (mEmptyView != null) {
        mEmptyView.setVisibility(View.GONE);
      }
      // Setting true here and then calling setContentShown(false, false) makes the state differ,
      // so that call hides content and shows progress. The nested ensureContent call returns at
      // once, because both containers are now cached.
      mContentShown = true;
      if (mContentView == null) {
        setContentShown(false, false);
      }
    }
  }
}
