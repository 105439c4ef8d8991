package net.eldazo.sahara.tool.widget.wheel;

/**
 * 滚轮滚动监听器</br>
 * 包含滚动动作开启和结束
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动动作开始时回调
	 * @param wheel 滚轮View
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚动动作结束时回调
	 * @param wheel 滚轮View
	 */
	void onScrollingFinished(WheelView wheel);
}
