/*
 * Shows an article's URL in a WebView: setup loads the Article from the host's intent extra
 * "Article", and loadNewArticle swaps in another later. Page finish and load errors both mark the
 * content shown, ending the loading state either way.
 */
package net.eldazo.sahara.ui.article;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.eldazo.sahara.R;
import net.eldazo.sahara.entity.Article;
import net.eldazo.lib.common.IOC;
import net.eldazo.sahara.ui.BaseFragment;

public class ArticleFragment extends BaseFragment {

	@IOC(id = R.id.webView)
	private WebView mWebView;
	
	private Article mArticle;
	
	@Override
	protected int getLayoutResouce() {
		return R.layout.fragment_article;
	}

	@Override
	protected void trySetup(Bundle savedInstanceState) {
		
		mArticle = (Article) mActivity.getIntent().getSerializableExtra("Article");
		
		// Set before any loadUrl call so the first load reports back too.
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				setContentShown(true);
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				setContentShown(true);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
		if(mArticle != null){
			mWebView.loadUrl(mArticle.getUrl());
		}
	}
	
	public void loadNewArticle(Article atl){
		mArticle = atl;
		if (mArticle != null) {
			mWebView.loadUrl(mArticle.getUrl());
		}else{
			// A null article blanks the view instead of leaving the previous page up.
			mWebView.loadUrl("about:blank");
		}
	}
	
}
