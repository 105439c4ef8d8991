/*
 * Binds collected songs to list rows and keeps two per-row flag lists beside the song list: one
 * opens a row's action menu, the other swaps the row number for a playing icon. The constructor
 * fills both flag lists with false up to the song list's size, and deleteMusic removes the same
 * index from all three lists so they stay aligned. The owner marks playback through changePic and
 * goneMusicPic. The menu's ringtone and delete taps go out through IMyCollectSet with the row's
 * current position, and the owner must call deleteMusic itself once a delete is confirmed.
 */
package net.eldazo.sahara.ui.mycollect.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.lib.util.StringUtil;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.mycollect.model.MyCollectEntity;

public class MyCollectListAdapter extends BaseAdapter {

    /**
     * Held by reference as passed in, so the flag lists only stay in step with it if rows are
     * removed through deleteMusic.
     */
    private List<MyCollectEntity> collectEntityList;
    private IMyCollectSet IMyCollectSet;
    /**
     * One flag per row: true shows that row's action menu and the collapse arrow.
     */
    private List<Boolean> isClick;
    /**
     * One flag per row: true shows the playing icon in place of the row number.
     */
    private List<Boolean> isPlay;
    private int lastIndex = -1;
    /**
     * Index of the row last flagged as playing, or -1 for none.
     */
    private int lastPlay = -1;
    /**
     * Row whose menu was last toggled; it starts at the int default 0 and is set to -1 after a
     * delete because indices shift.
     */
    private int closeLast;

    public MyCollectListAdapter(Context context, int itemLayout, List<MyCollectEntity> EntityList, IMyCollectSet IMyCollectSet) {
        super(context, itemLayout);
        this.collectEntityList = EntityList;
        this.IMyCollectSet = IMyCollectSet;
        isClick = new ArrayList<>();
        isPlay = new ArrayList<>();
        for (int i = 0; i < collectEntityList.size(); i++) {
            isClick.add(false);
            isPlay.add(false);
        }
    }

    /**
     * Removes the row from all three lists and shifts lastPlay so it keeps pointing at the same
     * song: with lastPlay 4, deleting row 2 makes it 3, deleting row 4 makes it -1, and deleting
     * row 6 leaves it at 4.
     */
    public void deleteMusic(int posstion) {
        isClick.remove(posstion);
        isPlay.remove(posstion);
        collectEntityList.remove(posstion);
        if (posstion == lastPlay) {
            lastPlay = -1;
        } else if (posstion < lastPlay) {
            lastPlay--;
        }
        closeLast = -1;
        notifyDataSetChanged();
    }

    /**
     * Flags the given row as playing and clears the previously flagged row; e.g. with lastPlay 1,
     * changePic(3) sets row 1 false, row 3 true and lastPlay to 3.
     */
    public void changePic(int posstion) {
        isPlay.set(posstion, true);
        if (lastPlay == -1) {
            lastPlay = posstion;
        } else {
            // The same row again has nothing to clear, so it only redraws.
            if (lastPlay == posstion) {
                notifyDataSetChanged();
                return;
            }
            isPlay.set(lastPlay, false);
            lastPlay = posstion;
        }
        notifyDataSetChanged();
    }

    /**
     * Hides the playing icon but leaves lastPlay as it is, so a later changePic sets that row
     * false again before moving on.
     */
    public void goneMusicPic() {
        if (lastPlay != -1) {
            isPlay.set(lastPlay, false);
        }
        notifyDataSetChanged();
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    protected int getCount() {
        return collectEntityList.size();
    }

    @Override
    protected void onBindHolder(final ViewHolder viewHolder, final int i) {
        // Every view state is set on both branches, because a recycled holder keeps whatever the
        // row bound before it set.
        final MyCollectEntity entity = collectEntityList.get(i);

        if (isClick.get(i)) {
            viewHolder.holder(R.id.tr_music_more, TableRow.class).setVisibility(View.VISIBLE);
            viewHolder.holder(R.id.iv_music_more, ImageView.class).setImageResource(R.mipmap.ic_more_regain);
        } else {
            viewHolder.holder(R.id.tr_music_more, TableRow.class).setVisibility(View.GONE);
            viewHolder.holder(R.id.iv_music_more, ImageView.class).setImageResource(R.mipmap.ic_miusc_more);
        }

        if (isPlay.get(i)) {
            viewHolder.holder(R.id.iv_miusc_state).setVisibility(View.VISIBLE);
            viewHolder.holder(R.id.tv_miusc_no, TextView.class).setVisibility(View.GONE);
        } else {
            viewHolder.holder(R.id.tv_miusc_no, TextView.class).setVisibility(View.VISIBLE);
            // Shown numbers are 1-based: row 0 reads 1.
            viewHolder.holder(R.id.tv_miusc_no, TextView.class).setText(String.valueOf(i + 1));
            viewHolder.holder(R.id.iv_miusc_state).setVisibility(View.GONE);
        }

        ImageUitl.load(entity.SongPic, viewHolder.holder(R.id.sv_miusc_head_img, SimpleDraweeView.class));

        viewHolder.holder(R.id.tv_miusc_name, TextView.class).setText(entity.songName);
        viewHolder.holder(R.id.tv_miusc_singer, TextView.class).setText(entity.singerName);

        if (StringUtil.isEmpty(entity.paceValue)) {
            // INVISIBLE rather than GONE keeps the speed slot's space in the layout.
            viewHolder.holder(R.id.tv_speed, TextView.class).setVisibility(View.INVISIBLE);
        } else {
            viewHolder.holder(R.id.tv_speed, TextView.class).setVisibility(View.VISIBLE);
            // The unit is appended directly, e.g. a pace of "6" reads "6min/km".
            viewHolder.holder(R.id.tv_speed, TextView.class).setText(entity.paceValue.concat("min/km"));
        }

    }

    @Override
    public ViewHolder newHolder(View view) {
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.holder(R.id.iv_miusc_state);
        viewHolder.holder(R.id.tv_miusc_no);
        viewHolder.holder(R.id.sv_miusc_head_img);
        viewHolder.holder(R.id.tv_miusc_name);
        viewHolder.holder(R.id.tv_miusc_singer);
        viewHolder.holder(R.id.tv_speed);
        viewHolder.holder(R.id.iv_music_more);
        viewHolder.holder(R.id.tr_music_more);
        viewHolder.holder(R.id.tv_set_ringtone);
        viewHolder.holder(R.id.tv_music_delete);

        // Listeners read getAdapterPosition at click time rather than a bind index, so they see
        // positions as they are after deletions.
        viewHolder.holder(R.id.iv_music_more, ImageView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewHolder.getAdapterPosition();
                if (isClick.get(index)) {
                    isClick.set(index, false);
                } else {
                    isClick.set(index, true);
                }

                // Opening row 5 while row 2's menu is open collapses row 2 and redraws both;
                // tapping row 5 again just closes it and closeLast stays 5.
                if (closeLast != index && closeLast != -1) {
                    isClick.set(closeLast, false);
                    notifyItemChanged(closeLast);
                }
                closeLast = index;
                notifyItemChanged(index);
            }
        });

        viewHolder.holder(R.id.tv_set_ringtone, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewHolder.getAdapterPosition();
                // Passes the current position on; nothing happens if no callback was given.
                if (IMyCollectSet != null) {
                    IMyCollectSet.itemSetRingtone(index);
                }
            }
        });

        viewHolder.holder(R.id.tv_music_delete, TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = viewHolder.getAdapterPosition();
                if (IMyCollectSet != null) {
                    IMyCollectSet.itemDeleteMusic(index);
                }
            }
        });


        return viewHolder;
    }
}
