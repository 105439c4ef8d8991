/*
 * Hosts the team search screen: a title bar, a search box and an AddTeamFragment placed in
 * content_container. The search button sends the trimmed box text to that fragment's searchGroup,
 * and the back button acts as the system back.
 */
package net.eldazo.sahara.ui.group;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class AddTeamActivity extends BaseActivity{

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;

    @IOC(id = R.id.title_text)
    private TextView mTitleText;

    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    @IOC(id = R.id.group_search_content)
    private EditText mGroupSearchKey;

    @IOC(id = R.id.group_search)
    private ImageView mGroupSearch;

    private AddTeamFragment mAddTeamFragment;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_add_team;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.group_add_team);
        mTitleMore.setVisibility(View.INVISIBLE);
        // Both listeners point at this activity, so onClick tells them apart by view id.
        mTitleBack.setOnClickListener(this);
        mGroupSearch.setOnClickListener(this);
        // The reference is kept so onClick reaches the same fragment instance that the transaction
        // shows.
        mAddTeamFragment = new AddTeamFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container,mAddTeamFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.group_search:
                String searchKey = mGroupSearchKey.getText().toString().trim();
                mAddTeamFragment.searchGroup(searchKey);
                break;
        }
    }

}
