package net.eldazo.sahara.tool.widget.wheel;

/**
 * 滚轮动画结束监听器
 */
public interface OnWheelChangedListener {
	/**
	 * 滚轮动画结束时回调</br>
	 * @param wheel  滚轮View
	 * @param oldValue 滚动之前的旧值
	 * @param newValue 滚动停止后的新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
