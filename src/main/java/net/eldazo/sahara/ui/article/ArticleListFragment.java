/*
 * Lists articles of one type and opens a chosen one: setup reads the int extra "type" (0 if
 * absent) and requests that type through the shared API. The JSON array reply is parsed into an
 * ArticleAdapter, and on item click the picked Article goes to ArticleActivity as the "Article"
 * extra. Every reply path ends by marking the content shown.
 */
package net.eldazo.sahara.ui.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.eldazo.sahara.R;
import net.eldazo.sahara.Sahara;
import net.eldazo.sahara.adapter.article.ArticleAdapter;
import net.eldazo.sahara.entity.Article;
import net.eldazo.sahara.api.API;
import net.eldazo.lib.common.IOC;
import net.eldazo.lib.widget.recycler.RecyclerView;
import net.eldazo.sahara.ui.BaseFragment;

public class ArticleListFragment extends BaseFragment<ArticleListActivity> 
										implements RecyclerView.ItemClickListener {

	@IOC(id = R.id.recycler)
	private RecyclerView mRecyclerView;
	
	private ArticleAdapter mArticleAdapter;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_article_list;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		int type = mActivity.getIntent().getIntExtra("type", 0);
		
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
		
		requestArticleList(type);
	}

	private void requestArticleList(int type) {
		Sahara.getInstance().api.getArticleByType(type, new API.ResponseListener(){

			@Override
			public void onResponse(int returnCode, String returnMsg, String returnData) {
				// Only return code 3 builds the list. Any other code, or an error response, shows
				// the message and an empty list, leaving the adapter null.
				if(returnCode == 3){
					// fastjson maps each element of the returned JSON array to an Article by
					// property name.
					List<Article> mArticles = JSON.parseArray(returnData, Article.class);
					mArticleAdapter = new ArticleAdapter(mActivity, mArticles);
					// The fragment itself receives item clicks, which arrive in
					// onRecyclerItemClick.
					mArticleAdapter.setItemClickListener(ArticleListFragment.this);
					mRecyclerView.setAdapter(mArticleAdapter);
					setContentShown(true);
				} else {
					Tips(returnMsg);
					setContentShown(true);
				}
			}

			@Override
			public void onErrorResponse(String error) {
				Tips(error);
				setContentShown(true);
			}
			
		});
	}

	@Override
	public void onRecyclerItemClick(View v, int position) {
		// The position indexes the adapter built from the last reply with code 3.
		Article mArticle = mArticleAdapter.getObject(position);
		Intent intent = new Intent();
		intent.putExtra("Article", mArticle);
		ToActivity(intent, ArticleActivity.class, false);
	}

}
