/*
 * Search screen for teams. A title bar and a search field sit above an AddCompanyFragment, and
 * pressing the search icon passes the typed key to that fragment, which runs the query and lists
 * the results.
 */
package net.eldazo.sahara.ui.group;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.eldazo.sahara.R;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseActivity;

public class AddCompanyActivity extends BaseActivity {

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
    
    /**
     * Kept so that onClick can call searchCompany on the same instance that was placed in the
     * container.
     */
    private AddCompanyFragment mAddCompanyFragment;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_add_team;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.group_add_team);
        mTitleMore.setVisibility(View.INVISIBLE);

        mTitleBack.setOnClickListener(this);
        mGroupSearch.setOnClickListener(this);
        
        //搜索
        mAddCompanyFragment = new AddCompanyFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, mAddCompanyFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.group_search:
                // Surrounding whitespace is trimmed. An empty key is still sent, just as in the
                // fragment's initial search.
                String searchKey = mGroupSearchKey.getText().toString().trim();
                mAddCompanyFragment.searchCompany(searchKey);
                break;
        }
    }
}
