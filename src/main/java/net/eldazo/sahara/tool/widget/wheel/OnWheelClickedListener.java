package net.eldazo.sahara.tool.widget.wheel;

/**
 * 滚轮点击监听器
 */
public interface OnWheelClickedListener {
	/**
	 * 点击滚轮的元素时回调
	 * @param wheel 滚轮View
	 * @param itemIndex 选中的元素索引
	 */
    void onItemClicked(WheelView wheel, int itemIndex);
}
