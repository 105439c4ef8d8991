/*
 * Shows one team from the required "Team" extra, with its cover, name and intro in the header. The
 * member list below it is delegated to TeamDetailFragment, which receives only the team id under
 * "teamId".
 */
package net.eldazo.sahara.ui.group;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Team;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.sahara.ui.BaseActivity;

public class TeamDetailActivity extends BaseActivity {
	@IOC(id = R.id.title_back)
	private ImageView mTitleBack;
	@IOC(id = R.id.title_text)
	private TextView mTitleText;
	@IOC(id = R.id.title_more)
	private ImageView mTitleMore;

	@IOC(id = R.id.team_image)
	private SimpleDraweeView mTeamImage;
	@IOC(id = R.id.team_name)
	private TextView mTeamName;
	@IOC(id = R.id.team_other_name)
	private TextView mTeamOtherName;


	@Override
	protected int getLayoutResouce() {
		return R.layout.activity_team_detail;
	}

	@Override
	protected void trySetupData() {
		mTitleText.setText("团队详情");
		mTitleMore.setVisibility(View.INVISIBLE);

		// The team extra is used directly, so this screen expects callers to always supply it.
		Team team = getIntent().getParcelableExtra("Team");
		ImageUitl.load(team.cover, mTeamImage);
		mTeamName.setText(team.name);
		mTeamOtherName.setText(team.intro);

		mTitleBack.setOnClickListener(this);

		TeamDetailFragment teamDetailFragment = new TeamDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("teamId", team.id);
		teamDetailFragment.setArguments(bundle);
		// Replacing the fragment in content_container means a repeated setup swaps the fragment
		// rather than stacking another one.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_container, teamDetailFragment).commit();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				onBackPressed();
				break;
		}
	}

}
