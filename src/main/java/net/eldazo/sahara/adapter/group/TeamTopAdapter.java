/*
 * Renders a ranking of users, each row showing rank, avatar, nickname, a metric value and a like
 * count. The type field decides which metric fills the count column, and only
 * notifyDataSetChanged(int) changes it. Callers therefore switch metrics through that method so
 * the rows are rebound.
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

public class TeamTopAdapter extends BaseAdapter {

    private ArrayList<User> users;
    /**
     * Starts at -1, which the switch treats as steps until a type is passed in.
     */
    private int type = -1;

    public TeamTopAdapter(Context context, int itemLayout, ArrayList<User> users) {
        super(context, itemLayout);
        this.users = users;
    }

    @Override
    protected int getCount() {
        return users.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        User user = users.get(position);
        // Rank is position plus one, so the list must already be sorted in rank order.
        holder.holder(R.id.top_num, TextView.class).setText(String.valueOf(position + 1));
        ImageUitl.load(user.headPic, holder.holder(R.id.top_image, SimpleDraweeView.class));
        holder.holder(R.id.top_nickname, TextView.class).setText(user.nickName);
        // -3: calorie, -2: distance, anything else: steps
        switch (type) {
            case -3:
                // Grouped and shown with two decimals in the default locale, e.g. 1234.5 shows as
                // 1,234.50.
                holder.holder(R.id.top_count, TextView.class).setText(String.format("%,.2f", user.calorie));
                break;
            case -2:
                holder.holder(R.id.top_count, TextView.class).setText(String.format("%,.2f", user.distance));
                break;
            default:
                holder.holder(R.id.top_count, TextView.class).setText(String.format("%,d", user.stepNo));
                break;
        }
        holder.holder(R.id.top_well, TextView.class).setText(String.valueOf(user.likeNo));
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        ViewHolder holder = new ViewHolder(itemView);
        holder.holder(R.id.top_num);
        holder.holder(R.id.top_image);
        holder.holder(R.id.top_nickname);
        holder.holder(R.id.top_count);
        holder.holder(R.id.top_well);
        return holder;
    }

    public void notifyDataSetChanged(int type) {
        // The type is stored before the refresh so that the rows it rebinds use the new metric.
        this.type = type;
        super.notifyDataSetChanged();
    }
}
