/*
 * Friend search screen. A title bar and a search field sit above an AddFriendFragment, and the
 * search icon hands the trimmed text to that fragment's searchFriend.
 */
package net.eldazo.sahara.ui.group;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

/**
 * 添加好友
 */
public class AddFriendActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;

    @IOC(id = R.id.friend_search_content)
    private EditText mSearchContent;
    @IOC(id = R.id.friend_search)
    private ImageView mFriendSearch;

    /**
     * Reference to the fragment committed in trySetupData, so onClick runs the search on that same
     * instance.
     */
    private AddFriendFragment mAddFriendFragment;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void trySetupData() {
        mTitleMore.setVisibility(View.INVISIBLE);
        mTitleText.setText("添加好友");

        mTitleBack.setOnClickListener(this);
        mFriendSearch.setOnClickListener(this);

        mAddFriendFragment = new AddFriendFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, mAddFriendFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.friend_search:
                // Whitespace around the input is trimmed before it is passed on. An empty field is
                // passed as an empty string.
                String searchKey = mSearchContent.getText().toString().trim();
                mAddFriendFragment.searchFriend(searchKey);
                break;
        }
    }
}
