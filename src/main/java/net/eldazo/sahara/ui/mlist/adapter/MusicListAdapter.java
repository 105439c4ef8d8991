/*
 * Binds a list of Song entries into rows of the layout_mlist_item layout, with one row per list
 * element. newHolder registers five child view ids on a ViewHolder that has a selector background.
 * onBindHolder then fetches those same views by id and type and fills them from the Song at that
 * position.
 */
package net.eldazo.sahara.ui.mlist.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.lib.util.ImageUitl;
import net.eldazo.sahara.R;
import net.eldazo.sahara.ui.mlist.model.Song;

public class MusicListAdapter extends BaseAdapter{

	private List<Song> songs;

	public MusicListAdapter(Context mContext,List<Song> songs) {
		super(mContext, R.layout.layout_mlist_item);
		this.songs = songs;
	}

	@Override
	protected int barColorResId() {
		return R.color.main_clr;
	}
	@Override
	protected int getCount() {
		return songs.size();
	}

	@Override
	protected void onBindHolder(ViewHolder holder, int position) {
		SimpleDraweeView iv = holder.holder(R.id.cover, SimpleDraweeView.class);
		TextView tv_speed = holder.holder(R.id.tv_speed, TextView.class);
		TextView tv_tip = holder.holder(R.id.tv_tip, TextView.class);
		TextView tv_musicNum = holder.holder(R.id.tv_music_num, TextView.class);
		TextView tv_nowPlay = holder.holder(R.id.tv_now_play, TextView.class);
		
		Song ml = songs.get(position);
		
		// SongCount and PlayCount must be non-null, because concat is called on them; the suffixes
		// label a song count and a count of current listeners.
		tv_musicNum.setText(ml.SongCount.concat("首歌曲"));
		tv_nowPlay.setText(ml.PlayCount.concat("人正在听"));
		
		ImageUitl.load(ml.Cover, iv);
		
		// A null Speed hides the pace view with GONE so it takes no space; any other value, even
		// an empty string, shows it after the pace label.
		if(ml.Speed!=null){
			tv_speed.setText("配速：".concat(ml.Speed));
			tv_speed.setVisibility(View.VISIBLE);
		}else {
			tv_speed.setVisibility(View.GONE);
		}
		
		tv_tip.setText(ml.Intro);
	}

	@Override
	public ViewHolder newHolder(View convertView) {
		ViewHolder holder = new ViewHolder(convertView, R.drawable.sel_white_to_bg);
		holder.holder(R.id.cover);
		holder.holder(R.id.tv_speed);
		holder.holder(R.id.tv_tip);
		holder.holder(R.id.tv_music_num);
		holder.holder(R.id.tv_now_play);
		
		return holder;
	}
}
