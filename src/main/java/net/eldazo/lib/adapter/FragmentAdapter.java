/*
 * Switches fragments from a RadioGroup. The constructor adds every fragment to the container and
 * hides it. Each check change then shows the fragment whose list index matches the checked
 * button's position among the group's RadioButton children, and hides the rest.
 */
package net.eldazo.lib.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * RadioGroup 切换 Fragment: 第 i 个 RadioButton 显示第 i 个 Fragment
 */
public class FragmentAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<Fragment> fragments;
	private FragmentManager fm;
	private OnCheckedListener mCheckedListener;

	public FragmentAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId, RadioGroup radioGroup,
			FragmentManager fm) {
		this.fragments = fragments;
		this.fm = fm;
		// 全部先加入(以类名为 tag, 重建后已在 fm 中的不再加入)并隐藏, 切换时只改显示
		FragmentTransaction ft = fm.beginTransaction();
		for (Fragment fragment : fragments) {
			if (!fragment.isAdded())
				ft.add(containerId, fragment, fragment.getClass().getName());
			ft.hide(fragment);
		}
		// Nothing is visible after this commit until a button check fires onCheckedChanged.
		ft.commit();
		radioGroup.setOnCheckedChangeListener(this);
	}

	public void setCheckedListener(OnCheckedListener checkedListener) {
		mCheckedListener = checkedListener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Counts only RadioButton children. For the children RadioButton, divider, RadioButton,
		// checking the second button gives index 1; an id that is not found, such as -1 after
		// clearCheck, shows nothing.
		int index = 0;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (!(child instanceof RadioButton))
				continue;
			if (child.getId() == checkedId) {
				show(index);
				return;
			}
			index++;
		}
	}

	private void show(int index) {
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			if (i == index) {
				ft.show(fragments.get(i));
			} else {
				ft.hide(fragments.get(i));
			}
		}
		// commit is only scheduled, so the listener below runs before the switch takes effect.
		ft.commit();
		if (mCheckedListener != null) {
			mCheckedListener.onChecked(index);
		}
	}

	public interface OnCheckedListener {
		void onChecked(int currentItem);
	}
}
