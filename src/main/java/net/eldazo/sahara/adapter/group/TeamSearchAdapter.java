/*
 * Binds a list of Team search results into rows that show a cover, name, privacy, member count,
 * intro and location, plus a join button. The constructor keeps the AddTeamActivity so that a
 * successful join can set its result and finish it. onBindHolder reads one Team by position and
 * wires the button for that team. newHolder registers the same child ids that the bind step reads.
 * The list is held by reference, so changes to it show once the adapter is notified.
 */
package net.eldazo.sahara.adapter.group;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.entity.Team;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.sahara.ui.group.AddTeamActivity;

public class TeamSearchAdapter extends BaseAdapter {
    /**
     * Kept alongside the inherited context because the join callback calls setResult and finish,
     * which need the activity type.
     */
    private AddTeamActivity mActivity;
    private ArrayList<Team> teams;


    public TeamSearchAdapter(AddTeamActivity context, int itemLayout, ArrayList<Team> teams) {
        super(context, itemLayout, true);
        this.mActivity = context;
        this.teams = teams;
    }

    @Override
    protected int getCount() {
        return teams.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        // Declared final so that the click listener and its API callback can read the team
        // captured for this row.
        final Team team = teams.get(position);
        ImageUitl.load(team.cover, holder.holder(R.id.team_image, SimpleDraweeView.class));

        holder.holder(R.id.team_title, TextView.class).setText(team.name);
        boolean isPrivate = team.isPrivate;
        final boolean join = team.join;
        holder.holder(R.id.team_state, ImageView.class).setImageResource(isPrivate ? R.mipmap.ic_lock : R.mipmap.ic_unlock);
        // Builds the privacy label followed by the member count, e.g. a public team of 12 shows
        // the public label followed by "/12人".
        holder.holder(R.id.team_state_tv, TextView.class).setText(String.format("%s/%d人", isPrivate ? "私密" : "公开", team.count));
        TextView teamAdd = holder.holder(R.id.team_add, TextView.class);
        // A joined team gets the joined style and loses any listener a reused row carried. Only a
        // team not yet joined is given a listener.
        if (join) {
            teamAdd.setText("已加入");
            teamAdd.setBackgroundResource(R.drawable.group_team_added);
            teamAdd.setTextColor(mContext.getResources().getColor(R.color.white_clr));
            teamAdd.setOnClickListener(null);
        } else {
            teamAdd.setText("加入");
            teamAdd.setBackgroundResource(R.drawable.group_team_notify);
            teamAdd.setTextColor(mContext.getResources().getColor(R.color.text2_clr));
            teamAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dialog is created for each click and dismissed on every callback path,
                    // before finish on the success path.
                    final ProgressDialog dialog = new ProgressDialog(mContext);
                    dialog.setMessage("正在申请加入跑团...");
                    dialog.show();
                    Sahara sahara = (Sahara) mContext.getApplicationContext();
                    sahara.api.addTeam(team.id, new API.ResponseListener() {
                        @Override
                        public void onResponse(int returnCode, String returnMsg, String returnData) {
                            // Only return code 3 closes the screen; any other code dismisses the
                            // dialog, passes returnMsg to Tips and leaves the activity open.
                            if (returnCode == 3) {
                                if (team.isPrivate) {
                                    Tips("申请加入跑团成功");
                                } else {
                                    Intent intent = new Intent();
                                    // Result code 202 is set only for a public team, so a private
                                    // team's request finishes the activity without this result.
                                    mActivity.setResult(202, intent);
                                    Tips("加入跑团成功");
                                }
                                dialog.dismiss();
                                mActivity.finish();
                            } else {
                                dialog.dismiss();
                                Tips(returnMsg);
                            }
                        }

                        @Override
                        public void onErrorResponse(String error) {
                            dialog.dismiss();
                            Tips(error);
                        }
                    });
                }
            });
        }
        holder.holder(R.id.team_intro, TextView.class).setText(team.intro);
        holder.holder(R.id.team_address, TextView.class).setText(team.location);
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        // Lists every child id that onBindHolder reads; a new id used there must be added here as
        // well.
        ViewHolder holder = new ViewHolder(itemView, R.drawable.sel_white_to_bg);
        holder.holder(R.id.team_image);
        holder.holder(R.id.team_title);
        holder.holder(R.id.team_state);
        holder.holder(R.id.team_state_tv);
        holder.holder(R.id.team_intro);
        holder.holder(R.id.team_address);
        holder.holder(R.id.team_add);
        return holder;
    }
}
