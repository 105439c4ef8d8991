package net.eldazo.sahara.tool.widget.wheel;

/**
 * 滚轮适配器
 */
public interface WheelAdapter {
	/**
	 * 获取适配器元素个数 </br>
	 * 10个数值，就返回10
	 * @return 元素个数
	 */
	public int getItemsCount();

	/**
	 * 根据索引index获取元素值</br>
	 * 小时：0 -> 00 : 01-> 01 ... 23 -> 23
	 * @param index 索引
	 * @return 滚轮元素文本
	 */
	public String getItem(int index);

	/**
	 * 获取最大元素宽度 
	 * @return 用于适配滚轮元素宽度
	 */
	public int getMaximumLength();
}
