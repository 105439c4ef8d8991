package net.eldazo.sahara.ui.runrecord.adapter;

/**
 * recyclerView item内控件点击事件
 */
public interface ItemTableRowClickListener {
    /**
     * @param position item 下标
     * */
    void openRunRecordRetails(int position);
}
