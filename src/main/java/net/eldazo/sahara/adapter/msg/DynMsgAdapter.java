/*
 * Binds a list of Message entries into rows of the dynamic-message layout. Each row shows the
 * message text, grey or normal colour depending on read state, and a divider view. The caller must
 * supply the list through setMsgs before the base adapter asks for the count.
 */
package net.eldazo.sahara.adapter.msg;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.entity.Message;

public class DynMsgAdapter extends BaseAdapter {

    /**
     * Set only through setMsgs and read on every count and bind, so it must be non-null by then.
     */
    private List<Message> msgs;

    public DynMsgAdapter(Context context) {
        super(context, R.layout.layout_msg_dynamic_item);
    }

    public void setMsgs(List<Message> msgs) {
        this.msgs = msgs;
    }

    @Override
    protected int getCount() {
        return msgs.size();
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        TextView textView = holder.holder(R.id.text, TextView.class);
        View v = holder.holder(R.id.driver, View.class);
        textView.setText(msgs.get(position).getMessage());
        // Read messages take the text2_clr colour and unread ones take text_clr. Both branches set
        // a colour because a reused row may still carry the previous row's colour.
        if(msgs.get(position).getIsRead()){
            textView.setTextColor(mContext.getResources().getColor(R.color.text2_clr));
        }else{
            textView.setTextColor(mContext.getResources().getColor(R.color.text_clr));
        }

        // The divider is hidden under the last row only. For a list of 3, position 2 is INVISIBLE
        // and positions 0 and 1 are VISIBLE.
        if (position == msgs.size() - 1) {
            v.setVisibility(View.INVISIBLE);
        }else{
            v.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        ViewHolder holder = new ViewHolder(itemView, R.drawable.sel_white_to_bg);
        // These are the same two ids that onBindHolder reads back by type.
        holder.holder(R.id.text);
        holder.holder(R.id.driver);
        return holder;
    }

}
