/*
 * Binds a list of Message entries into rows that show each message's text and time. setMsgs must
 * be called before the count is requested, because getCount reads the list size directly.
 */
package net.eldazo.sahara.adapter.msg;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.entity.Message;

public class MsgAdapter extends BaseAdapter {
	
	private List<Message> msgs;

    public MsgAdapter(Context context) {
        super(context, R.layout.layout_msg_item);
    }

    @Override
    protected int getCount() {
        // The row count comes straight from the list, so a null list fails here rather than
        // showing an empty view.
        return msgs.size();
    }

	@Override
	protected void onBindHolder(ViewHolder holder, int position) {
		TextView msg= holder.holder(R.id.tv_message, TextView.class);
		TextView time = holder.holder(R.id.tv_time, TextView.class);
		
		// Reads the entry once and fills both text views from it. The time string is shown exactly
		// as the Message returns it.
		Message message = msgs.get(position);
		
		msg.setText(message.getMessage());
		time.setText(message.getTime());
	}

	@Override
	public ViewHolder newHolder(View itemView) {
		ViewHolder holder = new ViewHolder(itemView, R.drawable.sel_white_to_bg);
		// Registers the two ids that onBindHolder later fetches as TextViews.
		holder.holder(R.id.tv_message);
		holder.holder(R.id.tv_time);
		return holder;
	}

	public void setMsgs(List<Message> msgs) {
		this.msgs = msgs;
	}

}
