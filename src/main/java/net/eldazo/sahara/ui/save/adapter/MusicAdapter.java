/*
 * Binds the songs heard during a run to rows showing position, cover image, name, singer, the pace
 * kept during that song, and a collect state. Each row can expand an action row. The expanded
 * state lives in a Boolean list index-aligned with the songs, and onItemClick keeps at most one
 * row open by collapsing the previously opened index. The ringtone and collect labels resolve
 * their row at click time and report through OnExpandClickListener, which the owner sets; with no
 * listener set, the clicks do nothing.
 */
package net.eldazo.sahara.ui.save.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.tool.util.DateUtil;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.sahara.R;
import net.eldazo.sahara.db.Music;
import net.eldazo.sahara.tool.Calculator;

public class MusicAdapter extends BaseAdapter{

    private List<Music> musicData;
    /**
     * One flag per song, filled at construction, so every row starts collapsed.
     */
    private List<Boolean> isClick;

    public MusicAdapter(Context context, List<Music> musicData) {
        super(context, R.layout.my_collect_item);
        this.musicData=musicData;
        isClick=new ArrayList<>();
        // A null list gives no flags and getCount returns 0, so onBindHolder is never asked for a
        // row.
        if (musicData!=null){
            for (int i=0;i<musicData.size();i++){
                isClick.add(false);
            }
        }
    }

    private OnExpandClickListener onExpandClickListener;

    public void setOnExpandClickListener(OnExpandClickListener onExpandClickListener) {
        this.onExpandClickListener = onExpandClickListener;
    }

    @Override
    protected int barColorResId() {
        return R.color.main_clr;
    }

    @Override
    public int getCount() {
        return musicData==null?0:musicData.size();
    }

    @Override
    protected void onBindHolder(ViewHolder viewHolder, int position) {
        viewHolder.holder(R.id.tv_miusc_no,TextView.class).setText(String.valueOf(position+1));

        // The expanded flag drives both the action row's visibility and the arrow icon, so the two
        // always agree.
        if (isClick.get(position)){
            viewHolder.holder(R.id.tr_music_more, TableRow.class).setVisibility(View.VISIBLE);
            viewHolder.holder(R.id.iv_music_more, ImageView.class).setImageResource(R.mipmap.ic_more_regain);
        }else {
            viewHolder.holder(R.id.tr_music_more, TableRow.class).setVisibility(View.GONE);
            viewHolder.holder(R.id.iv_music_more, ImageView.class).setImageResource(R.mipmap.ic_miusc_more);
        }
        Music music = musicData.get(position);

        SimpleDraweeView img = viewHolder.holder(R.id.sv_miusc_head_img, SimpleDraweeView.class);
        ImageUitl.load(music.getMusicImg(),img);

        viewHolder.holder(R.id.tv_miusc_name,TextView.class).setText(music.getMusicName());
        viewHolder.holder(R.id.tv_miusc_singer,TextView.class).setText(music.getMusicSinger());
        viewHolder.holder(R.id.tv_speed,TextView.class).setText(getPace(music.getTime(),music.getEnd()-music.getStart()));

        TextView delete = viewHolder.holder(R.id.tv_music_delete, TextView.class);
        // The like flag picks the icon and the label together, showing either the collected or the
        // collect-prompt pair.
        delete.setCompoundDrawablesWithIntrinsicBounds(music.getLike()?R.mipmap.ic_collected:R.mipmap.ic_save_colle,0,0,0);
        delete.setText(music.getLike()?R.string.collected:R.string.collect);
    }

    @Override
    public ViewHolder newHolder(View view) {
        // Views are registered once per holder. The listeners read getAdapterPosition when
        // clicked, so a recycled holder reports the row it currently shows, not the one it was
        // created for.
        final ViewHolder viewHolder=new ViewHolder(view,R.drawable.sel_white_to_bg);
        viewHolder.holder(R.id.tv_miusc_no);
        viewHolder.holder(R.id.sv_miusc_head_img);
        viewHolder.holder(R.id.tv_miusc_name);
        viewHolder.holder(R.id.tv_miusc_singer);
        viewHolder.holder(R.id.tv_speed);
        viewHolder.holder(R.id.iv_music_more);
        viewHolder.holder(R.id.tr_music_more);
        viewHolder.holder(R.id.tv_set_ringtone);
        viewHolder.holder(R.id.tv_music_delete);
        viewHolder.holder(R.id.tv_set_ringtone,TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index=viewHolder.getAdapterPosition();
                if (onExpandClickListener!=null){
                    onExpandClickListener.onRingtone(musicData.get(index).getMusicId());
                }
            }
        });

        viewHolder.holder(R.id.tv_music_delete,TextView.class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index=viewHolder.getAdapterPosition();
                if (onExpandClickListener!=null){
                    Music music = musicData.get(index);
                    // The current like value is passed so the caller can flip it and refresh the
                    // row at index.
                    onExpandClickListener.onCollect(index,music.getMusicId(),music.getLike());
                }
            }
        });

        viewHolder.holder(R.id.tv_speed).setVisibility(View.VISIBLE);
        return viewHolder;
    }

    /**
     * -1 means no row has been opened yet.
     */
    private int lastIndex=-1;
    public void onItemClick(int index) {
        if (isClick.get(index)){
            isClick.set(index,false);
        }else {
            isClick.set(index,true);
        }
        notifyItemChanged(index);

        // Example: tap 2 opens it and sets lastIndex to 2. Tap 5 opens 5, closes 2 and sets
        // lastIndex to 5. Tap 5 again closes 5, and lastIndex stays 5.
        if (lastIndex!=-1&&lastIndex!=index){
            isClick.set(lastIndex,false);
            notifyItemChanged(lastIndex);
        }
        lastIndex=index;
    }


    /**
     * The speed from Calculator is multiplied by 60 and 1000 to get milliseconds, then shown as
     * minutes and seconds; a speed of 5.5 gives 330000 ms, which reads 05′30″.
     */
    private String getPace(long totalTime, float distance) {
        float speed = Calculator.speed(totalTime, distance);//本首歌期间的速度
        return DateUtil.dateFormat((long) (60 * speed * 1000), "mm′ss″");
    }

    public interface OnExpandClickListener{
        void onCollect(int index,String musicId,Boolean like);
        void onRingtone(String musicId);
    }
}
