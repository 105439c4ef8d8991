/*
 * Ranks friends by one metric per row, showing the 1-based rank, avatar, nickname, metric value
 * and like count. notifyDataSetChanged(int) stores the chosen metric and refreshes the list, so
 * every visible row binds again with the new value.
 */
package net.eldazo.sahara.adapter.group;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.entity.User;
import net.eldazo.lib.util.ImageUitl;

/**
 * 好友排行适配器
 *
 */
public class FriendTopAdapter extends BaseAdapter {

    private ArrayList<User> users;
    /**
     * Starts at 0, which takes the default branch and shows steps; -3 selects calories and -2
     * distance.
     */
    private int type;

    public FriendTopAdapter(Context mContext, int item, ArrayList<User> list) {
        super(mContext, item);
        this.users = list;
    }

    @Override
    protected int getCount() {
        return users.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        User user = users.get(position);
        holder.holder(R.id.top_num, TextView.class).setText(String.valueOf(position + 1));
        SimpleDraweeView top_image = holder.holder(R.id.top_image, SimpleDraweeView.class);
        ImageUitl.load(user.headPic, top_image);
        holder.holder(R.id.top_nickname, TextView.class).setText(user.nickName);
        switch (type) {
            case -3:
                // %,.2f gives two decimals with grouping, e.g. 1234.5 prints as "1,234.50" in an
                // English locale.
                holder.holder(R.id.top_count, TextView.class).setText(String.format("%,.2f", user.calorie));
                break;
            case -2:
                holder.holder(R.id.top_count, TextView.class).setText(String.format("%,.2f", user.distance));
                break;
            // Covers -1 and any unlisted type, so an unknown type falls back to steps instead of
            // leaving the text unset.
            default:
                holder.holder(R.id.top_count, TextView.class).setText(String.format("%,d", user.stepNo));
                break;
        }
        holder.holder(R.id.top_well, TextView.class).setText(String.valueOf(user.likeNo));
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        ViewHolder holder = new ViewHolder(itemView, R.drawable.sel_white_to_bg);
        holder.holder(R.id.top_num);
        holder.holder(R.id.top_image);
        holder.holder(R.id.top_nickname);
        holder.holder(R.id.top_count);
        holder.holder(R.id.top_well);
        return holder;
    }

    /**
     * The type is assigned before the base refresh, so rows bound during that refresh already use
     * the new metric.
     */
    public void notifyDataSetChanged(int type) {
        this.type = type;
        super.notifyDataSetChanged();
    }
}
