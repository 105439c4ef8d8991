/*
 * Lists members, each with an avatar, nickname and delete button. Tapping delete sends
 * deleteMember for that user through the Sahara application's API. A return code of 3 removes the
 * user from the backing list and refreshes the rows. Any other code shows the server message, and
 * a request error shows the error text. getUsers returns that same list, so a caller sees the
 * removals made here.
 */
package net.eldazo.sahara.adapter.group;

import android.content.Context;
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

public class MemberManagerAdapter extends BaseAdapter {

    private ArrayList<User> users;

    public MemberManagerAdapter(Context mContext, int item, ArrayList<User> users) {
        super(mContext, item);
        this.users = users;
    }

    @Override
    protected int getCount() {
        return users.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        // Final so the callbacks act on the bound User object and not on a position. Positions
        // shift after a removal, and rows are reused.
        final User user = users.get(position);
        SimpleDraweeView company_head = holder.holder(R.id.company_head, SimpleDraweeView.class);
        ImageUitl.load(user.headPic, company_head);
        holder.holder(R.id.company_name, TextView.class).setText(user.nickName);
        View company_delete = holder.holder(R.id.company_delete);
        company_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast holds only while the application class is Sahara; otherwise the tap
                // throws ClassCastException.
                Sahara sahara = (Sahara) mContext.getApplicationContext();
                sahara.api.deleteMember(user.id, new API.ResponseListener() {
                    @Override
                    public void onResponse(int returnCode, String returnMsg, String returnData) {
                        if (returnCode == 3) {
                            Tips("删除成功");
                            // Removes by object using equals. The refresh after it is needed so
                            // that getCount and the visible rows match the shorter list.
                            users.remove(user);
                            // Qualified because a bare this would refer to the anonymous response
                            // listener, not the adapter.
                            MemberManagerAdapter.this.notifyDataSetChanged();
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
        ViewHolder holder = new ViewHolder(itemView, R.drawable.sel_white_to_bg);
        holder.holder(R.id.company_head);
        holder.holder(R.id.company_delete);
        holder.holder(R.id.company_name);
        return holder;
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it affect what this
     * adapter shows.
     */
    public ArrayList<User> getUsers() {
        return users;
    }
}
