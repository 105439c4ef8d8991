/*
 * Holds shared bar-chart geometry in static fields and turns a 1-based bar index into an x
 * coordinate; the setters must be called before getColumnarX, whose result depends on all three
 * values.
 */
package net.eldazo.sahara.heart.util;

import net.eldazo.sahara.heart.entity.StateTracker;

public class AChartUtil {

	private static int columnarWidth = 0; // 柱的宽度
	private static int barSpace = 0; // 柱之间的间隔宽度
	private static int startX = 0;

	public static int getColumnarWidth() {
		return columnarWidth;
	}

	public static void setColumnarWidth(int columnarWidth) {
		AChartUtil.columnarWidth = columnarWidth;
	}

	public static int getBarSpace() {
		return barSpace;
	}

	public static void setBarSpace(int barSpace) {
		AChartUtil.barSpace = barSpace;
	}

	public static int getStartX() {
		return startX;
	}

	public static void setStartX(int startX) {
		AChartUtil.startX = startX;
	}

	/**
	 * 计算柱的X坐标，720x1280 屏幕按 0.67 缩放
	 */
	public static double getColumnarX(int index, String type) {
		// Type "0" gives a bar's left edge and any other type its right edge; e.g. startX 10,
		// width 20, space 5 and index 3 give 60 and 80, scaled to 40.2 and 53.6 on a 720x1280
		// screen. type must not be null.
		boolean bWH=(StateTracker.getScreen_height() == 1280&&StateTracker.getScreen_width()==720);
		if(bWH)
		{
			return type.equals("0") ? (startX + ((index - 1) * (columnarWidth + barSpace)))*0.67
					: (startX + index * columnarWidth + ((index - 1) * barSpace))*0.67;
		}
		else{
			return type.equals("0") ? (double)(startX + ((index - 1) * (columnarWidth + barSpace)))
					: (startX + index * columnarWidth + ((index - 1) * barSpace));
		}
		
	}

}
