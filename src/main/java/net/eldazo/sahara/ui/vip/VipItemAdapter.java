/*
 * Shows a fixed in-memory song list built in the constructor, binding each row's name and singer
 * text. Play and download taps are forwarded to an OnItemClickListener. Click handlers are
 * attached once per holder in newHolder and look up the item by the holder's adapter position at
 * tap time. That keeps them pointing at the right song as a holder is rebound to other rows. The
 * list is not changed after construction, so getCount returns ten.
 */
package net.eldazo.sahara.ui.vip;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.R;

public class VipItemAdapter extends BaseAdapter {

    /**
     * Filled once in the constructor and indexed by adapter position in both binding and click
     * handling.
     */
    private ArrayList<VipItem> mItems;
    /**
     * May be null, in which case play and download taps are ignored.
     */
    private OnItemClickListener listener;

    public VipItemAdapter(Context context, OnItemClickListener listener) {
        super(context, R.layout.layout_vip_item);
        this.listener = listener;
        mItems = new ArrayList<>();
        mItems.add(new VipItem("一个人的孤独", "婷婷", "69550100010", "695501000103", "695501000102", "695501000101", "1002969522"));
        mItems.add(new VipItem("下一个路口", "婷婷", "69550100009", "695501000093", "695501000092", "695501000091", "1002970845"));
        mItems.add(new VipItem("无情岁月", "婷婷", "69550100008", "695501000083", "695501000082", "695501000081", "1002969503"));
        mItems.add(new VipItem("我真的有所谓", "婷婷", "69550100007", "695501000073", "695501000072", "695501000071", "1002970842"));
        mItems.add(new VipItem("是一阵海风刮过", "婷婷", "69550100006", "695501000063", "695501000062", "695501000061", "1002970825"));
        mItems.add(new VipItem("为你感动", "婷婷", "69550100005", "695501000053", "695501000052", "695501000051", "1002970844"));
        mItems.add(new VipItem("欺骗", "婷婷", "69550100004", "695501000043", "695501000042", "695501000041", "1002969495"));
        mItems.add(new VipItem("你知不知道", "婷婷", "69550100003", "695501000033", "695501000032", "695501000031", "1002969589"));
        mItems.add(new VipItem("寂寞人生路", "婷婷", "69550100002", "695501000023", "695501000022", "695501000021", "1002969494"));
        mItems.add(new VipItem("告诉他你有多爱他", "婷婷", "69550100001", "695501000013", "695501000012", "695501000011", "1002969523"));
    }

    @Override
    protected int barColorResId() {
        return 0;
    }

    @Override
    protected int getCount() {
        return mItems.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int i) {
        // Only name and singer are displayed; the ids reach callers through the listener with the
        // whole item.
        VipItem vipItem = mItems.get(i);
        holder.holder(R.id.name, TextView.class).setText(vipItem.musicName);
        holder.holder(R.id.singer, TextView.class).setText(vipItem.singerName);
    }

    @Override
    public ViewHolder newHolder(final View view) {

        final ViewHolder viewHolder = new ViewHolder(view);

        // The handler is attached here rather than in onBindHolder, so one listener per holder
        // reads the current position when tapped.
        viewHolder.holder(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.play(mItems.get(viewHolder.getAdapterPosition()));
                }
            }
        });

        viewHolder.holder(R.id.download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.downloadMusic(mItems.get(viewHolder.getAdapterPosition()));
                }
            }
        });

        return viewHolder;
    }

    public interface OnItemClickListener {
        void play(VipItem item);

        void downloadMusic(VipItem item);
    }
}
