/*
 * Inflates small menu layouts into PopupWindows that drop down below an anchor view, shifted left,
 * and close when the user touches outside them. Each option view gets the same click listener, so
 * the caller tells the options apart by view id. An optional label array replaces the layout's
 * texts only when its length matches the number of options. Each method returns the window it has
 * shown so the caller can dismiss it.
 */
package net.eldazo.sahara.tool.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.eldazo.lib.util.UIUtil;
import net.eldazo.sahara.R;

/**
 * Description: 弹出窗口
 */
public class PopupWindowUtil {

    public static PopupWindow showPopupWindow(Context mContext,View view,View.OnClickListener l) {
        // Passing no texts keeps the layout's own labels.
        return showPopupWindow(mContext, view, l, null);
    }

    public static PopupWindow showPopupWindow(Context mContext,View view,View.OnClickListener l,String[] str) {
        View popup = LayoutInflater.from(mContext).inflate(R.layout.more_popup,null);

        TextView tvConsult = (TextView) popup.findViewById(R.id.tv_consult);
        TextView tvForDay = (TextView) popup.findViewById(R.id.for_day);
        TextView tvForWeek = (TextView) popup.findViewById(R.id.for_week);
        TextView tvForMonth = (TextView) popup.findViewById(R.id.for_month);

        // Any other length, including null, leaves all four default texts unchanged.
        if(str != null && str.length == 4) {
            tvConsult.setText(str[0]);
            tvForDay.setText(str[1]);
            tvForWeek.setText(str[2]);
            tvForMonth.setText(str[3]);
        }

        // One listener serves all four options; it must branch on the clicked view's id.
        tvConsult.setOnClickListener(l);
        tvForDay.setOnClickListener(l);
        tvForWeek.setOnClickListener(l);
        tvForMonth.setOnClickListener(l);


        PopupWindow pw = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // This variant alone is focusable, so its popup takes input focus while shown; the other
        // two leave focus with the window beneath.
        pw.setFocusable(true);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.pop_bg_clr)));
        // 设置点击窗口外边窗口消失
        pw.setOutsideTouchable(true);

        // A newly built window is not yet showing, so it is shown here.
        if(!pw.isShowing()) {
            // The x offset is the negated dipToPx of 48, which shifts the popup left; a y offset
            // of 0 places it directly under the anchor.
            pw.showAsDropDown(view,-UIUtil.dipToPx(mContext,48),0);
        }
        return pw;
    }

    public static PopupWindow showRunPopupWindow(Context mContext,View view,View.OnClickListener l) {
        View popup = LayoutInflater.from(mContext).inflate(R.layout.run_more_popup, null);
        // This layout has a single option, so only that view gets the listener.
        popup.findViewById(R.id.tv_consult).setOnClickListener(l);

        PopupWindow pw = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(false);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.pop_bg_clr)));
        // 设置点击窗口外边窗口消失
        pw.setOutsideTouchable(true);

        if(!pw.isShowing()) {
            pw.showAsDropDown(view,-UIUtil.dipToPx(mContext,48),0);
        }
        return pw;
    }

    /**
     * Takes the labels as varargs, so callers can list three strings directly. The group layout
     * reuses the tv_consult, for_day and for_week ids for its three options.
     */
    public static PopupWindow showCenterPopWindow(Context context,View view,View.OnClickListener l, String... str) {

        View popup = LayoutInflater.from(context).inflate(R.layout.group_center_popup, null);
        TextView tvAllGroup = (TextView) popup.findViewById(R.id.tv_consult);
        TextView tvGroupRank = (TextView) popup.findViewById(R.id.for_day);
        TextView tvSingleRank = (TextView) popup.findViewById(R.id.for_week);

        // Labels are applied only when exactly three are given.
        if(str != null && str.length == 3) {
            tvAllGroup.setText(str[0]);
            tvGroupRank.setText(str[1]);
            tvSingleRank.setText(str[2]);
        }

        tvAllGroup.setOnClickListener(l);
        tvGroupRank.setOnClickListener(l);
        tvSingleRank.setOnClickListener(l);

        PopupWindow pw = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setFocusable(false);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pop_bg_clr)));
        // 设置点击窗口外边窗口消失
        pw.setOutsideTouchable(true);

        if(!pw.isShowing()) {
            pw.showAsDropDown(view,-UIUtil.dipToPx(context,48),0);
        }
        return pw;

    }

}
