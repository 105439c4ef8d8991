/*
 * Lists users returned by a friend search and lets the user open one to add. trySetup binds an
 * adapter to the shared users list and runs an empty-key search. Each successful reply from
 * searchFriend replaces the list's contents, and the adapter is notified after every change. A row
 * click opens AnotherInfoActivity with request code 1 and the row position, and a 200 result
 * removes the row at that position.
 */
package net.eldazo.sahara.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.adapter.group.AddFriendAdapter;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;
import net.eldazo.sahara.ui.friend.AnotherInfoActivity;

public class AddFriendFragment extends BaseFragment<AddFriendActivity> implements RecyclerView.ItemClickListener {

    @IOC(id = R.id.layout_recycler)
    private RecyclerView mLayoutRecycler;

    private AddFriendAdapter mAdapter;
    /**
     * Backing list owned by this fragment and handed to the adapter, so rows change only by
     * changing this list and then notifying the adapter.
     */
    private ArrayList<User> users;


    @Override
    protected int getLayoutResouce() {
        return R.layout.layout_recycler;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mLayoutRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        users = new ArrayList<>();
        mAdapter = new AddFriendAdapter(mActivity,R.layout.layout_add_friend_item,users);
        mLayoutRecycler.setAdapter(mAdapter);
        // An empty key fills the list before the user types anything.
        searchFriend("");
        mAdapter.setItemClickListener(this);
    }


    /**
     * Content is hidden until a reply arrives, and both callbacks show it again. Only return code
     * 3 updates the list, and a null parse leaves the old rows in place. Any other code or a
     * network error shows the message through Tips. The key is URL-encoded before it is sent.
     */
    public void searchFriend(String searchKey) {
        setContentShown(false);
        mSahara.api.friendSearch(URLEncoder.encode(searchKey), new API.ResponseListener() {
            @Override
            public void onResponse(int returnCode, String returnMsg, String returnData) {
                if (returnCode == 3) {
                    List<User> userList = JSON.parseArray(returnData, User.class);
                    if (userList != null) {
                        users.clear();
                        users.addAll(userList);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Tips(returnMsg);
                }
                setContentShown(true);
            }

            @Override
            public void onErrorResponse(String error) {
                Tips(error);
                setContentShown(true);
            }

        });
    }

    @Override
    public void onRecyclerItemClick(View v, int position) {
        User user = users.get(position);
        Intent intent = new Intent();
        // A missing nickname is sent as the literal text "NaN".
        intent.putExtra("name", user.nickName == null ? "NaN" : user.nickName);
        intent.putExtra("otherId", user.id);
        intent.putExtra("position",position);
        intent.putExtra("isAdd",true);
        ToActivityForResult(1,intent,AnotherInfoActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 200 removes the row whose position was sent out at launch. Without a "position"
        // extra, row 0 is removed.
        if (requestCode == 1 && resultCode == 200){
            //删除列表项
            users.remove(data.getIntExtra("position",0));
            mAdapter.notifyDataSetChanged();
        }
    }
}
