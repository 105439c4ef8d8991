package net.eldazo.sahara.ui.sport;

import android.os.Bundle;

import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.BaseFragment;

/**
 * The music panel SportActivity opens from its music tab.
 */
public class MiGuMusicFragment extends BaseFragment<SportActivity> {

	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_migu_music;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		setContentShown(true);
	}
}
