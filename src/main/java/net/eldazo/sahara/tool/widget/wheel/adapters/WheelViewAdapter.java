package net.eldazo.sahara.tool.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Specific wheel view adapter interface
 */
public interface WheelViewAdapter {
	/**
	 * 获取滚轮元素个数
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * 生成滚轮元素View
	 * @param index 元素索引
	 * @param convertView 重用之前的Item View
	 * @param parent 
	 * @return 滚轮元素View
	 */
	public View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * 生成无效元素View</br>
	 * 当页面超出实际元素时(元素个数少于页大小) 使用空的Item View填充
	 * @param convertView 重用之前的Item View
	 * @param parent 
	 * @return empty item view or null
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * 注册视图改变监听器事件
	 * @param observer the observer 
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 取消视图改变监听器事件 
	 * @param observer the observer 
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
