/*
 * Shows the users passed in under the Users extra, as parcelables, in a five-column member grid
 * handled by MemberManagerAdapter. Tapping the title back button returns the adapter's current
 * list to the caller under the same Users key with result code 200.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.group.MemberManagerAdapter;
import net.eldazo.sahara.entity.User;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseActivity;

/**
 * 成员管理
 */
public class ManagerMemberActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private ImageView mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.title_more)
    private ImageView mTitleMore;
    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;

    private MemberManagerAdapter mAdapter;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_manager_member;
    }

    @Override
    protected void trySetupData() {
        ArrayList<User> users = getIntent().getParcelableArrayListExtra("Users");
        // This screen has no more menu, so its button is hidden but keeps its place in the title
        // bar.
        mTitleMore.setVisibility(View.INVISIBLE);
        mTitleText.setText("成员管理");
        mTitleBack.setOnClickListener(this);
        mLayoutRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        mAdapter = new MemberManagerAdapter(this, R.layout.layout_manager_mem_item, users);
        mLayoutRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                Intent intent = new Intent();
                // The list sent back is the one the adapter returns now, not the list read from
                // the intent.
                intent.putExtra("Users", mAdapter.getUsers());
                // The result is set before onBackPressed so that it is in place when the screen
                // closes.
                setResult(200, intent);
                onBackPressed();
                break;
        }
    }
}
