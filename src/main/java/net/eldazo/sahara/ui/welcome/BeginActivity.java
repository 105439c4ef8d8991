/*
 * Sends the user to the right screen at startup, or shows a two-page swipeable welcome guide.
 * trySetupData reads stored preferences: a user past first use with no token goes to login, anyone
 * with a token goes to the main screen, and only a first-time user without a token gets the pager.
 * The pager adapter and radio marks share the imgIds and markIds arrays by index. Tapping the
 * button on the last page opens login and records that first use is over.
 */
package net.eldazo.sahara.ui.welcome;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;

import net.eldazo.lib.BaseActivity;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.PreferenceUtil;
import net.eldazo.sahara.Constants;
import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.ui.login.LoginActivity;
import net.eldazo.sahara.ui.main.MainActivity;

public class BeginActivity extends BaseActivity<net.eldazo.sahara.api.API, Sahara> implements ViewPager.OnPageChangeListener {

	@IOC(id = R.id.pager)
	private ViewPager mViewPager;

	@IOC(id = R.id.marks)
	private RadioGroup marks;

	@IOC(click = true, id = R.id.button)
	private View button;

	private int[] imgIds = { R.mipmap.begin_img1, R.mipmap.begin_img2 };
	/**
	 * markIds[i] is the radio mark for page i, so this array must be as long as imgIds.
	 */
	private int[] markIds = { R.id.mark1, R.id.mark2 };

	@Override
	protected BaseActivity entity() {
		return this;
	}

	@Override
	protected int getLayoutResouce() {
		return R.layout.empty;
	}

	@Override
	protected void trySetupData() {
		// Example: IS_FIRST_USE false with an empty token goes to login, while any nonempty token
		// goes to main whatever the flag says.
		if (!PreferenceUtil.getBoolean(Constants.IS_FIRST_USE, true)
				&& (PreferenceUtil.getString(Constants.TOKEN, "").equals(""))) {
			ToActivity(LoginActivity.class, true);
		} else if (!PreferenceUtil.getString(Constants.TOKEN, "").equals("")) {
			ToActivity(MainActivity.class, true);
		} else {
			mViewPager.setAdapter(new BeginPagerAdapter());
			mViewPager.addOnPageChangeListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			// Only the last page (index 1 with two images) reacts, so clicks on earlier pages do
			// nothing.
			if (mViewPager.getCurrentItem() == imgIds.length - 1) {
				ToActivity(LoginActivity.class, true);
				PreferenceUtil.commitBoolean(Constants.IS_FIRST_USE, false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Scrolls to the page whose index matches the tapped mark's id; an id not in markIds leaves
	 * the page unchanged.
	 */
	public void onMarkClick(View v) {
		int id = v.getId();
		for (int i = 0; i < markIds.length; i++) {
			if (id == markIds[i]) {
				mViewPager.setCurrentItem(i, true);
				break;
			}
		}
	}

	class BeginPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returning the view itself lets isViewFromObject match pages by identity.
			ImageView v = (ImageView) getLayoutInflater().inflate(R.layout.layout_begin_pager_item, null);
			v.setImageResource(imgIds[position]);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the checked mark in step with swipes and programmatic page changes.
		marks.check(markIds[position]);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}
