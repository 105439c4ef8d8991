/*
 * Converts units using the display metrics, and measures a view outside a layout pass.
 */
package net.eldazo.lib.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class UIUtil {

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before the cast rounds the result: dip 3 at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/** 按布局参数测量View(高度不限), 之后可读 getMeasuredHeight */
	public static void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// The parent spec 0 is UNSPECIFIED with size 0, so only a fixed width is measured exactly;
		// a height of 0 or below is left unspecified.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int heightSpec = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, heightSpec);
	}
}
