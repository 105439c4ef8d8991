/*
 * Lists candidate users as ranked rows, each with a 1-based number, avatar, nickname, step count
 * and an add button. Tapping the button sends an addFriend request for that user through the API
 * object held by the Sahara application. A return code of 3 gives the owning AddFriendActivity
 * result code 200 and closes it. Any other code shows the server message, and a request error
 * shows the error text, both through Tips. The activity is kept in its own field so the adapter
 * can set its result and finish it.
 */
package net.eldazo.sahara.adapter.group;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.entity.User;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.sahara.ui.group.AddFriendActivity;

/**
 * 添加好友适配器
 *
 */
public class AddFriendAdapter extends BaseAdapter {

    private ArrayList<User> users;
    private AddFriendActivity mActivity;

    public AddFriendAdapter(AddFriendActivity mContext, int item, ArrayList<User> users) {
        super(mContext, item);
        mActivity = mContext;
        this.users = users;
    }

    @Override
    protected int getCount() {
        return users.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        // Final so the click and response callbacks use the user bound to this row, even after the
        // row view is reused for another position.
        final User user = users.get(position);
        holder.holder(R.id.top_num, TextView.class).setText(String.valueOf(position + 1));
        SimpleDraweeView top_image = holder.holder(R.id.top_image, SimpleDraweeView.class);
        ImageUitl.load(user.headPic, top_image);
        holder.holder(R.id.top_nickname, TextView.class).setText(user.nickName);
        // %,d groups thousands with the default locale's separator, e.g. 12345 steps prints as
        // "12,345" in an English locale.
        holder.holder(R.id.top_count, TextView.class).setText(String.format("%,d", user.stepNo));

        View top_add = holder.holder(R.id.top_add);
        top_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds only while the application class is Sahara; any other Application
                // type throws ClassCastException on tap.
                Sahara sahara = (Sahara) mContext.getApplicationContext();
                sahara.api.addFriend(user.id, new API.ResponseListener() {
                    @Override
                    public void onResponse(int returnCode, String returnMsg, String returnData) {
                        // Code 3 is the only success case; any other code keeps the screen open
                        // and shows returnMsg.
                        if (returnCode == 3) {
                            Tips("添加成功");
                            // setResult is called before finish so that the result code reaches
                            // the screen that opened this activity.
                            mActivity.setResult(200, null);
                            mActivity.finish();
                        } else {
                            Tips(returnMsg);
                        }
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        Tips(error);
                    }
                });
            }
        });
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.holder(R.id.top_num);
        holder.holder(R.id.top_image);
        holder.holder(R.id.top_nickname);
        holder.holder(R.id.top_count);
        holder.holder(R.id.top_add);
        return holder;
    }
}
