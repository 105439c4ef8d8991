/*
 * Binds a list of Article entities to rows of one fixed item layout through the shared
 * BaseAdapter. newHolder hands the four row view ids to a new holder, and onBindHolder looks up
 * the same ids to fill in the cover image, title, intro text and the date of the article at that
 * position. The list passed to the constructor is kept by reference, and getCount reads its size
 * on every call, so later changes to that list change the row count.
 */
package net.eldazo.sahara.adapter.article;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.lib.adapter.BaseAdapter;
import net.eldazo.sahara.entity.Article;
import net.eldazo.lib.util.ImageUitl;

/**
 * 资讯列表适配器
 *
 */
public class ArticleAdapter extends BaseAdapter {

    private List<Article> mArticles;

    public ArticleAdapter(Context context, List<Article> objects) {
        super(context, R.layout.layout_article_item);
        this.mArticles = objects;
    }

    @Override
    protected int getCount() {
        return mArticles.size();
    }

    /**
     * Returns the article at a row position straight from the backing list, so an index outside
     * 0..size-1 throws IndexOutOfBoundsException.
     */
    public Article getObject(int position) {
        return mArticles.get(position);
    }

    @Override
    protected void onBindHolder(ViewHolder holder, int position) {
        SimpleDraweeView img = holder.holder(R.id.img1, SimpleDraweeView.class);
        TextView name = holder.holder(R.id.tv_name, TextView.class);
        TextView content = holder.holder(R.id.tv_content, TextView.class);
        TextView time = holder.holder(R.id.tv_time, TextView.class);
        ImageUitl.load(mArticles.get(position).getCover(), img);
        name.setText(mArticles.get(position).getTitle());
        content.setText(mArticles.get(position).getInter());
        // Only the first ten characters of the date string are shown, so a value laid out as
        // yyyy-MM-dd HH:mm:ss shows just its yyyy-MM-dd part; a date shorter than ten characters
        // throws StringIndexOutOfBoundsException here.
        time.setText(mArticles.get(position).getDate().substring(0, 10));
    }

    @Override
    public ViewHolder newHolder(View itemView) {
        ViewHolder holder = new ViewHolder(itemView, R.drawable.sel_white_to_bg);
        holder.holder(R.id.img1);
        holder.holder(R.id.tv_name);
        holder.holder(R.id.tv_content);
        holder.holder(R.id.tv_time);
        return holder;
    }
}
